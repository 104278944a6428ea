/*
 * Fails the step with message B169 when any resource attached to the instance has a COMPLETE_TYPE
 * other than UPLOAD; an instance with no resources passes.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.util.ICFConstants;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class CheckCheckInApp implements IApplication {

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        ResourceDAO dao = new ResourceDAO(dba);
        CacheResultSet rs = dao.executeQuery("cf.resources.ResourceManager.findResourcesByInstId",params.toOneParameterMap() );
        int i = 0;
        while( rs.next() ) {
            // A null COMPLETE_TYPE also counts as not uploaded and throws.
            if ( !"UPLOAD".equals(rs.getString("COMPLETE_TYPE")) ) {
                throw new Exception( MessageHelper.getInstance().getMessage("B169", ICFConstants.LOCALE) );
            }
            i++;
        }
        return "success";
    }
}
