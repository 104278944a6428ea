/* Stand-in for the missing framework class com.ellenix.cf.auth.AuthDAO: rows of the project authority tables (CF_AUTH_CODE, CF_PROJECT_AUTH, CF_PROJECT_AUTH_HIST), written from its callers. */
package com.ellenix.cf.auth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class AuthDAO extends CommonDAO {

	public AuthDAO() throws Exception {
		super();
	}

	public AuthDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * Every authority code with the project's flag: AUTH_CODE, AUTH_NAME, DETAIL_NAME (= the code),
	 * DETAIL_YN (Y when the project INST_ID has it), INST_ID (as text).
	 */
	public CacheResultSet getPrjAuthByInstId(HashMap inHash) throws Exception {
		return executeQuery("cf.auth.AuthDAO.getPrjAuthByInstId", inHash);
	}

	/** Replaces the project's authority codes (INST_ID, CRE_ID, CRE_DT) with authCodes. */
	public int insert(HashMap inHash, String[] authCodes) throws Exception {
		executeUpdate("cf.auth.AuthDAO.deleteByInstId", inHash);
		int cnt = 0;
		for (int i = 0; authCodes != null && i < authCodes.length; i++) {
			if (authCodes[i] == null || authCodes[i].trim().length() == 0) continue;
			HashMap row = new HashMap(inHash);
			row.put("AUTH_CODE", authCodes[i].trim());
			cnt += executeUpdate("cf.auth.AuthDAO.insert", row);
		}
		return cnt;
	}

	/** One history row per changed code: histMap code -> "A" (added) or "D" (deleted). */
	public int insertHistory(HashMap inHash, HashMap histMap) throws Exception {
		int cnt = 0;
		if (histMap == null) return cnt;
		for (Iterator it = histMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			HashMap row = new HashMap(inHash);
			row.put("AUTH_CODE", e.getKey());
			row.put("CHG_TYPE", e.getValue());
			cnt += executeUpdate("cf.auth.AuthDAO.insertHistory", row);
		}
		return cnt;
	}

	/** All (STEP_TYPE, AUTH_CODE) rows. */
	public CacheResultSet findStepAuth() throws Exception {
		return executeQuery("cf.auth.AuthDAO.findStepAuth", new HashMap());
	}

	/** All (INST_ID, AUTH_CODE) rows. */
	public CacheResultSet findProjectAuth() throws Exception {
		return executeQuery("cf.auth.AuthDAO.findProjectAuth", new HashMap());
	}

	/** The users named for an authority code (AUTH_CODE): USER_ID rows. */
	public CacheResultSet findUserAuth(HashMap inHash) throws Exception {
		return executeQuery("cf.auth.AuthDAO.findUserAuth", inHash);
	}

	/** SUPER_USER_YN of the user USER_ID. */
	public CacheResultSet findUser(HashMap inHash) throws Exception {
		return executeQuery("cf.auth.AuthDAO.findUser", inHash);
	}

	/** The deploy DEPLOY_ID of instance INST_ID: SYS_TYPE, STATUS. */
	public CacheResultSet findDeploy(HashMap inHash) throws Exception {
		return executeQuery("cf.auth.AuthDAO.findDeploy", inHash);
	}
}
