/*
 * Serves three deploy-configuration lists chosen by CALL_TYPE. It returns all deploy
 * configurations through a named query on a new CFCommonDAO, and the collect list available for a
 * CONNECT_ID and SYS_TYPE through DeployConfMgr. The third is a monitor list read through
 * DBHelper.findObjs. Each result goes to genOutputHash. The MESSAGE entry is empty on success or
 * holds the exception text on failure. An unknown CALL_TYPE produces only the empty message.
 */
package com.ellenix.cfclient.actions.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;

public class DeployConfAction extends ExpressAction {
	
	public HashMap execute(HashMap lMap) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {
			String callType = (String)lMap.get("CALL_TYPE");
			if ("DEPLOY_CONF_LIST".equals(callType)) {
				getDeployConfList(output, lMap);
			} else if ("GET_COLLECT_LIST".equals(callType)) {
				getCollectList(output, lMap);
			} else if ("DEPLOY_CONF_MONITOR_LIST".equals(callType)) {
				getDeployConfMonitorList(output, lMap);
			}
			
			param.put("MESSAGE", "");
	        genParamHash(output, param);
	      } 
		catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		}
		return output;		
	}

	private void getDeployConfList(HashMap output, HashMap lMap) throws Exception {
		// dao is declared outside the try so the finally block can release it after the query.
		CommonDAO dao = null;
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.getDeployConfList";
			dao = new CFCommonDAO();
			genOutputHash(output, DBHelper.cacheResultSet2List((dao).executeQuery(queryKey)));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(dao);
		}
	}
	
	private void getCollectList(HashMap output, HashMap lMap) throws Exception {
		CommonDAO dao = null;
		try{
			HashMap inHash = new HashMap();
			// Only CONNECT_ID and SYS_TYPE are copied from the request; no other request key
			// reaches the manager.
			inHash.put("CONNECT_ID", lMap.get("CONNECT_ID"));
			inHash.put("SYS_TYPE", lMap.get("SYS_TYPE"));
			genOutputHash(output, new DeployConfMgr().getAvailableCollectList(inHash));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(dao);
		}
	}	

	private void getDeployConfMonitorList(HashMap output, HashMap lMap) throws Exception {
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.getDeployConfMonitorList";
			List<HashMap> confMonitorList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, null));
			
			// A null conversion result is replaced by an empty list, so the output is always a
			// list.
			if(confMonitorList == null) {
				confMonitorList = new ArrayList();
			}
			
			genOutputHash(output, confMonitorList);
		} catch (Exception e) {
			throw e;
		}
	}
}
