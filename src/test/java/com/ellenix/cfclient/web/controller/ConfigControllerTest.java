/*
 * Covers the handlers of /config.do: business locations, connections and the agent check, build
 * and IO scripts, approval lines and participants of live work, step notices, project authorities,
 * working time, CM collect mapping and holidays. Each test makes its own rows through the static
 * helpers, which run raw SQL on a new QueryHelper and close it. Fresh ids come from MAX+1, often
 * plus a large offset. A test then signs in, calls handlers through handle or express, and checks
 * the view name, the model and the tables. Tests that change shared state restore it in finally
 * blocks, and other test classes import sql and value statically.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cfclient.actions.repopt.RepOptAction;
import com.ellenix.site.actions.wfline.WFLineAction;
import com.ellenix.test.WebTestSupport;

/** The configuration handlers of /config.do on rows the tests make. */
public class ConfigControllerTest extends WebTestSupport {

	// ------------------------------------------------------------------ helpers

	public static int sql(String sql, Object... params) throws Exception {
		// Runs one update statement and returns the number of rows it changed. The finally closes
		// the helper even when the statement throws, and the exception reaches the test.
		QueryHelper qh = new QueryHelper();
		try {
			return qh.executeUpdate(sql, params);
		} finally {
			qh.close();
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query finds no rows.
	 * The rows are read through a CacheResultSet before the finally closes the helper.
	 */
	public static String value(String sql, Object... params) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			CacheResultSet rs = new CacheResultSet(qh.executeQuery(sql, params));
			return rs.next() ? rs.getString(1) : null;
		} finally {
			qh.close();
		}
	}

	/**
	 * Gives the column's largest value plus one, or 1 on an empty table through NVL. The column
	 * text is pasted into the SQL, so a caller can pass an expression such as NVL(TARGET_PORT, 0).
	 */
	public static long nextId(String table, String column) throws Exception {
		return Long.parseLong(value("SELECT NVL(MAX(" + column + "), 0) + 1 FROM " + table));
	}

	/** A business with one collect; returns {bizId, collectId}. */
	public static long[] bizWithCollect(String name) throws Exception {
		// Both ids come from nextId. The collect is named after the business with "-src" added,
		// e.g. "cfg-loc" gives "cfg-loc-src".
		long biz = nextId("CF_BIZ", "BIZ_ID");
		sql("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, ?)", biz, name);
		long col = nextId("CF_COLLECT", "COLLECT_ID");
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, ?, ?)", col, name + "-src", biz);
		return new long[] { biz, col };
	}

	/** Runs a handler of /config.do as admin and checks that it answers the error page. */
	private ModelAndView refused(String... params) throws Exception {
		// Signs in as admin on each call, so callers need no session of their own; the model is
		// returned for the message checks.
		ModelAndView mv = handle(signIn("admin", "admin1234"), "/config.do", params);
		assertEquals("error_page", mv.getViewName());
		return mv;
	}

	// ------------------------------------------------------------------ business locations

	@Test
	public void bizLocationIsSavedWithItsPathCleanedAndShownInItsForm() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-loc");
		// The path a\b//c/ comes back from the form as a/b/c: the backslash becomes a slash, the
		// doubled slash collapses and the trailing slash is dropped.
		ModelAndView mv = handle(s, "/config.do", "method", "insert_update_biz_loc", "BIZ_ID", "" + bc[0], "COLLECT_ID", "" + bc[1],
				"SYS_TYPE", "R", "DEPLOY_TYPE", "F", "TARGET_PATH", "a\\b//c/");
		assertEquals("config_insert_update_biz_loc_page", mv.getViewName());
		// The new location is the only one of the fresh collect, so MAX picks its id.
		String locId = value("SELECT MAX(BIZ_LOC_ID) FROM CF_BIZ_LOC WHERE COLLECT_ID = ?", bc[1]);
		mv = handle(s, "/config.do", "method", "insert_update_biz_loc_form", "BIZ_ID", "" + bc[0], "BIZ_LOC_ID", locId);
		assertEquals("config_insert_update_biz_loc_form_page", mv.getViewName());
		assertEquals("a/b/c", mv.getModel().get("TARGET_PATH"));
		assertEquals("cfg-loc", mv.getModel().get("BIZ_NM"));
		assertEquals(2, ((List) mv.getModel().get("DEPLOY_TYPE_LIST")).size());
	}

	@Test
	public void theLocationFormOffersTheTestServerThatCopyToServerUses() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-tloc");
		ModelAndView mv = handle(s, "/config.do", "method", "insert_update_biz_loc_form", "BIZ_ID", "" + bc[0]);
		String keys = "";
		// Joins every offered KEY into one string, so the check below is a substring test on that
		// string.
		for (Object o : (List) mv.getModel().get("SYS_TYPE_LIST")) keys += ((Map) o).get("KEY");
		// resource copy and check-out to a server go to the collect's test (T) location
		assertTrue(keys, keys.indexOf("T") >= 0 && keys.indexOf("R") >= 0);
	}

	@Test
	public void bizLocationWithoutCollectIsRefused() throws Exception {
		assertEquals("COLLECT_ID is null", refused("method", "insert_update_biz_loc", "BIZ_ID", "1", "TARGET_PATH", "/x").getModel().get("ERROR_MESSAGE"));
	}

	// ------------------------------------------------------------------ connections and agent check

	@Test
	public void connectionsAreSavedListedAndTheAgentAnswersFromItsFolder() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// A nanoTime suffix gives a fresh name, so the row can be looked up by name afterwards.
		String name = "cfg-conn-" + System.nanoTime();
		// The port is the largest stored port plus 20001 (nextId adds one and then 20000 is
		// added), which puts it above every port already in CF_CONNECT.
		String port = String.valueOf(nextId("CF_CONNECT", "NVL(TARGET_PORT, 0)") + 20000);
		assertEquals("connection_insert_update_page", handle(s, "/config.do", "method", "insert_update_connection", "CONNECT_NAME", name,
				"MACHINE_TYPE", "U", "CONNECT_TYPE", "F", "TARGET_IP", "127.0.0.1", "TARGET_PORT", port, "FTP_ID", "ftp",
				"FTP_PASSWORD", "secret", "CONNECT_DESC", " first ", "USE_YN", "Y").getViewName());
		String id = value("SELECT CONNECT_ID FROM CF_CONNECT WHERE CONNECT_NAME = ?", name);
		ModelAndView form = handle(s, "/config.do", "method", "insert_update_connect_form", "CONNECT_ID", id);
		// The description is trimmed on save, and the stored password differs from the text that
		// was sent.
		assertEquals("first", form.getModel().get("CONNECT_DESC"));
		assertEquals("F", form.getModel().get("CONNECT_TYPE"));
		String stored = (String) form.getModel().get("FTP_PASSWORD");
		assertFalse("secret".equals(stored));
		// an update without a new password keeps the stored one
		handle(s, "/config.do", "method", "insert_update_connection", "CONNECT_ID", id, "CONNECT_NAME", name, "MACHINE_TYPE", "W",
				"CONNECT_TYPE", "F", "TARGET_IP", "127.0.0.1", "TARGET_PORT", port, "FTP_ID", "ftp", "FTP_PASSWORD_OLD", stored, "USE_YN", "Y");
		// Sending the stored value back as FTP_PASSWORD_OLD, with no FTP_PASSWORD, leaves it
		// unchanged while MACHINE_TYPE still updates to W.
		assertEquals(stored, value("SELECT FTP_PASSWORD FROM CF_CONNECT WHERE CONNECT_ID = ?", id));
		assertEquals("W", value("SELECT MACHINE_TYPE FROM CF_CONNECT WHERE CONNECT_ID = ?", id));

		// a new connection starts as an agent connection
		assertEquals("A", handle(s, "/config.do", "method", "insert_update_connect_form").getModel().get("CONNECT_TYPE"));

		ModelAndView list = handle(s, "/config.do", "method", "connection_list");
		// Counts of the machine types and connection types the list offers, returned as strings.
		assertEquals("3", list.getModel().get("machineTypeCount"));
		assertEquals("3", list.getModel().get("connectTypeCount"));

		// the agent of the connection answers from its folder
		ModelAndView check = handle(s, "/config.do", "method", "agent_check", "TARGET_IP", "127.0.0.1", "TARGET_PORT", port,
				"CONNECT_TYPE", "F", "MACHINE_TYPE", "W", "FTP_ID", "ftp", "FTP_PASSWORD_OLD", stored);
		assertEquals("config_agent_check_page", check.getViewName());
		assertEquals("I AM ALIVE", check.getModel().get("RESULT"));
		// The check also leaves a folder named after the connection id under the data directory,
		// cf.dir.data or target/data when that property is unset.
		assertTrue(new File(System.getProperty("cf.dir.data", "target/data"), "connect/" + id).isDirectory());
		// an address that is not this machine's does not answer
		assertEquals("NOT ALIVE", handle(s, "/config.do", "method", "agent_check", "SYS_IP", "10.9.9.9", "SYS_PORT", "1").getModel().get("RESULT"));
	}

	@Test
	public void agentCheckWithoutAddressIsRefused() throws Exception {
		assertEquals("SYS_IP is null", refused("method", "agent_check", "TARGET_PORT", "7021").getModel().get("ERROR_MESSAGE"));
	}

	// ------------------------------------------------------------------ build scripts and IO scripts

	@Test
	public void scriptFileKeepsOnlyParametersWithAValue() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// Parameters are paired by position: type V with "a", type V with an empty value, and type
		// C with a class name. The test form later counts two script parameters, so the empty pair
		// was not kept.
		ModelAndView saved = handle(s, "/config.do", "method", "insert_update_script_file", "SCRIPT_NAME", "cfg-build.sh", "SCRIPT_TEXT", "echo hi",
				"PARAM_TYPE", "V", "PARAM_VALUE", "a", "PARAM_TYPE", "V", "PARAM_VALUE", "", "PARAM_TYPE", "C", "PARAM_VALUE",
				"com.ellenix.cfclient.build.param.JavaParam");
		assertEquals("config_script_popup_save", saved.getViewName());
		String id = String.valueOf(saved.getModel().get("ALL_SCRIPT_ID"));
		// The save records the updater id, "1" for this session.
		assertEquals("1", value("SELECT UPD_ID FROM CF_ALL_SCRIPT WHERE ALL_SCRIPT_ID = ?", id));
		ModelAndView test = handle(s, "/config.do", "method", "script_test_form", "ALL_SCRIPT_ID", id);
		assertEquals("config_script_test_page", test.getViewName());
		assertEquals("2", test.getModel().get("scriptParamCount"));
		assertEquals("2", test.getModel().get("paramTypeCount"));
		assertNotNull(test.getModel().get("CONNECTION_LIST"));
	}

	@Test
	public void ioScriptsOfACollectAreSavedInOrder() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-io");
		// Saving an IO script answers the reposet popup page; the second save below sends no text.
		assertEquals("config_reposet_script_popup_page", handle(s, "/config.do", "method", "insert_update_io_script", "COLLECT_ID", "" + bc[1],
				"SCRIPT_NAME", "in.sh", "SCRIPT_TEXT", "echo in").getViewName());
		handle(s, "/config.do", "method", "insert_update_io_script", "COLLECT_ID", "" + bc[1], "SCRIPT_NAME", "out.sh");
		// Reads the collect's scripts back through RepOptAction's JSON. They come back in the
		// order they were saved, and the second one has BUILD_ORDER 2.
		List rows = express(s, RepOptAction.class.getName(), "CALL_TYPE", "GET_SCRIPT_FILE_LIST", "COLLECT_ID", "" + bc[1])
				.getJSONArray("DATA").toList();
		assertEquals(2, rows.size());
		assertEquals("in.sh", ((Map) rows.get(0)).get("SCRIPT_NAME"));
		assertEquals("2", String.valueOf(((Map) rows.get(1)).get("BUILD_ORDER")));
		String sid = String.valueOf(((Map) rows.get(0)).get("SCRIPT_ID"));
		// The form for the first script shows its text and the business name reached through the
		// collect.
		ModelAndView form = handle(s, "/config.do", "method", "insert_update_io_script_form", "COLLECT_ID", "" + bc[1], "SCRIPT_ID", sid);
		assertEquals("echo in", form.getModel().get("SCRIPT_TEXT"));
		assertEquals("cfg-io", form.getModel().get("BIZ_NM"));
	}

	@Test
	public void ioScriptWithoutCollectIsRefused() throws Exception {
		assertEquals("COLLECT_ID is null", refused("method", "insert_update_io_script", "SCRIPT_NAME", "x.sh").getModel().get("ERROR_MESSAGE"));
	}

	// ------------------------------------------------------------------ approval-line templates

	@Test
	public void approvalLineIsSavedWithItsApproversPerActivityAndRemoved() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-line");
		// Activities are sent as 104 and then 102, with two approvers for 102 and one for 104. The
		// saved line lists 102 first either way, and 102 keeps both of its approvers.
		ModelAndView mv = handle(s, "/config.do", "method", "wfline_save", "LINE_NAME", "cfg line", "PROC_ID", "1", "BIZ_ID", "" + bc[0],
				"NEXT_ACT_ID_LIST", "104", "NEXT_ACT_ID_LIST", "102", "NEXT_USER_ID_102", "1", "NEXT_USER_ID_102", "2", "NEXT_USER_ID_104", "2");
		assertEquals("config_wfline_add_page", mv.getViewName());
		String lineId = (String) mv.getModel().get("LINE_ID");
		List acts = (List) mv.getModel().get("WF_ACT_MODELS");
		assertEquals(2, acts.size());
		assertEquals("102", ((Map) acts.get(0)).get("ACT_ID"));
		assertEquals(2, ((List) ((Map) acts.get(0)).get("USER_NEXT_USERS")).size());
		assertEquals("Change request", ((Map) mv.getModel().get("WF_LINE_MASTER")).get("PROC_NAME"));

		// WFLineAction, called with the process and business, returns the lines as a JSON DATA
		// array; this new business has exactly one.
		List lines = express(s, WFLineAction.class.getName(), "PROC_ID", "1", "BIZ_ID", "" + bc[0]).getJSONArray("DATA").toList();
		assertEquals(1, lines.size());
		assertEquals("cfg line", ((Map) lines.get(0)).get("LINE_NAME"));

		// Removing the line deletes its detail rows and takes it out of the action's list.
		assertEquals("config_wfline_remove_page", handle(s, "/config.do", "method", "wfline_remove", "LINE_ID", lineId).getViewName());
		assertEquals("0", value("SELECT COUNT(*) FROM CF_APPROVE_LINE_DETAIL WHERE LINE_ID = ?", lineId));
		assertEquals(0, express(s, WFLineAction.class.getName(), "PROC_ID", "1", "BIZ_ID", "" + bc[0]).getJSONArray("DATA").length());
	}

	@Test
	public void newLineFormListsTheActivitiesOfTheProcess() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// APPROVE_STEP names APPR and DEPLOY; the form answers acts 102 and 104, in that order.
		ModelAndView mv = handle(s, "/config.do", "method", "wfline_add", "PROC_ID", "1", "APPROVE_STEP", "APPR,DEPLOY");
		assertEquals("config_wfline_add_page", mv.getViewName());
		assertEquals("Change request", ((Map) mv.getModel().get("WF_LINE_MASTER")).get("PROC_NAME"));
		List acts = (List) mv.getModel().get("WF_ACT_MODELS");
		assertEquals(2, acts.size());
		assertEquals("102", ((Map) acts.get(0)).get("ACT_ID"));
		assertEquals("104", ((Map) acts.get(1)).get("ACT_ID"));
	}

	// ------------------------------------------------------------------ participants of live work items

	/** A new user, alone in a new department, group and role, with the password of user1 (user1234); returns its USER_ID (login "cfgu" + id). */
	static long newUser() throws Exception {
		// Each id is MAX+1 plus 60000, and each new row raises the next MAX. On a table whose
		// largest id is 5, the first call gives 60006 and the next gives 120007.
		long user = nextId("C_USER", "USER_ID") + 60000;
		long dep = nextId("C_DEP", "DEP_ID") + 60000;
		sql("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM, DEP_FULL_NM) VALUES (?, -1, 'cfg dep', 'cfg dep')", dep);
		// The new user copies user1's stored USER_PWD, so the new login signs in with user1's
		// password; its department has parent -1.
		sql("INSERT INTO C_USER (USER_ID, LOGIN_ID, USER_NM, USER_PWD, DEP_ID) SELECT ?, ?, ?, USER_PWD, ? FROM C_USER WHERE LOGIN_ID = 'user1'",
				user, "cfgu" + user, "cfg user " + user, dep);
		long group = nextId("C_GROUP", "GROUP_ID") + 60000;
		long role = nextId("C_ROLE", "ROLE_ID") + 60000;
		sql("INSERT INTO C_GROUP (GROUP_ID, GROUP_NM) VALUES (?, 'cfg group')", group);
		sql("INSERT INTO C_ROLE (ROLE_ID, ROLE_NM) VALUES (?, 'cfg role')", role);
		sql("INSERT INTO C_USER_GROUP_ROLE (USER_ID, GROUP_ID, ROLE_ID) VALUES (?, ?, ?)", user, group, role);
		return user;
	}

	/** A live instance of process 1 with one work item at the approval (act 102) for the user; returns {instId, workId}. */
	static long[] liveWork(long user) throws Exception {
		// Instance and work ids are MAX+1 plus 50000. The instance is ACTIVE, its one work item is
		// at act 102, and the user is that item's single ACTIVE participant.
		long inst = nextId("WF_INST", "INST_ID") + 50000;
		long work = nextId("WF_WORKLIST", "WORK_ID") + 50000;
		sql("INSERT INTO WF_INST (INST_ID, PROC_ID, PROC_VER_ID, INST_NAME, INST_STATUS_CD, START_USER_ID, START_DT) VALUES (?, 1, 1, 'cfg', 'ACTIVE', ?, '20260101000000')", inst, user);
		sql("INSERT INTO WF_WORKLIST (WORK_ID, INST_ID, ACT_ID, WORK_STATUS_CD, START_DT) VALUES (?, ?, 102, 'ACTIVE', '20260101000000')", work, inst);
		sql("INSERT INTO WF_WORKPARTICIPANT (WORK_ID, PARTICIPANT_ID, STATUS_CD) VALUES (?, ?, 'ACTIVE')", work, user);
		return new long[] { inst, work };
	}

	/** Takes the test's instances out of everyone's lists. */
	static void close(long[]... works) throws Exception {
		// Takes the {instId, workId} pairs that liveWork returns. The rows are only marked
		// DELETED, and participant rows are left as they are.
		for (long[] iw : works) {
			sql("UPDATE WF_WORKLIST SET WORK_STATUS_CD = 'DELETED' WHERE WORK_ID = ?", iw[1]);
			sql("UPDATE WF_INST SET INST_STATUS_CD = 'DELETED' WHERE INST_ID = ?", iw[0]);
		}
	}

	/**
	 * Counts one participant's ACTIVE row on one work item; the assertions below expect "1" or
	 * "0".
	 */
	static final String ACTIVE = "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'";

	@Test
	public void participantsOfALiveWorkAreChangedAddedAndDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long a = newUser(), b = newUser();
		long[] iw = liveWork(a);
		String inst = "" + iw[0], work = "" + iw[1];
		try {
			// MOD mode offers the current participants, here only a, as radio buttons.
			ModelAndView mv = handle(s, "/config.do", "method", "wfline_change_participant", "INST_ID", inst, "WORK_ID", work, "ACTION_MODE", "MOD");
			assertEquals("config_wfline_change_participant_page", mv.getViewName());
			List users = (List) mv.getModel().get("USER_LIST");
			assertEquals(1, users.size());
			assertEquals("cfgu" + a, ((Map) users.get(0)).get("LOGIN_ID"));
			assertEquals("radio", mv.getModel().get("BOX_TYPE"));

			// Replacing a by b leaves b active and a no longer active on the work item.
			mv = handle(s, "/config.do", "method", "wfline_change_participant_save", "INST_ID", inst, "WORK_ID", work, "ACTION_MODE", "MOD",
					"BEFORE_PARTICIPANT_ID", "" + a, "AFTER_PARTICIPANT_ID", "" + b);
			assertEquals("config_wfline_dummy_participant_save_page", mv.getViewName());
			assertEquals("1", value(ACTIVE, iw[1], b));
			assertEquals("0", value(ACTIVE, iw[1], a));

			handle(s, "/config.do", "method", "wfline_add_participant_save", "INST_ID", inst, "WORK_ID", work, "ACTION_MODE", "ADD",
					"AFTER_PARTICIPANT_ID", "" + a);
			assertEquals("1", value(ACTIVE, iw[1], a));
			assertEquals("The participant could not be added.", handle(s, "/config.do", "method", "wfline_add_participant_save", "INST_ID", inst,
					"WORK_ID", work, "AFTER_PARTICIPANT_ID", "" + a).getModel().get("ERROR_MESSAGE"));
			// After a is added back next to b, the add form lists both participants.
			assertEquals(2, ((List) handle(s, "/config.do", "method", "wfline_add_participant", "INST_ID", inst, "WORK_ID", work, "ACTION_MODE", "ADD")
					.getModel().get("USER_LIST")).size());

			// Deleting a leaves only b active on the work item.
			mv = handle(s, "/config.do", "method", "wfline_change_participant_delete", "INST_ID", inst, "WORK_ID", work, "DELETE_USER_ID", "" + a);
			assertEquals("config_wfline_dummy_participant_save_page", mv.getViewName());
			assertEquals("0", value(ACTIVE, iw[1], a));
			assertEquals("1", value(ACTIVE, iw[1], b));
		} finally {
			// Runs even when an assertion fails, so the instance never stays live.
			close(iw);
		}
	}

	@Test
	public void onlyAnAdministratorDeletesAParticipant() throws Exception {
		// Signed in as user1, not as admin. The add's result isn't checked, but the delete is
		// refused and a stays active.
		MockHttpSession s = signIn("user1", "user1234");
		long a = newUser();
		long[] iw = liveWork(a);
		try {
			handle(s, "/config.do", "method", "wfline_add_participant_save", "INST_ID", "" + iw[0], "WORK_ID", "" + iw[1], "AFTER_PARTICIPANT_ID", "" + newUser());
			ModelAndView mv = handle(s, "/config.do", "method", "wfline_change_participant_delete", "INST_ID", "" + iw[0], "WORK_ID", "" + iw[1],
					"DELETE_USER_ID", "" + a);
			assertEquals("error_page", mv.getViewName());
			assertEquals("1", value(ACTIVE, iw[1], a));
		} finally {
			close(iw);
		}
	}

	@Test
	public void aUserHandsAllHisLiveWorkToAnother() throws Exception {
		// Both live items belong to a. Signed in as a, sendmydoc moves every participant row of a
		// to b, leaving a with none anywhere.
		long a = newUser(), b = newUser();
		long[] w1 = liveWork(a), w2 = liveWork(a);
		try {
			MockHttpSession s = signIn("cfgu" + a, "user1234");
			ModelAndView mv = handle(s, "/config.do", "method", "wfline_sendmydoc_to_other_save", "AFTER_PARTICIPANT_ID", "" + b);
			assertEquals("config_wfline_dummy_participant_save_page", mv.getViewName());
			assertEquals("0", value("SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE PARTICIPANT_ID = ?", a));
			assertEquals("1", value(ACTIVE, w1[1], b));
			assertEquals("1", value(ACTIVE, w2[1], b));
		} finally {
			close(w1, w2);
		}
	}

	// ------------------------------------------------------------------ step notices

	@Test
	public void noticesOfAProcessAreReplacedByTheSavedOnes() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// A process id 9000 above the largest stored one, so its notices start empty.
		String proc = "" + (nextId("CF_NOTIFY_NEXT_CONF", "PROC_ID") + 9000);
		// The first save stores one row. The second, with APPR by EMAIL and SMS and DEV by SMS,
		// replaces it with three rows (two for APPR, one for DEV), not four.
		handle(s, "/config.do", "method", "notify_next_save", "PROC_ID", proc, "STEP_TYPES", "APPR", "KUBUN_APPR", "EMAIL");
		ModelAndView mv = handle(s, "/config.do", "method", "notify_next_save", "PROC_ID", proc, "STEP_TYPES", "APPR", "STEP_TYPES", "DEV",
				"KUBUN_APPR", "EMAIL", "KUBUN_APPR", "SMS", "KUBUN_DEV", "SMS");
		assertEquals("on_after_save_page", mv.getViewName());
		assertEquals(null, mv.getModel().get("ERROR_MESSAGE"));
		assertEquals("3", value("SELECT COUNT(*) FROM CF_NOTIFY_NEXT_CONF WHERE PROC_ID = ?", proc));
		assertEquals("SMS", value("SELECT MAIL_SMS_KUBUN FROM CF_NOTIFY_NEXT_CONF WHERE PROC_ID = ? AND STEP_TYPE = 'DEV'", proc));
	}

	// ------------------------------------------------------------------ project authority

	@Test
	public void projectAuthoritiesAreSavedWithTheirHistory() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// An instance id 70000 above the largest in the history, so its history starts empty.
		String inst = "" + (nextId("CF_PROJECT_AUTH_HIST", "INST_ID") + 70000);
		// The first save grants CHECK_OUT and BUILD. The second sends BUILD and CHECK_IN with the
		// old codes CHECK_OUT and BUILD, so CHECK_OUT is logged with CHG_TYPE D and CHECK_IN with
		// A.
		handle(s, "/config.do", "method", "update_project_auth", "INST_ID", inst, "AUTH_CODE", "CHECK_OUT", "AUTH_CODE", "BUILD");
		ModelAndView mv = handle(s, "/config.do", "method", "update_project_auth", "INST_ID", inst, "AUTH_CODE", "BUILD", "AUTH_CODE", "CHECK_IN",
				"AUTH_CODE_OLD", "CHECK_OUT", "AUTH_CODE_OLD", "BUILD");
		assertEquals("config_project_auth", mv.getViewName());
		assertEquals("D", value("SELECT CHG_TYPE FROM CF_PROJECT_AUTH_HIST WHERE INST_ID = ? AND AUTH_CODE = 'CHECK_OUT' AND CHG_TYPE = 'D'", inst));
		assertEquals("A", value("SELECT CHG_TYPE FROM CF_PROJECT_AUTH_HIST WHERE INST_ID = ? AND AUTH_CODE = 'CHECK_IN'", inst));
		mv = handle(s, "/config.do", "method", "update_project_auth_form", "INST_ID", inst);
		Map flags = new HashMap();
		// Maps each authority code to its DETAIL_YN flag: granted codes show Y and the dropped
		// CHECK_OUT shows N.
		for (Object o : (List) mv.getModel().get("AUTH_LIST")) flags.put(((Map) o).get("AUTH_CODE"), ((Map) o).get("DETAIL_YN"));
		assertEquals("Y", flags.get("BUILD"));
		assertEquals("Y", flags.get("CHECK_IN"));
		assertEquals("N", flags.get("CHECK_OUT"));
	}

	@Test
	public void projectAuthorityFormNeedsAnInstance() throws Exception {
		assertEquals("INST_ID is null", refused("method", "update_project_auth_form").getModel().get("ERROR_MESSAGE"));
	}

	// ------------------------------------------------------------------ working-time restriction

	@Test
	public void workingTimeAndRestrictedBusinessesAreSaved() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] parent = bizWithCollect("cfg-dt");
		long child = nextId("CF_BIZ", "BIZ_ID");
		// A child of the parent business, so the save below can carry restriction flags for both.
		sql("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM, PAR_BIZ_ID) VALUES (?, 'cfg-dt-child', ?)", child, parent[0]);
		String p = "" + parent[0], c = "" + child;
		try {
			// Working time 09:30 to 18:00. Each BIZ_ID value is paired with RESTRICT_YN_<id>, here
			// Y for the parent and N for the child.
			ModelAndView mv = handle(s, "/config.do", "method", "update_biz_deploy_dt", "SEL_BIZ_ID", p, "WORKING_TIME_FROM_HOUR", "09",
					"WORKING_TIME_FROM_MIN", "30", "WORKING_TIME_TO_HOUR", "18", "WORKING_TIME_TO_MIN", "00", "BIZ_ID", p, "BIZ_ID", c,
					"RESTRICT_YN_" + p, "Y", "RESTRICT_YN_" + c, "N");
			assertEquals("config_update_biz_deploy_dt_page", mv.getViewName());
			// The second save sends only the child with Y. Afterwards both rows show Y, so a
			// business left out of a save keeps its flag.
			handle(s, "/config.do", "method", "update_biz_deploy_dt", "SEL_BIZ_ID", p, "WORKING_TIME_FROM_HOUR", "09", "WORKING_TIME_FROM_MIN", "30",
					"WORKING_TIME_TO_HOUR", "18", "WORKING_TIME_TO_MIN", "00", "BIZ_ID", c, "RESTRICT_YN_" + c, "Y");
			mv = handle(s, "/config.do", "method", "biz_deploy_dt_form", "SEL_BIZ_ID", p);
			assertEquals("09", mv.getModel().get("WORKING_TIME_FROM_HOUR"));
			assertEquals("30", mv.getModel().get("WORKING_TIME_FROM_MIN"));
			assertEquals("cfg-dt", mv.getModel().get("SEL_BIZ_NM"));
			List rows = (List) mv.getModel().get("BIZ_DEPLOY_DT_LIST");
			assertEquals(2, rows.size());
			for (Object o : rows) assertEquals("Y", ((Map) o).get("RESTRICT_YN"));
			// with no business picked the form lists all of them
			mv = handle(s, "/config.do", "method", "biz_deploy_dt_form");
			assertEquals("config_biz_deploy_dt_form_page", mv.getViewName());
			assertTrue(((List) mv.getModel().get("BIZ_DEPLOY_DT_LIST")).size() >= 2);
		} finally {
			// the working time is shared by every test: back to none
			handle(s, "/config.do", "method", "update_biz_deploy_dt", "WORKING_TIME_FROM_HOUR", "00", "WORKING_TIME_FROM_MIN", "00",
					"WORKING_TIME_TO_HOUR", "00", "WORKING_TIME_TO_MIN", "00");
		}
	}

	// ------------------------------------------------------------------ CM collect mapping

	@Test
	public void cmCollectMappingIsSavedWithItsFilters() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-cm");
		// The path arrives with spaces, doubled backslashes, doubled slashes and a trailing slash,
		// and the form shows "/cm/src/main". Filters get the same slash cleanup: "src\java"
		// becomes "src/java" and "tmp//" becomes "tmp/", keeping one trailing slash.
		ModelAndView mv = handle(s, "/config.do", "method", "update_cm_collect_map", "COLLECT_ID", "" + bc[1], "SEND_YN", "Y", "USE_FILTER_YN", "Y",
				"TARGET_PATH", " cm\\\\src//main/ ", "INCLUDE_YN", "Y", "FILTER_STRING", "src\\java", "INCLUDE_YN", "N", "FILTER_STRING", "tmp//");
		assertEquals("config_update_cm_collect_map_page", mv.getViewName());
		mv = handle(s, "/config.do", "method", "cm_collect_map_form", "COLLECT_ID", "" + bc[1]);
		Map map = (Map) mv.getModel().get("CM_COLLECT_MAP");
		assertEquals("/cm/src/main", map.get("TARGET_PATH"));
		List filters = (List) mv.getModel().get("FILTER_LIST");
		assertEquals(2, filters.size());
		assertEquals("src/java", ((Map) filters.get(0)).get("FILTER_STRING"));
		assertEquals("tmp/", ((Map) filters.get(1)).get("FILTER_STRING"));
		// The collect info list holds only the collect of this new business.
		assertEquals(1, ((List) mv.getModel().get("COLLECT_INFO_LIST")).size());
		// saved again with one filter fewer: the filters are replaced
		handle(s, "/config.do", "method", "update_cm_collect_map", "COLLECT_MAP_ID", String.valueOf(map.get("COLLECT_MAP_ID")), "COLLECT_ID", "" + bc[1],
				"SEND_YN", "N", "TARGET_PATH", "/cm", "INCLUDE_YN", "Y", "FILTER_STRING", "src");
		// One INCLUDE_YN/FILTER_STRING pair now gives one filter row, and SEND_YN changes to N
		// under the same COLLECT_MAP_ID.
		assertEquals("1", value("SELECT COUNT(*) FROM CF_CM_COLLECT_FILTER WHERE COLLECT_MAP_ID = ?", map.get("COLLECT_MAP_ID")));
		assertEquals("N", value("SELECT SEND_YN FROM CF_CM_COLLECT_MAP WHERE COLLECT_MAP_ID = ?", map.get("COLLECT_MAP_ID")));
	}

	@Test
	public void shortFilterListRollsTheWholeSaveBack() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-cm2");
		// Two INCLUDE_YN values but only one FILTER_STRING. The save answers the error page and
		// leaves not even the map row behind.
		ModelAndView mv = handle(s, "/config.do", "method", "update_cm_collect_map", "COLLECT_ID", "" + bc[1], "SEND_YN", "Y", "TARGET_PATH", "/x",
				"INCLUDE_YN", "Y", "INCLUDE_YN", "N", "FILTER_STRING", "a");
		assertEquals("error_page", mv.getViewName());
		assertEquals("0", value("SELECT COUNT(*) FROM CF_CM_COLLECT_MAP WHERE COLLECT_ID = ?", bc[1]));
	}

	// ------------------------------------------------------------------ holidays

	@Test
	public void holidaysAreAddedChangedListedAndDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// The month digit is nanoTime mod 9 plus one, 1 to 9, and the day is 1 followed by a digit
		// 0 to 8, so the string is a real day. d2 keeps that month and day in a different year.
		String d1 = "20310" + (1 + (int) (System.nanoTime() % 9)) + "1" + (int) (System.nanoTime() % 9);
		String d2 = "20320" + d1.substring(5);
		handle(s, "/config.do", "method", "update_holiday_info", "HOLIDAY_DATE", d1.substring(0, 4) + "-" + d1.substring(4, 6) + "-" + d1.substring(6),
				"REPEAT_YN", "Y", "HOLIDAY_TITLE", "cfg day");
		handle(s, "/config.do", "method", "update_holiday_info", "HOLIDAY_DATE", d2, "HOLIDAY_TITLE", "cfg other");
		assertEquals("config_update_holiday_info_page",
				handle(s, "/config.do", "method", "update_holiday_info", "HOLIDAY_DATE", d1, "REPEAT_YN", "Y", "HOLIDAY_TITLE", "cfg renamed").getViewName());
		// HOLIDAY_KEY is the date, an underscore and the repeat flag; the form shows REPEAT_YN Y
		// by the name "Yes".
		ModelAndView mv = handle(s, "/config.do", "method", "holiday_insert_update_form", "HOLIDAY_KEY", d1 + "_Y");
		assertEquals("cfg renamed", mv.getModel().get("HOLIDAY_TITLE"));
		assertEquals("Yes", mv.getModel().get("REPEAT_YN_NAME"));
		mv = handle(s, "/config.do", "method", "holiday_info_form");
		int found = 0;
		// d2 was saved without REPEAT_YN and is listed exactly once with N.
		for (Object o : (List) mv.getModel().get("HOLIDAY_LIST")) {
			Map row = (Map) o;
			if (d2.equals(row.get("HOLIDAY_DATE"))) {
				found++;
				assertEquals("N", row.get("REPEAT_YN"));
			}
		}
		assertEquals(1, found);
		// Both keys are deleted in one call, each with its own repeat flag.
		mv = handle(s, "/config.do", "method", "delete_holiday_info", "HOLIDAY_KEY", d1 + "_Y", "HOLIDAY_KEY", d2 + "_N");
		assertEquals("config_delete_holiday_info_page", mv.getViewName());
		assertEquals("0", value("SELECT COUNT(*) FROM HOLIDAY WHERE HOLIDAY_DATE IN (?, ?)", d1, d2));
	}

	@Test
	public void aHolidayKeyWithoutRepeatFlagIsRefused() throws Exception {
		// refused checks only the error page; the message isn't compared.
		refused("method", "delete_holiday_info", "HOLIDAY_KEY", "20310101");
	}
}
