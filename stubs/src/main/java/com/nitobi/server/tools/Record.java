/* Stand-in for the missing grid library class com.nitobi.server.tools.Record: one record (its key and its
   field values) of the data a GetHandler sends to the grid/tree. */
package com.nitobi.server.tools;

import java.util.LinkedHashMap;

public class Record {

	private String key;
	private LinkedHashMap fields = new LinkedHashMap();

	public Record(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public String getField(String name) {
		return (String) fields.get(name);
	}
}
