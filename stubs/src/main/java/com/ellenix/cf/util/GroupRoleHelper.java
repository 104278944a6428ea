/* Stand-in for the missing framework class com.ellenix.cf.util.GroupRoleHelper: the user's default group and role (kept in CF_USER_DEFAULT and in the session) and group lookups, written from its callers. */
package com.ellenix.cf.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpSession;

import jspeed.base.util.DateHelper;

public class GroupRoleHelper {

	/** Session attribute prefixes; the attribute name ends with "." and the user id. */
	public static final String SESSION_DEFAULT_GROUP = "cf.session.DEFAULT_GROUP_ID";
	public static final String SESSION_DEFAULT_ROLE = "cf.session.DEFAULT_ROLE_ID";

	private static HashMap findDefaults(String userId) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		return DBHelper.cacheResultSet2HashMap(DBHelper.findObjs("cf.util.GroupRoleHelper.findDefault", in));
	}

	private static String findDefault(HttpSession session, String userId, String attr, String column) throws Exception {
		if (userId == null) return null;
		attr = attr + "." + userId;
		if (session != null && session.getAttribute(attr) != null) return (String) session.getAttribute(attr);
		HashMap row = findDefaults(userId);
		Object v = row == null ? null : row.get(column);
		String value = v == null ? null : v.toString();
		if (value != null && session != null) session.setAttribute(attr, value);
		return value;
	}

	private static void saveDefault(HttpSession session, String userId, String attr, String column, String value) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		in.put("UPD_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
		HashMap row = findDefaults(userId);
		if (row == null) {
			in.put("DEFAULT_GROUP_ID", "DEFAULT_GROUP_ID".equals(column) ? value : null);
			in.put("DEFAULT_ROLE_ID", "DEFAULT_ROLE_ID".equals(column) ? value : null);
			DBHelper.executeUpdate("cf.util.GroupRoleHelper.insertDefault", in);
		} else {
			in.put(column, value);
			DBHelper.executeUpdate("DEFAULT_GROUP_ID".equals(column) ? "cf.util.GroupRoleHelper.updateDefaultGroup"
					: "cf.util.GroupRoleHelper.updateDefaultRole", in);
		}
		if (session != null) session.setAttribute(attr + "." + userId, value);
	}

	/** The user's default group id (session first, then the table), or null when none was saved. */
	public static String findDefaultGroup(HttpSession session, String userId) throws Exception {
		return findDefault(session, userId, SESSION_DEFAULT_GROUP, "DEFAULT_GROUP_ID");
	}

	public static String findDefaultRole(HttpSession session, String userId) throws Exception {
		return findDefault(session, userId, SESSION_DEFAULT_ROLE, "DEFAULT_ROLE_ID");
	}

	public static void saveDefaultGroup(HttpSession session, String userId, String groupId) throws Exception {
		saveDefault(session, userId, SESSION_DEFAULT_GROUP, "DEFAULT_GROUP_ID", groupId);
	}

	public static void saveDefaultRole(HttpSession session, String userId, String roleId) throws Exception {
		saveDefault(session, userId, SESSION_DEFAULT_ROLE, "DEFAULT_ROLE_ID", roleId);
	}

	/** The group rows (GROUP_ID, GROUP_NM) of the given group ids, in the order of the ids. */
	public static List findGroups(BigDecimal[] groupIds) throws Exception {
		ArrayList result = new ArrayList();
		if (groupIds == null || groupIds.length == 0) return result;
		List all = DBHelper.cacheResultSet2List(DBHelper.findObjs("cf.util.GroupRoleHelper.findAllGroups", new HashMap()));
		HashSet seen = new HashSet();
		for (int i = 0; i < groupIds.length; i++) {
			if (groupIds[i] == null) continue;
			for (int k = 0; k < all.size(); k++) {
				HashMap row = (HashMap) all.get(k);
				Object id = row.get("GROUP_ID");
				if (id != null && new BigDecimal(id.toString()).compareTo(groupIds[i]) == 0 && seen.add(id.toString())) {
					result.add(row);
				}
			}
		}
		return result;
	}
}
