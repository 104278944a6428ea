/*
 * Marks the instance finished by running the named update
 * com.ellenix.wfclient.work.updateInstStatus with the request parameters plus STATUS set to
 * FINISHED.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class FinishApp implements IApplication {

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        MCommonDAO dao = new MCommonDAO( dba.getQueryHelper().getConnection() );
        HashMap param = params.toOneParameterMap();
        // Overrides any STATUS value passed in the request.
        param.put("STATUS", "FINISHED" );
        dao.executeUpdate(  "com.ellenix.wfclient.work.updateInstStatus", param );
        return "success";
    }
}
