/* Stand-in for the missing framework class jspeed.websvc.WSParam: the parameters of one workflow/web call,
 * over a request (request parameters plus values set by the code) or over a plain map (written from its
 * callers: workflow applications in com.ellenix.wfapplication, AfterController, ConfigServiceImpl, the
 * project runs). Values set on a request-backed WSParam are kept in a request attribute, so a later
 * WSParam over the same (forwarded) request sees them too. */
package jspeed.websvc;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WSParam {

	/** Request attribute holding the values set through setParameter. */
	public static final String PARAMS_ATTRIBUTE = "jspeed.websvc.WSParam.PARAMS";

	private HttpServletRequest request;
	private HttpServletResponse response;
	private HashMap params;
	private HashMap attributes;

	public WSParam(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		Object kept = request == null ? null : request.getAttribute(PARAMS_ATTRIBUTE);
		if (kept instanceof HashMap) {
			params = (HashMap) kept;
		} else {
			params = new HashMap();
			if (request != null) {
				request.setAttribute(PARAMS_ATTRIBUTE, params);
			}
		}
		attributes = new HashMap();
	}

	public WSParam(HashMap map) {
		params = map == null ? new HashMap() : new HashMap(map);
		attributes = new HashMap();
	}

	public String getParameter(String name) {
		if (params.containsKey(name)) {
			Object value = params.get(name);
			if (value instanceof String[]) {
				String[] values = (String[]) value;
				return values.length == 0 ? null : values[0];
			}
			return value == null ? null : value.toString();
		}
		return request == null ? null : request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		if (params.containsKey(name)) {
			Object value = params.get(name);
			if (value == null || value instanceof String[]) {
				return (String[]) value;
			}
			return new String[] { value.toString() };
		}
		return request == null ? null : request.getParameterValues(name);
	}

	/** Sets a value (a String, a String[] or another object such as a BigDecimal id). */
	public void setParameter(String name, Object value) {
		params.put(name, value);
	}

	/** All parameters with one value each (the first of several); values set by the code win. */
	public HashMap toOneParameterMap() {
		HashMap map = new HashMap();
		if (request != null) {
			Enumeration names = request.getParameterNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				map.put(name, request.getParameter(name));
			}
		}
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			Object value = params.get(name);
			if (value instanceof String[]) {
				String[] values = (String[]) value;
				value = values.length == 0 ? null : values[0];
			}
			map.put(name, value);
		}
		return map;
	}

	public Object getAttribute(String name) {
		return request != null ? request.getAttribute(name) : attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (request != null) {
			request.setAttribute(name, value);
		} else {
			attributes.put(name, value);
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/** The request's session, or null when there is no request. */
	public HttpSession getSession() {
		return request == null ? null : request.getSession();
	}

	public void forward(String url) throws Exception {
		request.getRequestDispatcher(url).forward(request, response);
	}
}
