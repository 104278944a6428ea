/*
 * Tests sign-in, the frame and its menus, user registration and profile, absences with deputies,
 * and the personal menu, all through /main.do. Each call goes through the handle helper with a
 * mock session, so state carries between calls only through that session and the shared database.
 * Tests seed their own users with ids in the 71xx range through user(), which gives each user
 * group 1 and role 1. Absence times are stored as yyyyMMddHHmmss strings, and time() builds such
 * strings relative to now.
 */
package com.ellenix.cfclient.web.controller;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;

import jspeed.base.util.Cipher;

/** Sign-in, frame, users, absences and my menu through MainController in the program's own Spring context (users and rows of their own, ids 71xx). */
public class MainControllerTest extends WebTestSupport {

	@Test
	public void withoutSessionTheStartPageIsTheLoginPage() throws Exception {
		// A fresh session has no signed-in user, so the start page falls back to the login page.
		assertEquals("login_page", handle(new MockHttpSession(), "/main.do").getViewName());
	}

	@Test
	public void aSeededUserSignsInWithTheRsaForm() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// signIn returns a session that now holds the user, so the start page is the index page.
		assertEquals("index_page", handle(session, "/main.do").getViewName());
	}

	// ---- sign-in

	@Test
	public void aWrongPasswordStaysOnTheLoginPageWithTheError() throws Exception {
		MockHttpSession session = new MockHttpSession();
		ModelAndView mv = login(session, "login", "admin", "not-the-password").getModelAndView();
		assertEquals("login_page", mv.getViewName());
		assertEquals("WRONG_PASSWORD", mv.getModel().get("error_msg"));
		assertEquals("Y", mv.getModel().get("error_flag"));
		// A failed sign-in leaves the session unsigned, so the start page is still the login page.
		assertEquals("login_page", handle(session, "/main.do").getViewName());
	}

	@Test
	public void aUserWithoutGroupIsRefusedAndLeftSignedOut() throws Exception {
		user(7150, "main_nogroup", "pw7150", 1);
		// Removing the user's group row makes the sign-in fail with NOGROUP.
		sql("DELETE FROM C_USER_GROUP_ROLE WHERE USER_ID = 7150");
		MockHttpSession session = new MockHttpSession();
		assertEquals("NOGROUP", login(session, "login", "main_nogroup", "pw7150").getModelAndView().getModel().get("error_msg"));
		// The same session then reaches only the error page for the frame, because no user was
		// stored in it.
		assertEquals("error_page", handle(session, "/main.do", "method", "top").getViewName());
	}

	@Test
	public void aUserOfAGroupWithoutARoleSignsIn() throws Exception {
		user(7152, "main_norole", "pw7152", 1);
		// A null role alone does not block sign-in; only a missing group row does.
		sql("UPDATE C_USER_GROUP_ROLE SET ROLE_ID = NULL WHERE USER_ID = 7152");
		assertEquals("index_page", handle(signIn("main_norole", "pw7152"), "/main.do").getViewName());
	}

	@Test
	public void aLoginWithoutTheSessionKeyIsRefused() throws Exception {
		// The encrypted form fields are sent without the key that would be kept in the session, so
		// they cannot be decrypted and the expiry message is shown.
		ModelAndView mv = handle(new MockHttpSession(), "/main.do", "method", "login", "securedUsername", "00", "securedPassword", "00");
		assertEquals("login_page", mv.getViewName());
		assertEquals("The sign-in key has expired. Open the sign-in page again.", mv.getModel().get("error_msg"));
	}

	@Test
	public void anAbsentUserGetsAbsentWithHisAbsenceAndNoStartPage() throws Exception {
		user(7101, "main_absent", "pw7101", 1);
		user(7102, "main_deputy1", "pw7102", 1);
		// The absence runs from one hour ago to one hour ahead, so it covers the moment of
		// sign-in.
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7101, 7101, 7102, ?, ?, 'N')",
				time(-3600), time(3600));
		MockHttpSession session = new MockHttpSession();
		ModelAndView mv = login(session, "login", "main_absent", "pw7101").getModelAndView();
		assertEquals("login_page", mv.getViewName());
		assertEquals("ABSENT", mv.getModel().get("error_msg"));
		Map offDuty = (Map) mv.getModel().get("USER_OFFDUTY");
		assertEquals("main_absent", ((Map) mv.getModel().get("USER_INFO")).get("LOGIN_ID"));
		assertEquals("Name main_deputy1", offDuty.get("AGENT_USER_NM"));
		// Only the year and the following character are compared. The "-" shows the start date
		// comes back formatted with dashes rather than as the stored yyyyMMddHHmmss.
		assertEquals(time(-3600).substring(0, 4) + "-", ((String) offDuty.get("OFF_DUTY_START_DT")).substring(0, 5));
		assertEquals("login_page", handle(session, "/main.do").getViewName());
		// releasing the absence from that page ends it now
		assertEquals("index_page", handle(session, "/main.do", "method", "release_absent").getViewName());
		// Releasing the absence sets its due date, which stays null while the absence is open.
		assertNotNull(value("SELECT OFF_DUTY_DUE_DT FROM C_OFF_DUTY WHERE OFF_DUTY_ID = 7101"));
	}

	@Test
	public void agentLoginTakesPlainValuesAndLogoutEndsTheSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// agent_login takes a plain LOGIN_ID and USER_PWD rather than the encrypted fields, and a
		// wrong password still returns the login page.
		assertEquals("login_page", handle(session, "/main.do", "method", "agent_login", "LOGIN_ID", "admin", "USER_PWD", "wrong").getViewName());
		assertEquals("login_after_page", handle(session, "/main.do", "method", "agent_login", "LOGIN_ID", "admin", "USER_PWD", "admin1234").getViewName());
		assertEquals("index_page", handle(session, "/main.do").getViewName());
		assertEquals("login_page", handle(session, "/main.do", "method", "logout").getViewName());
		// Logout invalidates the session itself, not just the stored user.
		assertTrue(session.isInvalid());
	}

	@Test
	public void thePopupFormSignsInThroughLoginOnly() throws Exception {
		assertEquals("login_popup_page", handle(new MockHttpSession(), "/main.do", "method", "loginPopup").getViewName());
		ModelAndView mv = login(new MockHttpSession(), "loginOnly", "admin", "admin1234").getModelAndView();
		assertEquals("login_only_after_page", mv.getViewName());
		// A successful popup sign-in leaves error_msg empty rather than absent.
		assertEquals("", mv.getModel().get("error_msg"));
		assertEquals("NO_USER", login(new MockHttpSession(), "loginOnly", "main_nobody", "x").getModelAndView().getModel().get("error_msg"));
	}

	// ---- frame and menus

	@Test
	public void theFrameShowsOnlyTheMenusOfTheUsersGroup() throws Exception {
		user(7103, "main_menu", "pw7103", 1);
		MockHttpSession session = signIn("main_menu", "pw7103");
		ModelAndView mv = handle(session, "/main.do", "method", "top");
		assertEquals("top_page", mv.getViewName());
		// The menu list is matched through its string form, where each map prints as key=value, so
		// "MENU_ACT_ID=CF_WEB_WORKFLOW" finds that entry.
		String menus = mv.getModel().get("menuList").toString();
		assertTrue(menus.contains("MENU_ACT_ID=CF_WEB_WORKFLOW"));
		assertFalse(menus.contains("MENU_ACT_ID=CF_WEB_CONFIG"));
		// menuListAll keeps the menus the group cannot use and marks them CAN_USE "N", while
		// menuList leaves them out.
		assertEquals("N", menu((List) mv.getModel().get("menuListAll"), "CF_WEB_CONFIG").get("CAN_USE"));
		assertNotNull(menu((List) mv.getModel().get("menuListAll"), "CF_WEB_WORKFLOW").get("SUB_MENU"));
		assertEquals("N", mv.getModel().get("IS_ADMIN"));

		ModelAndView tree = handle(session, "/main.do", "method", "leftMenuTree", "menuActId", "CF_WEB_CONFIG");
		assertEquals("left_menu_tree_page", tree.getViewName());
		// The left tree of CF_WEB_CONFIG still lists CF_WEB_CONNECT among its sub menus, although
		// the top frame marks CF_WEB_CONFIG unusable for this user.
		assertNotNull(menu((List) ((Map) tree.getModel().get("menuDataHash")).get("SUB_MENU"), "CF_WEB_CONNECT"));
		assertEquals("CF_WEB_REC_DOC", handle(session, "/main.do", "method", "leftMenu", "menuActId", "CF_WEB_REC_DOC").getModel().get("menuActId"));
		// redirect without a viewName has nowhere to go and ends on the error page; with one, it
		// returns that view.
		assertEquals("error_page", handle(session, "/main.do", "method", "redirect").getViewName());
		assertEquals("board_list_page", handle(session, "/main.do", "method", "redirect", "viewName", "board_list_page").getViewName());
		assertTrue(((String) handle(session, "/main.do", "method", "check_framework").getModel().get("URL")).startsWith("http://localhost"));
	}

	@Test
	public void aTopMenuWhoseIdBeginsAnAllowedOnesStaysUnusable() throws Exception {
		user(7153, "main_menu2", "pw7153", 1);
		// CF_WEB_WORK is a prefix of the allowed CF_WEB_WORKFLOW, so this checks that a matching
		// beginning does not make a menu usable.
		sql("INSERT INTO CF_MENU (MENU_ACT_ID, PAR_MENU_ACT_ID, MENU_NAME, MENU_URL, MENU_ORDER, MENU_LOCATION_CD) VALUES ('CF_WEB_WORK', 'CF_WEB_ROOT', 'Work', '/main.do', 8, '4203')");
		try {
			ModelAndView mv = handle(signIn("main_menu2", "pw7153"), "/main.do", "method", "top");
			assertEquals("Y", menu((List) mv.getModel().get("menuListAll"), "CF_WEB_WORKFLOW").get("CAN_USE"));
			assertEquals("N", menu((List) mv.getModel().get("menuListAll"), "CF_WEB_WORK").get("CAN_USE"));
		} finally {
			// The inserted menu row is removed in finally, so later tests see the usual menu set
			// even when an assertion fails.
			sql("DELETE FROM CF_MENU WHERE MENU_ACT_ID = 'CF_WEB_WORK'");
		}
	}

	/**
	 * Looks up a menu map by MENU_ACT_ID with a linear scan and returns null when there is none,
	 * so callers can assert that a menu is absent.
	 */
	private static Map menu(List menus, String actId) {
		for (int i = 0; i < menus.size(); i++) {
			if (actId.equals(((Map) menus.get(i)).get("MENU_ACT_ID"))) return (Map) menus.get(i);
		}
		return null;
	}

	// ---- users

	@Test
	public void aNewUserRegistersAndTheIdIsTakenAfterwards() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// check_user answers "0" while the id is free and "1" once it is taken.
		assertEquals("0", handle(session, "/main.do", "method", "check_user", "ID", "main_new").getModel().get("RESULT"));
		ModelAndView mv = handle(session, "/main.do", "method", "user_register", "LOGIN_ID", "main_new", "USER_NM", "Main New",
				"USER_PWD", "secret1", "DEP_ID", "1", "EMAIL", "main_new@localhost", "MAIL_REC_YN", "Y");
		assertEquals("user_register_page", mv.getViewName());
		assertEquals("1", mv.getModel().get("RESULT"));
		assertEquals("1", handle(session, "/main.do", "method", "check_user", "ID", "main_new").getModel().get("RESULT"));
		// The stored password equals Cipher.parseCipher of the plain text, the same transform
		// user() applies when seeding.
		assertEquals(Cipher.parseCipher("secret1"), value("SELECT USER_PWD FROM C_USER WHERE LOGIN_ID = 'main_new'"));
		assertEquals("Y", value("SELECT DETAIL FROM C_USER_DETAIL D JOIN C_USER U ON U.USER_ID = D.USER_ID WHERE U.LOGIN_ID = 'main_new' AND DETAIL_CD = 'MAIL_REC_YN'"));
		// the same id again with another password changes nothing; with the user's password it edits the profile
		assertEquals("0", handle(session, "/main.do", "method", "user_register", "LOGIN_ID", "main_new", "USER_NM", "Taken", "USER_PWD", "other").getModel().get("RESULT"));
		assertEquals("1", handle(session, "/main.do", "method", "user_register", "LOGIN_ID", "main_new", "USER_NM", "Main Renamed", "USER_PWD", "secret1").getModel().get("RESULT"));
		assertEquals("Main Renamed", value("SELECT USER_NM FROM C_USER WHERE LOGIN_ID = 'main_new'"));
	}

	@Test
	public void aRegistrationWithoutLoginIdFails() throws Exception {
		// An empty LOGIN_ID is refused with the error page.
		assertEquals("error_page", handle(new MockHttpSession(), "/main.do", "method", "user_register", "LOGIN_ID", "", "USER_NM", "Nobody", "USER_PWD", "x").getViewName());
	}

	@Test
	public void theProfileFormShowsTheUserCodesAndBusinesses() throws Exception {
		user(7104, "main_edit", "pw7104", 1);
		sql("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (7104, 'main biz')");
		sql("INSERT INTO CF_USER_BIZ (USER_ID, BIZ_ID) VALUES (7104, 7104)");
		ModelAndView mv = handle(signIn("main_edit", "pw7104"), "/main.do", "method", "user_edit");
		assertEquals("user_edit_page", mv.getViewName());
		Map info = (Map) mv.getModel().get("USER_INFO");
		assertEquals("main_edit", info.get("LOGIN_ID"));
		// The department name comes from seeded department 1. The prefix "010" is the first part
		// of the phone number written by user().
		assertEquals("Head Office", info.get("DEP_NAME"));
		assertEquals("010", info.get("CELL_PHONE_PREFIX"));
		assertEquals(2, ((List) mv.getModel().get("CODE_LIST")).size());
		assertEquals("main biz", ((Map) ((List) mv.getModel().get("USER_BIZ")).get(0)).get("BIZ_NM"));
	}

	@Test
	public void anIdIsFoundByNameAndTheApprovalPasswordIsReset() throws Exception {
		user(7105, "main_find", "pw7105", 1);
		// The search matches the display name, which user() sets to "Name " followed by the login
		// id.
		List found = (List) handle(new MockHttpSession(), "/main.do", "method", "searchId", "ID", "Name main_find").getModel().get("RESULT");
		assertEquals(1, found.size());
		assertEquals("main_find", ((Map) found.get(0)).get("LOGIN_ID"));

		ModelAndView mv = handle(new MockHttpSession(), "/main.do", "method", "clearPass", "LOGIN_ID", "main_find");
		assertEquals("1", mv.getModel().get("USER_CNT"));
		// The new approval password is returned in plain text in the model and stored in the
		// ciphered form.
		assertEquals(Cipher.parseCipher((String) mv.getModel().get("USER_PWD")), value("SELECT APPROVAL_PWD FROM C_USER WHERE USER_ID = 7105"));
		assertEquals("0", handle(new MockHttpSession(), "/main.do", "method", "clearPass", "LOGIN_ID", "main_nobody").getModel().get("USER_CNT"));
		// Signing in with the old password still works, which shows clearPass changes only the
		// approval password.
		signIn("main_find", "pw7105"); // the sign-in password stays
	}

	// ---- absence and deputy

	@Test
	public void anAbsenceIsSetShownRefusedWhenOverlappingAndReleased() throws Exception {
		user(7106, "main_off", "pw7106", 1);
		user(7107, "main_deputy2", "pw7107", 1);
		MockHttpSession session = signIn("main_off", "pw7106");
		// An end hour and minute of "--" mean the end of that day, stored as 235959 (see the value
		// checked below).
		ModelAndView mv = handle(session, "/main.do", "method", "set_off_duty", "FN", "regist", "AGENT_USER_ID", "7107",
				"OFF_DUTY_START_DT", "2031-01-10", "OFF_DUTY_START_DT_HOUR", "09", "OFF_DUTY_START_DT_MINUTE", "30",
				"OFF_DUTY_EXPECT_DT", "2031-01-12", "OFF_DUTY_EXPECT_DT_HOUR", "--", "OFF_DUTY_EXPECT_DT_MINUTE", "--", "OFF_DUTY_REASON", "trip");
		assertEquals("offduty_edit_page", mv.getViewName());
		assertEquals("SUCCESS", mv.getModel().get("OFF_DUTY_SAVE"));
		assertEquals("20310112235959", value("SELECT OFF_DUTY_EXPECT_DT FROM C_OFF_DUTY WHERE USER_ID = 7106"));

		// 2031-01-11 to 01-13 overlaps the saved 01-10 to 01-12, so the save is refused and
		// ALREADY_AGENT names the deputy of the existing absence.
		mv = handle(session, "/main.do", "method", "set_off_duty", "FN", "regist", "AGENT_USER_ID", "7107",
				"OFF_DUTY_START_DT", "2031-01-11", "OFF_DUTY_START_DT_HOUR", "00", "OFF_DUTY_START_DT_MINUTE", "00",
				"OFF_DUTY_EXPECT_DT", "2031-01-13", "OFF_DUTY_EXPECT_DT_HOUR", "10", "OFF_DUTY_EXPECT_DT_MINUTE", "00");
		assertEquals("Name main_deputy2", mv.getModel().get("ALREADY_AGENT"));
		assertEquals("1", value("SELECT COUNT(*) FROM C_OFF_DUTY WHERE USER_ID = 7106"));
		// editing that absence itself is no overlap
		String offDutyId = value("SELECT OFF_DUTY_ID FROM C_OFF_DUTY WHERE USER_ID = 7106");
		// FN modify with the absence's own OFF_DUTY_ID passes the overlap check, although its
		// range overlaps the row being edited.
		mv = handle(session, "/main.do", "method", "set_off_duty", "FN", "modify", "OFF_DUTY_ID", offDutyId, "AGENT_USER_ID", "7107",
				"OFF_DUTY_START_DT", "2031-01-10", "OFF_DUTY_START_DT_HOUR", "09", "OFF_DUTY_START_DT_MINUTE", "30",
				"OFF_DUTY_EXPECT_DT", "2031-01-12", "OFF_DUTY_EXPECT_DT_HOUR", "23", "OFF_DUTY_EXPECT_DT_MINUTE", "00");
		assertEquals("SUCCESS", mv.getModel().get("OFF_DUTY_SAVE"));
		// Hour 23 and minute 00 are stored with 59 seconds, giving 20310112230059.
		assertEquals("20310112230059", value("SELECT OFF_DUTY_EXPECT_DT FROM C_OFF_DUTY WHERE USER_ID = 7106"));

		mv = handle(session, "/main.do", "method", "offduty_edit");
		Map offDuty = (Map) mv.getModel().get("OFF_DUTY");
		assertEquals("2031-01-10", offDuty.get("OFF_DUTY_START_DT"));
		// The form gets the start hour and minute as separate model values, split from the stored
		// start time.
		assertEquals("09", mv.getModel().get("ST_HOUR"));
		assertEquals("30", mv.getModel().get("ST_MINUTE"));
		assertEquals("23", mv.getModel().get("ET_HOUR"));

		assertEquals("index_page", handle(session, "/main.do", "method", "release_absent").getViewName());
		assertNotNull(value("SELECT OFF_DUTY_DUE_DT FROM C_OFF_DUTY WHERE USER_ID = 7106"));
	}

	@Test
	public void theEditFormShowsNoHoursOfAnAbsenceThatIsOver() throws Exception {
		user(7108, "main_off2", "pw7108", 1);
		// A row with DEL_YN 'Y' is not offered for editing, so the form gets no absence and empty
		// hour fields.
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7108, 7108, 1, '20310301083000', '20310302170000', 'Y')");
		ModelAndView mv = handle(signIn("main_off2", "pw7108"), "/main.do", "method", "offduty_edit");
		assertEquals("offduty_edit_page", mv.getViewName());
		assertNull(mv.getModel().get("OFF_DUTY"));
		assertEquals("", mv.getModel().get("ST_HOUR"));
		assertEquals("", mv.getModel().get("ET_HOUR"));
	}

	@Test
	public void aDocumentSentToAnAbsentUserReachesTheDeputy() throws Exception {
		user(7121, "main_off3", "pw7121", 1);
		user(7122, "main_deputy3", "pw7122", 1);
		// The absence spans now, so the next approval step should reach the deputy as well as the
		// absent user.
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7121, 7121, 7122, ?, ?, 'N')",
				time(-3600), time(3600));
		com.ellenix.wfapplication.WorkHost host = new com.ellenix.wfapplication.WorkHost(context.getServletContext());
		MockHttpSession admin = signIn("admin", "admin1234");
		String inst = host.newDocument(admin);
		// NEXT_USER_ID_102 names user 7121 as the next approver of the new document.
		host.call(admin, "INST_ID", inst, "flag", "approve", "CHANGE_TITLE", "to an absent user", "NEXT_USER_ID_102", "7121");
		// The instance id is passed through Long.parseLong before it is joined into the query, and
		// the participant id is appended per check.
		String active = "SELECT COUNT(*) FROM WF_WORKLIST W JOIN WF_WORKPARTICIPANT P ON P.WORK_ID = W.WORK_ID"
				+ " WHERE W.INST_ID = " + Long.parseLong(inst) + " AND W.WORK_STATUS_CD = 'ACTIVE' AND P.STATUS_CD = 'ACTIVE' AND P.PARTICIPANT_ID = ";
		assertEquals("1", value(active + "7121"));
		// Both the absent user and the deputy hold an active participation in an active work item
		// of the document.
		assertEquals("1", value(active + "7122"));
	}

	// ---- my menu

	@Test
	public void aMenuIsAddedOnceListedAndDeleted() throws Exception {
		user(7109, "main_mymenu", "pw7109", 1);
		MockHttpSession session = signIn("main_mymenu", "pw7109");
		ModelAndView mv = handle(session, "/main.do", "method", "create_my_menu", "MENU_ACT_ID", "CF_WEB_TAG");
		assertEquals("my_menu_create_page", mv.getViewName());
		// The first add reports that the menu was not there yet; a second add of the same menu
		// reports "true" and does not create a second entry, since the list below has 2 entries
		// after three adds.
		assertEquals("false", mv.getModel().get("EXIST_MY_MENU"));
		assertEquals("true", handle(session, "/main.do", "method", "create_my_menu", "MENU_ACT_ID", "CF_WEB_TAG").getModel().get("EXIST_MY_MENU"));
		handle(session, "/main.do", "method", "create_my_menu", "MENU_ACT_ID", "CF_WEB_BRANCH");
		List list = (List) handle(session, "/main.do", "method", "my_menu_list").getModel().get("MENU_LIST");
		assertEquals(2, list.size());
		// A personal menu entry keeps the parent of the real menu, CF_WEB_RESOURCE for CF_WEB_TAG.
		assertEquals("CF_WEB_RESOURCE", menu(list, "CF_WEB_TAG").get("PAR_MENU_ACT_ID"));
		assertEquals("my_menu_delete_page", handle(session, "/main.do", "method", "delete_my_menu", "MENU_ACT_ID", "CF_WEB_TAG").getViewName());
		list = (List) handle(session, "/main.do", "method", "my_menu_list").getModel().get("MENU_LIST");
		assertEquals(1, list.size());
		assertNull(menu(list, "CF_WEB_TAG"));
	}

	// ---- rows of the tests

	/** A user of group 1 and role 1 named "Name <login>" in department depId, phone 010-1234-5678. */
	static void user(long id, String loginId, String password, long depId) throws Exception {
		// The password is stored as Cipher.parseCipher(password), so sign-in with the plain
		// password matches.
		sql("INSERT INTO C_USER (USER_ID, LOGIN_ID, USER_NM, USER_PWD, DEP_ID, EMAIL, CELL_PHONE) VALUES (?, ?, ?, ?, ?, ?, '010-1234-5678')",
				new Long(id), loginId, "Name " + loginId, Cipher.parseCipher(password), new Long(depId), loginId + "@localhost");
		// Group 1 and role 1 are given to every seeded user. Tests that need otherwise change this
		// row afterwards.
		sql("INSERT INTO C_USER_GROUP_ROLE (USER_ID, GROUP_ID, ROLE_ID) VALUES (?, 1, 1)", new Long(id));
	}

	/** yyyyMMddHHmmss of now plus the given seconds. */
	static String time(long seconds) {
		// For example, time(-3600) is the moment one hour ago, formatted like the stored absence
		// times.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + seconds * 1000));
	}
}
