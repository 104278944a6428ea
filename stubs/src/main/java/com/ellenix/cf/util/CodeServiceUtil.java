/* Stand-in for the missing framework class com.ellenix.cf.util.CodeServiceUtil: common-code lookups and updates through jspeed.admin.code.CodeService, written from its callers. */
package com.ellenix.cf.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.code.CodeDAO;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeGroupModel;
import jspeed.admin.code.CommonCodeModel;

/**
 * A code: group code + common code -> common name (the code's value). Lookups never throw: a
 * missing group or code gives null (or the default).
 */
public class CodeServiceUtil {

	/** The CommonCodeModel list of a group in its order; an empty list when the group is missing. */
	private static List codes(String group) {
		try {
			Collection c = CodeService.getInstance().getCodeList(group);
			return c == null ? new ArrayList() : new ArrayList(c);
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	private static CommonCodeModel code(String group, String code) {
		if (group == null || code == null) return null;
		List list = codes(group);
		for (int i = 0; i < list.size(); i++) {
			CommonCodeModel m = (CommonCodeModel) list.get(i);
			if (code.equals(m.getCommonCode())) return m;
		}
		return null;
	}

	/** The value (common name) of a code, or null. */
	public static String findCode(String group, String code) {
		CommonCodeModel m = code(group, code);
		return m == null ? null : m.getCommonName();
	}

	/** The value of a code, or def when the code is missing. */
	public static String findCode(String group, String code, String def) {
		String v = findCode(group, code);
		return v == null ? def : v;
	}

	/** The codes of a group as maps CODE, CODE_VALUE, CODE_DESC in the group's order (empty array for none). */
	public static HashMap[] findCodeList(String group) {
		List list = codes(group);
		HashMap[] result = new HashMap[list.size()];
		for (int i = 0; i < list.size(); i++) {
			CommonCodeModel m = (CommonCodeModel) list.get(i);
			HashMap map = new HashMap();
			map.put("CODE", m.getCommonCode());
			map.put("CODE_VALUE", m.getCommonName());
			map.put("CODE_DESC", m.getCommonDesc());
			result[i] = map;
		}
		return result;
	}

	/** The values (common names) of a group's codes in order; null when the group has no codes (callers check for null). */
	public static ArrayList findCodeValueList(String group) {
		List list = codes(group);
		if (list.isEmpty()) return null;
		ArrayList result = new ArrayList();
		for (int i = 0; i < list.size(); i++) result.add(((CommonCodeModel) list.get(i)).getCommonName());
		return result;
	}

	/** The CommonCodeModel objects of a group in order. */
	public static Collection getCodeList(String group) {
		return codes(group);
	}

	/**
	 * The values of one or more codes: value may hold several codes separated by ',' or ';'; the
	 * values found are joined with ','. Null when none is found.
	 */
	public static String getCodesNames(String group, String value) {
		if (value == null) return null;
		String[] parts = value.split("[,;]");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			String name = findCode(group, parts[i].trim());
			if (name == null) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(name);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Saves one code (GROUP_CODE, COMMON_CODE, ORIGINAL_COMMON_CODE, COMMON_NAME, COMMON_DESC):
	 * updates its row, inserts it when there was none, then puts it into the group model that
	 * CodeService holds.
	 */
	public static void updateCommonCode(HashMap codeMap) throws Exception {
		String group = (String) codeMap.get("GROUP_CODE");
		String code = (String) codeMap.get("COMMON_CODE");
		ValidationHelper.validNull(group, "GROUP_CODE is null");
		ValidationHelper.validNull(code, "COMMON_CODE is null");
		if (codeMap.get("ORIGINAL_COMMON_CODE") == null) codeMap.put("ORIGINAL_COMMON_CODE", code);

		CodeDAO dao = new CodeDAO();
		try {
			dao.begin();
			if (dao.update(codeMap) == 0) dao.insert(codeMap);
			dao.commit();
		} catch (Exception e) {
			DBHelper.rollback(dao);
			throw e;
		} finally {
			DBHelper.release(dao);
		}

		CodeService service = CodeService.getInstance();
		CommonCodeGroupModel groupModel = service.getCodeGroupModel(group);
		if (groupModel == null) return;
		String original = (String) codeMap.get("ORIGINAL_COMMON_CODE");
		CommonCodeModel changed = new CommonCodeModel(group, code, (String) codeMap.get("COMMON_NAME"),
				(String) codeMap.get("COMMON_DESC"), "cfadmin", "", "cfadmin", "");
		ArrayList list = groupModel.getCommonCodeList() == null ? new ArrayList() : new ArrayList(groupModel.getCommonCodeList());
		boolean replaced = false;
		for (int i = 0; i < list.size(); i++) {
			String c = ((CommonCodeModel) list.get(i)).getCommonCode();
			if (c != null && (c.equals(original) || c.equals(code))) {
				list.set(i, changed);
				replaced = true;
				break;
			}
		}
		if (!replaced) list.add(changed);
		HashMap map = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			CommonCodeModel m = (CommonCodeModel) list.get(i);
			map.put(m.getCommonCode(), m);
		}
		groupModel.setCommonCodeList(list);
		groupModel.setCommonCodeMap(map);
		service.refreshCodeGroupModel(groupModel);
	}
}
