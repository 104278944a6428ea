/* Plain stand-in for the workflow engine's utility class (com.itplus.wf.util.CommonUtil): fills ${NAME} place holders of a text from a map. */
package com.itplus.wf.util;

import java.util.Map;

public class CommonUtil {

	/** Replaces each ${NAME} with the map's value of NAME (empty when the map has none). */
	public static String getDynamicQuery(String template, Map values) {
		if (template == null) return null;
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (true) {
			int start = template.indexOf("${", pos);
			int end = start < 0 ? -1 : template.indexOf('}', start + 2);
			if (start < 0 || end < 0) {
				sb.append(template.substring(pos));
				break;
			}
			sb.append(template.substring(pos, start));
			Object value = values == null ? null : values.get(template.substring(start + 2, end));
			if (value != null) sb.append(value);
			pos = end + 1;
		}
		return sb.toString();
	}
}
