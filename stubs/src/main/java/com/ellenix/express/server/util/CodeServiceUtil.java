/* Stand-in for the missing framework class com.ellenix.express.server.util.CodeServiceUtil: reads common codes
   (group -> code -> name) through jspeed.admin.code.CodeService, written from its callers. */
package com.ellenix.express.server.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeModel;

public class CodeServiceUtil {

	/** The name (value) of code in group, or null when there is no such code. */
	public static String findCode(String group, String code) {
		try {
			List codes = CodeService.getInstance().getCodeList(group);
			if (codes == null || code == null) {
				return null;
			}
			for (int i = 0; i < codes.size(); i++) {
				CommonCodeModel m = (CommonCodeModel) codes.get(i);
				if (code.equals(m.getCommonCode())) {
					return setting(m.getCommonName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The codes of group as maps with CODE, CODE_VALUE (the name) and CODE_DESC, in the group's order. */
	public static HashMap[] findCodeList(String group) {
		Collection codes = getCodeList(group);
		List rows = new ArrayList();
		for (java.util.Iterator it = codes.iterator(); it.hasNext();) {
			CommonCodeModel m = (CommonCodeModel) it.next();
			HashMap row = new HashMap();
			row.put("CODE", m.getCommonCode());
			row.put("CODE_VALUE", setting(m.getCommonName()));
			row.put("CODE_DESC", m.getCommonDesc());
			rows.add(row);
		}
		return (HashMap[]) rows.toArray(new HashMap[rows.size()]);
	}

	/**
	 * A code value may name settings as ${group.key} (e.g. an address of this machine: NOTIFY_TO_CM SMTP_SERVER_IP
	 * "${cf.smtp.host}"): each reads as the value of that setting (jspeed PropertyService).
	 */
	private static String setting(String value) {
		if (value == null || value.indexOf("${") < 0) return value;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = value.indexOf("${", from)) >= 0) {
			int end = value.indexOf('}', start);
			if (end < 0) break;
			String v = jspeed.base.property.PropertyService.getInstance().getProperty(value.substring(start + 2, end));
			sb.append(value.substring(from, start)).append(v == null ? "" : v);
			from = end + 1;
		}
		return sb.append(value.substring(from)).toString();
	}

	/** The CommonCodeModel objects of group, in a new list the caller may sort; empty for an unknown group. */
	public static Collection getCodeList(String group) {
		List list = new ArrayList();
		try {
			List codes = CodeService.getInstance().getCodeList(group);
			if (codes != null) {
				list.addAll(codes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
