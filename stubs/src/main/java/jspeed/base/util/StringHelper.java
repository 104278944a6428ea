/* Stand-in for the missing framework class jspeed.base.util.StringHelper: string helpers written from its callers. */
package jspeed.base.util;

import java.util.ArrayList;

public class StringHelper {

	/** The object's text, or def when it is null or empty. */
	public static String evl(Object o, String def) {
		if (o == null) return def;
		String s = (o instanceof java.math.BigDecimal) ? ((java.math.BigDecimal) o).toPlainString() : o.toString();
		if (s.length() == 0) return def;
		return s;
	}

	/** s, or def when s is null. */
	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	/** True when s is null or empty (blanks only count as empty too). */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	/** The number in s, or def when s holds none. */
	public static int parseInt(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return new java.math.BigDecimal(s.trim()).intValue();
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** Replaces every occurrence of from by to (plain text, not a pattern). */
	public static String replaceStr(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0) return s;
		if (to == null) to = "";
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int idx;
		while ((idx = s.indexOf(from, start)) >= 0) {
			sb.append(s, start, idx).append(to);
			start = idx + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/** Splits on commas; blanks around items are trimmed. */
	public static String[] split(String s) {
		return split(s, ',', true);
	}

	/** Splits on the delimiter text (empty items between delimiters are kept). */
	public static String[] split(String s, String delim) {
		if (s == null) return new String[0];
		if (delim == null || delim.length() == 0) return new String[] { s };
		ArrayList list = new ArrayList();
		int start = 0;
		int idx;
		while ((idx = s.indexOf(delim, start)) >= 0) {
			list.add(s.substring(start, idx));
			start = idx + delim.length();
		}
		list.add(s.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** Splits on one character; trim removes blanks around each item. */
	public static String[] split(String s, char delim, boolean trim) {
		if (s == null) return new String[0];
		String[] parts = split(s, String.valueOf(delim));
		if (trim) {
			for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
		}
		return parts;
	}

	/** Position of val in arr, or -1. */
	public static int indexOf(String[] arr, String val) {
		if (arr == null) return -1;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null ? val == null : arr[i].equals(val)) return i;
		}
		return -1;
	}

	/** Joins the items with commas. */
	public static String join(Object[] arr) {
		return join(arr, ",");
	}

	public static String join(Object[] arr, String sep) {
		if (arr == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) sb.append(sep);
			sb.append(arr[i] == null ? "" : arr[i]);
		}
		return sb.toString();
	}

	/** s with the characters XML and HTML reserve written as entities ("" for null); characters XML can't hold are left out. */
	public static String escapeXml(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Pads s on the right with c up to len characters. */
	public static String rpad(String s, int len, char c) {
		if (s == null) s = "";
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) sb.append(c);
		return sb.toString();
	}
}
