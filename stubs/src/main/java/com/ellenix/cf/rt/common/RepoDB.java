/* Stand-in helper (no original counterpart): parameterised SQL shortcuts shared by the repository-side stand-ins
   (resources, versions, business, modules, tags, baselines, audit). */
package com.ellenix.cf.rt.common;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

public class RepoDB {

	public static Object[] p(Object... values) {
		return values;
	}

	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static CacheResultSet query(QueryHelper qh, String sql, Object[] params) throws Exception {
		ResultSet rs = qh.executeQuery(sql, params == null ? new Object[0] : params);
		try {
			return new CacheResultSet(rs);
		} finally {
			try { rs.close(); } catch (Exception e) {}
		}
	}

	public static CacheResultSet query(String sql, Object[] params) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			return query(qh, sql, params);
		} finally {
			qh.close();
		}
	}

	public static List list(QueryHelper qh, String sql, Object[] params) throws Exception {
		return toList(qh == null ? query(sql, params) : query(qh, sql, params));
	}

	public static List list(String sql, Object[] params) throws Exception {
		return toList(query(sql, params));
	}

	public static List toList(CacheResultSet crs) throws Exception {
		List list = new ArrayList();
		while (crs.next()) list.add(new HashMap(crs.getMap()));
		return list;
	}

	/** the first row, or null */
	public static HashMap one(QueryHelper qh, String sql, Object[] params) throws Exception {
		List list = list(qh, sql, params);
		return list.isEmpty() ? null : (HashMap) list.get(0);
	}

	public static HashMap one(String sql, Object[] params) throws Exception {
		return one(null, sql, params);
	}

	public static String value(QueryHelper qh, String sql, Object[] params) throws Exception {
		CacheResultSet crs = qh == null ? query(sql, params) : query(qh, sql, params);
		if (!crs.next()) return null;
		Object v = crs.getObject(1);
		return v == null ? null : v.toString();
	}

	public static String value(String sql, Object[] params) throws Exception {
		return value(null, sql, params);
	}

	public static int update(QueryHelper qh, String sql, Object[] params) throws Exception {
		if (qh != null) return qh.executeUpdate(sql, params == null ? new Object[0] : params);
		qh = new QueryHelper();
		try {
			return qh.executeUpdate(sql, params == null ? new Object[0] : params);
		} finally {
			qh.close();
		}
	}

	public static int update(String sql, Object[] params) throws Exception {
		return update(null, sql, params);
	}

	/** next number of a numeric key column */
	public static long nextId(QueryHelper qh, String table, String column) throws Exception {
		String v = value(qh, "SELECT NVL(MAX(" + column + "), 0) + 1 FROM " + table, null);
		return Long.parseLong(v);
	}

	public static long nextId(String table, String column) throws Exception {
		return nextId(null, table, column);
	}

	/** paging as the callers expect it: VIEW_PAGE / ROW_COUNT in, TOTAL_COUNT / RETURN_LIST out */
	public static HashMap page(String sql, Object[] params, HashMap in) throws Exception {
		List all = list(sql, params);
		int viewPage = toInt(in.get("VIEW_PAGE"), 1);
		int rowCount = toInt(in.get("ROW_COUNT"), 0);
		List page = all;
		if (rowCount > 0) {
			int from = Math.max(0, (viewPage - 1) * rowCount);
			int to = Math.min(all.size(), from + rowCount);
			page = from >= all.size() ? new ArrayList() : new ArrayList(all.subList(from, to));
		}
		HashMap out = new HashMap();
		out.put("TOTAL_COUNT", String.valueOf(all.size()));
		out.put("RETURN_LIST", page);
		return out;
	}

	public static int toInt(Object o, int def) {
		if (o == null) return def;
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static String str(Object o) {
		if (o == null) return null;
		if (o instanceof String[]) {
			String[] a = (String[]) o;
			return a.length == 0 ? null : a[0];
		}
		String s = o.toString().trim();
		return s.length() == 0 ? null : s;
	}

	public static Object num(Object o) {
		String s = str(o);
		if (s == null) return null;
		try {
			return new java.math.BigDecimal(s);
		} catch (Exception e) {
			return s;
		}
	}
}
