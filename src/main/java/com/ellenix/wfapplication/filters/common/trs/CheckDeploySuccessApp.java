/*
 * Looks up the instance's deployments for system type R through DeployManager and throws message
 * B170 at the first row whose RESULT is not S. With no deployment rows the loop never runs and the
 * step succeeds.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.ICFConstants;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class CheckDeploySuccessApp implements IApplication {

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        HashMap inHash = params.toOneParameterMap();
        inHash.put("SYS_TYPE", "R");
        DeployManager mng = new DeployManager();
        CacheResultSet rs = mng.findByInstIdNSysType( inHash );
        
        String result;
        while( rs.next() ) {
        	result = rs.getString("RESULT");
        	// A null RESULT also fails the check.
        	if(!"S".equals(result)) {
                throw new Exception( MessageHelper.getInstance().getMessage("B170", ICFConstants.LOCALE) );        	    
        	}
        }  
        return "success";
    }
}
