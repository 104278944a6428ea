/* Plain stand-in for the CM analysis server's response (com.itplus.cm.common.data.CMResponse): named values, each name taking several. */
package com.itplus.cm.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CMResponse {
	private LinkedHashMap params = new LinkedHashMap();

	public void addParam(String name, String value) {
		ArrayList values = (ArrayList) params.get(name);
		if (values == null) {
			values = new ArrayList();
			params.put(name, values);
		}
		values.add(value);
	}

	public void setParams(String name, String[] values) {
		ArrayList list = new ArrayList();
		for (int i = 0; values != null && i < values.length; i++) {
			list.add(values[i]);
		}
		params.put(name, list);
	}

	/** The values of the name; null when the response has none. */
	public String[] getParams(String name) {
		ArrayList values = (ArrayList) params.get(name);
		return values == null ? null : (String[]) values.toArray(new String[values.size()]);
	}

	public String[] getKeyList() {
		ArrayList keys = new ArrayList();
		for (Iterator it = params.keySet().iterator(); it.hasNext();) {
			keys.add(it.next());
		}
		return (String[]) keys.toArray(new String[keys.size()]);
	}
}
