/* Stand-in for the missing framework class jspeed.base.jdbc.CacheResultSet: a detached, fully read copy of a query result, written from its callers. */
package jspeed.base.jdbc;

import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a ResultSet fully into memory (the ResultSet can be closed afterwards). Column labels
 * are upper case; values are the JDBC objects (numbers as BigDecimal, CLOBs as String, BLOBs as
 * byte[]). A cursor starts before the first row: next() moves it, initRow() puts it back.
 */
public class CacheResultSet implements Serializable {

	private final String[] columns;
	private final HashMap index = new HashMap();
	private final ArrayList rows = new ArrayList();
	private int cursor = -1;

	public CacheResultSet(ResultSet rs) throws SQLException {
		if (rs == null) {
			columns = new String[0];
			return;
		}
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		columns = new String[n];
		for (int i = 0; i < n; i++) {
			String label = md.getColumnLabel(i + 1);
			if (label == null || label.length() == 0) label = md.getColumnName(i + 1);
			columns[i] = label.toUpperCase();
			if (!index.containsKey(columns[i])) index.put(columns[i], new Integer(i));
		}
		while (rs.next()) {
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++) row[i] = read(rs, i + 1);
			rows.add(row);
		}
	}

	private static Object read(ResultSet rs, int i) throws SQLException {
		Object v = rs.getObject(i);
		if (v == null) return null;
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			try {
				Reader r = c.getCharacterStream();
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int len;
				while ((len = r.read(buf)) > 0) sb.append(buf, 0, len);
				r.close();
				return sb.toString();
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
		}
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			return b.getBytes(1, (int) b.length());
		}
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			return new BigDecimal(((Number) v).longValue());
		}
		if (v instanceof java.math.BigInteger) return new BigDecimal((java.math.BigInteger) v);
		return v;
	}

	public boolean next() {
		if (cursor + 1 < rows.size()) {
			cursor++;
			return true;
		}
		cursor = rows.size();
		return false;
	}

	/** Puts the cursor back before the first row. */
	public void initRow() {
		cursor = -1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int i) {
		return columns[i - 1];
	}

	private Object[] row() throws SQLException {
		if (cursor < 0 || cursor >= rows.size()) throw new SQLException("no current row");
		return (Object[]) rows.get(cursor);
	}

	private int col(String name) throws SQLException {
		Integer i = name == null ? null : (Integer) index.get(name.toUpperCase());
		if (i == null) throw new SQLException("no column " + name);
		return i.intValue();
	}

	public Object getObject(int i) throws SQLException {
		if (i < 1 || i > columns.length) throw new SQLException("no column " + i);
		return row()[i - 1];
	}

	public Object getObject(String name) throws SQLException {
		return row()[col(name)];
	}

	private static String text(Object v) {
		if (v == null) return null;
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		if (v instanceof byte[]) return new String((byte[]) v);
		return v.toString();
	}

	public String getString(int i) throws SQLException {
		return text(getObject(i));
	}

	public String getString(String name) throws SQLException {
		return text(getObject(name));
	}

	private static BigDecimal number(Object v) throws SQLException {
		if (v == null) return null;
		if (v instanceof BigDecimal) return (BigDecimal) v;
		if (v instanceof Number) return new BigDecimal(v.toString());
		String s = v.toString().trim();
		if (s.length() == 0) return null;
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new SQLException("not a number: " + s);
		}
	}

	public BigDecimal getBigDecimal(int i) throws SQLException {
		return number(getObject(i));
	}

	public BigDecimal getBigDecimal(String name) throws SQLException {
		return number(getObject(name));
	}

	public int getInt(int i) throws SQLException {
		BigDecimal b = getBigDecimal(i);
		return b == null ? 0 : b.intValue();
	}

	public int getInt(String name) throws SQLException {
		BigDecimal b = getBigDecimal(name);
		return b == null ? 0 : b.intValue();
	}

	public byte[] getBytes(String name) throws SQLException {
		Object v = getObject(name);
		if (v == null) return null;
		if (v instanceof byte[]) return (byte[]) v;
		return v.toString().getBytes();
	}

	/** The current row as a new map: upper-case column label -> value. */
	public HashMap getMap() {
		HashMap m = new HashMap();
		if (cursor < 0 || cursor >= rows.size()) return m;
		Object[] r = (Object[]) rows.get(cursor);
		for (int i = 0; i < columns.length; i++) m.put(columns[i], r[i]);
		return m;
	}

	/** Every row as a new map. */
	public List getList() {
		ArrayList list = new ArrayList();
		for (int k = 0; k < rows.size(); k++) {
			Object[] r = (Object[]) rows.get(k);
			HashMap m = new HashMap();
			for (int i = 0; i < columns.length; i++) m.put(columns[i], r[i]);
			list.add(m);
		}
		return list;
	}

	/** Nothing to release: the rows are held in memory. */
	public void close() {
	}
}
