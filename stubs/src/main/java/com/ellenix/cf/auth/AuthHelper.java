/* Stand-in for the missing framework class com.ellenix.cf.auth.AuthHelper: what a user may do on a workflow step of an instance, from the authority tables, written from its callers. */
package com.ellenix.cf.auth;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;

import com.ellenix.cf.util.DBHelper;

import jspeed.base.jdbc.CacheResultSet;

/**
 * A right (authority code, e.g. CHECK_IN, STAGE_DEPLOY, RUN_DEPLOY, REAL_ROLLBACK) is open on
 * a page when the step type has it (CF_STEP_AUTH) or the project instance was granted it
 * (CF_PROJECT_AUTH). The user may use an open right unless CF_USER_AUTH names users for that
 * code and he is not one of them. A super user may use every right.
 */
public class AuthHelper {

	private String stepType;
	private BigDecimal instId;
	private BigDecimal userId;

	public AuthHelper(BigDecimal instId, BigDecimal userId) {
		this(null, instId, userId);
	}

	public AuthHelper(String stepType, BigDecimal instId, BigDecimal userId) {
		this.stepType = stepType;
		this.instId = instId;
		this.userId = userId;
	}

	/** The rights open on this step of this instance. */
	public HashSet getBtnList() throws Exception {
		HashSet set = new HashSet();
		ProjectAuthHandler h = ProjectAuthHandler.getInstance();
		HashSet s = h.getAuthInfoByStepType(stepType);
		if (s != null) set.addAll(s);
		HashSet p = h.getAuthInfoByInstId(instId);
		if (p != null) set.addAll(p);
		return set;
	}

	private boolean isSuperUser(AuthDAO dao) throws Exception {
		if (userId == null) return false;
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		CacheResultSet rs = dao.findUser(in);
		return rs.next() && "Y".equals(rs.getString("SUPER_USER_YN"));
	}

	private boolean userMay(AuthDAO dao, String kubun) throws Exception {
		HashMap in = new HashMap();
		in.put("AUTH_CODE", kubun);
		CacheResultSet rs = dao.findUserAuth(in);
		if (rs.getRowCount() == 0) return true;
		while (rs.next()) {
			String id = rs.getString("USER_ID");
			if (id != null && userId != null && new BigDecimal(id).compareTo(userId) == 0) return true;
		}
		return false;
	}

	/** True when the user may use the right kubun on this step of this instance. */
	public boolean isAccessable(String kubun) throws Exception {
		if (kubun == null) return false;
		AuthDAO dao = new AuthDAO();
		try {
			if (isSuperUser(dao)) return true;
			if (!getBtnList().contains(kubun)) return false;
			return userMay(dao, kubun);
		} finally {
			DBHelper.release(dao);
		}
	}

	/** The deploy belongs to this instance, is of the given system type (R real, S staging), and the user holds the right. */
	private boolean canDeploy(BigDecimal deployId, String sysType, String kubun, boolean mustBeDone) throws Exception {
		if (deployId == null || instId == null) return false;
		AuthDAO dao = new AuthDAO();
		try {
			HashMap in = new HashMap();
			in.put("DEPLOY_ID", deployId);
			in.put("INST_ID", instId);
			CacheResultSet rs = dao.findDeploy(in);
			if (!rs.next()) return false;
			if (!sysType.equals(rs.getString("SYS_TYPE"))) return false;
			if (mustBeDone && !"A".equals(rs.getString("STATUS"))) return false;
		} finally {
			DBHelper.release(dao);
		}
		return isAccessable(kubun);
	}

	public boolean canRealDeploy(BigDecimal deployId) throws Exception {
		return canDeploy(deployId, "R", "RUN_DEPLOY", false);
	}

	public boolean canStagDeploy(BigDecimal deployId) throws Exception {
		return canDeploy(deployId, "S", "STAGE_DEPLOY", false);
	}

	/** Only a finished real deploy can be rolled back. */
	public boolean canRealRollback(BigDecimal deployId) throws Exception {
		return canDeploy(deployId, "R", "REAL_ROLLBACK", true);
	}
}
