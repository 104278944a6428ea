/*
 * Runs two named group-code queries through the inherited executeQuery, each returning a
 * CacheResultSet. The two differ only in query id; both sit under the GetGroupCodeDAO namespace.
 */
package com.ellenix.site.dao.common;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class GetGroupCodeDAO extends CommonDAO{

	public GetGroupCodeDAO() throws Exception {
		super();
	}

	public GetGroupCodeDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	@SuppressWarnings("rawtypes")
	public CacheResultSet selectGroupCode(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.GetGroupCodeDAO.selectGroupCode";
		return executeQuery(queryId, input);
	}
	@SuppressWarnings("rawtypes")
	public CacheResultSet selectGroupCodeOrderBy(HashMap input) throws Exception {
		// A separate mapped query from selectGroupCode, taking the same input map.
		String queryId = "com.ellenix.site.dao.common.GetGroupCodeDAO.selectGroupCodeOrderBy";
		return executeQuery(queryId, input);
	}
	
}
