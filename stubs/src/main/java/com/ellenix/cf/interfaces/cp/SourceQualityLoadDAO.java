/* Stand-in for the missing framework class com.ellenix.cf.interfaces.cp.SourceQualityLoadDAO: source-quality results loaded from the analysis server (tables CF_SRC_QUALITY*), written from its callers. */
package com.ellenix.cf.interfaces.cp;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class SourceQualityLoadDAO extends CommonDAO {

	public SourceQualityLoadDAO() throws Exception {
		super();
	}

	public SourceQualityLoadDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * One row per resource of the instance INST_ID analysed for user SESS_USER_ID: RES_FULL_PATH,
	 * SRC_QUALITY_LVL, CNT (number of findings; null when the resource was not analysed yet) and
	 * NECESSARY (findings of required rules).
	 */
	public CacheResultSet chkSourceQualityByUserId(HashMap inHash) throws Exception {
		return executeQuery("cf.interfaces.cp.SourceQualityLoadDAO.chkSourceQualityByUserId", inHash);
	}
}
