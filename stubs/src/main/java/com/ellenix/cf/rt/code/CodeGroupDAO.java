/* Stand-in for the missing class com.ellenix.cf.rt.code.CodeGroupDAO: DAO of the common code groups (table CF_CODE_GROUP,
   read by the code services), written from its callers. */
package com.ellenix.cf.rt.code;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class CodeGroupDAO extends AbstractCFCommonDAO {

	public CodeGroupDAO() throws Exception {
		super();
	}

	public CodeGroupDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	private static final String SELECT = "SELECT GROUP_CODE, GROUP_NAME, GROUP_DESC FROM CF_CODE_GROUP ";

	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE GROUP_CODE = ?", RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE"))));
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "ORDER BY GROUP_CODE", null);
	}

	public int insert(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_CODE_GROUP (GROUP_CODE, GROUP_NAME, GROUP_DESC, CRE_DT, UPD_DT) VALUES (?, ?, ?, ?, ?)",
				RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE")), RepoDB.str(inHash.get("GROUP_NAME")), RepoDB.str(inHash.get("GROUP_DESC")), RepoDB.now(), RepoDB.now()));
	}

	/** changes a group (ORIGINAL_GROUP_CODE names the row when the group code itself changes) */
	public int update(HashMap inHash) throws Exception {
		String original = RepoDB.str(inHash.get("ORIGINAL_GROUP_CODE"));
		if (original == null) original = RepoDB.str(inHash.get("GROUP_CODE"));
		String code = RepoDB.str(inHash.get("GROUP_CODE"));
		int n = RepoDB.update(getQueryHelper(), "UPDATE CF_CODE_GROUP SET GROUP_CODE = ?, GROUP_NAME = ?, GROUP_DESC = ?, UPD_DT = ? WHERE GROUP_CODE = ?",
				RepoDB.p(code, RepoDB.str(inHash.get("GROUP_NAME")), RepoDB.str(inHash.get("GROUP_DESC")), RepoDB.now(), original));
		if (!original.equals(code)) {
			RepoDB.update(getQueryHelper(), "UPDATE CF_COMMON_CODE SET GROUP_CODE = ? WHERE GROUP_CODE = ?", RepoDB.p(code, original));
		}
		return n;
	}

	public int delete(HashMap inHash) throws Exception {
		RepoDB.update(getQueryHelper(), "DELETE FROM CF_COMMON_CODE WHERE GROUP_CODE = ?", RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE"))));
		return RepoDB.update(getQueryHelper(), "DELETE FROM CF_CODE_GROUP WHERE GROUP_CODE = ?", RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE"))));
	}
}
