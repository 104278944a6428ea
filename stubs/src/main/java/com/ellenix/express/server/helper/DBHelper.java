/* Stand-in for the missing framework class com.ellenix.express.server.helper.DBHelper: static helpers that run
   named SQL and turn results into lists and maps, written from its callers. */
package com.ellenix.express.server.helper;

import com.ellenix.express.server.dao.MCommonDAO;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class DBHelper {

	/** Runs the named query key (:NAME values and ${NAME} fragments from map). */
	public static CacheResultSet findObjs(String key, HashMap map) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		try {
			return dao.executeQuery(key, map);
		} finally {
			dao.close();
		}
	}

	/** Runs sql (the text of the query key, already completed by the caller) with the :NAME values of key from map. */
	public static CacheResultSet findObjs(String key, String sql, HashMap map) throws Exception {
		Object[] params = DBAssistant.createParam(key, map == null ? new HashMap() : map);
		return run(sql, params);
	}

	/**
	 * Runs the query key (${NAME} fragments from map) with the positional values params. Returns a map with
	 * RETURN_LIST (the rows, each a HashMap) and TOTAL_COUNT (the number of rows).
	 */
	public static HashMap findObjs(String key, HashMap map, String[] params) throws Exception {
		String sql = QueryService.getInstance().getSQL(key, map == null ? new HashMap() : map);
		List rows = cacheResultSet2List(run(sql, params));
		HashMap result = new HashMap();
		result.put("RETURN_LIST", rows);
		result.put("TOTAL_COUNT", String.valueOf(rows.size()));
		return result;
	}

	private static CacheResultSet run(String sql, Object[] params) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			PreparedStatement ps = qh.getConnection().prepareStatement(sql);
			try {
				QueryHelper.bind(ps, params);
				ResultSet rs = ps.executeQuery();
				return new CacheResultSet(rs);
			} finally {
				ps.close();
			}
		} finally {
			qh.close();
		}
	}

	/** All rows of rs (from where it stands), each a HashMap with upper-case column names; null for null. */
	public static List cacheResultSet2List(CacheResultSet rs) throws Exception {
		if (rs == null) {
			return null;
		}
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getMap());
		}
		return list;
	}

	/** The next row of rs as a HashMap; null when rs is null or has no more rows. */
	public static HashMap cacheResultSet2HashMap(CacheResultSet rs) throws Exception {
		if (rs == null || !rs.next()) {
			return null;
		}
		return rs.getMap();
	}

	/** Closes a DAO, result set or helper (anything with a public close()); null and errors are ignored. */
	public static void release(Object o) {
		call(o, "close");
	}

	/** Rolls back a DAO or helper (anything with a public rollback()); null and errors are ignored. */
	public static void rollback(Object o) {
		call(o, "rollback");
	}

	private static void call(Object o, String name) {
		if (o == null) {
			return;
		}
		try {
			Method m = o.getClass().getMethod(name, new Class[0]);
			m.invoke(o, new Object[0]);
		} catch (NoSuchMethodException e) {
			// nothing to do for this object
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
