/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployHistoryDAO: the DAO of what the deploy runs did
   (DEPLOY_RESULT, DEPLOY_RES_HISTORY, DEPLOY_OBJ_HISTORY, DEPLOY_MODULE_HISTORY and the runs' BUILD_LOG rows), written from its callers. */
package com.ellenix.cf.rt.deploy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileTransfer;

public class DeployHistoryDAO extends CFCommonDAO {

	/** the run asked for: START_DT of the map, else the last run of the deploy */
	private static final String RUN = "(SELECT NVL(?, MAX(X.START_DT)) FROM DEPLOY_RESULT X WHERE X.DEPLOY_ID = ?)";

	public DeployHistoryDAO() throws Exception {
		super();
	}

	public DeployHistoryDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	QueryHelper qh() throws Exception {
		return getQueryHelper();
	}

	private Object[] run(Map in) {
		return RepoDB.p(RepoDB.num(in.get("DEPLOY_ID")), RepoDB.str(in.get("START_DT")), RepoDB.num(in.get("DEPLOY_ID")));
	}

	/** The resources a run deployed (DEPLOY_ID, START_DT). */
	public CacheResultSet findDeployResHistory(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.*, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME FROM DEPLOY_RES_HISTORY H LEFT JOIN CF_SRC S ON S.SRC_ID = H.RES_ID "
				+ "WHERE H.DEPLOY_ID = ? AND H.START_DT = " + RUN + " ORDER BY H.END_DT, H.RES_ID", run(in));
	}

	public CacheResultSet findDeployObjHistory(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.* FROM DEPLOY_OBJ_HISTORY H WHERE H.DEPLOY_ID = ? AND H.START_DT = " + RUN
				+ " ORDER BY H.END_DT, H.EXTRA_DEPLOY_LOC_ID", run(in));
	}

	/** The builds a run ran. */
	public CacheResultSet findDeployScriptHistory(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT L.*, B.BUILD_NAME, B.BUILD_LOC, B.JOB_GROUP FROM BUILD_LOG L LEFT JOIN BUILD B ON TO_CHAR(B.BUILD_ID) = L.BUILD_ID "
				+ "WHERE L.DEPLOY_ID = ? AND L.DEPLOY_START_DT = " + RUN + " ORDER BY L.START_DT", run(in));
	}

	public CacheResultSet findDeployModuleHistory(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.* FROM DEPLOY_MODULE_HISTORY H WHERE H.DEPLOY_ID = ? AND H.START_DT = " + RUN
				+ " ORDER BY H.END_DT, H.MODULE_ID", run(in));
	}

	/** The runs of a deploy with the count of resources deployed well (SUCCESS_COUNT) and not (FAIL_COUNT). */
	public CacheResultSet findObjsWithSuccessCount(Map in) throws Exception {
		HashMap map = new HashMap(in);
		map.put("ORDER_BY", in.get("ORDER_BY") == null ? " ORDER BY START_DT DESC" : in.get("ORDER_BY"));
		String key = "cf.deploy.DeployResultDAO.findObjsWithSuccessCount";
		return RepoDB.query(qh(), QueryService.getInstance().getSQL(key, map), DBAssistant.createParam(key, map));
	}

	/** The last deploy of each resource of the deploy (per RES_ID and BIZ_LOC_ID). */
	public CacheResultSet findLastFileDeployResult(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.RES_ID, H.BIZ_LOC_ID, H.TARGET_IP, H.TARGET_PATH, H.CONNECT_ID, H.VERSION_ID, H.DEV_VERSION_ID, "
				+ "H.RESULT AS DEPLOY_RESULT, RPAD(H.END_DT, 17, '0') AS DEPLOY_END_DT, H.RESULT_MESSAGE, H.IS_ROLLBACK, H.LOG_LOC "
				+ "FROM DEPLOY_RES_HISTORY H WHERE H.DEPLOY_ID = ? AND H.END_DT = (SELECT MAX(Y.END_DT) FROM DEPLOY_RES_HISTORY Y "
				+ "WHERE Y.DEPLOY_ID = H.DEPLOY_ID AND Y.RES_ID = H.RES_ID AND NVL(Y.BIZ_LOC_ID, -1) = NVL(H.BIZ_LOC_ID, -1)) ORDER BY H.END_DT",
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The last run of each build of the deploy, once per resource of the build's business location. */
	public CacheResultSet findLastResBuildResult(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT R.RES_ID, R.BIZ_LOC_ID, R.TARGET_IP, R.TARGET_PATH, B.JOB_GROUP, L.BUILD_ID, L.RESULT AS JOB_GROUP_RESULT, "
				+ "L.BUILD_LOG_LOC AS JOB_GROUP_BUILD_LOG_LOC, RPAD(L.END_DT, 17, '0') AS JOB_GROUP_END_DT, L.IS_ROLLBACK, L.RESULT, "
				+ "C.DEPLOY_DT, C.IS_DEPLOY FROM BUILD_LOG L JOIN BUILD B ON TO_CHAR(B.BUILD_ID) = L.BUILD_ID "
				+ "JOIN DEPLOY_RES R ON R.DEPLOY_ID = L.DEPLOY_ID AND (B.BIZ_LOC_ID IS NULL OR R.BIZ_LOC_ID = B.BIZ_LOC_ID) "
				+ "LEFT JOIN DEPLOY_BATCH_CONFIRM C ON C.DEPLOY_ID = L.DEPLOY_ID "
				+ "WHERE L.DEPLOY_ID = ? AND L.PAR_BUILD_ID IS NULL AND L.START_DT = (SELECT MAX(Z.START_DT) FROM BUILD_LOG Z "
				+ "WHERE Z.DEPLOY_ID = L.DEPLOY_ID AND Z.BUILD_ID = L.BUILD_ID AND Z.PAR_BUILD_ID IS NULL) ORDER BY B.JOB_GROUP, L.BUILD_ID",
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The last run of the builds of the deploy, once per module the deploy makes. */
	public CacheResultSet findLastModuleBuildResult(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT M.MODULE_ID, B.JOB_GROUP, L.BUILD_ID, L.RESULT, L.BUILD_LOG_LOC, L.START_DT, L.END_DT, L.IS_ROLLBACK "
				+ "FROM BUILD_LOG L JOIN BUILD B ON TO_CHAR(B.BUILD_ID) = L.BUILD_ID JOIN DEPLOY_MODULE M ON M.DEPLOY_ID = L.DEPLOY_ID AND M.MODULE_TYPE = 'M' "
				+ "WHERE L.DEPLOY_ID = ? AND L.PAR_BUILD_ID IS NULL AND L.START_DT = (SELECT MAX(Z.START_DT) FROM BUILD_LOG Z "
				+ "WHERE Z.DEPLOY_ID = L.DEPLOY_ID AND Z.BUILD_ID = L.BUILD_ID AND Z.PAR_BUILD_ID IS NULL) ORDER BY M.MODULE_ID, B.JOB_GROUP",
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The last deploy of each module deploy place of the deploy. */
	public CacheResultSet findLastModuleDeployResult(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.MODULE_ID, 'DEPLOY' AS JOB_GROUP, H.CONNECT_ID, H.DEPLOY_PATH, H.RESULT, H.RESULT_MESSAGE, H.END_DT, H.IS_ROLLBACK "
				+ "FROM DEPLOY_MODULE_HISTORY H WHERE H.DEPLOY_ID = ? AND H.END_DT = (SELECT MAX(Y.END_DT) FROM DEPLOY_MODULE_HISTORY Y "
				+ "WHERE Y.DEPLOY_ID = H.DEPLOY_ID AND Y.MODULE_ID = H.MODULE_ID AND NVL(Y.CONNECT_ID, '-') = NVL(H.CONNECT_ID, '-')) ORDER BY H.MODULE_ID",
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The last copy of each object of the deploy. */
	public CacheResultSet findLastObjectCopyResult(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT H.*, RPAD(H.END_DT, 17, '0') AS COPY_END_DT FROM DEPLOY_OBJ_HISTORY H WHERE H.DEPLOY_ID = ? "
				+ "AND H.END_DT = (SELECT MAX(Y.END_DT) FROM DEPLOY_OBJ_HISTORY Y WHERE Y.DEPLOY_ID = H.DEPLOY_ID "
				+ "AND NVL(Y.EXTRA_DEPLOY_LOC_ID, -1) = NVL(H.EXTRA_DEPLOY_LOC_ID, -1) AND NVL(Y.CONNECT_ID, '-') = NVL(H.CONNECT_ID, '-') "
				+ "AND NVL(Y.OBJ_NAME, '-') = NVL(H.OBJ_NAME, '-')) ORDER BY H.EXTRA_DEPLOY_LOC_ID, H.OBJ_NAME",
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/**
	 * Reads the build log that the map names (BUILD_LOG_LOC, or the build log row of BUILD_ID / START_DT) into the map:
	 * LOG_TEXT with the output, and the row's columns.
	 */
	public void logView(Map in) throws Exception {
		String loc = RepoDB.str(in.get("BUILD_LOG_LOC"));
		if (loc == null && RepoDB.str(in.get("BUILD_ID")) != null) {
			HashMap row = RepoDB.one(qh(), "SELECT * FROM BUILD_LOG WHERE BUILD_ID = ? AND (? IS NULL OR START_DT = ?) ORDER BY START_DT DESC",
					RepoDB.p(RepoDB.str(in.get("BUILD_ID")), RepoDB.str(in.get("START_DT")), RepoDB.str(in.get("START_DT"))));
			if (row != null) {
				in.putAll(row);
				loc = RepoDB.str(row.get("BUILD_LOG_LOC"));
			}
		}
		if (loc != null) {
			File f = new File(loc);
			if (f.isFile()) in.put("LOG_TEXT", new String(FileTransfer.readFile(f)));
		}
	}

	// ------------------------------------------------------------------ writes of the deploy run (DeployService)

	public int insertResult(Map m) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO DEPLOY_RESULT (DEPLOY_ID, START_DT, SCHEDULE_TYPE, IS_ROLLBACK, USER_ID, OP_DESC) VALUES (?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT")), RepoDB.str(m.get("SCHEDULE_TYPE")),
						RepoDB.str(m.get("IS_ROLLBACK")), RepoDB.str(m.get("USER_ID")), RepoDB.str(m.get("OP_DESC"))));
	}

	public int updateResult(Map m) throws Exception {
		return RepoDB.update(qh(), "UPDATE DEPLOY_RESULT SET END_DT = ?, RESULT = ? WHERE DEPLOY_ID = ? AND START_DT = ?",
				RepoDB.p(RepoDB.str(m.get("END_DT")), RepoDB.str(m.get("RESULT")), RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT"))));
	}

	public int insertResHistory(Map m) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO DEPLOY_RES_HISTORY (DEPLOY_ID, START_DT, END_DT, RES_ID, BIZ_LOC_ID, CONNECT_ID, TARGET_IP, TARGET_PATH, "
				+ "FILE_NAME, VERSION_ID, DEV_VERSION_ID, IS_RELATIVE, IS_ROLLBACK, RESULT, RESULT_MESSAGE, LOG_LOC) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT")), RepoDB.str(m.get("END_DT")), RepoDB.num(m.get("RES_ID")),
						RepoDB.num(m.get("BIZ_LOC_ID")), RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("TARGET_IP")), RepoDB.str(m.get("TARGET_PATH")),
						RepoDB.str(m.get("FILE_NAME")), RepoDB.str(m.get("VERSION_ID")), RepoDB.str(m.get("DEV_VERSION_ID")), RepoDB.str(m.get("IS_RELATIVE")),
						RepoDB.str(m.get("IS_ROLLBACK")), RepoDB.str(m.get("RESULT")), RepoDB.str(m.get("RESULT_MESSAGE")), RepoDB.str(m.get("LOG_LOC"))));
	}

	public int insertObjHistory(Map m) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO DEPLOY_OBJ_HISTORY (DEPLOY_ID, START_DT, END_DT, OBJ_TYPE, EXTRA_DEPLOY_LOC_ID, CONNECT_ID, TARGET_PATH, "
				+ "OBJ_PATH, OBJ_NAME, IS_ROLLBACK, RESULT, RESULT_MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT")), RepoDB.str(m.get("END_DT")), RepoDB.str(m.get("OBJ_TYPE")),
						RepoDB.num(m.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("TARGET_PATH")),
						RepoDB.str(m.get("OBJ_PATH")), RepoDB.str(m.get("OBJ_NAME")), RepoDB.str(m.get("IS_ROLLBACK")), RepoDB.str(m.get("RESULT")),
						RepoDB.str(m.get("RESULT_MESSAGE"))));
	}

	public int insertModuleHistory(Map m) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO DEPLOY_MODULE_HISTORY (DEPLOY_ID, START_DT, END_DT, MODULE_ID, CONNECT_ID, DEPLOY_PATH, IS_ROLLBACK, RESULT, "
				+ "RESULT_MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT")), RepoDB.str(m.get("END_DT")), RepoDB.num(m.get("MODULE_ID")),
						RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("DEPLOY_PATH")), RepoDB.str(m.get("IS_ROLLBACK")), RepoDB.str(m.get("RESULT")),
						RepoDB.str(m.get("RESULT_MESSAGE"))));
	}

	public int insertBackup(Map m) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO DEPLOY_BACKUP (DEPLOY_ID, START_DT, BACKUP_TYPE, RES_ID, MODULE_ID, EXTRA_DEPLOY_LOC_ID, BIZ_LOC_ID, CONNECT_ID, "
				+ "TARGET_PATH, FILE_NAME, VERSION_ID, DEV_VERSION_ID, EXIST_YN, BACKUP_PATH) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(m.get("DEPLOY_ID")), RepoDB.str(m.get("START_DT")), RepoDB.str(m.get("BACKUP_TYPE")), RepoDB.num(m.get("RES_ID")),
						RepoDB.num(m.get("MODULE_ID")), RepoDB.num(m.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.num(m.get("BIZ_LOC_ID")),
						RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("TARGET_PATH")), RepoDB.str(m.get("FILE_NAME")), RepoDB.str(m.get("VERSION_ID")),
						RepoDB.str(m.get("DEV_VERSION_ID")), RepoDB.str(m.get("EXIST_YN")), RepoDB.str(m.get("BACKUP_PATH"))));
	}
}
