/*
 * Chooses one WorkList lookup by CALL_TYPE and returns its rows in the output hash, plus a
 * parameter hash that carries MESSAGE. Deploy requests also fill in SYS_TYPE before the lookup.
 * They report DEPLOY_GROUP_STATUS, which is Y only when the batch service has a job scheduled
 * under DEPLOY_GROUP. plus the group id. Errors are caught and their message is returned instead
 * of being rethrown.
 */
package com.ellenix.site.actions.work;

import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.wfclient.work.WorkList;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

public class GetDocListAction extends ExpressAction {

	public HashMap execute(HashMap hash) throws Exception {

		HashMap out = new HashMap();
		HashMap param = new HashMap();
		
		try{
			String CallType = (String) hash.get("CALL_TYPE"); 
			CacheResultSet ds = null;
			// Deploy lookups return a List rather than a CacheResultSet, so they need their own
			// variable. If CALL_TYPE matches no branch, both stay null and no rows are written.
			List ds1 = null;
			if ("WRITE_DOC".equals(CallType)) { //작성문서
				ds = new WorkList().findByRequestId(hash);
			} else if ("RECEIVE_DOC".equals(CallType)) { //수신문서
				ds = new WorkList().findByApproveId(hash);
			} else if ("DEPLOY_DOC".equals(CallType)) { //배포문서
				String SYS_TYPE = StringHelper.evl(hash.get("SYS_TYPE"), "R");
				// An empty SYS_TYPE is replaced with R, so the deploy lookup gets either R or the
				// value given.
				if (SYS_TYPE.length() == 0){
					hash.put("SYS_TYPE", "R");
				} else {
					hash.put("SYS_TYPE", SYS_TYPE);
				}
				ds1 = new WorkList().findByDeployId(hash);
				
				param.put("DEPLOY_GROUP_STATUS","N");
				if ( !StringHelper.isNull((String)hash.get("DEPLOY_GROUP_ID")) ) {
					AbstractBatchService batchService = DeployBatchService.getInstance();				
					
					if (batchService.isScheduled("DEPLOY_GROUP." + hash.get("DEPLOY_GROUP_ID")) ){
						param.put("DEPLOY_GROUP_STATUS","Y");
					}
				}	
				
			} else if ("SEARCH_DOC".equals(CallType)) {
				ds = new WorkList().findWorkListByCR(hash);
			} else if ("MYWORKHISTORY_DOC".equals(CallType)) {
				ds = new WorkList().findMyWorkHistoryId(hash);
			}
			if ( ds != null ) {
				genOutputHash(out, ds);
			} else if ( ds1 != null ) {
				genOutputHash(out, ds1);
			}				
			param.put("MESSAGE", "");
			genParamHash(out, param);
		}
		catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(out, param);
			e.printStackTrace();
		}

		return out;
	}

}
