/*
 * Checks the department and user picker handlers of /common.do against a small tree made in the
 * test: root department 7110 with children 7111 and 7112, two users in 7111 and one in 7112.
 * Signing in as the first user lets the handlers work from that user's own department. The second
 * test sends an empty session to show that the upper-department picker refuses without a signed-in
 * user.
 */
package com.ellenix.cfclient.web.controller;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.MainControllerTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;

/** The organisation and user picker popups (departments and users of their own, ids 711x). */
public class CommonControllerTest extends WebTestSupport {

	@Test
	public void thePickersShowTheDepartmentsAndTheUsersOfMyDepartment() throws Exception {
		sql("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM, DEP_FULL_NM) VALUES (7110, 0, 'Org Root', 'Org Root')");
		sql("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM, DEP_FULL_NM) VALUES (7111, 7110, 'Org Dev', 'Org Root Org Dev')");
		sql("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM, DEP_FULL_NM) VALUES (7112, 7110, 'Org Ops', 'Org Root Org Ops')");
		user(7110, "org_tree1", "pw7110", 7111);
		user(7111, "org_tree2", "pw7111", 7111);
		user(7112, "org_tree3", "pw7112", 7112);
		MockHttpSession session = signIn("org_tree1", "pw7110");

		// ONLY_UPPER_DEP answers the parent of the user's department, 7111 up to 7110, with GUBUN
		// "0". ONLY_SITE instead answers department "1".
		ModelAndView mv = handle(session, "/common.do", "method", "org_tree", "FUNC_NM", "pick", "ONLY_UPPER_DEP", "true");
		assertEquals("org_tree_view_page", mv.getViewName());
		assertEquals("7110", mv.getModel().get("DEP_ID"));
		assertEquals("0", mv.getModel().get("GUBUN"));
		assertEquals("1", handle(session, "/common.do", "method", "org_tree", "ONLY_SITE", "true").getModel().get("DEP_ID"));

		mv = handle(session, "/common.do", "method", "user_tree", "FUNC_NM", "pick", "MULTI", "false");
		assertEquals("user_tree_view_page", mv.getViewName());
		assertEquals("false", mv.getModel().get("MULTI"));
		// The user tree lists departments; the root made here reports its two child departments.
		Map root = dep((List) mv.getModel().get("DATA_LIST"), "7110");
		assertEquals("2", root.get("SUB_DEP_CNT").toString());
		assertEquals("user_tree_dept_biz_view_page", handle(session, "/common.do", "method", "user_tree_dept_biz").getViewName());

		// Lists the users of the signed-in user's department 7111 only, so the user in 7112 is
		// left out. KEY_DATA joins id, login, name, department name, department id and full
		// department name with ^, and VALUE_DATA reads name(login/department).
		mv = handle(session, "/common.do", "method", "user_tree_dept", "FUNC_NM", "pick");
		assertEquals("user_tree_dept_view_page", mv.getViewName());
		List users = (List) mv.getModel().get("DATA_LIST");
		assertEquals(2, users.size());
		assertEquals("7110^org_tree1^Name org_tree1^Org Dev^7111^Org Root Org Dev", ((Map) users.get(0)).get("KEY_DATA"));
		assertEquals("Name org_tree2(org_tree2/Org Dev)", ((Map) users.get(1)).get("VALUE_DATA"));

		assertEquals("pick", handle(session, "/common.do", "method", "user_tree_biz", "FUNC_NM", "pick").getModel().get("FUNC_NM"));
	}

	@Test
	public void theUpperDepartmentPickerNeedsASignedInUser() throws Exception {
		ModelAndView mv = handle(new MockHttpSession(), "/common.do", "method", "org_tree", "ONLY_UPPER_DEP", "true");
		assertEquals("error_page", mv.getViewName());
		assertNull(mv.getModel().get("DEP_ID"));
	}

	/**
	 * Returns the first row whose DEP_ID, compared as a string, equals depId. It returns null when
	 * none does, and the caller's get then throws a NullPointerException.
	 */
	private static Map dep(List deps, String depId) {
		for (int i = 0; i < deps.size(); i++) {
			if (depId.equals(String.valueOf(((Map) deps.get(i)).get("DEP_ID")))) return (Map) deps.get(i);
		}
		return null;
	}
}
