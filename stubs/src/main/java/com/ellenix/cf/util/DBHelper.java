/* Stand-in for the missing framework class com.ellenix.cf.util.DBHelper: named-query lookups, paging, result conversion and release helpers, written from its callers. */
package com.ellenix.cf.util;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class DBHelper {

	/**
	 * Runs the named query with the :NAME values of inHash (raw ${...} fragments from inHash too)
	 * and returns the whole result, detached from the connection.
	 */
	public static CacheResultSet findObjs(String key, HashMap inHash) throws Exception {
		if (inHash == null) inHash = new HashMap();
		return findObjs(key, QueryService.getInstance().getSQL(key, inHash), inHash);
	}

	/**
	 * Runs an SQL text already built by the caller from the named query key; the values are the
	 * key's :NAME values taken from inHash.
	 */
	public static CacheResultSet findObjs(String key, String sql, HashMap inHash) throws Exception {
		if (inHash == null) inHash = new HashMap();
		return query(sql, DBAssistant.createParam(key, inHash));
	}

	/**
	 * Paged search. The bind values are the key's :NAME values from inHash when the query has
	 * named values, otherwise the given array (for a query written with plain "?"). VIEW_PAGE (1-based) and ROW_COUNT in inHash choose the
	 * page; without them every row is returned. Returns TOTAL_COUNT (String) and RETURN_LIST
	 * (the rows of the page, each a HashMap).
	 */
	public static HashMap findObjs(String key, HashMap inHash, Object[] param) throws Exception {
		if (inHash == null) inHash = new HashMap();
		String sql = QueryService.getInstance().getSQL(key, inHash);
		Object[] values = QueryService.getInstance().getParamNames(key).length > 0 || param == null
				? DBAssistant.createParam(key, inHash) : param;
		CacheResultSet crs = query(sql, values);
		ArrayList all = cacheResultSet2List(crs);

		int viewPage = toInt(inHash.get("VIEW_PAGE"), 0);
		int rowCount = toInt(inHash.get("ROW_COUNT"), 0);
		ArrayList page;
		if (viewPage > 0 && rowCount > 0) {
			int from = (viewPage - 1) * rowCount;
			int to = Math.min(all.size(), from + rowCount);
			page = new ArrayList();
			for (int i = from; i < to; i++) page.add(all.get(i));
		} else {
			page = all;
		}
		HashMap result = new HashMap();
		result.put("TOTAL_COUNT", String.valueOf(all.size()));
		result.put("RETURN_LIST", page);
		return result;
	}

	private static CacheResultSet query(String sql, Object[] values) throws Exception {
		QueryHelper qh = new QueryHelper();
		ResultSet rs = null;
		try {
			rs = values == null ? qh.executeQuery(sql) : qh.executeQuery(sql, values);
			return new CacheResultSet(rs);
		} finally {
			release(rs);
			release(qh);
		}
	}

	/** Runs a named update with the key's :NAME values from inHash on its own connection (used by the cf.util helpers). */
	static int executeUpdate(String key, HashMap inHash) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			return qh.executeUpdate(QueryService.getInstance().getSQL(key, inHash), DBAssistant.createParam(key, inHash));
		} finally {
			release(qh);
		}
	}

	private static int toInt(Object o, int def) {
		if (o == null) return def;
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Every row as a HashMap (upper-case column labels); an empty list for no rows or null. */
	public static ArrayList cacheResultSet2List(CacheResultSet crs) throws Exception {
		ArrayList list = new ArrayList();
		if (crs == null) return list;
		while (crs.next()) {
			list.add(new HashMap(crs.getMap()));
		}
		return list;
	}

	/** The next (normally the first) row as a HashMap, or null when there is none. */
	public static HashMap cacheResultSet2HashMap(CacheResultSet crs) throws Exception {
		if (crs == null) return null;
		if (crs.next()) return new HashMap(crs.getMap());
		return null;
	}

	public static void release(CacheResultSet crs) {
		// A CacheResultSet holds no connection; nothing stays open.
	}

	public static void release(ResultSet rs) {
		if (rs == null) return;
		try {
			rs.close();
		} catch (Exception e) {
		}
	}

	public static void release(Statement st) {
		if (st == null) return;
		try {
			st.close();
		} catch (Exception e) {
		}
	}

	public static void release(QueryHelper qh) {
		if (qh == null) return;
		try {
			qh.close();
		} catch (Exception e) {
		}
	}

	public static void release(CommonDAO dao) {
		if (dao == null) return;
		try {
			dao.close();
		} catch (Exception e) {
		}
	}

	public static void release(CommonDAO dao, CacheResultSet crs) {
		release(crs);
		release(dao);
	}

	public static void rollback(CommonDAO dao) {
		if (dao == null) return;
		try {
			dao.rollback();
		} catch (Exception e) {
		}
	}

	public static void rollback(QueryHelper qh) {
		if (qh == null) return;
		try {
			qh.rollback();
		} catch (Exception e) {
		}
	}
}
