/* Stand-in for the missing class com.ellenix.cf.rt.build.BuildObjectLocDAO: the DAO of the build object locations of the
   business locations (EXTRA_DEPLOY_LOC) and their copy targets (EXTRA_DEPLOY_LOC_TARGET), written from its callers. */
package com.ellenix.cf.rt.build;

import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class BuildObjectLocDAO extends CFCommonDAO {

	static final String SELECT = "SELECT E.EXTRA_DEPLOY_LOC_ID, E.BIZ_ID, E.BIZ_LOC_ID, E.CONNECT_ID, E.JOB_GROUP, E.OBJECT_PATH, E.OBJECT_PATH AS OBJ_PATH, "
			+ "E.OBJ_NAME, E.DEPLOY_RELATIVE_PATH, E.CRE_ID, E.CRE_DT, E.UPD_ID, E.UPD_DT, N.CONNECT_TYPE, N.MACHINE_TYPE, N.TARGET_IP, N.CONNECT_NAME, "
			+ "L.COLLECT_ID FROM EXTRA_DEPLOY_LOC E LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = E.CONNECT_ID "
			+ "LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = E.BIZ_LOC_ID ";

	public BuildObjectLocDAO() throws Exception {
		super();
	}

	public BuildObjectLocDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	QueryHelper qh() throws Exception {
		return getQueryHelper();
	}

	/** The location EXTRA_DEPLOY_LOC_ID. */
	public CacheResultSet findObj(Map in) throws Exception {
		return RepoDB.query(qh(), SELECT + "WHERE E.EXTRA_DEPLOY_LOC_ID = ?", RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID"))));
	}

	/** The locations of a business location (BIZ_LOC_ID) or of a business (BIZ_ID). */
	public CacheResultSet findObjs(Map in) throws Exception {
		return RepoDB.query(qh(), SELECT + "WHERE (? IS NULL OR E.BIZ_LOC_ID = ?) AND (? IS NULL OR E.BIZ_ID = ?) ORDER BY E.EXTRA_DEPLOY_LOC_ID",
				RepoDB.p(RepoDB.str(in.get("BIZ_LOC_ID")), RepoDB.num(in.get("BIZ_LOC_ID")), RepoDB.str(in.get("BIZ_ID")), RepoDB.num(in.get("BIZ_ID"))));
	}

	public int insert(Map in) throws Exception {
		long id = RepoDB.nextId(qh(), "EXTRA_DEPLOY_LOC", "EXTRA_DEPLOY_LOC_ID");
		in.put("EXTRA_DEPLOY_LOC_ID", String.valueOf(id));
		return RepoDB.update(qh(), "INSERT INTO EXTRA_DEPLOY_LOC (EXTRA_DEPLOY_LOC_ID, BIZ_ID, BIZ_LOC_ID, CONNECT_ID, JOB_GROUP, OBJECT_PATH, OBJ_NAME, "
				+ "DEPLOY_RELATIVE_PATH, CRE_ID, CRE_DT) VALUES (?, NVL(?, (SELECT MAX(BIZ_ID) FROM CF_BIZ_LOC WHERE BIZ_LOC_ID = ?)), ?, "
				+ "NVL(?, (SELECT MAX(CONNECT_ID) FROM CF_BIZ_LOC WHERE BIZ_LOC_ID = ?)), ?, ?, ?, ?, ?, ?)",
				RepoDB.p(new Long(id), RepoDB.num(in.get("BIZ_ID")), RepoDB.num(in.get("BIZ_LOC_ID")), RepoDB.num(in.get("BIZ_LOC_ID")),
						RepoDB.str(in.get("CONNECT_ID")), RepoDB.num(in.get("BIZ_LOC_ID")), RepoDB.str(in.get("JOB_GROUP")), RepoDB.str(in.get("OBJECT_PATH")),
						RepoDB.str(in.get("OBJ_NAME")), RepoDB.str(in.get("DEPLOY_RELATIVE_PATH")), RepoDB.str(in.get("CRE_ID")), RepoDB.now()));
	}

	public int update(Map in) throws Exception {
		return RepoDB.update(qh(), "UPDATE EXTRA_DEPLOY_LOC SET CONNECT_ID = NVL(?, CONNECT_ID), JOB_GROUP = NVL(?, JOB_GROUP), OBJECT_PATH = NVL(?, OBJECT_PATH), "
				+ "OBJ_NAME = NVL(?, OBJ_NAME), DEPLOY_RELATIVE_PATH = NVL(?, DEPLOY_RELATIVE_PATH), UPD_ID = ?, UPD_DT = ? WHERE EXTRA_DEPLOY_LOC_ID = ?",
				RepoDB.p(RepoDB.str(in.get("CONNECT_ID")), RepoDB.str(in.get("JOB_GROUP")), RepoDB.str(in.get("OBJECT_PATH")), RepoDB.str(in.get("OBJ_NAME")),
						RepoDB.str(in.get("DEPLOY_RELATIVE_PATH")), RepoDB.str(in.get("UPD_ID")), RepoDB.now(), RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID"))));
	}

	public int delete(Map in) throws Exception {
		return RepoDB.update(qh(), "DELETE FROM EXTRA_DEPLOY_LOC WHERE EXTRA_DEPLOY_LOC_ID = ?", RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID"))));
	}

	/** The copy targets of a location (all of them, or the one of CONNECT_ID and TARGET_PATH). */
	public CacheResultSet findBuildObjTargetLoc(Map in) throws Exception {
		return RepoDB.query(qh(), "SELECT T.EXTRA_DEPLOY_LOC_ID, T.CONNECT_ID, T.CONNECT_ID AS TARGET_CONNECT_ID, T.TARGET_PATH, N.TARGET_IP, N.CONNECT_TYPE, "
				+ "N.MACHINE_TYPE, N.CONNECT_NAME FROM EXTRA_DEPLOY_LOC_TARGET T LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = T.CONNECT_ID "
				+ "WHERE T.EXTRA_DEPLOY_LOC_ID = ? AND (? IS NULL OR T.CONNECT_ID = ?) AND (? IS NULL OR T.TARGET_PATH = ?) ORDER BY T.CONNECT_ID, T.TARGET_PATH",
				RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.str(in.get("CONNECT_ID")), RepoDB.str(in.get("CONNECT_ID")),
						RepoDB.str(in.get("TARGET_PATH")), RepoDB.str(in.get("TARGET_PATH"))));
	}

	public int insertBuildObjectTarget(Map in) throws Exception {
		return RepoDB.update(qh(), "INSERT INTO EXTRA_DEPLOY_LOC_TARGET (EXTRA_DEPLOY_LOC_ID, CONNECT_ID, TARGET_PATH) VALUES (?, ?, ?)",
				RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.str(in.get("CONNECT_ID")), RepoDB.str(in.get("TARGET_PATH"))));
	}

	/** Deletes the target CONNECT_ID / TARGET_PATH of a location. */
	public int deleteBuildObjectTarget(Map in) throws Exception {
		return RepoDB.update(qh(), "DELETE FROM EXTRA_DEPLOY_LOC_TARGET WHERE EXTRA_DEPLOY_LOC_ID = ? AND CONNECT_ID = ? AND NVL(TARGET_PATH, '-') = NVL(?, '-')",
				RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID")), RepoDB.str(in.get("CONNECT_ID")), RepoDB.str(in.get("TARGET_PATH"))));
	}

	/** Deletes all targets of a location. */
	public int deleteBuildObjTargets(Map in) throws Exception {
		return RepoDB.update(qh(), "DELETE FROM EXTRA_DEPLOY_LOC_TARGET WHERE EXTRA_DEPLOY_LOC_ID = ?", RepoDB.p(RepoDB.num(in.get("EXTRA_DEPLOY_LOC_ID"))));
	}

	/**
	 * The copy objects a deploy can copy: each target of the build object locations of the business locations that the
	 * deploy's resources (CHECK_RES_ID, else the instance's resources) go to, with IS_CHECKED Y when the deploy DEPLOY_ID saved it.
	 */
	public CacheResultSet findObjsByDeployId(Map in) throws Exception {
		Object[] resIds = in.get("CHECK_RES_ID") instanceof Object[] ? (Object[]) in.get("CHECK_RES_ID") : null;
		StringBuffer locs = new StringBuffer();
		java.util.List params = new java.util.ArrayList();
		params.add(RepoDB.num(in.get("DEPLOY_ID")));
		if (resIds != null && resIds.length > 0) {
			locs.append("SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID WHERE S.SRC_ID IN (");
			for (int i = 0; i < resIds.length; i++) {
				locs.append(i == 0 ? "?" : ", ?");
				params.add(RepoDB.num(resIds[i]));
			}
			locs.append(")");
		} else {
			locs.append("SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID JOIN CF_RES_INST_MAP M ON M.SRC_ID = S.SRC_ID "
					+ "WHERE M.INST_ID = ?");
			params.add(RepoDB.num(in.get("INST_ID")));
		}
		locs.append(" AND (? IS NULL OR L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?)");
		params.add(RepoDB.str(in.get("SYS_TYPE")));
		params.add(RepoDB.str(in.get("SYS_TYPE")));
		return RepoDB.query(qh(), "SELECT E.EXTRA_DEPLOY_LOC_ID, E.BIZ_LOC_ID, E.JOB_GROUP, E.OBJECT_PATH AS OBJ_PATH, E.OBJ_NAME, E.CONNECT_ID AS FROM_CONNECT_ID, "
				+ "T.CONNECT_ID, T.TARGET_PATH, N.TARGET_IP, N.CONNECT_TYPE, N.CONNECT_NAME, "
				+ "CASE WHEN EXISTS (SELECT 1 FROM DEPLOY_OBJ O WHERE O.DEPLOY_ID = ? AND O.OBJ_TYPE = 'C' AND O.EXTRA_DEPLOY_LOC_ID = E.EXTRA_DEPLOY_LOC_ID "
				+ "AND O.CONNECT_ID = T.CONNECT_ID) THEN 'Y' ELSE 'N' END AS IS_CHECKED "
				+ "FROM EXTRA_DEPLOY_LOC E JOIN EXTRA_DEPLOY_LOC_TARGET T ON T.EXTRA_DEPLOY_LOC_ID = E.EXTRA_DEPLOY_LOC_ID "
				+ "LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = T.CONNECT_ID WHERE E.BIZ_LOC_ID IN (" + locs + ") "
				+ "ORDER BY E.EXTRA_DEPLOY_LOC_ID, T.CONNECT_ID", params.toArray());
	}
}
