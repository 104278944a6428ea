/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployManager: the deploy requests, groups, added resources and modules,
   interim confirmations and the deploy finders of the manager, written from its callers. */
package com.ellenix.cf.rt.deploy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.web.services.DeployService;

public class DeployManager {

	// ------------------------------------------------------------------------------------------ requests

	/** Inserts the request of inHash (a new DEPLOY_ID, put into inHash) with what it deploys, on the connection of db. */
	public void createDeploy(DBAssistant db, Map inHash) throws Exception {
		DeployDAO dao = new DeployDAO(db);
		if (RepoDB.str(inHash.get("DEPLOY_ID")) == null) {
			inHash.put("DEPLOY_ID", String.valueOf(dao.getMaxId("cf.deploy.getMaxId", "DEPLOY_ID")));
		}
		dao.insert(inHash);
		dao.insertItems(inHash.get("DEPLOY_ID"), inHash);
	}

	/** Updates the request DEPLOY_ID and replaces what it deploys, on the connection of db. */
	public void modifyDeploy(DBAssistant db, Map inHash) throws Exception {
		DeployDAO dao = new DeployDAO(db);
		if (dao.findByPrimaryKey(inHash.get("DEPLOY_ID")) == null) throw new Exception("Can't find the deploy " + inHash.get("DEPLOY_ID"));
		dao.update(inHash);
		dao.deleteItems(inHash.get("DEPLOY_ID"));
		dao.insertItems(inHash.get("DEPLOY_ID"), inHash);
	}

	/** PERMIT_YN of the request DEPLOY_ID. */
	public void updateDeployPermitYN(CFCommonDAO dao, Map inHash) throws Exception {
		RepoDB.update(dao.getQueryHelper(), "UPDATE DEPLOY SET PERMIT_YN = NVL(?, PERMIT_YN), UPD_DT = ? WHERE DEPLOY_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("PERMIT_YN")), RepoDB.now(), RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** PERMIT_YN (Y when the map has none) of the requests of INST_ID and SYS_TYPE. */
	public void updateDeployPermitYNByInstIdNSysType(CFCommonDAO dao, Map inHash) throws Exception {
		RepoDB.update(dao.getQueryHelper(), "UPDATE DEPLOY SET PERMIT_YN = NVL(?, 'Y'), UPD_DT = ? WHERE INST_ID = ? AND (? IS NULL OR SYS_TYPE = ?)",
				RepoDB.p(RepoDB.str(inHash.get("PERMIT_YN")), RepoDB.now(), RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")),
						RepoDB.str(inHash.get("SYS_TYPE"))));
	}

	public CacheResultSet findByInstId(Map inHash) throws Exception {
		return RepoDB.query(DeployDAO.SELECT + "WHERE D.INST_ID = ? ORDER BY D.DEPLOY_ID DESC", RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	public CacheResultSet findByInstIdNSysType(Map inHash) throws Exception {
		return RepoDB.query(DeployDAO.SELECT + "WHERE D.INST_ID = ? AND (? IS NULL OR D.SYS_TYPE = ?) ORDER BY D.DEPLOY_ID DESC",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE"))));
	}

	/** Deploys of DEPLOY_ID that put a version of resIds above the version the map's deploy has (higher versions already deployed). */
	public CacheResultSet findDeployedHignVersionByDeployId(Map inHash, String[] resIds) throws Exception {
		List params = new ArrayList();
		params.add(RepoDB.num(inHash.get("DEPLOY_ID")));
		params.add(RepoDB.str(inHash.get("SYS_TYPE")));
		params.add(RepoDB.str(inHash.get("SYS_TYPE")));
		StringBuffer in = new StringBuffer();
		for (int i = 0; resIds != null && i < resIds.length; i++) {
			in.append(i == 0 ? "?" : ", ?");
			params.add(RepoDB.num(resIds[i]));
		}
		if (in.length() == 0) {
			in.append("?");
			params.add(null);
		}
		return RepoDB.query("SELECT DISTINCT D.DEPLOY_NAME, S.SPATH || S.SNAME AS SRC_PATH, H.VERSION_ID, H.DEV_VERSION_ID "
				+ "FROM DEPLOY_RES R JOIN DEPLOY_RES_HISTORY H ON H.RES_ID = R.RES_ID AND H.RESULT = 'S' AND NVL(H.IS_ROLLBACK, 'N') <> 'Y' "
				+ "JOIN DEPLOY D ON D.DEPLOY_ID = H.DEPLOY_ID JOIN CF_SRC S ON S.SRC_ID = R.RES_ID "
				+ "WHERE R.DEPLOY_ID = ? AND H.DEPLOY_ID <> R.DEPLOY_ID AND (? IS NULL OR D.SYS_TYPE = ?) "
				+ "AND CAST(H.VERSION_ID AS DECIMAL(20)) > CAST(R.VERSION_ID AS DECIMAL(20)) AND R.RES_ID IN (" + in + ") ORDER BY 1, 2", params.toArray());
	}

	// ------------------------------------------------------------------------------------------ groups

	/** Adds a deploy group (GROUP_NAME, GROUP_TYPE, SCHEDULE_TYPE, EXPECTED_DEPLOY_DT) with the deploys of GROUP_DEPLOY_LIST (DEPLOY_ID). */
	public void createDeployGroup(Map inHash) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			qh.begin();
			String groupId = RepoDB.str(inHash.get("DEPLOY_GROUP_ID"));
			if (groupId == null) {
				groupId = String.valueOf(RepoDB.nextId(qh, "DEPLOY_GROUP", "DEPLOY_GROUP_ID"));
				RepoDB.update(qh, "INSERT INTO DEPLOY_GROUP (DEPLOY_GROUP_ID, GROUP_NAME, GROUP_TYPE, SCHEDULE_TYPE, EXPECTED_DEPLOY_DT, STATUS, CRE_ID, CRE_DT, "
						+ "UPD_ID, UPD_DT) VALUES (?, ?, ?, ?, ?, 'C', ?, ?, ?, ?)",
						RepoDB.p(RepoDB.num(groupId), RepoDB.str(inHash.get("GROUP_NAME")), RepoDB.str(inHash.get("GROUP_TYPE")),
								RepoDB.str(inHash.get("SCHEDULE_TYPE")), digits(inHash.get("EXPECTED_DEPLOY_DT")), RepoDB.str(inHash.get("CRE_ID")), RepoDB.now(),
								RepoDB.str(inHash.get("UPD_ID")), RepoDB.now()));
			} else {
				RepoDB.update(qh, "UPDATE DEPLOY_GROUP SET GROUP_NAME = NVL(?, GROUP_NAME), GROUP_TYPE = NVL(?, GROUP_TYPE), SCHEDULE_TYPE = NVL(?, SCHEDULE_TYPE), "
						+ "EXPECTED_DEPLOY_DT = NVL(?, EXPECTED_DEPLOY_DT), UPD_ID = ?, UPD_DT = ? WHERE DEPLOY_GROUP_ID = ?",
						RepoDB.p(RepoDB.str(inHash.get("GROUP_NAME")), RepoDB.str(inHash.get("GROUP_TYPE")), RepoDB.str(inHash.get("SCHEDULE_TYPE")),
								digits(inHash.get("EXPECTED_DEPLOY_DT")), RepoDB.str(inHash.get("UPD_ID")), RepoDB.now(), RepoDB.num(groupId)));
				RepoDB.update(qh, "UPDATE DEPLOY SET DEPLOY_GROUP_ID = NULL, GROUP_YN = 'N' WHERE DEPLOY_GROUP_ID = ?", RepoDB.p(RepoDB.num(groupId)));
			}
			List list = (List) inHash.get("GROUP_DEPLOY_LIST");
			for (int i = 0; list != null && i < list.size(); i++) {
				Object o = list.get(i);
				Object deployId = o instanceof Map ? ((Map) o).get("DEPLOY_ID") : o;
				RepoDB.update(qh, "UPDATE DEPLOY SET DEPLOY_GROUP_ID = ?, GROUP_YN = 'Y' WHERE DEPLOY_ID = ?", RepoDB.p(RepoDB.num(groupId), RepoDB.num(deployId)));
			}
			qh.commit();
			inHash.put("DEPLOY_GROUP_ID", groupId);
		} catch (Exception e) {
			qh.rollback();
			throw e;
		} finally {
			qh.close();
		}
	}

	public HashMap findDeployGroupByDeployGroupId(Map inHash) throws Exception {
		return RepoDB.one("SELECT G.*, (SELECT COUNT(*) FROM DEPLOY D WHERE D.DEPLOY_GROUP_ID = G.DEPLOY_GROUP_ID) AS DEPLOY_COUNT FROM DEPLOY_GROUP G "
				+ "WHERE G.DEPLOY_GROUP_ID = ?", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_GROUP_ID"))));
	}

	public List findDeployListByDeployGroupId(Map inHash) throws Exception {
		return RepoDB.list(DeployDAO.SELECT + "WHERE D.DEPLOY_GROUP_ID = ? ORDER BY D.DEPLOY_ID", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_GROUP_ID"))));
	}

	// ------------------------------------------------------------------------------------------ added resources and modules

	/** Saves the resources of ADD_RELATIVE_RES_LIST (RES_ID) as added to the deploys of INST_ID / SYS_TYPE. */
	public void saveAddRelativeResList(CommonDAO dao, Map inHash) throws Exception {
		QueryHelper qh = dao.getQueryHelper();
		List list = (List) inHash.get("ADD_RELATIVE_RES_LIST");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			Object resId = m.get("RES_ID") != null ? m.get("RES_ID") : m.get("SRC_ID");
			Object[] key = RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.num(resId));
			RepoDB.update(qh, "DELETE FROM DEPLOY_ADD_RES WHERE INST_ID = ? AND SYS_TYPE = ? AND RES_ID = ?", key);
			RepoDB.update(qh, "INSERT INTO DEPLOY_ADD_RES (INST_ID, SYS_TYPE, RES_ID, ADD_TYPE, CRE_DT) VALUES (?, ?, ?, ?, ?)",
					RepoDB.p(key[0], key[1], key[2], RepoDB.str(inHash.get("ADD_TYPE")), RepoDB.now()));
		}
	}

	/** Saves the modules of ADD_DEPLOY_MODULE_LIST (MODULE_ID) as added to the deploys of INST_ID / SYS_TYPE. */
	public void saveAddDeployModuleList(CommonDAO dao, Map inHash) throws Exception {
		QueryHelper qh = dao.getQueryHelper();
		List list = (List) inHash.get("ADD_DEPLOY_MODULE_LIST");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			Object[] key = RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.num(m.get("MODULE_ID")));
			RepoDB.update(qh, "DELETE FROM DEPLOY_ADD_MODULE WHERE INST_ID = ? AND SYS_TYPE = ? AND MODULE_ID = ?", key);
			RepoDB.update(qh, "INSERT INTO DEPLOY_ADD_MODULE (INST_ID, SYS_TYPE, MODULE_ID, CRE_DT) VALUES (?, ?, ?, ?)",
					RepoDB.p(key[0], key[1], key[2], RepoDB.now()));
		}
	}

	/** The added resources of INST_ID / SYS_TYPE on each of their targets, with the version the deploy DEPLOY_ID saved. */
	public List findAddRelativeResListByInstId(Map inHash) throws Exception {
		return RepoDB.list(DeployService.TARGET_SELECT + "FROM DEPLOY_ADD_RES A JOIN CF_SRC S ON S.SRC_ID = A.RES_ID "
				+ "LEFT OUTER JOIN CF_RES_INST_MAP M ON M.SRC_ID = S.SRC_ID AND M.INST_ID = A.INST_ID "
				+ DeployService.TARGET_JOIN + "WHERE A.INST_ID = ? AND A.SYS_TYPE = ? ORDER BY S.SRC_ID, L.BIZ_LOC_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE")),
						DeployService.sysType(inHash), RepoDB.num(inHash.get("INST_ID")), DeployService.sysType(inHash)));
	}

	/** The added resources the deploy DEPLOY_ID saved. */
	public List findAddRelativeResListByDeployId(Map inHash) throws Exception {
		return RepoDB.list("SELECT R.*, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, L.CONNECT_ID, N.CONNECT_TYPE "
				+ "FROM DEPLOY_RES R JOIN CF_SRC S ON S.SRC_ID = R.RES_ID LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = R.BIZ_LOC_ID "
				+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID WHERE R.DEPLOY_ID = ? AND R.IS_RELATIVE = 'Y' ORDER BY R.RES_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** The instance's resources on their targets, also those not checked in yet (latest version of the resource when the map has none). */
	public CacheResultSet findDeployableCreateViewByInstIdWithNotCheckInRes(Map inHash) throws Exception {
		return RepoDB.query(DeployService.TARGET_SELECT + "FROM CF_RES_INST_MAP M JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID " + DeployService.TARGET_JOIN
				+ "WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) ORDER BY S.SRC_ID, L.BIZ_LOC_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE")),
						DeployService.sysType(inHash), RepoDB.num(inHash.get("INST_ID"))));
	}

	// ------------------------------------------------------------------------------------------ results

	public CacheResultSet findLastFileDeployResult(Map inHash) throws Exception {
		DeployHistoryDAO dao = new DeployHistoryDAO();
		try {
			return dao.findLastFileDeployResult(inHash);
		} finally {
			dao.close();
		}
	}

	public List findLastResBuildResult(Map inHash) throws Exception {
		DeployHistoryDAO dao = new DeployHistoryDAO();
		try {
			return RepoDB.toList(dao.findLastResBuildResult(inHash));
		} finally {
			dao.close();
		}
	}

	public List findLastModuleBuildResult(Map inHash) throws Exception {
		DeployHistoryDAO dao = new DeployHistoryDAO();
		try {
			return RepoDB.toList(dao.findLastModuleBuildResult(inHash));
		} finally {
			dao.close();
		}
	}

	public CacheResultSet findDeployObjHistory(Map inHash) throws Exception {
		DeployHistoryDAO dao = new DeployHistoryDAO();
		try {
			return dao.findDeployObjHistory(inHash);
		} finally {
			dao.close();
		}
	}

	// ------------------------------------------------------------------------------------------ interim confirmations and batch

	/** Confirms the builds of the interim deploy: RES_LIST (RES_ID, TARGET_IP, TARGET_PATH, RESULT) and MODULE_LIST (MODULE_ID, RESULT). */
	public void updateDeployBuildConfirm(CFCommonDAO dao, Map inHash) throws Exception {
		QueryHelper qh = dao.getQueryHelper();
		Object deployId = RepoDB.num(inHash.get("DEPLOY_ID"));
		List list = (List) inHash.get("RES_LIST");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh, "DELETE FROM DEPLOY_BUILD_CONFIRM WHERE DEPLOY_ID = ? AND RES_ID = ? AND NVL(TARGET_IP, '-') = NVL(?, '-') "
					+ "AND NVL(TARGET_PATH, '-') = NVL(?, '-')", RepoDB.p(deployId, RepoDB.num(m.get("RES_ID")), RepoDB.str(m.get("TARGET_IP")),
					RepoDB.str(m.get("TARGET_PATH"))));
			RepoDB.update(qh, "INSERT INTO DEPLOY_BUILD_CONFIRM (DEPLOY_ID, RES_ID, TARGET_IP, TARGET_PATH, RESULT, USER_ID, UPD_DT) VALUES (?, ?, ?, ?, ?, ?, ?)",
					RepoDB.p(deployId, RepoDB.num(m.get("RES_ID")), RepoDB.str(m.get("TARGET_IP")), RepoDB.str(m.get("TARGET_PATH")),
							RepoDB.str(m.get("RESULT")), RepoDB.str(inHash.get("USER_ID")), RepoDB.now()));
		}
		list = (List) inHash.get("MODULE_LIST");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh, "DELETE FROM DEPLOY_BUILD_CONFIRM WHERE DEPLOY_ID = ? AND MODULE_ID = ?", RepoDB.p(deployId, RepoDB.num(m.get("MODULE_ID"))));
			RepoDB.update(qh, "INSERT INTO DEPLOY_BUILD_CONFIRM (DEPLOY_ID, MODULE_ID, RESULT, USER_ID, UPD_DT) VALUES (?, ?, ?, ?, ?)",
					RepoDB.p(deployId, RepoDB.num(m.get("MODULE_ID")), RepoDB.str(m.get("RESULT")), RepoDB.str(inHash.get("USER_ID")), RepoDB.now()));
		}
	}

	/** True when every resource and module the deploy saved has a confirmation with RESULT S. */
	public boolean checkDeployConfirmComplete(CFCommonDAO dao, Map inHash) throws Exception {
		QueryHelper qh = dao.getQueryHelper();
		Object deployId = RepoDB.num(inHash.get("DEPLOY_ID"));
		String total = RepoDB.value(qh, "SELECT (SELECT COUNT(*) FROM DEPLOY_RES WHERE DEPLOY_ID = ?) + (SELECT COUNT(*) FROM DEPLOY_MODULE WHERE DEPLOY_ID = ? "
				+ "AND MODULE_TYPE = 'M') FROM DUAL", RepoDB.p(deployId, deployId));
		String open = RepoDB.value(qh, "SELECT (SELECT COUNT(*) FROM DEPLOY_RES R WHERE R.DEPLOY_ID = ? AND NOT EXISTS (SELECT 1 FROM DEPLOY_BUILD_CONFIRM C "
				+ "WHERE C.DEPLOY_ID = R.DEPLOY_ID AND C.RES_ID = R.RES_ID AND C.RESULT = 'S')) + (SELECT COUNT(*) FROM DEPLOY_MODULE M WHERE M.DEPLOY_ID = ? "
				+ "AND M.MODULE_TYPE = 'M' AND NOT EXISTS (SELECT 1 FROM DEPLOY_BUILD_CONFIRM C WHERE C.DEPLOY_ID = M.DEPLOY_ID AND C.MODULE_ID = M.MODULE_ID "
				+ "AND C.RESULT = 'S')) FROM DUAL", RepoDB.p(deployId, deployId));
		return RepoDB.toInt(total, 0) > 0 && RepoDB.toInt(open, 1) == 0;
	}

	/** Hands the confirmed interim deploy to the batch deploy (a DEPLOY_BATCH_CONFIRM row, not yet deployed). */
	public void insertDeployBatchConfirm(CFCommonDAO dao, Map inHash) throws Exception {
		QueryHelper qh = dao.getQueryHelper();
		RepoDB.update(qh, "DELETE FROM DEPLOY_BATCH_CONFIRM WHERE DEPLOY_ID = ? AND DEPLOY_DT IS NULL", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
		RepoDB.update(qh, "INSERT INTO DEPLOY_BATCH_CONFIRM (DEPLOY_ID, INST_ID, SYS_TYPE, PROGRESS_YN, CRE_ID, CRE_DT) VALUES (?, ?, ?, 'N', ?, ?)",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")),
						RepoDB.str(inHash.get("USER_ID")), RepoDB.now()));
	}

	/** The batch confirmations of the deploy DEPLOY_ID not deployed yet. */
	public List getDeployBatchConfirmByDeployIdForInterim(Map inHash) throws Exception {
		return RepoDB.list("SELECT * FROM DEPLOY_BATCH_CONFIRM WHERE DEPLOY_ID = ? AND DEPLOY_DT IS NULL ORDER BY CRE_DT",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** True when the instance has batch confirmations of SYS_TYPE waiting for the batch deploy. */
	public boolean existDeployBatchServiceByInstIdNSysType(Map inHash) throws Exception {
		String n = RepoDB.value("SELECT COUNT(*) FROM DEPLOY_BATCH_CONFIRM WHERE INST_ID = ? AND (? IS NULL OR SYS_TYPE = ?) AND DEPLOY_DT IS NULL",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE"))));
		return RepoDB.toInt(n, 0) > 0;
	}

	/** True when a batch deploy is running over the deploy DEPLOY_ID (or over the instance INST_ID). */
	public boolean isDeployBatchServiceInProgress(DeployBatchDAO dao, Map inHash) throws Exception {
		String n = RepoDB.value(dao.getQueryHelper(), "SELECT COUNT(*) FROM DEPLOY_BATCH_CONFIRM WHERE PROGRESS_YN = 'Y' AND (DEPLOY_ID = ? OR INST_ID = ?)",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.num(inHash.get("INST_ID"))));
		return RepoDB.toInt(n, 0) > 0;
	}

	/**
	 * True when deploys are restricted now: a working day (not Saturday, Sunday or a HOLIDAY) within the working time of the
	 * options CF_OPTIONS WORKING_TIME_FROM / WORKING_TIME_TO (HHmmss).
	 */
	public boolean checkWorkingTimeDeployRestricted(Map inHash) throws Exception {
		String from = RepoDB.str(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_FROM"));
		String to = RepoDB.str(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_TO"));
		if (from == null || to == null) return false;
		Calendar now = Calendar.getInstance();
		int dow = now.get(Calendar.DAY_OF_WEEK);
		if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) return false;
		HashMap day = new HashMap();
		day.put("HOLIDAY_DATE", new java.text.SimpleDateFormat("yyyyMMdd").format(now.getTime()));
		if (new HolidayManager().isHoliday(day)) return false;
		String time = new java.text.SimpleDateFormat("HHmmss").format(now.getTime());
		from = (from + "000000").substring(0, 6);
		to = (to + "000000").substring(0, 6);
		return time.compareTo(from) >= 0 && time.compareTo(to) <= 0;
	}

	private static String digits(Object o) {
		String s = RepoDB.str(o);
		if (s == null) return null;
		s = s.replaceAll("[^0-9]", "");
		while (s.length() > 0 && s.length() < 14) s = s + "0";
		return s.length() == 0 ? null : s;
	}
}
