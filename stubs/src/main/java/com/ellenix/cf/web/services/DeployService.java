/* Stand-in for the missing class com.ellenix.cf.web.services.DeployService: the deploy engine (plain stand-in for the deploy agents).
   A deploy run takes each resource's version from the repository (RepoStore) and writes it into the folder of the target's connection
   (ConnectorFactory: cf.dir.data/connect/<CONNECT_ID>/<TARGET_PATH>/<RES_PATH>/<RES_NAME>), after keeping the file it replaces under
   cf.dir.data/backup for a rollback; objects and modules are copied the same way and the builds run before and after (BuildService).
   Each run is a DEPLOY_RESULT row with a history row per file; reserved runs wait on the in-process scheduler (DeployBatchService). */
package com.ellenix.cf.web.services;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployDAO;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.web.CFAppInit;

public class DeployService {

	private static DeployService instance = new DeployService();

	public static DeployService getInstance() {
		return instance;
	}

	private final DeployManager deployManager = new DeployManager();

	public DeployManager getDeployManager() {
		return deployManager;
	}

	/**
	 * The resources on their targets: the business locations (CF_BIZ_LOC) of the resource's collect for the system type.
	 * Values: DEPLOY_ID (THIS_DEPLOYED_VERSION_ID: the version this deploy saved), SYS_TYPE twice (DEPLOYED_VERSION_ID: the last
	 * version deployed there and not rolled back since). Followed by TARGET_JOIN.
	 */
	public static final String TARGET_SELECT = "SELECT S.SRC_ID AS RES_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, C.COLLECT_NAME, "
			+ "L.BIZ_LOC_ID, L.CONNECT_ID, L.TARGET_PATH, N.TARGET_IP, N.CONNECT_TYPE, N.CONNECT_NAME, N.MACHINE_TYPE, S.COMPILE_ORDER, "
			+ "NVL(M.VERSION_ID, S.LAST_VERSION_ID) AS VERSION_ID, NVL(M.DEV_VERSION_ID, S.LAST_DEV_VERSION_ID) AS DEV_VERSION_ID, "
			+ "(SELECT MAX(R.VERSION_ID) FROM DEPLOY_RES R WHERE R.DEPLOY_ID = ? AND R.RES_ID = S.SRC_ID AND R.BIZ_LOC_ID = L.BIZ_LOC_ID) AS THIS_DEPLOYED_VERSION_ID, "
			+ "(SELECT MAX(CAST(H.VERSION_ID AS DECIMAL(20))) FROM DEPLOY_RES_HISTORY H JOIN DEPLOY D2 ON D2.DEPLOY_ID = H.DEPLOY_ID WHERE H.RES_ID = S.SRC_ID "
			+ "AND H.BIZ_LOC_ID = L.BIZ_LOC_ID AND H.RESULT = 'S' AND NVL(H.IS_ROLLBACK, 'N') <> 'Y' AND (? IS NULL OR D2.SYS_TYPE = ?) AND NOT EXISTS (SELECT 1 FROM "
			+ "DEPLOY_RES_HISTORY X WHERE X.DEPLOY_ID = H.DEPLOY_ID AND X.RES_ID = H.RES_ID AND X.BIZ_LOC_ID = H.BIZ_LOC_ID AND X.IS_ROLLBACK = 'Y' "
			+ "AND X.RESULT = 'S' AND X.START_DT > H.START_DT)) AS DEPLOYED_VERSION_ID ";

	/** Value: the system type (R when none). */
	public static final String TARGET_JOIN = "JOIN CF_COLLECT C ON C.COLLECT_ID = S.COLLECT_ID "
			+ "JOIN CF_BIZ_LOC L ON L.COLLECT_ID = S.COLLECT_ID AND (L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?) "
			+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	public static String sysType(Map in) {
		String s = RepoDB.str(in.get("SYS_TYPE"));
		return s == null ? "R" : s;
	}

	private static final String OBJ_SELECT = "SELECT E.EXTRA_DEPLOY_LOC_ID, E.BIZ_LOC_ID, E.JOB_GROUP, E.CONNECT_ID AS FROM_CONNECT_ID, "
			+ "E.OBJECT_PATH AS FROM_PATH, E.OBJECT_PATH AS OBJ_PATH, E.OBJ_NAME, E.DEPLOY_RELATIVE_PATH, T.CONNECT_ID, T.TARGET_PATH, N.TARGET_IP, "
			+ "N.CONNECT_TYPE, N.CONNECT_NAME, (SELECT MAX(O.TARGET_PATH) FROM DEPLOY_OBJ O WHERE O.DEPLOY_ID = ? AND O.OBJ_TYPE = 'O' "
			+ "AND O.EXTRA_DEPLOY_LOC_ID = E.EXTRA_DEPLOY_LOC_ID AND O.CONNECT_ID = T.CONNECT_ID) AS THIS_TARGET_PATH "
			+ "FROM EXTRA_DEPLOY_LOC E JOIN EXTRA_DEPLOY_LOC_TARGET T ON T.EXTRA_DEPLOY_LOC_ID = E.EXTRA_DEPLOY_LOC_ID "
			+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = T.CONNECT_ID ";

	// An instance's resources: those mapped to it or to its development sub-processes (WF_INST.PAR_INST_ID), as the request's
	// deploy step (process 1) sees the resources its developers mapped.
	private static final String INST_LOCS = "SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID "
			+ "JOIN CF_RES_INST_MAP M ON M.SRC_ID = S.SRC_ID WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND (L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?)";

	// ============================================================================================ requests

	public void createDeploy(HashMap inHash) throws Exception {
		DeployDAO dao = new DeployDAO();
		try {
			dao.begin();
			deployManager.createDeploy(dao.getDBAssistant(), inHash);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	public void modifyDeploy(HashMap inHash) throws Exception {
		DeployDAO dao = new DeployDAO();
		try {
			dao.begin();
			deployManager.modifyDeploy(dao.getDBAssistant(), inHash);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	/** Deletes the requests CHECK_DEPLOY_ID of the instance INST_ID that the user USER_ID wrote and that are not running. */
	public void deleteDeployByInstIdNWriter(HashMap inHash) throws Exception {
		String[] ids = (String[]) inHash.get("CHECK_DEPLOY_ID");
		DeployDAO dao = new DeployDAO();
		try {
			dao.begin();
			for (int i = 0; ids != null && i < ids.length; i++) {
				HashMap row = dao.findByPrimaryKey(ids[i]);
				if (row == null) continue;
				if (!same(row.get("INST_ID"), inHash.get("INST_ID")))
					throw new Exception("The deploy " + ids[i] + " is not of the instance " + inHash.get("INST_ID"));
				if (!same(row.get("CRE_ID"), inHash.get("USER_ID")))
					throw new Exception("The deploy " + ids[i] + " was written by another user");
				if ("B".equals(row.get("STATUS")) || DeployBatchService.getInstance().isScheduled(DeployBatchService.PREFIX + ids[i]))
					throw new Exception("The deploy " + ids[i] + " is running or reserved");
				dao.delete(ids[i]);
			}
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	/** Removes the added resources resList (RES_ID, TARGET_IP, TARGET_PATH) from the instance INST_ID and from the deploy DEPLOY_ID. */
	public void deleteRelateRes(HashMap inHash, List resList) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			qh.begin();
			for (int i = 0; resList != null && i < resList.size(); i++) {
				Map m = (Map) resList.get(i);
				RepoDB.update(qh, "DELETE FROM DEPLOY_ADD_RES WHERE INST_ID = ? AND RES_ID = ? AND (? IS NULL OR SYS_TYPE = ?)",
						RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(m.get("RES_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE"))));
				RepoDB.update(qh, "DELETE FROM DEPLOY_RES WHERE DEPLOY_ID = ? AND RES_ID = ? AND IS_RELATIVE = 'Y' AND NVL(TARGET_PATH, '-') = NVL(?, '-')",
						RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.num(m.get("RES_ID")), RepoDB.str(m.get("TARGET_PATH"))));
			}
			qh.commit();
		} catch (Exception e) {
			qh.rollback();
			throw e;
		} finally {
			qh.close();
		}
	}

	/** The instance INST_ID (WF_INST) with the current date: CURRENT_DATE (yyyyMMddHHmmss), CURRENT_DAY, CURRENT_HOUR, CURRENT_MINUTE. */
	public HashMap getProjectInfoNCurrentDate(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one("SELECT I.INST_ID, I.INST_NAME, I.INST_STATUS_CD, I.PAR_INST_ID, I.START_USER_ID, I.START_DT, I.END_DT FROM WF_INST I "
				+ "WHERE I.INST_ID = ?", RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
		if (map == null) map = new HashMap();
		String now = RepoDB.now();
		map.put("CURRENT_DATE", now);
		map.put("CURRENT_DAY", now.substring(0, 4) + "-" + now.substring(4, 6) + "-" + now.substring(6, 8));
		map.put("CURRENT_HOUR", now.substring(8, 10));
		map.put("CURRENT_MINUTE", now.substring(10, 12));
		return map;
	}

	// ============================================================================================ finders

	public HashMap findDeployByPrimaryKey(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one(deploySelect() + "WHERE D.DEPLOY_ID = ?", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
		if (map == null) throw new Exception("Can't find the deploy " + inHash.get("DEPLOY_ID"));
		return map;
	}

	public List findDeployByInstId(HashMap inHash) throws Exception {
		return RepoDB.list(deploySelect() + "WHERE D.INST_ID = ? ORDER BY D.DEPLOY_ID DESC", RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	/** The requests (DEPLOY_GB C) of INST_ID and SYS_TYPE; ONLY_MY Y keeps those of USER_ID. */
	public List findDeployByInstIdNSysType(HashMap inHash) throws Exception {
		String only = "Y".equals(RepoDB.str(inHash.get("ONLY_MY"))) ? RepoDB.str(inHash.get("USER_ID")) : null;
		return RepoDB.list(deploySelect() + "WHERE D.INST_ID = ? AND (? IS NULL OR D.SYS_TYPE = ?) AND NVL(D.DEPLOY_GB, 'C') = 'C' "
				+ "AND (? IS NULL OR D.CRE_ID = ? OR D.UPD_ID = ?) ORDER BY D.DEPLOY_ID DESC",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE")), only, only, only));
	}

	/** The requests of the sub instances (WF_INST.PAR_INST_ID) of INST_ID. */
	public List findDeployByParInstIdNSysType(HashMap inHash) throws Exception {
		return RepoDB.list(deploySelect() + "WHERE D.INST_ID IN (SELECT I.INST_ID FROM WF_INST I WHERE I.PAR_INST_ID = ?) AND (? IS NULL OR D.SYS_TYPE = ?) "
				+ "ORDER BY D.DEPLOY_ID DESC", RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE"))));
	}

	/** The instance's resources on each of their targets (ONLY_MY Y: those the user USER_ID works on). */
	public List findDeployableCreateFormByInstId(HashMap inHash) throws Exception {
		String only = "Y".equals(RepoDB.str(inHash.get("ONLY_MY"))) ? RepoDB.str(inHash.get("USER_ID")) : null;
		return RepoDB.list(TARGET_SELECT + "FROM CF_RES_INST_MAP M JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID " + TARGET_JOIN
				+ "WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND (? IS NULL OR TO_CHAR(M.USER_ID) = ?) ORDER BY S.SRC_ID, L.BIZ_LOC_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE")), sysType(inHash),
						RepoDB.num(inHash.get("INST_ID")), only, only));
	}

	/** The resources of the requests (instances, or their sub instances) that the merge deploy DUMMY_INST_ID groups (DEPLOY_MULTI_CR_MAP) on their targets. */
	public List findDeployableCreateFormByDummyInstId(HashMap inHash) throws Exception {
		Object dummy = inHash.get("DUMMY_INST_ID") != null ? inHash.get("DUMMY_INST_ID") : inHash.get("INST_ID");
		return RepoDB.list(TARGET_SELECT + "FROM CF_RES_INST_MAP M JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID " + TARGET_JOIN
				+ "WHERE EXISTS (SELECT 1 FROM DEPLOY_MULTI_CR_MAP X WHERE X.DUMMY_INST_ID = ? AND X.INST_ID IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID))) ORDER BY S.SRC_ID, L.BIZ_LOC_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("SYS_TYPE")), sysType(inHash),
						RepoDB.num(dummy)));
	}

	/** The resources the request DEPLOY_ID saved. */
	public List findDeployableModifyFormByInstId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT R.*, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, L.CONNECT_ID, N.CONNECT_TYPE FROM DEPLOY_RES R "
				+ "LEFT OUTER JOIN CF_SRC S ON S.SRC_ID = R.RES_ID LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = R.BIZ_LOC_ID "
				+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID WHERE R.DEPLOY_ID = ? ORDER BY R.RES_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public List findDeployableModifyFormByDummyInstId(HashMap inHash) throws Exception {
		return findDeployableModifyFormByInstId(inHash);
	}

	/** The instance's resources on their targets for the operator (THIS_DEPLOYED_VERSION_ID marks those the request saved). */
	public List findDeployableOpFormByInstId(HashMap inHash) throws Exception {
		HashMap in = new HashMap(inHash);
		in.remove("ONLY_MY");
		return findDeployableCreateFormByInstId(in);
	}

	/** The build objects of the instance's business locations on each copy target (THIS_TARGET_PATH: saved by DEPLOY_ID). */
	public List findDeployableObjCreateFormByInstId(HashMap inHash) throws Exception {
		return RepoDB.list(OBJ_SELECT + "WHERE E.BIZ_LOC_ID IN (" + INST_LOCS + ") ORDER BY E.EXTRA_DEPLOY_LOC_ID, T.CONNECT_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.num(inHash.get("INST_ID")), sysType(inHash)));
	}

	/** The build objects the request DEPLOY_ID saved. */
	public List findDeployableObjModifyFormByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT O.*, N.TARGET_IP, N.CONNECT_TYPE FROM DEPLOY_OBJ O LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = O.CONNECT_ID "
				+ "WHERE O.DEPLOY_ID = ? AND O.OBJ_TYPE = 'O' ORDER BY O.EXTRA_DEPLOY_LOC_ID", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public List findDeployableObjOpFormByDeployId(HashMap inHash) throws Exception {
		if (inHash.get("INST_ID") == null || "".equals(inHash.get("INST_ID"))) {
			HashMap d = findDeployByPrimaryKey(inHash);
			inHash = new HashMap(inHash);
			inHash.put("INST_ID", d.get("INST_ID"));
		}
		return findDeployableObjCreateFormByInstId(inHash);
	}

	/** The builds the request DEPLOY_ID saved (with IS_BEFORE). */
	public List findDeployHook(HashMap inHash) throws Exception {
		DeployDAO dao = new DeployDAO();
		try {
			return dao.findHooks(inHash.get("DEPLOY_ID"));
		} finally {
			dao.close();
		}
	}

	/** One run (DEPLOY_ID, START_DT) with the request's name. */
	public HashMap findDeployResult(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one("SELECT R.*, D.DEPLOY_NAME, D.INST_ID, D.SYS_TYPE, (SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = R.USER_ID) AS USER_NM "
				+ "FROM DEPLOY_RESULT R JOIN DEPLOY D ON D.DEPLOY_ID = R.DEPLOY_ID WHERE R.DEPLOY_ID = ? AND R.START_DT = ?",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.str(inHash.get("START_DT"))));
		if (map == null) throw new Exception("Can't find the deploy run " + inHash.get("DEPLOY_ID") + " / " + inHash.get("START_DT"));
		return map;
	}

	/** The backups of the resources (last run of the deploy per resource and connection) that can be rolled back. */
	public List findBackupByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list(backupSelect("R") + " ORDER BY B.RES_ID, B.CONNECT_ID", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public List findObjBackupByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list(backupSelect("O") + " ORDER BY B.EXTRA_DEPLOY_LOC_ID, B.CONNECT_ID, B.FILE_NAME", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public List findCopyObjBackupByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list(backupSelect("C") + " ORDER BY B.EXTRA_DEPLOY_LOC_ID, B.CONNECT_ID, B.FILE_NAME", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public List findModuleBackupByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list(backupSelect("M") + " ORDER BY B.MODULE_ID, B.CONNECT_ID, B.FILE_NAME", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** The resources of the deploy rolled back well. */
	public List findRollBackSuccessResIdByDeployId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT DISTINCT RES_ID FROM DEPLOY_BACKUP WHERE DEPLOY_ID = ? AND BACKUP_TYPE = 'R' AND ROLLBACK_RESULT = 'S' ORDER BY RES_ID",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** The collects of the instance's resources that have no target (business location) for SYS_TYPE. */
	public List findCollectNamesNotHaveTargetServer(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT DISTINCT C.COLLECT_ID, C.COLLECT_NAME FROM CF_RES_INST_MAP M JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID "
				+ "JOIN CF_COLLECT C ON C.COLLECT_ID = S.COLLECT_ID WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND NOT EXISTS (SELECT 1 FROM CF_BIZ_LOC L "
				+ "WHERE L.COLLECT_ID = C.COLLECT_ID AND (L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?)) ORDER BY C.COLLECT_NAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), sysType(inHash)));
	}

	private static String deploySelect() {
		return "SELECT D.*, (SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = D.UPD_ID) AS UPD_NM, "
				+ "(SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = D.CRE_ID) AS CRE_NM, "
				+ "(SELECT MAX(R.START_DT) FROM DEPLOY_RESULT R WHERE R.DEPLOY_ID = D.DEPLOY_ID) AS LAST_DEPLOY_START_DT, "
				+ "(SELECT MAX(I.INST_NAME) FROM WF_INST I WHERE I.INST_ID = D.INST_ID) AS INST_NAME FROM DEPLOY D ";
	}

	/** the backups of the last run of each file of a type; OBJECT_ID is the key a rollback selects an object by, IS_ROLLBACK Y once rolled back */
	private static String backupSelect(String type) {
		return "SELECT B.*, CASE WHEN B.ROLLBACK_RESULT = 'S' THEN 'Y' ELSE 'N' END AS IS_ROLLBACK, B.EXTRA_DEPLOY_LOC_ID || '@' || B.CONNECT_ID || '@' || B.TARGET_PATH || '@' || B.FILE_NAME AS OBJECT_ID, "
				+ "S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, N.TARGET_IP, N.CONNECT_TYPE FROM DEPLOY_BACKUP B LEFT OUTER JOIN CF_SRC S ON S.SRC_ID = B.RES_ID "
				+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = B.CONNECT_ID WHERE B.DEPLOY_ID = ? AND B.BACKUP_TYPE = '" + type + "' "
				+ "AND B.START_DT = (SELECT MAX(X.START_DT) FROM DEPLOY_BACKUP X WHERE X.DEPLOY_ID = B.DEPLOY_ID AND X.BACKUP_TYPE = B.BACKUP_TYPE "
				+ "AND NVL(X.CONNECT_ID, '-') = NVL(B.CONNECT_ID, '-') AND NVL(X.TARGET_PATH, '-') = NVL(B.TARGET_PATH, '-') "
				+ "AND NVL(X.FILE_NAME, '-') = NVL(B.FILE_NAME, '-'))";
	}

	// ============================================================================================ runs

	/**
	 * Runs (SCHEDULE_TYPE I) or reserves (SCHEDULE_TYPE R at START_DT, else EXPECTED_DEPLOY_DT) the deploy of inHash. isOp: the operator's
	 * selection comes in the CHECKED_* arrays, BUILD_LIST, MODULE_LIST, MODULE_DEPLOY_LIST and OBJ_COPY_DATA; otherwise what the request saved.
	 * A run's result is written to DEPLOY_RESULT and the history tables; a failed immediate run throws.
	 */
	public void executeDeploy(boolean isOp, HashMap inHash) throws Exception {
		String deployId = RepoDB.str(inHash.get("DEPLOY_ID"));
		if (deployId == null) throw new Exception("Can't find Deploy ID");
		HashMap deploy = findDeployByPrimaryKey(inHash);
		if ("N".equals(deploy.get("PERMIT_YN"))) throw new Exception("The deploy " + deployId + " is not permitted");
		if ("B".equals(deploy.get("STATUS"))) throw new Exception("The deploy " + deployId + " is running");
		HashMap run = new HashMap(deploy);
		run.remove("IS_ROLLBACK");
		run.putAll(inHash);
		run.put("DEPLOY_ID", deployId);
		if (RepoDB.str(run.get("USER_ID")) == null) run.put("USER_ID", RepoDB.str(inHash.get("UPD_ID")) != null ? inHash.get("UPD_ID") : deploy.get("CRE_ID"));
		run.put("ITEMS", loadItems(isOp, deployId, run));
		String scheduleType = RepoDB.str(run.get("SCHEDULE_TYPE"));
		String startDt = digits(RepoDB.str(inHash.get("START_DT")) != null ? inHash.get("START_DT") : deploy.get("EXPECTED_DEPLOY_DT"));
		if ("R".equals(scheduleType) && startDt != null && startDt.compareTo(RepoDB.now()) > 0) {
			run.put("START_DT", startDt);
			HashMap st = new HashMap();
			st.put("DEPLOY_ID", deployId);
			st.put("STATUS", "W");
			st.put("START_DT", startDt);
			st.put("SCHEDULE_TYPE", "R");
			st.put("OP_DESC", run.get("OP_DESC"));
			st.put("UPD_ID", run.get("USER_ID"));
			updateRunStatus(st);
			DeployBatchService.getInstance().insert(run);
			return;
		}
		HashMap result = runDeploy(run);
		if (!"S".equals(result.get("RESULT"))) throw new Exception("Deploy " + deployId + " failed : " + result.get("RESULT_MESSAGE"));
	}

	/** Runs the deploys of the group DEPLOY_GROUP_ID as one: now, or reserved at START_DT (SCHEDULE_TYPE R). */
	public void executeMultiDeploy(HashMap inHash) throws Exception {
		String groupId = RepoDB.str(inHash.get("DEPLOY_GROUP_ID"));
		if (groupId == null) throw new Exception("Can't find Deploy Group ID");
		String startDt = digits(inHash.get("START_DT"));
		QueryHelper qh = new QueryHelper();
		try {
			RepoDB.update(qh, "UPDATE DEPLOY_GROUP SET SCHEDULE_TYPE = NVL(?, SCHEDULE_TYPE), EXPECTED_DEPLOY_DT = NVL(?, EXPECTED_DEPLOY_DT), STATUS = ?, "
					+ "UPD_ID = NVL(?, UPD_ID), UPD_DT = ? WHERE DEPLOY_GROUP_ID = ?", RepoDB.p(RepoDB.str(inHash.get("SCHEDULE_TYPE")), startDt,
					"R".equals(inHash.get("SCHEDULE_TYPE")) ? "W" : "B", RepoDB.str(inHash.get("USER_ID")), RepoDB.now(), RepoDB.num(groupId)));
		} finally {
			qh.close();
		}
		if ("R".equals(inHash.get("SCHEDULE_TYPE")) && startDt != null && startDt.compareTo(RepoDB.now()) > 0) {
			HashMap run = new HashMap(inHash);
			run.put("START_DT", startDt);
			DeployBatchService.getInstance().insertGroup(run);
			return;
		}
		HashMap out = runMultiDeploy(inHash);
		if (!"S".equals(out.get("RESULT"))) throw new Exception("Group deploy " + groupId + " failed");
	}

	/** Runs every deploy of a group (what each request saved); RESULT F when one failed. */
	public HashMap runMultiDeploy(HashMap inHash) throws Exception {
		String groupId = RepoDB.str(inHash.get("DEPLOY_GROUP_ID"));
		List list = deployManager.findDeployListByDeployGroupId(inHash);
		String result = "S";
		for (int i = 0; i < list.size(); i++) {
			HashMap deploy = (HashMap) list.get(i);
			HashMap run = new HashMap(deploy);
			run.remove("IS_ROLLBACK");
			run.put("USER_ID", RepoDB.str(inHash.get("USER_ID")) != null ? inHash.get("USER_ID") : deploy.get("CRE_ID"));
			run.put("SCHEDULE_TYPE", RepoDB.str(inHash.get("SCHEDULE_TYPE")) != null ? inHash.get("SCHEDULE_TYPE") : deploy.get("SCHEDULE_TYPE"));
			run.put("IS_DEPLOY", "Y");
			try {
				run.put("ITEMS", loadItems(false, String.valueOf(deploy.get("DEPLOY_ID")), run));
				HashMap out = runDeploy(run);
				if (!"S".equals(out.get("RESULT"))) result = "F";
			} catch (Exception e) {
				e.printStackTrace();
				result = "F";
			}
		}
		RepoDB.update("UPDATE DEPLOY_GROUP SET STATUS = 'A', RESULT = ?, UPD_DT = ? WHERE DEPLOY_GROUP_ID = ?", RepoDB.p(result, RepoDB.now(), RepoDB.num(groupId)));
		HashMap out = new HashMap();
		out.put("RESULT", result);
		return out;
	}

	/** Cancels the reserved run of a deploy. */
	public void cancelDeployRun(String deployId) throws Exception {
		DeployBatchService.getInstance().delete(deployId);
		RepoDB.update("UPDATE DEPLOY SET STATUS = 'C', UPD_DT = ? WHERE DEPLOY_ID = ? AND STATUS = 'W'", RepoDB.p(RepoDB.now(), RepoDB.num(deployId)));
	}

	/** Cancels the reserved run of a group. */
	public void cancelGroupDeployRun(String deployGroupId) throws Exception {
		DeployBatchService.getInstance().deleteGroup(deployGroupId);
		RepoDB.update("UPDATE DEPLOY_GROUP SET STATUS = 'C', UPD_DT = ? WHERE DEPLOY_GROUP_ID = ? AND STATUS = 'W'",
				RepoDB.p(RepoDB.now(), RepoDB.num(deployGroupId)));
	}

	/** Puts the reserved runs back on the scheduler (deploys and groups waiting, STATUS W, that no job holds), e.g. after a restart. */
	public void executeReserveDeploy() throws Exception {
		List list = RepoDB.list(deploySelect() + "WHERE D.STATUS = 'W'", null);
		for (int i = 0; i < list.size(); i++) {
			HashMap deploy = (HashMap) list.get(i);
			String deployId = String.valueOf(deploy.get("DEPLOY_ID"));
			if (DeployBatchService.getInstance().isScheduled(DeployBatchService.PREFIX + deployId)) continue;
			HashMap run = new HashMap(deploy);
			run.remove("IS_ROLLBACK");
			run.put("USER_ID", RepoDB.str(deploy.get("UPD_ID")) != null ? deploy.get("UPD_ID") : deploy.get("CRE_ID"));
			run.put("ITEMS", loadItems(false, deployId, run));
			run.put("START_DT", RepoDB.str(deploy.get("START_DT")) != null ? deploy.get("START_DT") : deploy.get("EXPECTED_DEPLOY_DT"));
			DeployBatchService.getInstance().insert(run);
		}
		list = RepoDB.list("SELECT * FROM DEPLOY_GROUP WHERE STATUS = 'W'", null);
		for (int i = 0; i < list.size(); i++) {
			HashMap group = (HashMap) list.get(i);
			if (DeployBatchService.getInstance().isScheduled(DeployBatchService.GROUP_PREFIX + group.get("DEPLOY_GROUP_ID"))) continue;
			HashMap run = new HashMap(group);
			run.put("USER_ID", group.get("UPD_ID"));
			run.put("START_DT", group.get("EXPECTED_DEPLOY_DT"));
			DeployBatchService.getInstance().insertGroup(run);
		}
	}

	/**
	 * One deploy run of run (DEPLOY_ID, USER_ID, SCHEDULE_TYPE, OP_DESC, IS_DEPLOY, IS_ROLLBACK, ITEMS): builds before, files, objects,
	 * modules, builds after. Returns RESULT (S/F), RESULT_MESSAGE and START_DT.
	 */
	public HashMap runDeploy(HashMap run) throws Exception {
		String deployId = String.valueOf(run.get("DEPLOY_ID"));
		synchronized (lock(deployId)) {
			HashMap items = (HashMap) run.get("ITEMS");
			if (items == null) items = loadItems(false, deployId, run);
			String startDt = nextStart(deployId);
			HashMap ctx = new HashMap();
			ctx.put("DEPLOY_ID", deployId);
			ctx.put("START_DT", startDt);
			ctx.put("DEPLOY_START_DT", startDt);
			ctx.put("INST_ID", run.get("INST_ID"));
			ctx.put("SYS_TYPE", run.get("SYS_TYPE"));
			ctx.put("USER_ID", run.get("USER_ID"));
			ctx.put("IS_ROLLBACK", RepoDB.str(run.get("IS_ROLLBACK")));

			HashMap st = new HashMap();
			st.put("DEPLOY_ID", deployId);
			st.put("STATUS", "B");
			st.put("START_DT", startDt);
			st.put("SCHEDULE_TYPE", run.get("SCHEDULE_TYPE"));
			st.put("OP_DESC", run.get("OP_DESC"));
			st.put("UPD_ID", run.get("USER_ID"));
			st.put("IS_ROLLBACK", ctx.get("IS_ROLLBACK"));
			updateRunStatus(st);

			DeployHistoryDAO dao = new DeployHistoryDAO();
			HashMap result = new HashMap();
			StringBuffer messages = new StringBuffer();
			boolean ok = true;
			try {
				HashMap r = new HashMap(ctx);
				r.put("SCHEDULE_TYPE", run.get("SCHEDULE_TYPE"));
				r.put("OP_DESC", run.get("OP_DESC"));
				dao.insertResult(r);

				ok &= runBuilds(dao, (List) items.get("BUILD_LIST"), "Y", ctx, items, messages);
				if (!"N".equals(RepoDB.str(run.get("IS_DEPLOY")))) {
					List res = (List) items.get("RES_LIST");
					for (int i = 0; res != null && i < res.size(); i++) ok &= deployResource(dao, (HashMap) res.get(i), ctx, messages);
					List objs = (List) items.get("OBJ_LIST");
					for (int i = 0; objs != null && i < objs.size(); i++) ok &= deployObject(dao, (HashMap) objs.get(i), "O", ctx, messages);
					List copies = (List) items.get("COPY_LIST");
					for (int i = 0; copies != null && i < copies.size(); i++) ok &= deployObject(dao, (HashMap) copies.get(i), "C", ctx, messages);
					List modules = (List) items.get("MODULE_DEPLOY_LIST");
					for (int i = 0; modules != null && i < modules.size(); i++) ok &= deployModule(dao, (HashMap) modules.get(i), ctx, messages);
				}
				ok &= runBuilds(dao, (List) items.get("BUILD_LIST"), "N", ctx, items, messages);
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
				messages.append(e.getMessage()).append('\n');
			} finally {
				String endDt = RepoDB.now();
				result.put("DEPLOY_ID", deployId);
				result.put("START_DT", startDt);
				result.put("END_DT", endDt);
				result.put("RESULT", ok ? "S" : "F");
				result.put("RESULT_MESSAGE", messages.toString());
				try {
					dao.updateResult(result);
				} finally {
					dao.close();
				}
				st.put("STATUS", "A");
				st.put("RESULT", ok ? "S" : "F");
				st.put("END_DT", endDt);
				updateRunStatus(st);
				// The deploy's group has run once this run failed or every deploy of it has run.
				RepoDB.update("UPDATE DEPLOY_GROUP G SET STATUS = 'A', RESULT = CASE WHEN EXISTS (SELECT 1 FROM DEPLOY D WHERE D.DEPLOY_GROUP_ID = G.DEPLOY_GROUP_ID "
						+ "AND D.RESULT = 'F') THEN 'F' ELSE 'S' END, UPD_DT = ? WHERE G.DEPLOY_GROUP_ID = (SELECT D.DEPLOY_GROUP_ID FROM DEPLOY D WHERE D.DEPLOY_ID = ?) "
						+ "AND (? = 'F' OR NOT EXISTS (SELECT 1 FROM DEPLOY D WHERE D.DEPLOY_GROUP_ID = G.DEPLOY_GROUP_ID AND NVL(D.STATUS, 'C') <> 'A'))",
						RepoDB.p(endDt, RepoDB.num(deployId), ok ? "S" : "F"));
			}
			return result;
		}
	}

	/**
	 * Rolls back the deploy DEPLOY_ID from its backups: RES_LIST (RES_ID, CONNECT_ID), MODULE_LIST (MODULE_ID), OBJ_MAP (OBJECT_ID of the
	 * object backups). A file that was there before the deploy is put back, one that was not is deleted. Puts RESULT (S/F) into inHash.
	 */
	public void executeRollback(HashMap inHash) throws Exception {
		String deployId = RepoDB.str(inHash.get("DEPLOY_ID"));
		if (deployId == null) throw new Exception("DEPLOY_ID is null");
		synchronized (lock(deployId)) {
			String startDt = nextStart(deployId);
			HashMap ctx = new HashMap();
			ctx.put("DEPLOY_ID", deployId);
			ctx.put("START_DT", startDt);
			ctx.put("USER_ID", inHash.get("USER_ID"));
			ctx.put("IS_ROLLBACK", "Y");
			DeployHistoryDAO dao = new DeployHistoryDAO();
			boolean ok = true;
			StringBuffer messages = new StringBuffer();
			try {
				HashMap r = new HashMap(ctx);
				r.put("SCHEDULE_TYPE", "I");
				r.put("OP_DESC", "rollback");
				dao.insertResult(r);
				List backups = new ArrayList();
				List res = (List) inHash.get("RES_LIST");
				List resBackups = findBackupByDeployId(inHash);
				for (int i = 0; res != null && i < res.size(); i++) {
					Map sel = (Map) res.get(i);
					for (int k = 0; k < resBackups.size(); k++) {
						HashMap b = (HashMap) resBackups.get(k);
						if (same(b.get("RES_ID"), sel.get("RES_ID")) && (RepoDB.str(sel.get("CONNECT_ID")) == null || same(b.get("CONNECT_ID"), sel.get("CONNECT_ID"))))
							backups.add(b);
					}
				}
				List mods = (List) inHash.get("MODULE_LIST");
				List modBackups = findModuleBackupByDeployId(inHash);
				for (int i = 0; mods != null && i < mods.size(); i++) {
					for (int k = 0; k < modBackups.size(); k++) {
						HashMap b = (HashMap) modBackups.get(k);
						if (same(b.get("MODULE_ID"), ((Map) mods.get(i)).get("MODULE_ID"))) backups.add(b);
					}
				}
				Set objIds = inHash.get("OBJ_MAP") instanceof Set ? (Set) inHash.get("OBJ_MAP") : new HashSet();
				List objBackups = findObjBackupByDeployId(inHash);
				objBackups.addAll(findCopyObjBackupByDeployId(inHash));
				for (int k = 0; k < objBackups.size(); k++) {
					HashMap b = (HashMap) objBackups.get(k);
					if (objIds.contains(String.valueOf(b.get("OBJECT_ID")))) backups.add(b);
				}
				if (backups.isEmpty()) throw new Exception("Nothing to roll back");
				for (int i = 0; i < backups.size(); i++) ok &= restore(dao, (HashMap) backups.get(i), ctx, messages);
			} catch (Exception e) {
				ok = false;
				messages.append(e.getMessage());
			} finally {
				HashMap result = new HashMap(ctx);
				result.put("END_DT", RepoDB.now());
				result.put("RESULT", ok ? "S" : "F");
				try {
					dao.updateResult(result);
				} finally {
					dao.close();
				}
				HashMap st = new HashMap();
				st.put("DEPLOY_ID", deployId);
				st.put("IS_ROLLBACK", "Y");
				st.put("RESULT", ok ? "S" : "F");
				st.put("END_DT", result.get("END_DT"));
				st.put("UPD_ID", inHash.get("USER_ID"));
				updateRunStatus(st);
			}
			inHash.put("RESULT", ok ? "S" : "F");
			if (!ok) inHash.put("RESULT_MESSAGE", messages.toString());
		}
	}

	// ============================================================================================ run steps

	/** What a run deploys: RES_LIST, OBJ_LIST, COPY_LIST, MODULE_DEPLOY_LIST, BUILD_LIST (from the operator's selection or the request). */
	private HashMap loadItems(boolean isOp, String deployId, HashMap in) throws Exception {
		HashMap items = new HashMap();
		DeployDAO dao = new DeployDAO();
		try {
			List savedRes = dao.findRes(deployId);
			if (isOp) {
				String[] ids = (String[]) in.get("CHECKED_RES_ID");
				String[] ips = (String[]) in.get("CHECKED_TARGET_IP");
				String[] paths = (String[]) in.get("CHECKED_TARGET_PATH");
				String[] vers = (String[]) in.get("CHECKED_VERSION_ID");
				String[] devs = (String[]) in.get("CHECKED_DEV_VERSION_ID");
				String[] rels = (String[]) in.get("CHECKED_IS_RELATIVE");
				List res = new ArrayList();
				for (int i = 0; ids != null && i < ids.length; i++) {
					HashMap m = new HashMap();
					m.put("RES_ID", ids[i]);
					m.put("TARGET_IP", at(ips, i));
					m.put("TARGET_PATH", at(paths, i));
					m.put("VERSION_ID", at(vers, i));
					m.put("DEV_VERSION_ID", at(devs, i));
					m.put("IS_RELATIVE", at(rels, i));
					for (int k = 0; k < savedRes.size(); k++) {
						HashMap s = (HashMap) savedRes.get(k);
						if (same(s.get("RES_ID"), ids[i]) && same(s.get("TARGET_PATH"), at(paths, i)) && same(s.get("TARGET_IP"), at(ips, i))) {
							HashMap merged = new HashMap(s);
							if (RepoDB.str(m.get("VERSION_ID")) != null) merged.put("VERSION_ID", m.get("VERSION_ID"));
							if (RepoDB.str(m.get("DEV_VERSION_ID")) != null) merged.put("DEV_VERSION_ID", m.get("DEV_VERSION_ID"));
							m = merged;
							break;
						}
					}
					res.add(m);
				}
				items.put("RES_LIST", res);
				String[] locs = (String[]) in.get("CHECKED_OBJ_EXTRA_DEPLOY_LOC_ID");
				String[] conns = (String[]) in.get("CHECKED_OBJ_CONNECT_ID");
				String[] tps = (String[]) in.get("CHECKED_OBJ_TARGET_PATH");
				String[] froms = (String[]) in.get("CHECKED_OBJ_FROM_PATH");
				List objs = new ArrayList();
				for (int i = 0; locs != null && i < locs.length; i++) {
					HashMap m = new HashMap();
					m.put("EXTRA_DEPLOY_LOC_ID", locs[i]);
					m.put("CONNECT_ID", at(conns, i));
					m.put("TARGET_PATH", at(tps, i));
					m.put("FROM_PATH", at(froms, i));
					objs.add(m);
				}
				items.put("OBJ_LIST", objs);
				items.put("COPY_LIST", in.get("OBJ_COPY_DATA") != null ? in.get("OBJ_COPY_DATA") : new ArrayList());
				items.put("MODULE_DEPLOY_LIST", in.get("MODULE_DEPLOY_LIST") != null ? in.get("MODULE_DEPLOY_LIST") : new ArrayList());
				List builds = (List) in.get("BUILD_LIST");
				List hooks = dao.findHooks(deployId);
				List full = new ArrayList();
				for (int i = 0; builds != null && i < builds.size(); i++) {
					Map b = (Map) builds.get(i);
					HashMap found = null;
					for (int k = 0; k < hooks.size(); k++) {
						if (same(((HashMap) hooks.get(k)).get("BUILD_ID"), b.get("BUILD_ID"))) found = new HashMap((HashMap) hooks.get(k));
					}
					if (found == null) {
						found = BuildService.getInstance().findBuild(String.valueOf(b.get("BUILD_ID")));
						if (found == null) continue;
					}
					found.put("IS_BEFORE", b.get("IS_BEFORE"));
					full.add(found);
				}
				items.put("BUILD_LIST", full);
			} else {
				items.put("RES_LIST", savedRes);
				items.put("OBJ_LIST", dao.findObjs(deployId, "O"));
				items.put("COPY_LIST", dao.findObjs(deployId, "C"));
				items.put("MODULE_DEPLOY_LIST", dao.findModules(deployId, "D"));
				items.put("BUILD_LIST", dao.findHooks(deployId));
			}
		} finally {
			dao.close();
		}
		return items;
	}

	/** Runs the builds of the list whose IS_BEFORE is before ("Y" before the files, else after). */
	private boolean runBuilds(DeployHistoryDAO dao, List builds, String before, HashMap ctx, HashMap items, StringBuffer messages) throws Exception {
		boolean ok = true;
		for (int i = 0; builds != null && i < builds.size(); i++) {
			HashMap b = (HashMap) builds.get(i);
			String isBefore = "Y".equals(RepoDB.str(b.get("IS_BEFORE"))) ? "Y" : "N";
			if (!before.equals(isBefore)) continue;
			HashMap build = BuildService.getInstance().findBuild(String.valueOf(b.get("BUILD_ID")));
			if (build == null) {
				ok = false;
				messages.append("Build not found : ").append(b.get("BUILD_ID")).append('\n');
				continue;
			}
			HashMap bctx = new HashMap(ctx);
			bctx.put("IS_BEFORE", isBefore);
			bctx.put("BUILD_CALL_SEQ", String.valueOf(i + 1));
			HashMap out = BuildService.getInstance().runBuild(dao, build, bctx, resources(items));
			if (!"S".equals(out.get("RESULT"))) {
				ok = false;
				messages.append("Build ").append(build.get("BUILD_ID")).append(" failed (exit code ").append(out.get("EXIT_CODE")).append(")\n");
			}
		}
		return ok;
	}

	/** the resources of the run as the build parameter classes read them */
	private CacheResultSet resources(HashMap items) throws Exception {
		List res = (List) items.get("RES_LIST");
		List params = new ArrayList();
		StringBuffer in = new StringBuffer();
		for (int i = 0; res != null && i < res.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
			params.add(RepoDB.num(((Map) res.get(i)).get("RES_ID")));
		}
		if (in.length() == 0) {
			in.append("?");
			params.add(null);
		}
		return RepoDB.query("SELECT S.SRC_ID AS RES_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID FROM CF_SRC S WHERE S.SRC_ID IN (" + in
				+ ") ORDER BY S.COMPILE_ORDER, S.SRC_ID", params.toArray());
	}

	/** Writes one resource version into its target folder (keeping a backup) and writes its history row. */
	private boolean deployResource(DeployHistoryDAO dao, HashMap m, HashMap ctx, StringBuffer messages) throws Exception {
		HashMap h = new HashMap(ctx);
		h.putAll(m);
		h.put("START_DT", ctx.get("START_DT"));
		h.put("IS_ROLLBACK", ctx.get("IS_ROLLBACK"));
		try {
			HashMap res = RepoDB.one("SELECT S.SRC_ID AS RES_ID, S.COLLECT_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.LAST_VERSION_ID, S.LAST_DEV_VERSION_ID "
					+ "FROM CF_SRC S WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(m.get("RES_ID"))));
			if (res == null) throw new Exception("Can't find the resource " + m.get("RES_ID"));
			HashMap loc = target(m, res);
			String connectId = RepoDB.str(loc.get("CONNECT_ID"));
			h.put("CONNECT_ID", connectId);
			h.put("BIZ_LOC_ID", loc.get("BIZ_LOC_ID"));
			HashMap ver = new HashMap(res);
			String v = RepoDB.str(m.get("VERSION_ID"));
			ver.put("VERSION_ID", v != null ? v : res.get("LAST_VERSION_ID"));
			ver.put("DEV_VERSION_ID", v != null ? RepoDB.str(m.get("DEV_VERSION_ID")) : res.get("LAST_DEV_VERSION_ID"));
			h.put("VERSION_ID", ver.get("VERSION_ID"));
			h.put("DEV_VERSION_ID", ver.get("DEV_VERSION_ID"));
			byte[] source = RepoStore.read(ver);
			String targetPath = RepoStore.join(RepoDB.str(loc.get("TARGET_PATH")), RepoDB.str(res.get("RES_PATH")));
			File dir = ConnectorFactory.getConnectDir(connectId);
			File target = ConnectorFactory.toLocal(dir, RepoStore.join(targetPath, RepoDB.str(res.get("RES_NAME"))));
			HashMap b = new HashMap(h);
			b.put("BACKUP_TYPE", "R");
			b.put("TARGET_PATH", targetPath);
			b.put("FILE_NAME", res.get("RES_NAME"));
			writeWithBackup(dao, dir, target, source, b);
			h.put("FILE_NAME", res.get("RES_NAME"));
			h.put("RESULT", "S");
			h.put("RESULT_MESSAGE", "");
			h.put("LOG_LOC", target.getPath());
		} catch (Exception e) {
			h.put("RESULT", "F");
			h.put("RESULT_MESSAGE", e.getMessage());
			messages.append("Resource ").append(m.get("RES_ID")).append(" : ").append(e.getMessage()).append('\n');
		}
		h.put("END_DT", RepoDB.now());
		dao.insertResHistory(h);
		return "S".equals(h.get("RESULT"));
	}

	/** the target of a resource: its business location (BIZ_LOC_ID), else the one of its collect at TARGET_IP / TARGET_PATH */
	private HashMap target(HashMap m, HashMap res) throws Exception {
		HashMap loc = null;
		if (RepoDB.str(m.get("BIZ_LOC_ID")) != null) {
			loc = RepoDB.one("SELECT L.BIZ_LOC_ID, L.CONNECT_ID, L.TARGET_PATH FROM CF_BIZ_LOC L WHERE L.BIZ_LOC_ID = ?", RepoDB.p(RepoDB.num(m.get("BIZ_LOC_ID"))));
		}
		if (loc == null) {
			loc = RepoDB.one("SELECT L.BIZ_LOC_ID, L.CONNECT_ID, L.TARGET_PATH FROM CF_BIZ_LOC L LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID "
					+ "WHERE L.COLLECT_ID = ? AND NVL(L.TARGET_PATH, '-') = NVL(?, '-') AND (N.TARGET_IP = ? OR L.CONNECT_ID = ?) ORDER BY L.BIZ_LOC_ID",
					RepoDB.p(RepoDB.num(res.get("COLLECT_ID")), RepoDB.str(m.get("TARGET_PATH")), RepoDB.str(m.get("TARGET_IP")), RepoDB.str(m.get("TARGET_IP"))));
		}
		if (loc == null) {
			loc = new HashMap();
			loc.put("CONNECT_ID", ConnectorFactory.getConnectId(m));
			loc.put("TARGET_PATH", m.get("TARGET_PATH"));
		}
		if (RepoDB.str(loc.get("TARGET_PATH")) == null) loc.put("TARGET_PATH", m.get("TARGET_PATH"));
		return loc;
	}

	/** Copies a build object (or the files of an object folder) from its location to a target, with backups and history rows. */
	private boolean deployObject(DeployHistoryDAO dao, HashMap m, String type, HashMap ctx, StringBuffer messages) throws Exception {
		boolean ok = true;
		HashMap base = new HashMap(ctx);
		base.putAll(m);
		base.put("START_DT", ctx.get("START_DT"));
		base.put("OBJ_TYPE", type);
		try {
			HashMap loc = RepoDB.one("SELECT * FROM EXTRA_DEPLOY_LOC WHERE EXTRA_DEPLOY_LOC_ID = ?", RepoDB.p(RepoDB.num(m.get("EXTRA_DEPLOY_LOC_ID"))));
			if (loc == null) throw new Exception("Can't find the build object location " + m.get("EXTRA_DEPLOY_LOC_ID"));
			String from = RepoDB.str(m.get("FROM_PATH"));
			if (from == null) from = RepoStore.join(RepoDB.str(loc.get("OBJECT_PATH")), RepoDB.str(loc.get("OBJ_NAME")));
			File fromDir = ConnectorFactory.getConnectDir(RepoDB.str(loc.get("CONNECT_ID")));
			File src = ConnectorFactory.toLocal(fromDir, from);
			if (!src.exists()) throw new Exception("Build object not found : " + from);
			File toDir = ConnectorFactory.getConnectDir(RepoDB.str(m.get("CONNECT_ID")));
			String targetPath = RepoDB.str(m.get("TARGET_PATH"));
			List files = new ArrayList();
			FileTransfer.listFiles(src, files);
			for (int i = 0; i < files.size(); i++) {
				File f = (File) files.get(i);
				String rel = src.isDirectory() ? f.getAbsolutePath().substring(src.getAbsolutePath().length()).replace('\\', '/') : "/" + f.getName();
				String remote = src.isFile() && targetPath != null && targetPath.endsWith("/" + f.getName()) ? targetPath : RepoStore.join(targetPath, rel);
				File target = ConnectorFactory.toLocal(toDir, remote);
				HashMap h = new HashMap(base);
				int cut = remote.lastIndexOf('/');
				h.put("OBJ_PATH", cut > 0 ? remote.substring(0, cut) : "/");
				h.put("OBJ_NAME", f.getName());
				try {
					HashMap b = new HashMap(h);
					b.put("BACKUP_TYPE", type);
					b.put("TARGET_PATH", h.get("OBJ_PATH"));
					b.put("FILE_NAME", f.getName());
					writeWithBackup(dao, toDir, target, FileTransfer.readFile(f), b);
					h.put("RESULT", "S");
				} catch (Exception e) {
					ok = false;
					h.put("RESULT", "F");
					h.put("RESULT_MESSAGE", e.getMessage());
					messages.append("Object ").append(remote).append(" : ").append(e.getMessage()).append('\n');
				}
				h.put("END_DT", RepoDB.now());
				dao.insertObjHistory(h);
			}
		} catch (Exception e) {
			HashMap h = new HashMap(base);
			h.put("RESULT", "F");
			h.put("RESULT_MESSAGE", e.getMessage());
			h.put("END_DT", RepoDB.now());
			dao.insertObjHistory(h);
			messages.append("Object ").append(m.get("EXTRA_DEPLOY_LOC_ID")).append(" : ").append(e.getMessage()).append('\n');
			return false;
		}
		return ok;
	}

	/** Writes the latest version of each resource of a module into DEPLOY_PATH of the connection CONNECT_ID. */
	private boolean deployModule(DeployHistoryDAO dao, HashMap m, HashMap ctx, StringBuffer messages) throws Exception {
		HashMap h = new HashMap(ctx);
		h.putAll(m);
		h.put("START_DT", ctx.get("START_DT"));
		try {
			HashMap q = new HashMap();
			q.put("MODULE_ID", m.get("MODULE_ID"));
			List res = CFAppInit.getModuleMgr().getResListByModuleId(q);
			File dir = ConnectorFactory.getConnectDir(RepoDB.str(m.get("CONNECT_ID")));
			for (int i = 0; res != null && i < res.size(); i++) {
				HashMap r = (HashMap) res.get(i);
				HashMap full = RepoDB.one("SELECT S.SRC_ID AS RES_ID, S.COLLECT_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.LAST_VERSION_ID AS VERSION_ID, "
						+ "S.LAST_DEV_VERSION_ID AS DEV_VERSION_ID FROM CF_SRC S WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(r.get("RES_ID") != null ? r.get("RES_ID") : r.get("SRC_ID"))));
				if (full == null) continue;
				String targetPath = RepoStore.join(RepoDB.str(m.get("DEPLOY_PATH")), RepoDB.str(full.get("RES_PATH")));
				File target = ConnectorFactory.toLocal(dir, RepoStore.join(targetPath, RepoDB.str(full.get("RES_NAME"))));
				HashMap b = new HashMap(h);
				b.put("BACKUP_TYPE", "M");
				b.put("RES_ID", full.get("RES_ID"));
				b.put("TARGET_PATH", targetPath);
				b.put("FILE_NAME", full.get("RES_NAME"));
				b.put("VERSION_ID", full.get("VERSION_ID"));
				b.put("DEV_VERSION_ID", full.get("DEV_VERSION_ID"));
				writeWithBackup(dao, dir, target, RepoStore.read(full), b);
			}
			h.put("RESULT", "S");
		} catch (Exception e) {
			h.put("RESULT", "F");
			h.put("RESULT_MESSAGE", e.getMessage());
			messages.append("Module ").append(m.get("MODULE_ID")).append(" : ").append(e.getMessage()).append('\n');
		}
		h.put("END_DT", RepoDB.now());
		dao.insertModuleHistory(h);
		return "S".equals(h.get("RESULT"));
	}

	/** Keeps the file target replaces under cf.dir.data/backup (DEPLOY_BACKUP row b), then writes it. */
	private void writeWithBackup(DeployHistoryDAO dao, File connectDir, File target, byte[] source, HashMap b) throws Exception {
		b.put("CONNECT_ID", connectDir.getName());
		if (target.isFile()) {
			File backup = new File(ConnectorFactory.getDataSubDir("backup"), b.get("DEPLOY_ID") + "/" + b.get("START_DT") + "/" + connectDir.getName()
					+ ConnectorFactory.toRemote(connectDir, target));
			FileTransfer.writeFile(backup, FileTransfer.readFile(target));
			b.put("EXIST_YN", "Y");
			b.put("BACKUP_PATH", backup.getPath());
		} else {
			b.put("EXIST_YN", "N");
		}
		dao.insertBackup(b);
		FileTransfer.writeFile(target, source);
	}

	/** Puts one backup back (or deletes the file the deploy added) and writes the history row of the rollback. */
	private boolean restore(DeployHistoryDAO dao, HashMap b, HashMap ctx, StringBuffer messages) throws Exception {
		String result = "S";
		String msg = "";
		try {
			File dir = ConnectorFactory.getConnectDir(RepoDB.str(b.get("CONNECT_ID")));
			File target = ConnectorFactory.toLocal(dir, RepoStore.join(RepoDB.str(b.get("TARGET_PATH")), RepoDB.str(b.get("FILE_NAME"))));
			if ("Y".equals(b.get("EXIST_YN"))) {
				FileTransfer.writeFile(target, FileTransfer.readFile(new File(String.valueOf(b.get("BACKUP_PATH")))));
			} else if (target.isFile() && !target.delete()) {
				throw new Exception("Can't delete " + target.getPath());
			}
		} catch (Exception e) {
			result = "F";
			msg = e.getMessage();
			messages.append(b.get("FILE_NAME")).append(" : ").append(msg).append('\n');
		}
		RepoDB.update("UPDATE DEPLOY_BACKUP SET ROLLBACK_DT = ?, ROLLBACK_RESULT = ? WHERE DEPLOY_ID = ? AND START_DT = ? AND BACKUP_TYPE = ? "
				+ "AND NVL(CONNECT_ID, '-') = NVL(?, '-') AND NVL(TARGET_PATH, '-') = NVL(?, '-') AND NVL(FILE_NAME, '-') = NVL(?, '-')",
				RepoDB.p(ctx.get("START_DT"), result, RepoDB.num(b.get("DEPLOY_ID")), RepoDB.str(b.get("START_DT")), RepoDB.str(b.get("BACKUP_TYPE")),
						RepoDB.str(b.get("CONNECT_ID")), RepoDB.str(b.get("TARGET_PATH")), RepoDB.str(b.get("FILE_NAME"))));
		HashMap h = new HashMap(b);
		h.put("START_DT", ctx.get("START_DT"));
		h.put("END_DT", RepoDB.now());
		h.put("IS_ROLLBACK", "Y");
		h.put("RESULT", result);
		h.put("RESULT_MESSAGE", msg);
		String type = RepoDB.str(b.get("BACKUP_TYPE"));
		if ("R".equals(type)) dao.insertResHistory(h);
		else if ("M".equals(type)) dao.insertModuleHistory(h);
		else {
			h.put("OBJ_TYPE", type);
			h.put("OBJ_PATH", b.get("TARGET_PATH"));
			h.put("OBJ_NAME", b.get("FILE_NAME"));
			dao.insertObjHistory(h);
		}
		return "S".equals(result);
	}

	// ============================================================================================ helpers

	private void updateRunStatus(HashMap st) throws Exception {
		DeployDAO dao = new DeployDAO();
		try {
			dao.updateRunStatus(st);
		} finally {
			dao.close();
		}
	}

	/** a START_DT (yyyyMMddHHmmss) after every run of the deploy so far */
	private static synchronized String nextStart(String deployId) throws Exception {
		String now = RepoDB.now();
		String last = RepoDB.value("SELECT MAX(START_DT) FROM DEPLOY_RESULT WHERE DEPLOY_ID = ?", RepoDB.p(RepoDB.num(deployId)));
		while (last != null && now.compareTo(last) <= 0) {
			Thread.sleep(200);
			now = RepoDB.now();
		}
		return now;
	}

	private static final Map locks = new HashMap();

	private static synchronized Object lock(String deployId) {
		Object o = locks.get(deployId);
		if (o == null) {
			o = new Object();
			locks.put(deployId, o);
		}
		return o;
	}

	private static String at(String[] a, int i) {
		return a == null || i >= a.length ? null : a[i];
	}

	private static boolean same(Object a, Object b) {
		String x = RepoDB.str(a);
		String y = RepoDB.str(b);
		if (x == null || y == null) return x == y;
		if (x.equals(y)) return true;
		try {
			return new java.math.BigDecimal(x).compareTo(new java.math.BigDecimal(y)) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static String digits(Object o) {
		String s = RepoDB.str(o);
		if (s == null) return null;
		s = s.replaceAll("[^0-9]", "");
		if (s.length() == 0) return null;
		while (s.length() < 14) s = s + "0";
		return s;
	}
}
