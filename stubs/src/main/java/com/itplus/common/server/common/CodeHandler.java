/* Stand-in for the missing portal class com.itplus.common.server.common.CodeHandler: a code group as a map,
 * read through jspeed.admin.code.CodeService (written from its caller UserDAO.getListByIds). */
package com.itplus.common.server.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeModel;

public class CodeHandler {

	private static final CodeHandler instance = new CodeHandler();

	public static CodeHandler getInstance() {
		return instance;
	}

	/**
	 * The codes of the group in their order: code to code name. The code table holds one name per code, so
	 * the language does not change the result.
	 */
	public HashMap getCodeGroup(String groupCode, String langCd) throws Exception {
		HashMap map = new LinkedHashMap();
		LinkedList list = CodeService.getInstance().getCodeList(groupCode);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CommonCodeModel code = (CommonCodeModel) list.get(i);
				map.put(code.getCommonCode(), code.getCommonName());
			}
		}
		return map;
	}
}
