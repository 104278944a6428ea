/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployDAO: the DAO of the deploy requests (table DEPLOY and the
   request's resources, objects, modules and builds: DEPLOY_RES, DEPLOY_OBJ, DEPLOY_MODULE, DEPLOY_HOOK), written from its callers. */
package com.ellenix.cf.rt.deploy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class DeployDAO extends CFCommonDAO {

	/** A deploy row with the name of its deployer (UPD_NM) and the start of its last run (LAST_DEPLOY_START_DT). */
	static final String SELECT = "SELECT D.*, (SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = D.UPD_ID) AS UPD_NM, "
			+ "(SELECT MAX(R.START_DT) FROM DEPLOY_RESULT R WHERE R.DEPLOY_ID = D.DEPLOY_ID) AS LAST_DEPLOY_START_DT "
			+ "FROM DEPLOY D ";

	public DeployDAO() throws Exception {
		super();
	}

	public DeployDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	QueryHelper qh() throws Exception {
		return getQueryHelper();
	}

	/** Runs the named query (e.g. cf.deploy.getMaxId) and returns the column col of its first row as a number. */
	public int getMaxId(String key, String col) throws Exception {
		CacheResultSet rs = RepoDB.query(qh(), QueryService.getInstance().getSQL(key), null);
		if (!rs.next()) return 1;
		Object v = rs.getObject(col);
		return v == null ? 1 : Integer.parseInt(v.toString().trim());
	}

	/** Inserts a DEPLOY row (DEPLOY_ID and the columns present in the map). */
	public int insert(Map inHash) throws Exception {
		String now = RepoDB.now();
		return RepoDB.update(qh(), "INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, DEPLOY_GB, SYS_TYPE, DEPLOY_NAME, DEPLOY_DESC, SCHEDULE_TYPE, "
				+ "EXPECTED_DEPLOY_DT, STATUS, MANUAL_YN, GROUP_YN, PERMIT_YN, DEPLOY_GROUP_ID, DEPLOY_ATTACH, REF_PROCESS_ID, RLS_PROCESS_ID, "
				+ "CRE_ID, CRE_DT, UPD_ID, UPD_DT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'C', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID")), RepoDB.num(inHash.get("INST_ID")), def(inHash.get("DEPLOY_GB"), "C"),
						def(inHash.get("SYS_TYPE"), "R"), RepoDB.str(inHash.get("DEPLOY_NAME")), RepoDB.str(inHash.get("DEPLOY_DESC")),
						def(inHash.get("SCHEDULE_TYPE"), "I"), RepoDB.str(inHash.get("EXPECTED_DEPLOY_DT")), def(inHash.get("MANUAL_YN"), "N"),
						def(inHash.get("GROUP_YN"), "N"), def(inHash.get("PERMIT_YN"), "Y"), RepoDB.num(inHash.get("DEPLOY_GROUP_ID")),
						attach(inHash.get("DEPLOY_ATTACH")), RepoDB.str(inHash.get("REF_PROCESS_ID")), RepoDB.str(inHash.get("RLS_PROCESS_ID")),
						RepoDB.str(inHash.get("CRE_ID")), def(inHash.get("CRE_DT"), now), RepoDB.str(inHash.get("UPD_ID")), now));
	}

	/** Updates the request's columns that the map carries (a missing or empty value keeps the old one). */
	public int update(Map inHash) throws Exception {
		return RepoDB.update(qh(), "UPDATE DEPLOY SET DEPLOY_NAME = NVL(?, DEPLOY_NAME), DEPLOY_DESC = NVL(?, DEPLOY_DESC), "
				+ "SYS_TYPE = NVL(?, SYS_TYPE), SCHEDULE_TYPE = NVL(?, SCHEDULE_TYPE), EXPECTED_DEPLOY_DT = NVL(?, EXPECTED_DEPLOY_DT), "
				+ "MANUAL_YN = NVL(?, MANUAL_YN), GROUP_YN = NVL(?, GROUP_YN), STATUS = NVL(?, STATUS), RESULT = NVL(?, RESULT), "
				+ "START_DT = NVL(?, START_DT), END_DT = NVL(?, END_DT), OP_DESC = NVL(?, OP_DESC), DEPLOY_ATTACH = NVL(?, DEPLOY_ATTACH), "
				+ "UPD_ID = NVL(?, UPD_ID), UPD_DT = ? WHERE DEPLOY_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("DEPLOY_NAME")), RepoDB.str(inHash.get("DEPLOY_DESC")), RepoDB.str(inHash.get("SYS_TYPE")),
						RepoDB.str(inHash.get("SCHEDULE_TYPE")), RepoDB.str(inHash.get("EXPECTED_DEPLOY_DT")), RepoDB.str(inHash.get("MANUAL_YN")),
						RepoDB.str(inHash.get("GROUP_YN")), RepoDB.str(inHash.get("STATUS")), RepoDB.str(inHash.get("RESULT")),
						RepoDB.str(inHash.get("START_DT")), RepoDB.str(inHash.get("END_DT")), RepoDB.str(inHash.get("OP_DESC")),
						attach(inHash.get("DEPLOY_ATTACH")), RepoDB.str(inHash.get("UPD_ID")), RepoDB.now(), RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	/** Sets STATUS of every deploy of the instance INST_ID. */
	public int updateStatusByInstId(Map inHash) throws Exception {
		return RepoDB.update(qh(), "UPDATE DEPLOY SET STATUS = ?, UPD_DT = ? WHERE INST_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("STATUS")), RepoDB.now(), RepoDB.num(inHash.get("INST_ID"))));
	}

	/** Sets STATUS, RESULT, START_DT, END_DT and IS_ROLLBACK of a deploy (the state of its run). */
	public int updateRunStatus(Map inHash) throws Exception {
		return RepoDB.update(qh(), "UPDATE DEPLOY SET STATUS = NVL(?, STATUS), RESULT = ?, START_DT = NVL(?, START_DT), END_DT = ?, "
				+ "IS_ROLLBACK = ?, OP_DESC = NVL(?, OP_DESC), SCHEDULE_TYPE = NVL(?, SCHEDULE_TYPE), UPD_ID = NVL(?, UPD_ID), UPD_DT = ? WHERE DEPLOY_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("STATUS")), RepoDB.str(inHash.get("RESULT")), RepoDB.str(inHash.get("START_DT")),
						RepoDB.str(inHash.get("END_DT")), RepoDB.str(inHash.get("IS_ROLLBACK")), RepoDB.str(inHash.get("OP_DESC")),
						RepoDB.str(inHash.get("SCHEDULE_TYPE")), RepoDB.str(inHash.get("UPD_ID")), RepoDB.now(), RepoDB.num(inHash.get("DEPLOY_ID"))));
	}

	public HashMap findByPrimaryKey(Object deployId) throws Exception {
		return RepoDB.one(qh(), SELECT + "WHERE D.DEPLOY_ID = ?", RepoDB.p(RepoDB.num(deployId)));
	}

	/** Removes what the request deploys (resources, objects, modules, builds). */
	public void deleteItems(Object deployId) throws Exception {
		Object[] p = RepoDB.p(RepoDB.num(deployId));
		RepoDB.update(qh(), "DELETE FROM DEPLOY_RES WHERE DEPLOY_ID = ?", p);
		RepoDB.update(qh(), "DELETE FROM DEPLOY_OBJ WHERE DEPLOY_ID = ?", p);
		RepoDB.update(qh(), "DELETE FROM DEPLOY_MODULE WHERE DEPLOY_ID = ?", p);
		RepoDB.update(qh(), "DELETE FROM DEPLOY_HOOK WHERE DEPLOY_ID = ?", p);
	}

	/** Deletes a request with everything kept for it. */
	public void delete(Object deployId) throws Exception {
		deleteItems(deployId);
		Object[] p = RepoDB.p(RepoDB.num(deployId));
		String[] tables = {"DEPLOY_RESULT", "DEPLOY_RES_HISTORY", "DEPLOY_OBJ_HISTORY", "DEPLOY_MODULE_HISTORY", "DEPLOY_BACKUP",
				"DEPLOY_BUILD_CONFIRM", "DEPLOY_BATCH_CONFIRM", "DEPLOY"};
		for (int i = 0; i < tables.length; i++) RepoDB.update(qh(), "DELETE FROM " + tables[i] + " WHERE DEPLOY_ID = ?", p);
	}

	/** Saves what the request deploys: DATA (resources), OBJ_DATA and OBJ_COPY_DATA (objects), MODULE_LIST, MODULE_DEPLOY_LIST, BUILD_LIST. */
	public void insertItems(Object deployId, Map inHash) throws Exception {
		Object id = RepoDB.num(deployId);
		List list = (List) inHash.get("DATA");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh(), "INSERT INTO DEPLOY_RES (DEPLOY_ID, RES_ID, TARGET_IP, TARGET_PATH, VERSION_ID, DEV_VERSION_ID, BIZ_LOC_ID, IS_RELATIVE, IS_SQLCOMP) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(id, RepoDB.num(m.get("RES_ID")), RepoDB.str(m.get("TARGET_IP")),
					RepoDB.str(m.get("TARGET_PATH")), RepoDB.str(m.get("VERSION_ID")), RepoDB.str(m.get("DEV_VERSION_ID")),
					RepoDB.num(m.get("BIZ_LOC_ID")), RepoDB.str(m.get("IS_RELATIVE")), RepoDB.str(m.get("IS_SQLCOMP"))));
		}
		insertObjs(id, "O", (List) inHash.get("OBJ_DATA"));
		insertObjs(id, "C", (List) inHash.get("OBJ_COPY_DATA"));
		insertModules(id, "M", (List) inHash.get("MODULE_LIST"));
		insertModules(id, "D", (List) inHash.get("MODULE_DEPLOY_LIST"));
		list = (List) inHash.get("BUILD_LIST");
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh(), "INSERT INTO DEPLOY_HOOK (DEPLOY_ID, BUILD_ID, IS_BEFORE) VALUES (?, ?, ?)",
					RepoDB.p(id, RepoDB.num(m.get("BUILD_ID")), RepoDB.str(m.get("IS_BEFORE"))));
		}
	}

	private void insertObjs(Object id, String type, List list) throws Exception {
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh(), "INSERT INTO DEPLOY_OBJ (DEPLOY_ID, OBJ_TYPE, EXTRA_DEPLOY_LOC_ID, CONNECT_ID, TARGET_PATH, FROM_PATH) VALUES (?, ?, ?, ?, ?, ?)",
					RepoDB.p(id, type, RepoDB.num(m.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("TARGET_PATH")),
							RepoDB.str(m.get("FROM_PATH"))));
		}
	}

	private void insertModules(Object id, String type, List list) throws Exception {
		for (int i = 0; list != null && i < list.size(); i++) {
			Map m = (Map) list.get(i);
			RepoDB.update(qh(), "INSERT INTO DEPLOY_MODULE (DEPLOY_ID, MODULE_TYPE, MODULE_ID, CONNECT_ID, DEPLOY_PATH) VALUES (?, ?, ?, ?, ?)",
					RepoDB.p(id, type, RepoDB.num(m.get("MODULE_ID")), RepoDB.str(m.get("CONNECT_ID")), RepoDB.str(m.get("DEPLOY_PATH"))));
		}
	}

	/** The saved resources of a request with their file names, collect and connection (CONNECT_ID of the business location). */
	public List findRes(Object deployId) throws Exception {
		return RepoDB.list(qh(), "SELECT R.*, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, L.CONNECT_ID, L.TARGET_PATH AS LOC_TARGET_PATH "
				+ "FROM DEPLOY_RES R LEFT JOIN CF_SRC S ON S.SRC_ID = R.RES_ID LEFT JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = R.BIZ_LOC_ID "
				+ "WHERE R.DEPLOY_ID = ? ORDER BY R.IS_RELATIVE NULLS FIRST, R.RES_ID", RepoDB.p(RepoDB.num(deployId)));
	}

	public List findObjs(Object deployId, String type) throws Exception {
		return RepoDB.list(qh(), "SELECT O.*, E.CONNECT_ID AS FROM_CONNECT_ID, E.OBJECT_PATH, E.OBJ_NAME, E.BIZ_LOC_ID, E.DEPLOY_RELATIVE_PATH "
				+ "FROM DEPLOY_OBJ O LEFT JOIN EXTRA_DEPLOY_LOC E ON E.EXTRA_DEPLOY_LOC_ID = O.EXTRA_DEPLOY_LOC_ID "
				+ "WHERE O.DEPLOY_ID = ? AND O.OBJ_TYPE = ? ORDER BY O.EXTRA_DEPLOY_LOC_ID", RepoDB.p(RepoDB.num(deployId), type));
	}

	public List findModules(Object deployId, String type) throws Exception {
		return RepoDB.list(qh(), "SELECT * FROM DEPLOY_MODULE WHERE DEPLOY_ID = ? AND MODULE_TYPE = ? ORDER BY MODULE_ID",
				RepoDB.p(RepoDB.num(deployId), type));
	}

	public List findHooks(Object deployId) throws Exception {
		return RepoDB.list(qh(), "SELECT H.DEPLOY_ID, H.BUILD_ID, H.IS_BEFORE, B.BIZ_ID, B.BIZ_LOC_ID, B.CONNECT_ID, B.TARGET_IP, B.BUILD_NAME, "
				+ "B.BUILD_LOC, B.BUILD_TYPE, B.HOOK_CLASS, B.JOB_GROUP, B.CALL_YN, B.DISTINCT_YN, B.BEFORE_YN, B.MACHINE_TYPE, N.CONNECT_TYPE "
				+ "FROM DEPLOY_HOOK H JOIN BUILD B ON B.BUILD_ID = H.BUILD_ID LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = B.CONNECT_ID "
				+ "WHERE H.DEPLOY_ID = ? ORDER BY H.IS_BEFORE DESC, B.JOB_GROUP, H.BUILD_ID", RepoDB.p(RepoDB.num(deployId)));
	}

	static Object def(Object v, String def) {
		String s = RepoDB.str(v);
		return s == null ? def : s;
	}

	/** The attachment paths (String[] from the upload) kept as one text. */
	static String attach(Object v) {
		if (v instanceof String[]) {
			String[] a = (String[]) v;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < a.length; i++) {
				if (a[i] == null || a[i].length() == 0) continue;
				if (sb.length() > 0) sb.append(';');
				sb.append(a[i]);
			}
			return sb.length() == 0 ? null : sb.toString();
		}
		return RepoDB.str(v);
	}
}
