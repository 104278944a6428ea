/* Stand-in for the missing grid library class com.nitobi.server.handler.GetHandler: collects the fields and
   records a data handler defines and writes them as XML for the grid/tree:
   <data fields="id|label|..."><record key="K"><field name="id">..</field>...</record>...</data>
   (every defined field is written, in the defined order; a field not set is empty). */
package com.nitobi.server.handler;

import com.nitobi.server.tools.Record;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class GetHandler {

	private List fields = new ArrayList();
	private List records = new ArrayList();

	public void defineField(String name) {
		if (!fields.contains(name)) {
			fields.add(name);
		}
	}

	public Record createNewRecord(String key) {
		return new Record(key);
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public List getFields() {
		return fields;
	}

	public List getRecords() {
		return records;
	}

	public String toXML() {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data fields=\"");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				b.append('|');
			}
			b.append(escape((String) fields.get(i)));
		}
		b.append("\">\n");
		for (int r = 0; r < records.size(); r++) {
			Record record = (Record) records.get(r);
			b.append("<record key=\"").append(escape(record.getKey())).append("\">");
			for (int i = 0; i < fields.size(); i++) {
				String name = (String) fields.get(i);
				b.append("<field name=\"").append(escape(name)).append("\">").append(escape(record.getField(name)))
						.append("</field>");
			}
			b.append("</record>\n");
		}
		b.append("</data>\n");
		return b.toString();
	}

	/** Writes the XML as the response (text/xml, UTF-8). */
	public void writeToClient(HttpServletResponse response) throws Exception {
		response.setContentType("text/xml; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(toXML());
		out.flush();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
					b.append(c);
				}
			}
		}
		return b.toString();
	}
}
