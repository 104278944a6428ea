/*
 * Runs two named queries through the inherited executeQuery, passing the input map as parameters
 * and returning a CacheResultSet. The query ids sit under the common CommonDAO namespace rather
 * than BizDAO.
 */
package com.ellenix.site.dao.common;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class BizDAO extends CommonDAO{

	public BizDAO() throws Exception {
		super();
	}

	/**
	 * Hands the given DBAssistant to CommonDAO.
	 */
	public BizDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
	
	@SuppressWarnings("rawtypes")
	public CacheResultSet getBizByInstMgmtId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.CommonDAO.getBizByInstMgmtId";
		return executeQuery(queryId, input);
	}
	
	@SuppressWarnings("rawtypes")
	public CacheResultSet getMaxInstMgmtId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.CommonDAO.getMaxInstMgmtId";
		return executeQuery(queryId, input);
	}
	
}
