/* Stand-in for the missing framework class com.ellenix.cf.util.MenuHelper: frame menus and the user's own menu (my-menu) from the menu tables, written from its callers. */
package com.ellenix.cf.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jspeed.base.util.DateHelper;

/**
 * Tables: CF_MENU (tree of menus by PAR_MENU_ACT_ID; the frame's top menus are the children of
 * CF_WEB_ROOT), CF_MENU_LANG (menu names per language code), CF_MENU_AUTH (which group (AUTH_TYPE
 * G) or role (R) may use a menu), CF_MY_MENU (the menus a user keeps in his own menu). Row maps
 * carry MENU_ACT_ID, PAR_MENU_ACT_ID, MENU_NAME (in the asked language when there is one),
 * MENU_URL, MENU_ORDER, MENU_LOCATION_CD, ON_ACTIVE_MENU_IMG, OFF_ACTIVE_MENU_IMG.
 */
public class MenuHelper {

	public static final String ROOT = "CF_WEB_ROOT";

	private static List children(String parActId, String locale) throws Exception {
		HashMap in = new HashMap();
		in.put("PAR_MENU_ACT_ID", parActId);
		in.put("LANG_CD", locale);
		return DBHelper.cacheResultSet2List(DBHelper.findObjs("cf.util.MenuHelper.findChildMenus", in));
	}

	/** The menus right under rootActId (all of them, whatever the user may use). */
	public static List findTopMenu(String rootActId, String locale) throws Exception {
		return children(rootActId, locale);
	}

	/** The menu ids allowed to the union of the given groups and roles. */
	private static HashSet allowedMenus(BigDecimal[] groupIds, BigDecimal[] roleIds) throws Exception {
		HashSet groups = new HashSet();
		HashSet roles = new HashSet();
		for (int i = 0; groupIds != null && i < groupIds.length; i++) if (groupIds[i] != null) groups.add(groupIds[i].toBigInteger().toString());
		for (int i = 0; roleIds != null && i < roleIds.length; i++) if (roleIds[i] != null) roles.add(roleIds[i].toBigInteger().toString());
		List rows = DBHelper.cacheResultSet2List(DBHelper.findObjs("cf.util.MenuHelper.findMenuAuth", new HashMap()));
		HashSet allowed = new HashSet();
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			String type = String.valueOf(row.get("AUTH_TYPE"));
			String id = new BigDecimal(row.get("AUTH_ID").toString()).toBigInteger().toString();
			if (("G".equals(type) && groups.contains(id)) || ("R".equals(type) && roles.contains(id))) {
				allowed.add(row.get("MENU_ACT_ID"));
			}
		}
		return allowed;
	}

	/**
	 * The top menus the user may use (a super user: all) under TOP_MENU, and under SUB_MENU a map
	 * from each of those top menu ids to the list of its sub menus the user may use.
	 */
	public static HashMap findAutTopSubMenusBySumSet(boolean isSuperUser, BigDecimal[] groupIds, BigDecimal[] roleIds, String locale) throws Exception {
		HashSet allowed = isSuperUser ? null : allowedMenus(groupIds, roleIds);
		List tops = children(ROOT, locale);
		ArrayList topMenu = new ArrayList();
		HashMap subMenu = new HashMap();
		for (int i = 0; i < tops.size(); i++) {
			HashMap top = (HashMap) tops.get(i);
			if (allowed != null && !allowed.contains(top.get("MENU_ACT_ID"))) continue;
			topMenu.add(top);
			List subs = children((String) top.get("MENU_ACT_ID"), locale);
			ArrayList mine = new ArrayList();
			for (int k = 0; k < subs.size(); k++) {
				HashMap sub = (HashMap) subs.get(k);
				if (allowed == null || allowed.contains(sub.get("MENU_ACT_ID"))) mine.add(sub);
			}
			subMenu.put(top.get("MENU_ACT_ID"), mine);
		}
		HashMap result = new HashMap();
		result.put("TOP_MENU", topMenu);
		result.put("SUB_MENU", subMenu);
		return result;
	}

	/** One menu with its sub menus (list under SUB_MENU), or null when there is no such menu. */
	public static HashMap findMenu(String menuActId, String locale) throws Exception {
		HashMap in = new HashMap();
		in.put("MENU_ACT_ID", menuActId);
		in.put("LANG_CD", locale);
		HashMap menu = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs("cf.util.MenuHelper.findMenu", in));
		if (menu != null) menu.put("SUB_MENU", children(menuActId, locale));
		return menu;
	}

	/** The user's own menus in the order he added them. */
	public static List findMyMenus(String userId, String locale) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		in.put("LANG_CD", locale);
		return DBHelper.cacheResultSet2List(DBHelper.findObjs("cf.util.MenuHelper.findMyMenus", in));
	}

	/** The user's own-menu row of a menu, or null when he has not added it. */
	public static HashMap findMyMenu(String userId, String menuActId) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		in.put("MENU_ACT_ID", menuActId);
		return DBHelper.cacheResultSet2HashMap(DBHelper.findObjs("cf.util.MenuHelper.findMyMenu", in));
	}

	public static int createMyMenu(String userId, String parMenuActId, String menuActId) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		in.put("PAR_MENU_ACT_ID", parMenuActId);
		in.put("MENU_ACT_ID", menuActId);
		in.put("CRE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
		return DBHelper.executeUpdate("cf.util.MenuHelper.createMyMenu", in);
	}

	public static int deleteMyMenu(String userId, String parMenuActId, String menuActId) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		in.put("PAR_MENU_ACT_ID", parMenuActId);
		in.put("MENU_ACT_ID", menuActId);
		return DBHelper.executeUpdate("cf.util.MenuHelper.deleteMyMenu", in);
	}
}
