/* Stand-in for the missing framework class jspeed.base.http.HttpRequestWrapper: a request wrapper with typed parameter getters, written from its callers. */
package jspeed.base.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * An HttpServletRequest (it wraps the given one) with typed parameter getters.
 */
public class HttpRequestWrapper extends HttpServletRequestWrapper {

	public HttpRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/** The wrapped request. */
	public HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) getRequest();
	}

	/** The parameter, or null when it is absent. */
	public String getString(String name) {
		return getParameter(name);
	}

	/** The parameter, or def when it is absent or empty. */
	public String getString(String name, String def) {
		String v = getParameter(name);
		return (v == null || v.length() == 0) ? def : v;
	}

	public int getInt(String name) {
		return getInt(name, 0);
	}

	/** The parameter as a number, or def when it is absent or no number. */
	public int getInt(String name, int def) {
		String v = getParameter(name);
		if (v == null) return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
