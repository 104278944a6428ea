/* Stand-in for the missing class com.ellenix.cf.rt.module.ModuleDAO: DAO of deploy modules (basic rows) and their make
   places (module locations) and deploy places, written from its callers. */
package com.ellenix.cf.rt.module;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class ModuleDAO extends AbstractCFCommonDAO {

	public ModuleDAO() throws Exception {
		super();
	}

	public ModuleDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	static final String MODULE = "SELECT M.MODULE_ID, M.BIZ_ID, B.BIZ_NM, M.MODULE_NAME, M.MODULE_TYPE, M.MODULE_DESC, M.CRE_ID, M.CRE_DT, M.UPD_DT "
			+ "FROM CF_MODULE M LEFT JOIN CF_BIZ B ON B.BIZ_ID = M.BIZ_ID ";

	/** the module row of MODULE_ID */
	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), MODULE + "WHERE M.MODULE_ID = ?", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		if (RepoDB.str(inHash.get("BIZ_ID")) == null) return RepoDB.query(getQueryHelper(), MODULE + "ORDER BY M.MODULE_NAME", null);
		return RepoDB.query(getQueryHelper(), MODULE + "WHERE M.BIZ_ID = ? ORDER BY M.MODULE_NAME", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	/** a new module (MODULE_NAME, MODULE_TYPE, MODULE_DESC, BIZ_ID); MODULE_ID is put back into the map */
	public int insertModuleBasic(HashMap inHash) throws Exception {
		long id = RepoDB.nextId(getQueryHelper(), "CF_MODULE", "MODULE_ID");
		inHash.put("MODULE_ID", String.valueOf(id));
		String now = RepoDB.now();
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_MODULE (MODULE_ID, BIZ_ID, MODULE_NAME, MODULE_TYPE, MODULE_DESC, CRE_ID, CRE_DT, UPD_DT) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(new Long(id), RepoDB.num(inHash.get("BIZ_ID")), RepoDB.str(inHash.get("MODULE_NAME")),
				RepoDB.str(inHash.get("MODULE_TYPE")), RepoDB.str(inHash.get("MODULE_DESC")), RepoDB.num(inHash.get("USER_ID")), now, now));
	}

	public int updateModuleBasic(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_MODULE SET MODULE_NAME = NVL(?, MODULE_NAME), MODULE_TYPE = NVL(?, MODULE_TYPE), "
				+ "MODULE_DESC = ?, BIZ_ID = NVL(?, BIZ_ID), UPD_DT = ? WHERE MODULE_ID = ?", RepoDB.p(RepoDB.str(inHash.get("MODULE_NAME")),
				RepoDB.str(inHash.get("MODULE_TYPE")), RepoDB.str(inHash.get("MODULE_DESC")), RepoDB.num(inHash.get("BIZ_ID")), RepoDB.now(),
				RepoDB.num(inHash.get("MODULE_ID"))));
	}

	/** a make place of a module (MODULE_ID, SYS_TYPE, CONNECT_ID, MODULE_PATH, MAKE_PATH, DEL_YN, ALL_SCRIPT_ID) */
	public int insert(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_MODULE_LOC (MODULE_ID, SYS_TYPE, CONNECT_ID, MODULE_PATH, MAKE_PATH, DEL_YN, ALL_SCRIPT_ID) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID")), RepoDB.str(inHash.get("SYS_TYPE")),
				RepoDB.str(inHash.get("CONNECT_ID")), RepoDB.str(inHash.get("MODULE_PATH")), RepoDB.str(inHash.get("MAKE_PATH")),
				RepoDB.str(inHash.get("DEL_YN")), RepoDB.num(inHash.get("ALL_SCRIPT_ID"))));
	}

	/** changes the make place of a module on a server (MODULE_ID, SYS_TYPE, CONNECT_ID) */
	public int update(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_MODULE_LOC SET MODULE_PATH = ?, MAKE_PATH = ?, DEL_YN = ?, ALL_SCRIPT_ID = ? "
				+ "WHERE MODULE_ID = ? AND SYS_TYPE = ? AND CONNECT_ID = ?", RepoDB.p(RepoDB.str(inHash.get("MODULE_PATH")),
				RepoDB.str(inHash.get("MAKE_PATH")), RepoDB.str(inHash.get("DEL_YN")), RepoDB.num(inHash.get("ALL_SCRIPT_ID")),
				RepoDB.num(inHash.get("MODULE_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("CONNECT_ID"))));
	}

	/** deletes a make place (MODULE_ID with SYS_TYPE / CONNECT_ID when given) */
	public int delete(HashMap inHash) throws Exception {
		return deleteFrom("CF_MODULE_LOC", inHash);
	}

	/** deletes a deploy place (MODULE_ID with SYS_TYPE / CONNECT_ID when given) */
	public int deleteDeployLoc(HashMap inHash) throws Exception {
		return deleteFrom("CF_MODULE_DEPLOY_LOC", inHash);
	}

	private int deleteFrom(String table, HashMap inHash) throws Exception {
		java.util.List params = new java.util.ArrayList();
		StringBuffer sql = new StringBuffer("DELETE FROM " + table + " WHERE MODULE_ID = ?");
		params.add(RepoDB.num(inHash.get("MODULE_ID")));
		if (RepoDB.str(inHash.get("SYS_TYPE")) != null) {
			sql.append(" AND SYS_TYPE = ?");
			params.add(RepoDB.str(inHash.get("SYS_TYPE")));
		}
		if (RepoDB.str(inHash.get("CONNECT_ID")) != null) {
			sql.append(" AND CONNECT_ID = ?");
			params.add(RepoDB.str(inHash.get("CONNECT_ID")));
		}
		return RepoDB.update(getQueryHelper(), sql.toString(), params.toArray());
	}
}
