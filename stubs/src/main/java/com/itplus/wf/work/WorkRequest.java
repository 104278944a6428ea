/* Plain stand-in part of the workflow engine (com.itplus.wf.work): the submitted request with the values the engine sets (INST_ID, ACT_ID, WORK_ID ...) as request parameters, so the page it forwards to reads them. */
package com.itplus.wf.work;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WorkRequest extends HttpServletRequestWrapper {
	private HashMap extra = new HashMap();

	public WorkRequest(HttpServletRequest request) {
		super(request);
	}

	public void setParameter(String name, String value) {
		if (value == null) extra.remove(name);
		else extra.put(name, new String[] { value });
	}

	public String getParameter(String name) {
		String[] values = (String[]) extra.get(name);
		if (values != null) return values[0];
		return super.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		String[] values = (String[]) extra.get(name);
		if (values != null) return values.clone();
		return super.getParameterValues(name);
	}

	public Enumeration getParameterNames() {
		Set names = new HashSet(extra.keySet());
		for (Enumeration e = super.getParameterNames(); e.hasMoreElements();) {
			names.add(e.nextElement());
		}
		return Collections.enumeration(names);
	}

	public Map getParameterMap() {
		HashMap map = new HashMap(super.getParameterMap());
		map.putAll(extra);
		return Collections.unmodifiableMap(map);
	}
}
