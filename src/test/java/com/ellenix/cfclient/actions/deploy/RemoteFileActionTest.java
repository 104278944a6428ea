/*
 * Fills one collect of business 67000 with four source rows, once per class. It then drives
 * RemoteFileAction through the Express host in each MODE: FOLDER for the folder tree, FILE and
 * DTREE for a path's files, and FILE_SEARCH for a name pattern. An unsupported mode is checked for
 * its error message.
 */
package com.ellenix.cfclient.actions.deploy;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** The repository explorer of a business's collects through the Express host: folders, the files of a folder, search by name. */
public class RemoteFileActionTest extends WebTestSupport {

	private static final String ACTION = "com.ellenix.cfclient.actions.deploy.RemoteFileAction";
	private static final String BIZ = "67000";
	private static boolean ready;

	@Before
	public void fixture() throws Exception {
		// The static flag limits the inserts to the first test; later tests would otherwise insert
		// the same ids again.
		if (ready) return;
		ready = true;
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, DOWNLOAD_YN) VALUES (67000, 'rf-web', 67000, 'Y')");
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (67001, 67000, '/', 'build.xml')");
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (67002, 67000, '/web/', 'index.jsp')");
		// Paths end with a slash, so the folders found are /, /web/ and /web/css/.
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (67003, 67000, '/web/css/', 'main.css')");
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (67004, 67000, '/web/', 'login.jsp')");
	}

	/**
	 * Joins one field of each row with commas; for example, three rows give "rf-web,web,css".
	 */
	private static String names(JSONArray rows, String field) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			sb.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).get(field));
		}
		return sb.toString();
	}

	@Test
	public void foldersFilesAndSearch() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		JSONObject out = express(session, ACTION, "MODE", "FOLDER", "BIZ_ID", BIZ, "COLLECT_ID", "67000");
		assertEquals("Y", out.getJSONObject("PARAM").getString("DOWNLOAD_YN"));
		// the root is shown under the collect's name, a folder under its last name
		assertEquals("rf-web,web,css", names(out.getJSONArray("DATA"), "RES_NAME"));

		// SPATH is sent URL-encoded here (%2F is /) and in plain form for DTREE below; both name
		// /web/.
		out = express(session, ACTION, "MODE", "FILE", "COLLECT_ID", "67000", "SPATH", "%2Fweb%2F");
		JSONArray files = out.getJSONArray("DATA");
		assertEquals("index.jsp,login.jsp", names(files, "SNAME"));
		assertEquals("67002", String.valueOf(files.getJSONObject(0).get("RES_ID")));
		assertEquals("N", files.getJSONObject(0).getString("CAN_DOWNLOAD"));

		out = express(session, ACTION, "MODE", "DTREE", "COLLECT_ID", "67000", "SPATH", "/web/css/");
		assertEquals("main.css", names(out.getJSONArray("DATA"), "SNAME"));

		// The pattern *.jsp matches index.jsp and login.jsp but neither of the other two sources,
		// and it is echoed back unchanged in PARAM.
		out = express(session, ACTION, "MODE", "FILE_SEARCH", "BIZ_ID", BIZ, "SNAME", "*.jsp");
		assertEquals("index.jsp,login.jsp", names(out.getJSONArray("DATA"), "SNAME"));
		assertEquals("*.jsp", out.getJSONObject("PARAM").getString("SNAME"));

		// TREE is not one of the handled modes, so the reply carries only an error message.
		out = express(session, ACTION, "MODE", "TREE", "BIZ_ID", BIZ);
		assertEquals("Unknown MODE.", out.getJSONObject("PARAM").getString("MESSAGE"));
	}
}
