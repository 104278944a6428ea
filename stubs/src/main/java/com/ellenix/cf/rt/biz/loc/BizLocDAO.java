/* Stand-in for the missing class com.ellenix.cf.rt.biz.loc.BizLocDAO: DAO of business locations (deploy targets of a
   collect: connection, system type, target path), written from its callers. */
package com.ellenix.cf.rt.biz.loc;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class BizLocDAO extends AbstractCFCommonDAO {

	public BizLocDAO() throws Exception {
		super();
	}

	public BizLocDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	private static final String SELECT = "SELECT L.BIZ_LOC_ID, L.BIZ_ID, L.COLLECT_ID, C.COLLECT_NAME, L.CONNECT_ID, N.CONNECT_NAME, L.SYS_TYPE, "
			+ "L.DEPLOY_TYPE, L.TARGET_PATH, L.ENCODING, L.BIZ_LOC_DESC, L.DRIVE, N.MACHINE_TYPE, N.CONNECT_TYPE, N.TARGET_IP, N.TARGET_PORT "
			+ "FROM CF_BIZ_LOC L LEFT JOIN CF_COLLECT C ON C.COLLECT_ID = L.COLLECT_ID LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE L.BIZ_LOC_ID = ?", RepoDB.p(RepoDB.num(inHash.get("BIZ_LOC_ID"))));
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE L.BIZ_ID = ? ORDER BY L.BIZ_LOC_ID", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	public int insert(HashMap inHash) throws Exception {
		long id = RepoDB.nextId(getQueryHelper(), "CF_BIZ_LOC", "BIZ_LOC_ID");
		inHash.put("BIZ_LOC_ID", String.valueOf(id));
		Object collectId = RepoDB.num(inHash.get("COLLECT_ID"));
		Object bizId = RepoDB.num(inHash.get("BIZ_ID"));
		if (bizId == null) bizId = RepoDB.num(RepoDB.value(getQueryHelper(), "SELECT BIZ_ID FROM CF_COLLECT WHERE COLLECT_ID = ?", RepoDB.p(collectId)));
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, DEPLOY_TYPE, TARGET_PATH, "
				+ "ENCODING, BIZ_LOC_DESC, DRIVE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(new Long(id), bizId, collectId,
				RepoDB.str(inHash.get("CONNECT_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("DEPLOY_TYPE")),
				RepoDB.str(inHash.get("TARGET_PATH")), RepoDB.str(inHash.get("ENCODING")), RepoDB.str(inHash.get("BIZ_LOC_DESC")),
				RepoDB.str(inHash.get("DRIVE"))));
	}

	public int update(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "UPDATE CF_BIZ_LOC SET COLLECT_ID = ?, CONNECT_ID = ?, SYS_TYPE = ?, DEPLOY_TYPE = ?, TARGET_PATH = ?, "
				+ "ENCODING = ?, BIZ_LOC_DESC = ?, DRIVE = ? WHERE BIZ_LOC_ID = ?", RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID")),
				RepoDB.str(inHash.get("CONNECT_ID")), RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("DEPLOY_TYPE")),
				RepoDB.str(inHash.get("TARGET_PATH")), RepoDB.str(inHash.get("ENCODING")), RepoDB.str(inHash.get("BIZ_LOC_DESC")),
				RepoDB.str(inHash.get("DRIVE")), RepoDB.num(inHash.get("BIZ_LOC_ID"))));
	}

	public int delete(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "DELETE FROM CF_BIZ_LOC WHERE BIZ_LOC_ID = ?", RepoDB.p(RepoDB.num(inHash.get("BIZ_LOC_ID"))));
	}
}
