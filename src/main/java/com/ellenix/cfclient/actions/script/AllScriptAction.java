/*
 * Handles script requests dispatched on CALL_TYPE: listing repository options for a BIZ_ID,
 * listing script files, and deleting a script file by id. Each handler writes rows into output;
 * execute then ensures MESSAGE exists, defaulting to an empty string, and publishes it, while any
 * exception's message replaces it. The AllScriptMgr is created lazily and kept for the action's
 * lifetime.
 */
package com.ellenix.cfclient.actions.script;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.script.AllScriptMgr;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

public class AllScriptAction extends ExpressAction {

	private AllScriptMgr allScriptMgr;

	public AllScriptMgr getAllScriptMgr(){
		if(allScriptMgr == null){
			allScriptMgr = new AllScriptMgr();
		}
		return allScriptMgr;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();

		try {

			String callType = (String)input.get("CALL_TYPE");

			if("GET_LIST".equals(callType)) {
				this.getScriptList(output, input);
			} else if("GET_SCRIPT_FILE_LIST".equals(callType)) {
				this.getScriptFileList(output, input);
			} else if("DELETE_SCRIPT_FILE_INFO".equals(callType)){
				this.deleteScriptFile(input, output, param);
			}

			// Only a handler that left no MESSAGE gets the empty default, so the null-id message
			// set by deleteScriptFile survives.
			if (!param.containsKey("MESSAGE")) {
				param.put("MESSAGE", "");
			}
			genParamHash(output, param);

		} catch(Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}

	@SuppressWarnings("unchecked")
	public void getScriptList(HashMap<String, Object> output, HashMap<String, Object> input) throws Exception {
		CommonDAO dao = null;
		try {
			HashMap<String, Object> inHash = new HashMap<String, Object>();
			// Only BIZ_ID is copied into the query parameters; other request keys are not seen by
			// the query.
			inHash.put("BIZ_ID", input.get("BIZ_ID"));
			String queryKey = "com.ellenix.site.actions.RepOption.getRepList";
			dao = new CFCommonDAO();
			List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey, inHash));
			genOutputHash(output, mapList);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on both paths; dao stays null if construction failed, in which case release
			// receives null.
			DBHelper.release(dao);
		}
	}


	private void getScriptFileList(HashMap<String, Object> output, HashMap<String, Object> input) throws Exception {
		try{
			CacheResultSet mapList = this.getAllScriptMgr().getScriptFileList(input);
			genOutputHash(output, mapList);	
		} catch(Exception e){
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	private void deleteScriptFile(HashMap<String, Object> input, HashMap<String, Object> output, HashMap<String, Object> param) throws Exception {
		try{
			String scriptId = StringHelper.evl(input.get("ALL_SCRIPT_ID"), "");
			// Returns without calling the manager, leaving the message for execute to publish.
			if (StringHelper.isNull(scriptId)) {
				param.put("MESSAGE", "SCRIPT_ID is null");
				return;
			}
			this.getAllScriptMgr().deleteScriptFile(scriptId);
			// On success MESSAGE is still absent here; execute adds the empty value afterwards and
			// publishes param again.
			genParamHash(output, param);
		} catch(Exception e){
			throw e;
		}
	}
}
