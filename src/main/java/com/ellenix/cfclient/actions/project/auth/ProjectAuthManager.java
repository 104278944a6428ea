/*
 * Reads and saves project permission settings through one lazily created AuthDAO, held in a field
 * and shared by every method of an instance. Each public method releases that DAO through
 * DBHelper.release in finally. Because getProjectAuthViaHashMap builds on getProjectAuth, the DAO
 * is released twice on that path. getProjectAuthViaHashMap turns the stored permission rows into a
 * name-to-Y/N map and then grants extra permissions from the step code and status. saveProjectAuth
 * writes permissions and a history record in one transaction.
 */
package com.ellenix.cfclient.actions.project.auth;

import com.ellenix.cf.auth.AuthDAO;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class ProjectAuthManager {

	protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");

	private AuthDAO projectAuthDao;

	/**
	 * Creates the AuthDAO on first use and returns the same instance on later calls, including
	 * after it has been released.
	 */
	public AuthDAO getProjectAuthDao() throws Exception {
		if (projectAuthDao == null) {
			projectAuthDao = new AuthDAO();
		}
		return projectAuthDao;
	}

	/*********************************
	 * 
	 * 프로젝트 권한정보 조회
	 * 
	 **********************************/
	public List<HashMap<String, String>> getProjectAuth(HashMap inHash) throws Exception {
		List<HashMap<String, String>> projectAuths = null;
		try {
			// Converts the rows for the instance named in inHash to a list of maps. An exception
			// is rethrown unchanged after the release in finally.
			projectAuths = DBHelper.cacheResultSet2List(getProjectAuthDao().getPrjAuthByInstId(inHash));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(getProjectAuthDao());
		}
		return projectAuths;
	}

	public HashMap getProjectAuthViaHashMap(HashMap inHash, String prjMeritsStep, String prjMeritsStepStatus)
			throws Exception {
		HashMap authHash = new HashMap();
		try {
			List<HashMap<String, String>> resultList = getProjectAuth(inHash);

			if (resultList != null && !resultList.isEmpty()) {
				// Instance-level fields are taken from the first row only.
				HashMap<String, String> firstRow = resultList.get(0);

				authHash.put("INST_ID"			, firstRow.get("INST_ID"));
				authHash.put("PROJECT_NO"		, firstRow.get("PROJECT_NO"));
				authHash.put("MERITS_YN"		, firstRow.get("MERITS_YN"));

				String authName;
				String authValue;
				HashMap itrHash;

				Iterator itr = resultList.iterator();

				while (itr.hasNext()) {
					itrHash		= (HashMap) itr.next();
					authName	= (String) itrHash.get("DETAIL_NAME");
					authValue	= (String) itrHash.get("DETAIL_YN");
					// Each row contributes one permission keyed by its trimmed DETAIL_NAME; a
					// later row with the same name overwrites an earlier one.
					authHash.put(authName.trim(), authValue.trim());
				}
			}

			String meritsYN = (String) authHash.get("MERITS_YN");
			String status = (String) inHash.get("STATUS");
			String processNo = (String) inHash.get("PROCESS_NO");

			// Step-based grants apply when MERITS_YN is Y or absent, which includes the case of no
			// rows at all. They only ever set Y, so they override a stored N.
			if (meritsYN == null || "Y".equals(meritsYN)) {

				/* 공통 */
				if ("AA".equals(prjMeritsStep) || "AB".equals(prjMeritsStep) || "AC".equals(prjMeritsStep)) {
					authHash.put("DEV_LIST_SELECT","Y");
				} else if ("BA".equals(prjMeritsStep)) {
					authHash.put("DEV_LIST_SELECT", "Y");
					authHash.put("CHECK_OUT", "Y");
					authHash.put("CHECK_OUT_CANCEL", "Y");
				} else if ("BB".equals(prjMeritsStep) || ("BD".equals(prjMeritsStep) && !"REAL_DEPLOY_ING".equals(prjMeritsStepStatus))) {
					authHash.put("DEV_LIST_SELECT", "Y");
					authHash.put("CHECK_OUT", "Y");
					authHash.put("CHECK_OUT_CANCEL", "Y");
					authHash.put("CHECK_IN", "Y");
					authHash.put("BUILD", "Y");
					authHash.put("STAGE_REQUEST_FORM_WRITE", "Y");
					authHash.put("RUN_REQUEST_FORM_WRITE", "Y");
					authHash.put("STAGE_DEPLOY", "Y");
				} else if ("CA".equals(prjMeritsStep)) {
					authHash.put("RUN_DEPLOY"	, "Y");
					authHash.put("CAN_CLOSE_YN"	, "Y");
				} else if ("CA1".equals(prjMeritsStep) || ("Y".equals(processNo) && "CB".equals(prjMeritsStep) && "ACTIVE".equals(status))) {
					authHash.put("CAN_CLOSE_YN", "Y");
				} else if ("CB".equals(prjMeritsStep) && "N".equals(processNo) && "ACTIVE".equals(status)) {
					authHash.put("CAN_CLOSE_YN", "Y");
				}

				// A CANCELED status adds these two grants whatever the step, but only inside the
				// MERITS_YN condition above.
				if ("CANCELED".equals(status)) {
					authHash.put("DEV_LIST_SELECT"		, "Y");
					authHash.put("CHECK_OUT_CANCEL"		, "Y");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			DBHelper.release(getProjectAuthDao());
		}

		return authHash;
	}

	/*********************************
	 * 
	 * 프로젝트 권한정보 저장
	 * 
	 **********************************/
	public void saveProjectAuth(HashMap inHash, String[] authCodes, HashMap histMap) throws Exception {
		// Permission rows and the history record commit together; on any failure they roll back
		// together before the exception is rethrown.
		try {
			getProjectAuthDao().begin();
			getProjectAuthDao().insert(inHash, authCodes);		
			getProjectAuthDao().insertHistory(inHash, histMap);		
			getProjectAuthDao().commit();
		} catch (Exception e) {
			getProjectAuthDao().rollback();
			throw e;
		} finally {
			DBHelper.release(getProjectAuthDao());
		}
	}
}
