/* Stand-in for the missing class com.ellenix.cf.rt.build.BuildManager: the build scripts of the business locations and
   the build log rows, written from its callers. */
package com.ellenix.cf.rt.build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.QueryHelper;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import com.ellenix.cf.rt.common.RepoDB;
import com.itplus.common.server.user.SessionHelper;

public class BuildManager {

	/** Adds a build to the business location BIZ_LOC_ID (its business and connection default to the location's). */
	public void createBuildByBizLocId(Map in) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			long id = RepoDB.nextId(qh, "BUILD", "BUILD_ID");
			in.put("BUILD_ID", String.valueOf(id));
			Object loc = RepoDB.num(in.get("BIZ_LOC_ID"));
			RepoDB.update(qh, "INSERT INTO BUILD (BUILD_ID, BIZ_ID, BIZ_LOC_ID, CONNECT_ID, TARGET_IP, BUILD_NAME, BUILD_LOC, BUILD_TEXT, BUILD_TYPE, "
					+ "HOOK_CLASS, JOB_GROUP, CALL_YN, DISTINCT_YN, BEFORE_YN, BUILD_ORDER, MACHINE_TYPE, UPD_ID, UPD_DT) VALUES (?, "
					+ "NVL(?, (SELECT MAX(BIZ_ID) FROM CF_BIZ_LOC WHERE BIZ_LOC_ID = ?)), ?, NVL(?, (SELECT MAX(CONNECT_ID) FROM CF_BIZ_LOC WHERE BIZ_LOC_ID = ?)), "
					+ "?, ?, ?, ?, NVL(?, 'S'), ?, ?, NVL(?, 'Y'), NVL(?, 'N'), NVL(?, 'N'), ?, ?, ?, ?)",
					RepoDB.p(new Long(id), RepoDB.num(in.get("BIZ_ID")), loc, loc, RepoDB.str(in.get("CONNECT_ID")), loc, RepoDB.str(in.get("TARGET_IP")),
							RepoDB.str(in.get("BUILD_NAME")), RepoDB.str(in.get("BUILD_LOC")), RepoDB.str(in.get("BUILD_TEXT")), RepoDB.str(in.get("BUILD_TYPE")),
							RepoDB.str(in.get("HOOK_CLASS")), RepoDB.str(in.get("JOB_GROUP")), RepoDB.str(in.get("CALL_YN")), RepoDB.str(in.get("DISTINCT_YN")),
							RepoDB.str(in.get("BEFORE_YN")), RepoDB.num(in.get("BUILD_ORDER")), RepoDB.str(in.get("MACHINE_TYPE")), userId(in), RepoDB.now()));
			params(qh, in);
		} finally {
			qh.close();
		}
	}

	/** Changes the build BUILD_ID (a missing or empty value keeps the old one) and its parameter. */
	public void modifyBuildByBizLocId(Map in) throws Exception {
		RepoDB.update("UPDATE BUILD SET CONNECT_ID = NVL(?, CONNECT_ID), TARGET_IP = NVL(?, TARGET_IP), BUILD_NAME = NVL(?, BUILD_NAME), "
				+ "BUILD_LOC = NVL(?, BUILD_LOC), BUILD_TEXT = NVL(?, BUILD_TEXT), BUILD_TYPE = NVL(?, BUILD_TYPE), HOOK_CLASS = NVL(?, HOOK_CLASS), JOB_GROUP = NVL(?, JOB_GROUP), "
				+ "CALL_YN = NVL(?, CALL_YN), DISTINCT_YN = NVL(?, DISTINCT_YN), BEFORE_YN = NVL(?, BEFORE_YN), BUILD_ORDER = NVL(?, BUILD_ORDER), MACHINE_TYPE = NVL(?, MACHINE_TYPE), "
				+ "UPD_ID = NVL(?, UPD_ID), UPD_DT = ? WHERE BUILD_ID = ?",
				RepoDB.p(RepoDB.str(in.get("CONNECT_ID")), RepoDB.str(in.get("TARGET_IP")), RepoDB.str(in.get("BUILD_NAME")), RepoDB.str(in.get("BUILD_LOC")),
						RepoDB.str(in.get("BUILD_TEXT")), RepoDB.str(in.get("BUILD_TYPE")), RepoDB.str(in.get("HOOK_CLASS")), RepoDB.str(in.get("JOB_GROUP")), RepoDB.str(in.get("CALL_YN")),
						RepoDB.str(in.get("DISTINCT_YN")), RepoDB.str(in.get("BEFORE_YN")), RepoDB.num(in.get("BUILD_ORDER")), RepoDB.str(in.get("MACHINE_TYPE")), userId(in), RepoDB.now(),
						RepoDB.num(in.get("BUILD_ID"))));
		params(null, in);
	}

	/** The build parameter the form posts (PARAM_NAME, PARAM_VALUE, PARAM_CLASS: a value or an IDynaParam class), when it posts one. */
	private static void params(QueryHelper qh, Map in) throws Exception {
		if (RepoDB.str(in.get("PARAM_VALUE")) == null && RepoDB.str(in.get("PARAM_CLASS")) == null) return;
		RepoDB.update(qh, "DELETE FROM BUILD_PARAM WHERE BUILD_ID = ?", RepoDB.p(RepoDB.num(in.get("BUILD_ID"))));
		RepoDB.update(qh, "INSERT INTO BUILD_PARAM (BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_VALUE, PARAM_CLASS) VALUES (?, 1, ?, ?, ?)", RepoDB.p(RepoDB.num(in.get("BUILD_ID")),
				RepoDB.str(in.get("PARAM_NAME")), RepoDB.str(in.get("PARAM_VALUE")), RepoDB.str(in.get("PARAM_CLASS"))));
	}

	/** The job groups (JOB_GROUP) of the builds that go with the resources of the instance INST_ID for SYS_TYPE. */
	public List findJobGroupByInstIdNSysType(Map in) throws Exception {
		return RepoDB.list("SELECT DISTINCT B.JOB_GROUP FROM BUILD B WHERE B.JOB_GROUP IS NOT NULL AND B.BIZ_LOC_ID IN ("
				+ "SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID JOIN CF_RES_INST_MAP M ON M.SRC_ID = S.SRC_ID "
				+ "WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND (? IS NULL OR L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?)) ORDER BY B.JOB_GROUP",
				RepoDB.p(RepoDB.num(in.get("INST_ID")), RepoDB.str(in.get("SYS_TYPE")), RepoDB.str(in.get("SYS_TYPE"))));
	}

	/** Writes the build log row of one build run (on the connection of dao, which the caller commits). */
	public void saveBuildLog(CommonDAO dao, Map m) throws Exception {
		QueryHelper qh = dao == null ? null : dao.getQueryHelper();
		RepoDB.update(qh, "INSERT INTO BUILD_LOG (BUILD_ID, PAR_BUILD_ID, DEPLOY_ID, DEPLOY_START_DT, INST_ID, SYS_TYPE, USER_ID, CONNECT_ID, TARGET_IP, "
				+ "EXEC_CMD, EXEC_CMD_KEY, IS_BEFORE, IS_ROLLBACK, BUILD_CALL_SEQ, RES_ID, START_DT, END_DT, RESULT, EXIT_CODE, BUILD_LOG_LOC) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.str(m.get("BUILD_ID")), RepoDB.str(m.get("PAR_BUILD_ID")), RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("DEPLOY_START_DT")),
						RepoDB.num(m.get("INST_ID")), RepoDB.str(m.get("SYS_TYPE")), RepoDB.str(m.get("USER_ID")), RepoDB.str(m.get("CONNECT_ID")),
						RepoDB.str(m.get("TARGET_IP")), RepoDB.str(m.get("EXEC_CMD")), RepoDB.str(m.get("EXEC_CMD_KEY")), RepoDB.str(m.get("IS_BEFORE")),
						RepoDB.str(m.get("IS_ROLLBACK")), RepoDB.str(m.get("BUILD_CALL_SEQ")), RepoDB.num(m.get("RES_ID")), RepoDB.str(m.get("START_DT")),
						RepoDB.str(m.get("END_DT")), RepoDB.str(m.get("RESULT")), RepoDB.num(m.get("EXIT_CODE")), RepoDB.str(m.get("BUILD_LOG_LOC"))));
	}

	/** Deletes the build BUILD_ID with its parameters and deploy hooks, in one transaction. */
	public void deleteBuildByBizLocId(String buildId) throws Exception {
		HashMap in = new HashMap();
		in.put("BUILD_ID", buildId);
		BuildDAO dao = new BuildDAO();
		try {
			dao.begin();
			dao.executeUpdate("com.ellenix.cf.rt.build.BuildManager.deleteBuildParam", in);
			dao.executeUpdate("com.ellenix.cf.rt.build.BuildManager.deleteBuildHook", in);
			dao.executeUpdate("com.ellenix.cf.rt.build.BuildManager.deleteBuild", in);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	private static Object userId(Map in) {
		String u = RepoDB.str(in.get("UPD_ID"));
		if (u == null) u = RepoDB.str(in.get("USER_ID"));
		if (u == null) u = RepoDB.str(in.get("CRE_ID"));
		// else the signed-in user of the request being served
		if (u == null && RequestContextHolder.getRequestAttributes() != null)
			u = RepoDB.str(RequestContextHolder.getRequestAttributes().getAttribute(SessionHelper.USER_ID, RequestAttributes.SCOPE_SESSION));
		return u;
	}
}
