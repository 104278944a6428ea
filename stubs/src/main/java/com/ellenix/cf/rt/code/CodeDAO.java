/* Stand-in for the missing class com.ellenix.cf.rt.code.CodeDAO: DAO of the common codes (table CF_COMMON_CODE, read by
   the code services), written from its callers. */
package com.ellenix.cf.rt.code;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class CodeDAO extends AbstractCFCommonDAO {

	public CodeDAO() throws Exception {
		super();
	}

	public CodeDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	private static final String SELECT = "SELECT GROUP_CODE, COMMON_CODE, COMMON_NAME, COMMON_DESC, DELETE_YN FROM CF_COMMON_CODE ";

	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE GROUP_CODE = ? AND COMMON_CODE = ?",
				RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE")), RepoDB.str(inHash.get("COMMON_CODE"))));
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return RepoDB.query(getQueryHelper(), SELECT + "WHERE GROUP_CODE = ? ORDER BY COMMON_CODE", RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE"))));
	}

	public int insert(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "INSERT INTO CF_COMMON_CODE (GROUP_CODE, COMMON_CODE, COMMON_NAME, COMMON_DESC, DELETE_YN, CRE_DT, UPD_DT) "
				+ "VALUES (?, ?, ?, ?, 'N', ?, ?)", RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE")), RepoDB.str(inHash.get("COMMON_CODE")),
				RepoDB.str(inHash.get("COMMON_NAME")), RepoDB.str(inHash.get("COMMON_DESC")), RepoDB.now(), RepoDB.now()));
	}

	/** changes a code (ORIGINAL_COMMON_CODE names the row when the code itself changes) */
	public int update(HashMap inHash) throws Exception {
		String original = RepoDB.str(inHash.get("ORIGINAL_COMMON_CODE"));
		return RepoDB.update(getQueryHelper(), "UPDATE CF_COMMON_CODE SET COMMON_CODE = ?, COMMON_NAME = ?, COMMON_DESC = ?, UPD_DT = ? WHERE GROUP_CODE = ? AND COMMON_CODE = ?",
				RepoDB.p(RepoDB.str(inHash.get("COMMON_CODE")), RepoDB.str(inHash.get("COMMON_NAME")), RepoDB.str(inHash.get("COMMON_DESC")), RepoDB.now(),
						RepoDB.str(inHash.get("GROUP_CODE")), original == null ? RepoDB.str(inHash.get("COMMON_CODE")) : original));
	}

	public int delete(HashMap inHash) throws Exception {
		return RepoDB.update(getQueryHelper(), "DELETE FROM CF_COMMON_CODE WHERE GROUP_CODE = ? AND COMMON_CODE = ?",
				RepoDB.p(RepoDB.str(inHash.get("GROUP_CODE")), RepoDB.str(inHash.get("COMMON_CODE"))));
	}
}
