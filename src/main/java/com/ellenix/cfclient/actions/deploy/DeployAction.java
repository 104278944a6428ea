/*
 * Saves a deploy group. For CALL_TYPE SAVE_DEPLOY_GROUP it builds a parameter map from the request
 * fields, the session user and the grid rows. It passes that map to the deploy manager's
 * createDeployGroup and returns the resulting group id in the parameter hash. A failure becomes a
 * MESSAGE entry instead of a thrown exception.
 */
package com.ellenix.cfclient.actions.deploy;

import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;
import java.util.List;

import jspeed.base.util.StringHelper;

public class DeployAction extends ExpressAction {

	public HashMap execute(HashMap lMap) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {
			if ("SAVE_DEPLOY_GROUP".equals(lMap.get("CALL_TYPE"))) {
				saveDeployGroup(output, lMap, param);
			}
	        
			// On success no MESSAGE key is set, unlike the failure path.
			genParamHash(output, param);
		} catch (Exception e) {
            param.put("MESSAGE", e.getMessage());
            genParamHash(output, param);
        	e.printStackTrace();
		}
		return output;		
	}

	public void saveDeployGroup(HashMap output, HashMap lMap, HashMap param) throws Exception {
        String deployGroupId = (String)lMap.get("DEPLOY_GROUP_ID");
        String deployGroupNm = (String)lMap.get("DEPLOY_GROUP_NAME");
        String userId = String.valueOf(getSessionHelper().getUserId());

        ValidationHelper.validNull(deployGroupNm,"deployGroupName is null");
        
        List list = this.getGridData(lMap);
        
        HashMap inHash = new HashMap();
        inHash.put("CRE_ID", userId);
        inHash.put("UPD_ID", userId);
        inHash.put("DEPLOY_GROUP_ID", deployGroupId);
        inHash.put("GROUP_NAME", deployGroupNm);
        inHash.put("GROUP_DEPLOY_LIST", list);
        // A missing group type defaults to G, a missing schedule type to R, and a missing expected
        // date to an empty string.
        inHash.put("GROUP_TYPE", StringHelper.evl((String)lMap.get("GROUP_TYPE"), "G"));
        inHash.put("SCHEDULE_TYPE", StringHelper.evl((String)lMap.get("SCHEDULE_TYPE"), "R"));
        inHash.put("EXPECTED_DEPLOY_DT", StringHelper.evl((String)lMap.get("EXPECTED_DEPLOY_DT"), ""));

        DeployService.getInstance().getDeployManager().createDeployGroup(inHash);
        // The id is read back from inHash after the create call, so any id the manager puts into
        // the map replaces the one sent in the request.
        param.put("DEPLOY_GROUP_ID", inHash.get("DEPLOY_GROUP_ID"));        
    }

}
