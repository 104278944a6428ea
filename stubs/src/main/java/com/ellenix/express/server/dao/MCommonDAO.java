/* Stand-in for the missing framework class com.ellenix.express.server.dao.MCommonDAO: runs named SQL
   (query/*.xml, :NAME values from the map, ${NAME} fragments from the map) on its own connection, or on a
   connection it is given (then it joins that connection's transaction and never closes it). */
package com.ellenix.express.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class MCommonDAO {

	private QueryHelper queryHelper;
	/** Whether the connection was given (then its owner commits and closes it). */
	private boolean shared;

	public MCommonDAO() {
		queryHelper = new QueryHelper();
	}

	public MCommonDAO(Connection connection) {
		queryHelper = new QueryHelper(connection);
		shared = true;
	}

	private PreparedStatement prepare(String key, HashMap map) throws Exception {
		if (map == null) {
			map = new HashMap();
		}
		String sql = QueryService.getInstance().getSQL(key, map);
		PreparedStatement ps = queryHelper.getConnection().prepareStatement(sql);
		QueryHelper.bind(ps, DBAssistant.createParam(key, map));
		return ps;
	}

	public CacheResultSet executeQuery(String key, HashMap map) throws Exception {
		PreparedStatement ps = prepare(key, map);
		try {
			ResultSet rs = ps.executeQuery();
			return new CacheResultSet(rs);
		} finally {
			ps.close();
		}
	}

	public int executeUpdate(String key, HashMap map) throws Exception {
		PreparedStatement ps = prepare(key, map);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public int insert(String key, HashMap map) throws Exception {
		return executeUpdate(key, map);
	}

	public int delete(String key, HashMap map) throws Exception {
		return executeUpdate(key, map);
	}

	/** The rows of a named query, each a HashMap with upper-case column names. */
	public List selectList(String key, HashMap map) throws Exception {
		CacheResultSet rs = executeQuery(key, map);
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getMap());
		}
		return list;
	}

	/** The first row of a named query, or null when it has none. */
	public HashMap selectOne(String key, HashMap map) throws Exception {
		CacheResultSet rs = executeQuery(key, map);
		return rs.next() ? rs.getMap() : null;
	}

	/** Starts a transaction on the own connection (a given connection is left to its owner). */
	public void begin() throws Exception {
		if (!shared) {
			queryHelper.begin();
		}
	}

	public void commit() throws Exception {
		if (!shared) {
			queryHelper.commit();
		}
	}

	public void rollback() throws Exception {
		if (!shared) {
			queryHelper.rollback();
		}
	}

	/** Closes the own connection (rolling back an open transaction); a given connection stays open. */
	public void close() {
		try {
			queryHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
