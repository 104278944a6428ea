/* Stand-in for the missing framework class com.ellenix.express.util.tag.FormTableTag: a JSP tag that writes an
   HTML form table for a list of WebColumnDisplay (attribute "columns": the name of a request/page attribute
   holding the list; "data": the name of an attribute holding the values as a Map). List inputs take their
   choices from getCodeValues(code group); shown values of list columns go through getCodeValue. */
package com.ellenix.express.util.tag;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeModel;
import jspeed.base.util.StringHelper;

public class FormTableTag extends TagSupport {

	private String columns;
	private String data;

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public void setData(String data) {
		this.data = data;
	}

	/** The display name of value in the code group. */
	protected String getCodeValue(String group, String value) {
		try {
			return CodeService.getInstance().getCodeName(group, value);
		} catch (Exception e) {
			return value;
		}
	}

	/** The choices of a code group: String[]{code, name} in the group's order. */
	protected Vector getCodeValues(String codeGrp) throws Exception {
		Vector v = new Vector();
		List list = CodeService.getInstance().getCodeList(codeGrp);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CommonCodeModel code = (CommonCodeModel) list.get(i);
				v.add(new String[] { code.getCommonCode(), code.getCommonName() });
			}
		}
		return v;
	}

	public int doStartTag() throws JspException {
		try {
			Object cols = columns == null ? null : pageContext.findAttribute(columns);
			Object values = data == null ? null : pageContext.findAttribute(data);
			Map valueMap = values instanceof Map ? (Map) values : null;
			StringBuffer out = new StringBuffer("<table class=\"formTable\">\n");
			if (cols instanceof List) {
				for (Iterator it = ((List) cols).iterator(); it.hasNext();) {
					Object o = it.next();
					WebColumnDisplay display = o instanceof WebColumnDisplay ? (WebColumnDisplay) o
							: new WebColumnDisplay((WebColumn) o, "IN_OUT");
					writeRow(out, display, valueMap);
				}
			}
			out.append("</table>\n");
			pageContext.getOut().print(out.toString());
		} catch (Exception e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}

	private void writeRow(StringBuffer out, WebColumnDisplay display, Map values) throws Exception {
		WebColumn col = display.getColumn();
		String name = col.getName();
		Object v = values == null ? null : values.get(name);
		String value = v == null ? StringHelper.nvl(col.getDefaultValueConf(), "") : String.valueOf(v);
		String type = StringHelper.nvl(col.getInputType(), "").toUpperCase();
		boolean list = col.getListValueConf() != null && col.getListValueConf().length() > 0;

		out.append("<tr><th title=\"").append(StringHelper.escapeXml(StringHelper.nvl(col.getComment(), ""))).append("\">")
				.append(StringHelper.escapeXml(col.getTitle())).append(col.isRequired() ? " *" : "").append("</th><td>");
		if (display.isOutputOnly()) {
			out.append(StringHelper.escapeXml(list ? StringHelper.nvl(getCodeValue(col.getListValueConf(), value), "") : value));
		} else if (list && (type.indexOf("RADIO") >= 0 || type.indexOf("CHECK") >= 0)) {
			String inputType = type.indexOf("RADIO") >= 0 ? "radio" : "checkbox";
			Vector choices = getCodeValues(col.getListValueConf());
			for (int i = 0; i < choices.size(); i++) {
				String[] c = (String[]) choices.get(i);
				out.append("<label><input type=\"").append(inputType).append("\" name=\"").append(StringHelper.escapeXml(name))
						.append("\" value=\"").append(StringHelper.escapeXml(c[0])).append("\"")
						.append(isSelected(value, c[0]) ? " checked" : "").append("/>").append(StringHelper.escapeXml(c[1]))
						.append("</label> ");
			}
		} else if (list) {
			out.append("<select name=\"").append(StringHelper.escapeXml(name)).append("\">");
			if (!col.isRequired()) {
				out.append("<option value=\"\"></option>");
			}
			Vector choices = getCodeValues(col.getListValueConf());
			for (int i = 0; i < choices.size(); i++) {
				String[] c = (String[]) choices.get(i);
				out.append("<option value=\"").append(StringHelper.escapeXml(c[0])).append("\"")
						.append(isSelected(value, c[0]) ? " selected" : "").append(">").append(StringHelper.escapeXml(c[1]))
						.append("</option>");
			}
			out.append("</select>");
		} else if (type.indexOf("AREA") >= 0) {
			out.append("<textarea name=\"").append(StringHelper.escapeXml(name)).append("\">").append(StringHelper.escapeXml(value))
					.append("</textarea>");
		} else {
			out.append("<input type=\"text\" name=\"").append(StringHelper.escapeXml(name)).append("\" value=\"")
					.append(StringHelper.escapeXml(value)).append("\"");
			if (col.getSize() > 0) {
				out.append(" maxlength=\"").append(col.getSize()).append("\"");
			}
			out.append("/>");
		}
		out.append("</td></tr>\n");
	}

	private static boolean isSelected(String value, String code) {
		if (value == null || code == null) {
			return false;
		}
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (code.equals(parts[i].trim())) {
				return true;
			}
		}
		return false;
	}
}
