/*
 * Exercises the build handlers of /build.do on a connection whose folder comes from
 * ConnectorFactory.getConnectDir. It saves and edits build scripts with their history, runs them
 * for a request instance and for a merge instance with their logs, and loads build objects from
 * extra deploy locations. A one-time fixture, guarded by a static flag, inserts the connection,
 * business, collect, location, two sources mapped to instance BASE, three builds and two
 * parameters of build BASE+1. It also adds two object locations and class files on disk. All three
 * tests read that shared fixture. buildRunsAndLogs writes its own script files, so it doesn't need
 * buildScripts to have run first.
 */
package com.ellenix.cfclient.web.controller;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.test.WebTestSupport;

/**
 * Build scripts, build runs and their logs and build-object loads through /build.do, on a business location
 * whose connection is the folder BUILD-TGT: the scripts run there with /bin/sh, the build objects are loaded from there.
 */
public class BuildControllerTest extends WebTestSupport {

	/**
	 * Every fixture id is BASE or BASE plus a small offset (1 to 3 for builds and sources, 100 for
	 * the merge dummy instance), so the queries below can pick the rows by exact id.
	 */
	private static final int BASE = 62000;
	/**
	 * Serves both as CONNECT_ID in the database and as the name given to
	 * ConnectorFactory.getConnectDir, so the rows and the files on disk meet in the same folder.
	 */
	private static final String CONN = "BUILD-TGT";
	/**
	 * Static because JUnit makes a new instance for each test method; an instance field would
	 * reset and the fixture would insert its rows again before every test.
	 */
	private static boolean ready;

	/** The class of a build parameter as the seed lists it (code group CLASS_BUILD_PARAM). */
	static String paramClass(String simpleName) throws Exception {
		HashMap[] codes = CodeServiceUtil.findCodeList("CLASS_BUILD_PARAM");
		for (int i = 0; i < codes.length; i++) {
			String code = String.valueOf(codes[i].get("CODE"));
			// The leading dot stops a longer class name that only ends in the same letters from
			// matching, e.g. "x.JavaParam" matches JavaParam but "x.MyJavaParam" does not; the
			// first match in seed order is returned.
			if (code.endsWith("." + simpleName)) return code;
		}
		// A class missing from the seed fails the fixture at once instead of inserting a parameter
		// row with no class.
		throw new AssertionError("no build parameter class " + simpleName + " in the seed");
	}

	@Before
	public void fixture() throws Exception {
		// The flag is set before any insert, so the fixture is attempted at most once per class
		// load even if one of its statements throws.
		if (ready) return;
		ready = true;
		sql("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP) VALUES (?, 'build host', 'U', 'F', 'bld62-host')", CONN);
		sql("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'build biz')", BASE);
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'bld-collect', ?)", BASE, BASE);
		sql("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, ?, 'T', '/app')", BASE, BASE, BASE, CONN);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/com/x/', 'A.java')", BASE + 1, BASE);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/com/x/', 'B.java')", BASE + 2, BASE);
		// Both sources are mapped to instance BASE for user 1. That gives the user resources in
		// the request, and those are the resources the build parameters later turn into paths.
		sql("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 1, 1, 1)", BASE, BASE + 1);
		sql("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 1, 1, 1)", BASE, BASE + 2);
		// Three shell-script builds at /build/script1.sh to script3.sh. Only scripts 1 and 2 are
		// ever written to the folder, which is what makes build 3 the unreadable case in
		// buildScripts.
		for (int i = 1; i <= 3; i++) {
			sql("INSERT INTO BUILD (BUILD_ID, BIZ_ID, BIZ_LOC_ID, CONNECT_ID, BUILD_NAME, BUILD_LOC, BUILD_TYPE, JOB_GROUP) VALUES (?, ?, ?, ?, ?, ?, 'S', 'COMPILE')",
					BASE + i, BASE, BASE, CONN, "build " + i, "/build/script" + i + ".sh");
		}
		// Build BASE+1 gets two parameters in sequence. In buildRunsAndLogs, ONE arrives as $1 and
		// ALL as $2 of the script, as the echoed log lines show.
		sql("INSERT INTO BUILD_PARAM (BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_CLASS) VALUES (?, 1, 'ONE', ?)", BASE + 1, paramClass("JavaParam"));
		sql("INSERT INTO BUILD_PARAM (BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_CLASS) VALUES (?, 2, 'ALL', ?)", BASE + 1, paramClass("JavaAllParam"));
		// build object locations: one with objects, one whose folder is missing
		sql("INSERT INTO EXTRA_DEPLOY_LOC (EXTRA_DEPLOY_LOC_ID, BIZ_ID, BIZ_LOC_ID, CONNECT_ID, OBJECT_PATH) VALUES (?, ?, ?, ?, '/out/classes')", BASE + 1, BASE, BASE, CONN);
		sql("INSERT INTO EXTRA_DEPLOY_LOC (EXTRA_DEPLOY_LOC_ID, BIZ_ID, BIZ_LOC_ID, CONNECT_ID, OBJECT_PATH) VALUES (?, ?, ?, ?, '/out/missing')", BASE + 2, BASE, BASE, CONN);
		// Class files matching both sources' names go under com/x, plus one unrelated class under
		// com/y. obj_load_map_list later shows that only A and B were taken.
		File out = new File(ConnectorFactory.getConnectDir(CONN), "out/classes");
		FileTransfer.writeFile(new File(out, "com/x/A.class"), "A".getBytes());
		FileTransfer.writeFile(new File(out, "com/x/B.class"), "B".getBytes());
		FileTransfer.writeFile(new File(out, "com/y/Other.class"), "O".getBytes());
	}

	@Test
	public void buildScripts() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		String text = "echo \"one=$1\"\necho \"all=$2\"\n";
		// IS_SERVER_COPY Y makes the save also write the script into the connection folder; the
		// next assertion reads it back and compares the whole text.
		ModelAndView mv = handle(session, "/build.do", "method", "save", "BUILD_ID", String.valueOf(BASE + 1), "BUILD_TEXT", text,
				"BUILD_LOC", "/build/script1.sh", "IS_SERVER_COPY", "Y");
		assertEquals("build_save_page", mv.getViewName());
		assertEquals(text, new String(FileTransfer.readFile(new File(ConnectorFactory.getConnectDir(CONN), "build/script1.sh"))));
		// Build 2's script exits with status 3. It is saved here so that buildRunsAndLogs has a
		// failing run to execute.
		mv = handle(session, "/build.do", "method", "save", "BUILD_ID", String.valueOf(BASE + 2), "BUILD_TEXT", "echo broken\nexit 3\n",
				"BUILD_LOC", "/build/script2.sh", "IS_SERVER_COPY", "Y");
		assertEquals("build_save_page", mv.getViewName());

		mv = handle(session, "/build.do", "method", "list", "BIZ_ID", String.valueOf(BASE));
		assertEquals("build_list_page", mv.getViewName());
		assertEquals(3, ((List) mv.getModel().get("BUILD_LIST")).size());

		mv = handle(session, "/build.do", "method", "edit", "BUILD_ID", String.valueOf(BASE + 1));
		assertEquals("build_edit_page", mv.getViewName());
		// The edit page reads the script back from its server copy into REMOTE_FILE_SOURCE and
		// lists both parameters of build BASE+1.
		assertEquals(text, ((HashMap) mv.getModel().get("BUILD_MAP")).get("REMOTE_FILE_SOURCE"));
		assertEquals(2, ((List) mv.getModel().get("BUILD_PARAM_LIST")).size());

		// The save above left one history row for the build. Its UPD_DT is the key that
		// history_view needs together with BUILD_ID.
		mv = handle(session, "/build.do", "method", "history_list", "BUILD_ID", String.valueOf(BASE + 1));
		List history = (List) mv.getModel().get("DATA_LIST");
		assertEquals(1, history.size());
		String updDt = String.valueOf(((HashMap) history.get(0)).get("UPD_DT"));
		mv = handle(session, "/build.do", "method", "history_view", "BUILD_ID", String.valueOf(BASE + 1), "UPD_DT", updDt);
		assertEquals("build_history_view_page", mv.getViewName());
		assertEquals(text, String.valueOf(((HashMap) mv.getModel().get("HISTORY_MAP")).get("BUILD_TEXT")));

		// the script of build 3 was never copied to its server: the edit page can't read it
		mv = handle(session, "/build.do", "method", "edit", "BUILD_ID", String.valueOf(BASE + 3));
		assertEquals("error_page", mv.getViewName());
		assertTrue(String.valueOf(mv.getModel().get("ERROR_MESSAGE")).indexOf("/build/script3.sh") >= 0);
	}

	@Test
	public void buildRunsAndLogs() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		File dir = ConnectorFactory.getConnectDir(CONN);
		// Both scripts are written directly because JUnit fixes no order between test methods, and
		// this test can't rely on buildScripts' server copies.
		FileTransfer.writeFile(new File(dir, "build/script1.sh"), "echo \"one=$1\"\necho \"all=$2\"\n".getBytes());
		FileTransfer.writeFile(new File(dir, "build/script2.sh"), "echo broken\nexit 3\n".getBytes());

		ModelAndView mv = handle(session, "/build.do", "method", "list_instance", "INST_ID", String.valueOf(BASE));
		assertEquals("build_list_instance_page", mv.getViewName());
		// All three builds of the business are offered for the instance; the count comes back as a
		// string.
		assertEquals("3", mv.getModel().get("BUILD_LIST_SIZE"));

		mv = handle(session, "/build.do", "method", "execute", "BUILD_ID", String.valueOf(BASE + 1), "INST_ID", String.valueOf(BASE));
		assertEquals("build_execute_page", mv.getViewName());
		// A non-zero exit turns the run into the error page with the exit code in its message. It
		// still leaves a BUILD_LOG row with RESULT F for that build and instance.
		mv = handle(session, "/build.do", "method", "execute", "BUILD_ID", String.valueOf(BASE + 2), "INST_ID", String.valueOf(BASE));
		assertEquals("error_page", mv.getViewName());
		assertTrue(String.valueOf(mv.getModel().get("ERROR_MESSAGE")).indexOf("exit code 3") >= 0);
		assertEquals("F", value("SELECT MAX(RESULT) FROM BUILD_LOG WHERE BUILD_ID = ? AND INST_ID = ?", String.valueOf(BASE + 2), BASE));

		// Only build BASE+1 has run for the instance, and it succeeded, so there is exactly one
		// log row and its RESULT is S.
		mv = handle(session, "/build.do", "method", "log_list_instance", "BUILD_ID", String.valueOf(BASE + 1), "INST_ID", String.valueOf(BASE));
		List logs = (List) mv.getModel().get("LOG_LIST");
		assertEquals(1, logs.size());
		HashMap log = (HashMap) logs.get(0);
		assertEquals("S", log.get("RESULT"));

		// the resources' paths as the parameter classes make them from the repository's folder ("/com/x/") and name
		mv = handle(session, "/build.do", "method", "log_view", "BUILD_ID", String.valueOf(BASE + 1), "START_DT", String.valueOf(log.get("START_DT")));
		// JavaParam gives the first resource's path without its leading slash (com/x/A.java), and
		// JavaAllParam joins all of them with commas. The trailing newline in each search anchors
		// it to the end of an echoed line.
		String text = String.valueOf(((HashMap) mv.getModel().get("LOG_MAP")).get("LOG_TEXT"));
		assertTrue(text, text.indexOf("one=com/x/A.java\n") >= 0);
		assertTrue(text, text.indexOf("all=com/x/A.java,com/x/B.java\n") >= 0);

		// a merge deploy's dummy instance builds on the resources of its requests
		sql("INSERT INTO DEPLOY_MULTI_CR_MAP (DUMMY_INST_ID, INST_ID, USER_ID) VALUES (?, ?, '1')", BASE + 100, BASE);
		// Dummy id BASE+100 is mapped to instance BASE, so its build list has the same three
		// builds. The run below logs under the dummy id, not under BASE.
		mv = handle(session, "/build.do", "method", "list_minstance", "DUMMY_INST_ID", String.valueOf(BASE + 100));
		assertEquals("build_list_minstance_page", mv.getViewName());
		assertEquals("3", mv.getModel().get("BUILD_LIST_SIZE"));
		mv = handle(session, "/build.do", "method", "execute_multi", "BUILD_ID", String.valueOf(BASE + 1), "DUMMY_INST_ID", String.valueOf(BASE + 100));
		assertEquals("build_execute_multi_page", mv.getViewName());
		assertEquals("S", value("SELECT MAX(RESULT) FROM BUILD_LOG WHERE BUILD_ID = ? AND INST_ID = ?", String.valueOf(BASE + 1), BASE + 100));

		// a user without resources in the request gets no build list
		mv = handle(signIn("user1", "user1234"), "/build.do", "method", "list_instance", "INST_ID", String.valueOf(BASE));
		assertEquals("error_page", mv.getViewName());
		assertEquals("You have no resources in this request.", mv.getModel().get("ERROR_MESSAGE"));
	}

	@Test
	public void buildObjectLoads() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// BUILD_OBJ_LOAD_CHECK is sent twice to pick both object locations, and DUMMY_YN N marks
		// INST_ID as a plain request instance. The handler sets no MESSAGE when it accepts the
		// loads.
		ModelAndView mv = handle(session, "/build.do", "method", "obj_load", "BUILD_OBJ_LOAD_CHECK", String.valueOf(BASE + 1), "BUILD_OBJ_LOAD_CHECK", String.valueOf(BASE + 2),
				"DUMMY_YN", "N", "INST_ID", String.valueOf(BASE), "FLAG", "LOAD");
		assertEquals("build_obj_load_page", mv.getViewName());
		assertNull(mv.getModel().get("MESSAGE"));
		// the loads run on the batch timer
		for (int i = 0; i < 600 && !"2".equals(value("SELECT COUNT(*) FROM BUILD_OBJ_LOAD WHERE INST_ID = ? AND STATUS = 'A'", BASE)); i++) {
			Thread.sleep(100);
		}
		// The location whose folder holds the class files ends with S; the one whose folder was
		// never made ends with F.
		assertEquals("S", value("SELECT RESULT FROM BUILD_OBJ_LOAD WHERE INST_ID = ? AND EXTRA_DEPLOY_LOC_ID = ?", BASE, BASE + 1));
		assertEquals("F", value("SELECT RESULT FROM BUILD_OBJ_LOAD WHERE INST_ID = ? AND EXTRA_DEPLOY_LOC_ID = ?", BASE, BASE + 2));

		// only the objects of the user's resources (A, B) are loaded
		mv = handle(session, "/build.do", "method", "obj_load_map_list", "INST_ID", String.valueOf(BASE));
		assertEquals("build_obj_load_map_list_page", mv.getViewName());
		List objs = (List) mv.getModel().get("DATA_LIST");
		assertEquals(2, objs.size());
		// OBJ_PATH keeps the slashes around the source folder, and A comes before B. Other.class
		// under com/y is absent because no source of the instance has that name.
		assertEquals("/com/x/", ((HashMap) objs.get(0)).get("OBJ_PATH"));
		assertEquals("A.class", ((HashMap) objs.get(0)).get("OBJ_NAME"));
		assertEquals("B.class", ((HashMap) objs.get(1)).get("OBJ_NAME"));

		// the user's objects of location 1 are dropped, and with them its load
		mv = handle(session, "/build.do", "method", "obj_load", "BUILD_OBJ_LOAD_CHECK", String.valueOf(BASE + 1),
				"DUMMY_YN", "N", "INST_ID", String.valueOf(BASE), "FLAG", "DELETE");
		// Location 1 was the only one that loaded, so dropping it leaves no mapped objects for the
		// instance. Its BUILD_OBJ_LOAD row is removed as well.
		assertEquals("0", value("SELECT COUNT(*) FROM BUILD_OBJ_LOAD_MAP WHERE INST_ID = ?", BASE));
		assertEquals("0", value("SELECT COUNT(*) FROM BUILD_OBJ_LOAD WHERE INST_ID = ? AND EXTRA_DEPLOY_LOC_ID = ?", BASE, BASE + 1));

		// nothing checked
		mv = handle(session, "/build.do", "method", "obj_load", "DUMMY_YN", "N", "INST_ID", String.valueOf(BASE), "FLAG", "LOAD");
		// The missing checkbox is reported through MESSAGE in the model, naming the parameter.
		assertEquals("BUILD_OBJ_LOAD_CHECK is null", mv.getModel().get("MESSAGE"));
	}
}
