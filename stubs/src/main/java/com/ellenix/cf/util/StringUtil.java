/* Stand-in for the missing framework class com.ellenix.cf.util.StringUtil: key building, grouping and number conversion, written from its callers. */
package com.ellenix.cf.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {

	/** Joins the values of the given fields with sep, e.g. RES_ID=3, BIZ_LOC_ID=7, "@" gives "3@7". */
	public static String getKey(Map map, String[] fields, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; fields != null && i < fields.length; i++) {
			if (i > 0) sb.append(sep);
			Object v = map == null ? null : map.get(fields[i]);
			sb.append(v == null ? "" : v.toString());
		}
		return sb.toString();
	}

	/** Groups the rows of list into keyMap: key (getKey of fields) -> List of the rows with that key, in list order. */
	public static void split(Map keyMap, List list, String[] fields, String sep) {
		for (int i = 0; list != null && i < list.size(); i++) {
			Map row = (Map) list.get(i);
			String key = getKey(row, fields, sep);
			List rows = (List) keyMap.get(key);
			if (rows == null) {
				rows = new ArrayList();
				keyMap.put(key, rows);
			}
			rows.add(row);
		}
	}

	/** A BigDecimal of the trimmed text; null for null or empty text. */
	public static BigDecimal toBigDecimal(String s) {
		if (s == null || s.trim().length() == 0) return null;
		return new BigDecimal(s.trim());
	}
}
