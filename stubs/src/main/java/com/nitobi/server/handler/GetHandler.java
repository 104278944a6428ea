/* Stand-in for the missing grid library class com.nitobi.server.handler.GetHandler: collects the fields and
   records a data handler defines and writes them as XML for the grid/tree:
   <data fields="id|label|..."><record key="K"><field name="id">..</field>...</record>...</data>
   (every defined field is written, in the defined order; a field not set is empty). */
package com.nitobi.server.handler;

import com.nitobi.server.tools.Record;

import jspeed.base.util.StringHelper;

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

	public String toXML() {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data fields=\"");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				b.append('|');
			}
			b.append(StringHelper.escapeXml((String) fields.get(i)));
		}
		b.append("\">\n");
		for (int r = 0; r < records.size(); r++) {
			Record record = (Record) records.get(r);
			b.append("<record key=\"").append(StringHelper.escapeXml(record.getKey())).append("\">");
			for (int i = 0; i < fields.size(); i++) {
				String name = (String) fields.get(i);
				b.append("<field name=\"").append(StringHelper.escapeXml(name)).append("\">").append(StringHelper.escapeXml(record.getField(name)))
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
}
