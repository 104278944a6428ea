/* Plain stand-in for the CM analysis server's request (com.itplus.cm.common.data.CMRequest): a command with named parameters, each name taking values in the order they are added. */
package com.itplus.cm.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CMRequest {
	private String command;
	private LinkedHashMap params = new LinkedHashMap();

	public CMRequest(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void addParam(String name, String value) {
		ArrayList values = (ArrayList) params.get(name);
		if (values == null) {
			values = new ArrayList();
			params.put(name, values);
		}
		values.add(value);
	}

	/** The values of the name in the order they were added; null when none. */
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
