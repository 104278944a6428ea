/*
 * Registers deployment records for the current instance through the RegisterDeployRun given by
 * RunIFClassFactory. It builds one parameter map keyed by the instance, with the session user as
 * creator and updater, system type R, and a deploy name taken from the request's CHANGE_TITLE when
 * a request row is found. Existing deployments for the instance and system type are passed to the
 * runner one by one, each reusing the same map; when there are none, the runner is called once
 * with the base map.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.run.deploy.RegisterDeployRun;
import com.ellenix.cfclient.run.deploy.RunIFClassFactory;
import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class AutoCreateDeployApp implements IApplication {

    @SuppressWarnings("unchecked")
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
    	SessionHelper helper = new SessionHelper(params.getSession());
    	String userId = helper.getUserId().toString();

    	HashMap inHash = new HashMap();
        inHash.put("INST_ID", params.getParameter("INST_ID") );
        inHash.put("CRE_ID", userId);
        inHash.put("UPD_ID", userId);
        // Defaults to the instance id and is replaced below only when the request row is found.
        inHash.put("DEPLOY_NAME", params.getParameter("INST_ID"));
        inHash.put("SYS_TYPE", "R");
        
    	MCommonDAO dao = new MCommonDAO(dba.getQueryHelper().getConnection());
    	CacheResultSet crs = dao.executeQuery("cf.user.request.findByInstId", inHash);
    	if(crs.next()) {
    		inHash.put("DEPLOY_NAME", crs.getString("CHANGE_TITLE"));
    	}
    	
    	// With option DEPLOYER_NULL_YN set to Y, UPD_ID is dropped before both the deployment
    	// lookup and every runner call.
    	if ("Y".equals(CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOYER_NULL_YN"))) {
			inHash.remove("UPD_ID");
		}        	
    	
    	List<HashMap> list = DeployService.getInstance().findDeployByInstIdNSysType(inHash);
    	RegisterDeployRun run = RunIFClassFactory.getInstance().getRegisterDeployRun();
		if (list != null && list.size() != 0) {
	        for(HashMap map : list) {
	            inHash.put("DEPLOY_ID", map.get("DEPLOY_ID").toString() );
	            inHash.put("STATUS", map.get("STATUS") );
	            inHash.put("START_DT", map.get("START_DT") );
	            inHash.put("END_DT", map.get("END_DT") );
	            inHash.put("RESULT", map.get("RESULT") );
	            inHash.put("OP_DESC", map.get("OP_DESC") );
	            run.run(inHash);
	        }
        } else {
			run.run(inHash);
        }	
        
        return "success";
    }
}
