/* Stand-in for the missing portal class com.itplus.common.server.user.SessionHelper: the signed-in user
 * as kept in the HTTP session. signIn (called by the sign-in actions) reads the user from the database and
 * stores it; the getters read it back (written from its callers). All session attribute names are here. */
package com.itplus.common.server.user;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import com.itplus.common.dao.CommonDAO;

import jspeed.base.jdbc.CacheResultSet;

public class SessionHelper {

	// Session attribute names (the only place they are named).
	public static final String USER_ID = "common.session.USER_ID";
	public static final String LOGIN_ID = "common.session.LOGIN_ID";
	public static final String USER_NM = "common.session.USER_NM";
	public static final String DEP_ID = "common.session.DEP_ID";
	public static final String DEP_NM = "common.session.DEP_NM";
	public static final String GROUP_IDS = "common.session.GROUP_IDS";
	public static final String ROLE_IDS = "common.session.ROLE_IDS";
	public static final String LANG_CD = "common.session.LANG_CD";
	public static final String EMAIL = "common.session.EMAIL";
	public static final String CELL_PHONE = "common.session.CELL_PHONE";
	public static final String SUPER_USER = "common.session.SUPER_USER";
	public static final String ADMIN = "common.session.ADMIN";
	public static final String OFF_DUTY_INFO = "common.session.OFF_DUTY_INFO";
	public static final String ORG_INFO = "common.session.ORG_INFO";

	private static final String[] ALL = { USER_ID, LOGIN_ID, USER_NM, DEP_ID, DEP_NM, GROUP_IDS, ROLE_IDS, LANG_CD,
			EMAIL, CELL_PHONE, SUPER_USER, ADMIN, OFF_DUTY_INFO, ORG_INFO };

	private HttpSession session;

	/** A helper over the session; with a null session every getter throws NullPointerException. */
	public SessionHelper(HttpSession session) {
		this.session = session;
	}

	/**
	 * Stores the user USER_ID in the session: identity, department, groups and roles, language, e-mail,
	 * phone, super-user/admin flags, the absences this user stands in for (off-duty info), and the
	 * identity of the person who signed in (org info).
	 */
	public static void signIn(CommonDAO dao, HttpSession session, BigDecimal userId) throws Exception {
		HashMap in = new HashMap();
		in.put("USER_ID", userId);
		CacheResultSet user = dao.executeQuery("common.SessionHelper.findUser", in);
		if (!user.next()) {
			throw new Exception("NO_USER");
		}
		for (int i = 0; i < ALL.length; i++) {
			session.removeAttribute(ALL[i]);
		}
		session.setAttribute(USER_ID, user.getBigDecimal("USER_ID"));
		session.setAttribute(LOGIN_ID, user.getString("LOGIN_ID"));
		session.setAttribute(USER_NM, user.getString("USER_NM"));
		session.setAttribute(DEP_ID, user.getBigDecimal("DEP_ID"));
		session.setAttribute(DEP_NM, user.getString("DEP_NM"));
		session.setAttribute(LANG_CD, user.getString("LANG_CD"));
		session.setAttribute(EMAIL, user.getString("EMAIL"));
		session.setAttribute(CELL_PHONE, user.getString("CELL_PHONE"));
		session.setAttribute(SUPER_USER, Boolean.valueOf("Y".equals(user.getString("SUPER_USER_YN"))));
		session.setAttribute(ADMIN, Boolean.valueOf("Y".equals(user.getString("ADMIN_YN"))));
		session.setAttribute(GROUP_IDS, ids(dao.executeQuery("common.SessionHelper.findGroupIds", in)));
		session.setAttribute(ROLE_IDS, ids(dao.executeQuery("common.SessionHelper.findRoleIds", in)));
		HashMap now = new HashMap(in);
		now.put("NOW", OffDutyHandler.now());
		session.setAttribute(OFF_DUTY_INFO, rows(dao.executeQuery("common.SessionHelper.findOffDutyInfo", now)));

		HashMap org = new HashMap();
		org.put("USER_ID", user.getBigDecimal("USER_ID"));
		org.put("USER_NM", user.getString("USER_NM"));
		org.put("LOGIN_ID", user.getString("LOGIN_ID"));
		session.setAttribute(ORG_INFO, org);
	}

	private static BigDecimal[] ids(CacheResultSet rs) throws Exception {
		ArrayList list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getBigDecimal(1));
		}
		return (BigDecimal[]) list.toArray(new BigDecimal[list.size()]);
	}

	private static List rows(CacheResultSet rs) throws Exception {
		ArrayList list = new ArrayList();
		while (rs.next()) {
			list.add(new HashMap(rs.getMap()));
		}
		return list;
	}

	/** The user id, or null when nobody is signed in. */
	public BigDecimal getUserId() {
		return (BigDecimal) session.getAttribute(USER_ID);
	}

	public String getLoginId() {
		return (String) session.getAttribute(LOGIN_ID);
	}

	public String getUserName() {
		return (String) session.getAttribute(USER_NM);
	}

	public BigDecimal getDeptId() {
		return (BigDecimal) session.getAttribute(DEP_ID);
	}

	public String getDeptName() {
		return (String) session.getAttribute(DEP_NM);
	}

	public BigDecimal[] getGroupIds() {
		BigDecimal[] ids = (BigDecimal[]) session.getAttribute(GROUP_IDS);
		return ids == null ? new BigDecimal[0] : ids;
	}

	public BigDecimal[] getRoleIds() {
		BigDecimal[] ids = (BigDecimal[]) session.getAttribute(ROLE_IDS);
		return ids == null ? new BigDecimal[0] : ids;
	}

	/** The user's language code (e.g. ko-KR). */
	public String getLangType() {
		return (String) session.getAttribute(LANG_CD);
	}

	public String getEmail() {
		return (String) session.getAttribute(EMAIL);
	}

	public String getCellPhone() {
		return (String) session.getAttribute(CELL_PHONE);
	}

	public boolean isSuperUser() {
		return Boolean.TRUE.equals(session.getAttribute(SUPER_USER));
	}

	public boolean isAdmin() {
		return Boolean.TRUE.equals(session.getAttribute(ADMIN));
	}

	/** The current absences (rows of C_OFF_DUTY with the absent user's name) this user stands in for. */
	public List getOffDutyInfo() {
		return (List) session.getAttribute(OFF_DUTY_INFO);
	}

	/** USER_ID, USER_NM, LOGIN_ID of the person who signed in, or null when nobody is signed in. */
	public HashMap getOrgInfo() {
		return (HashMap) session.getAttribute(ORG_INFO);
	}
}
