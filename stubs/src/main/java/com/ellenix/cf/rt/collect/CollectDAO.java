/* Stand-in for the missing class com.ellenix.cf.rt.collect.CollectDAO: DAO of collects (the source sets of a business,
   table CF_COLLECT), written from its callers. */
package com.ellenix.cf.rt.collect;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class CollectDAO extends AbstractCFCommonDAO {

	public CollectDAO() throws Exception {
		super();
	}

	public CollectDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	private static final String SELECT = "SELECT COLLECT_ID, COLLECT_NAME, BIZ_ID, REP_TYPE_CD, REP_TYPE, MOD_TYPE, MACHINE_TYPE, CONNECT_ID, "
			+ "REMOTE_PATH, ENCODING, DOWNLOAD_YN, SERVER_EXPORT_YN, USE_YN FROM CF_COLLECT ";

	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE COLLECT_ID = ?", RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE BIZ_ID = ? ORDER BY COLLECT_NAME", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	public int insert(HashMap inHash) throws Exception {
		long id = RepoDB.nextId(getQueryHelper(), "CF_COLLECT", "COLLECT_ID");
		inHash.put("COLLECT_ID", String.valueOf(id));
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, REP_TYPE_CD, MACHINE_TYPE, CONNECT_ID, REMOTE_PATH, "
				+ "ENCODING) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(new Long(id), RepoDB.str(inHash.get("COLLECT_NAME")), RepoDB.num(inHash.get("BIZ_ID")),
				RepoDB.str(inHash.get("REP_TYPE_CD")), RepoDB.str(inHash.get("MACHINE_TYPE")), RepoDB.str(inHash.get("CONNECT_ID")),
				RepoDB.str(inHash.get("REMOTE_PATH")), RepoDB.str(inHash.get("ENCODING"))));
	}

	public int update(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_COLLECT SET COLLECT_NAME = NVL(?, COLLECT_NAME), MACHINE_TYPE = NVL(?, MACHINE_TYPE), "
				+ "CONNECT_ID = NVL(?, CONNECT_ID), REMOTE_PATH = NVL(?, REMOTE_PATH), ENCODING = NVL(?, ENCODING) WHERE COLLECT_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("COLLECT_NAME")), RepoDB.str(inHash.get("MACHINE_TYPE")), RepoDB.str(inHash.get("CONNECT_ID")),
						RepoDB.str(inHash.get("REMOTE_PATH")), RepoDB.str(inHash.get("ENCODING")), RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	public int delete(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_COLLECT SET USE_YN = 'N' WHERE COLLECT_ID = ?", RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID"))));
	}
}
