/*
 * Runs the query named by CALL_TYPE, with the whole request map as its parameters, and puts the
 * result into the output through genOutputHash.
 */
package com.ellenix.cfclient.actions;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.dao.MCommonDAOSingle;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;

/**
 * CALL_TYPEで指定されたクエリを実行し、結果を返却する。
 * DS_TYPEが"JQUERY"の場合はDBHelperで実行する。
 */
public class MQueryAction extends ExpressAction {
	public HashMap execute(HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();
		MCommonDAOSingle dao = new MCommonDAOSingle();
		
		// Only a DS_TYPE of exactly JQUERY goes to DBHelper.findObjs; any other value, or none,
		// goes to MCommonDAOSingle.executeQuery.
		if ("JQUERY".equals((String) inHash.get("DS_TYPE"))) {
			genOutputHash(outHash, DBHelper.findObjs((String)inHash.get("CALL_TYPE"), inHash));
		} else {
			genOutputHash(outHash, dao.executeQuery((String) inHash.get("CALL_TYPE"), inHash));
		}

		return outHash;
	}
}
