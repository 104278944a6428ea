/*
 * Answers three deploy-log queries chosen by CALL_TYPE. It returns batch deploy logs with status
 * and result names added, and deploy records filtered by system type and optionally by owner. It
 * also returns work entries looked up by deploy id. Each path hands its rows to genOutputHash. A
 * failure becomes a MESSAGE entry in the parameter hash instead of a thrown exception.
 */
package com.ellenix.cfclient.actions.deploy;

import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import com.ellenix.cfclient.util.PropertyServiceUtil;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.dao.MCommonDAOSingle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

public class GetDeployAction extends ExpressAction {

	public HashMap execute(HashMap lMap) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();
		
		try {
			if("BDEPLOY_LOG_LIST".equals(lMap.get("CALL_TYPE"))){
				getBatchDeployList(lMap, output);
			}else if("DEPLOY_RESULT_BY_SYSTYPE".equals(lMap.get("CALL_TYPE"))){
				getDeployResultBySysType(lMap,output);
			}
			else if("DEPLOY_LIST_BY_DEPLOY_IDS".equals(lMap.get("CALL_TYPE"))){
				getDeployListByDeployIds(lMap,output);
			}

			genParamHash(output, param);
		} catch (Exception e) {
            param.put("MESSAGE", e.getMessage());
            genParamHash(output, param);
        	e.printStackTrace();
		}
		return output;		
	}
	
	protected void getDeployResultBySysType(HashMap input, HashMap output) throws Exception {
		
		List list = DeployService.getInstance().findDeployByInstId(input);
	    List result = new ArrayList();
		String sysType = (String) input.get("SYS_TYPE");
		String ONLY_MY = (String) input.get("ONLY_MY");
		BigDecimal userId = super.getSessionHelper().getUserId();

	    for (int i = 0; i < list.size(); i++) {

	      Map temp = (Map) list.get(i);
	      String sysType1 = (String)temp.get("SYS_TYPE");
	      // With no SYS_TYPE requested, every type except R is kept; for example, rows typed R and
	      // B give only B.
	      if(StringHelper.isNull(sysType)&&sysType1.equals("R"))
	      {
	    	  continue;
	      }
	      // With a SYS_TYPE requested, only rows of exactly that type are kept, R included.
	      if(!StringHelper.isNull(sysType)&&!sysType.equals(sysType1))
	      {
	    	  continue;
	      }
	      // ONLY_MY=Y keeps only rows whose CRE_ID equals the session user id. BigDecimal.equals
	      // also compares scale, so 5 and 5.0 do not match.
	      if("Y".equals(ONLY_MY)&&(!userId.equals(temp.get("CRE_ID"))))
	      {
	    	  continue;
	      }
	      // Rows are changed in place, so the maps returned by the service gain a SYS_TYPE_NM
	      // entry.
	      temp.put("SYS_TYPE_NM", PropertyService.getInstance().getProperty("cf.system.type", sysType1));
		    result.add(temp);
	    }

		genOutputHash(output , result);
	}

	
	private void getBatchDeployList(HashMap lMap, HashMap output) throws Exception {
		
		List<HashMap> deployList = new DeployConfMgr().getDeployLogList(lMap);
		
		if(deployList != null) {
			for(HashMap map:deployList) {
				map.put("STATUS_NM", PropertyServiceUtil.getPropertyName("cf.status",String.valueOf(map.get("STATUS"))));
				map.put("RESULT_NM", PropertyServiceUtil.getPropertyName("cf.success.type",String.valueOf(map.get("RESULT"))));
			}
		}else{
			deployList = new ArrayList();
		}
		
		genOutputHash(output , deployList);
	}

	private void getDeployListByDeployIds(HashMap lMap, HashMap output) throws Exception {
		String key = "com.ellenix.wfclient.work.findByDeployId";
		MCommonDAOSingle dao = new MCommonDAOSingle();
		
		// The result of executeQuery goes straight to genOutputHash without being converted to a
		// list.
		genOutputHash(output, dao.executeQuery(key, lMap));
	}
}
