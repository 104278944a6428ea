/* Stand-in for the missing framework class com.ellenix.cf.util.WebHelper: request helpers, written from its callers. */
package com.ellenix.cf.util;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class WebHelper {

	/**
	 * Copies every request parameter into map under its own name, the first value as a String
	 * (callers add the multi-valued ones themselves with getParameterValues).
	 */
	public static HashMap req2HashMap(HttpServletRequest req, HashMap map) {
		if (req == null || map == null) return map;
		Enumeration names = req.getParameterNames();
		while (names != null && names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String[] values = req.getParameterValues(name);
			String value = (values != null && values.length > 0) ? values[0] : req.getParameter(name);
			map.put(name, value);
		}
		return map;
	}

	/** The address of the web application: scheme://host:port/contextPath (no trailing slash). */
	public static String getUrl(HttpServletRequest req) {
		StringBuffer sb = new StringBuffer();
		sb.append(req.getScheme()).append("://").append(req.getServerName());
		int port = req.getServerPort();
		if (port > 0 && !(("http".equals(req.getScheme()) && port == 80) || ("https".equals(req.getScheme()) && port == 443))) {
			sb.append(":").append(port);
		}
		String ctx = req.getContextPath();
		if (ctx != null) sb.append(ctx);
		return sb.toString();
	}
}
