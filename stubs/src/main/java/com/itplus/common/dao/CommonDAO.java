/* Stand-in for the missing portal class com.itplus.common.dao.CommonDAO: runs the named queries of
 * src/main/resources/query/*.xml on one connection (written from its callers NextActUtil, GetTaskIdsUtil and
 * the com.itplus.common stand-ins). */
package com.itplus.common.dao;

import java.sql.ResultSet;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class CommonDAO {

	protected QueryHelper queryHelper;
	/** false when the connection belongs to a caller's DBAssistant (its transaction, its close). */
	private boolean ownConnection;

	public CommonDAO() throws Exception {
		queryHelper = new QueryHelper();
		ownConnection = true;
	}

	/** Works on the connection of the caller's DBAssistant. */
	protected CommonDAO(DBAssistant dba) throws Exception {
		queryHelper = dba.getQueryHelper();
		ownConnection = false;
	}

	/** Runs the named query with the caller's values for its parameters, in order. */
	public CacheResultSet executeQuery(String key, Object[] params) throws Exception {
		return query(QueryService.getInstance().getSQL(key), params);
	}

	/** Runs the named query with its :NAME values (and ${NAME} fragments) taken from the map. */
	public CacheResultSet executeQuery(String key, HashMap map) throws Exception {
		return query(QueryService.getInstance().getSQL(key, map), DBAssistant.createParam(key, map));
	}

	/** Runs the named statement with its :NAME values (and ${NAME} fragments) taken from the map. */
	public int executeUpdate(String key, HashMap map) throws Exception {
		return queryHelper.executeUpdate(QueryService.getInstance().getSQL(key, map), DBAssistant.createParam(key, map));
	}

	private CacheResultSet query(String sql, Object[] params) throws Exception {
		ResultSet rs = queryHelper.executeQuery(sql, params);
		try {
			return new CacheResultSet(rs);
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
	}

	public void close() {
		if (ownConnection && queryHelper != null) {
			try {
				queryHelper.close();
			} catch (Exception ignore) {
			}
		}
		queryHelper = null;
	}
}
