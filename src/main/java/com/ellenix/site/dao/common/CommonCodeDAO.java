/*
 * Wraps five named select queries for codes, business, user and request data. Each one passes the
 * input map to the inherited executeQuery and returns the resulting CacheResultSet.
 */
package com.ellenix.site.dao.common;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class CommonCodeDAO extends CommonDAO{

	public CommonCodeDAO() throws Exception {
		super();
	}

	/**
	 * Hands the given DBAssistant to CommonDAO.
	 */
	public CommonCodeDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	@SuppressWarnings("rawtypes")
	public CacheResultSet selectCommonCode(HashMap input) throws Exception {
		// These ids start with com.ellenix.site.dao.CommonDAO, without the common segment, and each
		// one must match its mapped name as written.
		String queryId = "com.ellenix.site.dao.CommonDAO.selectCommonCode";
		return executeQuery(queryId, input);
	}
	@SuppressWarnings("rawtypes")
	public CacheResultSet selectBizInfo(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.CommonDAO.selectBizInfo";
		return executeQuery(queryId, input);
	}
	
	@SuppressWarnings("rawtypes")
	public CacheResultSet selectCommonUser(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.CommonDAO.selectCommonUser";
		return executeQuery(queryId, input);
	}
	@SuppressWarnings("rawtypes")
	public CacheResultSet selectReqInfo(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.CommonDAO.selectReqInfo";
		return executeQuery(queryId, input);
	}
	@SuppressWarnings("rawtypes")
	public CacheResultSet selectCommonCode1(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.CommonDAO.selectCommonCode1";
		return executeQuery(queryId, input);
	}
}
