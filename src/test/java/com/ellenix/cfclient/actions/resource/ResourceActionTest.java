/*
 * Drives every CALL_TYPE of ResourceAction as admin against a fresh fixture with two checked-in
 * sources, A.java and B.java, plus a new work instance id. Tests build the develop list from a
 * grid of both resources, cancel or mark entries, route a selection through approval requests,
 * search by name, text and relation, and ask for a zip of the sources. Results are checked by the
 * number of DATA rows or by direct queries on the instance's rows.
 */
package com.ellenix.cfclient.actions.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.ResourceFixture;
import com.ellenix.test.WebTestSupport;

/** The developer work list of a work instance through ResourceAction (every CALL_TYPE) on the Express host. */
public class ResourceActionTest extends WebTestSupport {

	private static final String ACTION = "com.ellenix.cfclient.actions.resource.ResourceAction";

	private MockHttpSession admin;
	/**
	 * A new fixture is made before each test, so resources, business and collect are never shared
	 * between tests.
	 */
	private ResourceFixture fx;
	private String a;
	private String b;
	private String inst;

	@Before
	public void setUp() throws Exception {
		admin = signIn("admin", "admin1234");
		fx = ResourceFixture.create("S");
		// a and b hold the resource ids returned when the two files are checked in under "/w/".
		// Only A.java contains the text "findMe".
		a = fx.checkIn("/w/", "A.java", "class A { int findMe; }");
		b = fx.checkIn("/w/", "B.java", "class B {}");
		// A fresh instance id for each test keeps the per-instance counts at zero when the test
		// starts.
		inst = ResourceFixture.nextInstId();
	}

	private JSONObject run(String... params) throws Exception {
		return express(admin, ACTION, params);
	}

	/**
	 * A JSON grid naming both resources with the fixture's business, as the develop-list and
	 * relation calls expect.
	 */
	private String grid() {
		return "[{\"RES_ID\":\"" + a + "\",\"BIZ_ID\":\"" + fx.bizId + "\"},{\"RES_ID\":\"" + b + "\",\"BIZ_ID\":\"" + fx.bizId + "\"}]";
	}

	/**
	 * An answer without DATA counts as zero rows, so an empty result and a missing list read the
	 * same.
	 */
	private static int rows(JSONObject out) {
		return out.has("DATA") ? out.getJSONArray("DATA").length() : 0;
	}

	@Test
	public void selectedResourcesMakeTheDevelopList() throws Exception {
		JSONObject out = run("CALL_TYPE", "SELECT_FROM_DEVELOP_LIST", "INST_ID", inst, "GRID_DATA", grid());
		// The selection counts as successful when the answer has no PARAM or an empty MESSAGE. The
		// whole answer is the failure text.
		assertTrue(out.toString(), !out.has("PARAM") || "".equals(out.getJSONObject("PARAM").optString("MESSAGE")));
		out = run("CALL_TYPE", "GET_DEVELOP_LIST", "INST_ID", inst);
		assertEquals(out.toString(), 2, rows(out));
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));
		assertEquals(2, rows(run("CALL_TYPE", "GET_DEVELOP_LIST_VIEW", "INST_ID", inst)));
		// No source-quality rows exist for a fresh instance.
		assertEquals(0, rows(run("CALL_TYPE", "GET_SOURCE_QUALITIY_LIST", "INST_ID", inst)));
		// With userType "SELF", the checkout list holds both resources just selected.
		out = run("CALL_TYPE", "CHECKOUT_LIST", "userType", "SELF", "INST_ID", inst);
		assertEquals(out.toString(), 2, rows(out));
		// Cancelling a's selection leaves one entry, b, on the develop list.
		run("CALL_TYPE", "SELECT_CANCEL_FROM_DEVELOP_LIST", "INST_ID", inst, "CHECK_RES_ID", a);
		assertEquals(1, rows(run("CALL_TYPE", "GET_DEVELOP_LIST", "INST_ID", inst)));
	}

	@Test
	public void deleteReadyMarksAResourceAndDeleteCancelTakesTheMarkBack() throws Exception {
		run("CALL_TYPE", "SELECT_FROM_DEVELOP_LIST", "INST_ID", inst, "GRID_DATA", grid());
		run("CALL_TYPE", "DELETE_READY", "INST_ID", inst, "CHECK_RES_ID", b);
		// DELETE_READY sets b's COMPLETE_TYPE to "DELETE", and DELETE_CANCEL below restores
		// "CHK_OUT".
		assertEquals("DELETE", ResourceFixture.value("SELECT COMPLETE_TYPE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", inst, b));
		run("CALL_TYPE", "DELETE_CANCEL", "INST_ID", inst, "CHECK_RES_ID", b);
		assertEquals("CHK_OUT", ResourceFixture.value("SELECT COMPLETE_TYPE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", inst, b));
	}

	@Test
	public void aSelectionFromTheConfListWaitsForApproval() throws Exception {
		// FROM_CONF "YES" turns the selection into two READY requests in CF_RES_CR_MAP_REQ. No
		// instance map rows are written.
		run("CALL_TYPE", "SELECT_FROM_DEVELOP_LIST", "FROM_CONF", "YES", "INST_ID", inst, "GRID_DATA", grid());
		assertEquals("2", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_CR_MAP_REQ WHERE INST_ID = ? AND REQ_TYPE = 'READY'", inst));
		assertEquals("0", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ?", inst));
	}

	@Test
	public void searchesByNameTextAndRelation() throws Exception {
		// The name "java" matches both A.java and B.java.
		JSONObject out = run("CALL_TYPE", "RESOURCE_SEARCH_LIST", "BIZ_ID", fx.bizId, "SNAME", "java");
		assertEquals(2, rows(out));
		// The text search finds only A.java, the one file whose content holds "findMe".
		out = run("CALL_TYPE", "RESOURCE_TEXT_SEARCH", "COLLECT_ID", fx.collectId, "SEARCH_TEXT", "findMe");
		assertEquals(1, rows(out));
		assertEquals("A.java", out.getJSONArray("DATA").getJSONObject(0).getString("SNAME"));
		// Searching "/w/" for the name "B" yields one related resource.
		out = run("CALL_TYPE", "GET_ADD_RELATIVE_RES_LIST", "SEL_BIZ_ID", fx.bizId, "SEL_RES_PATH", "/w/", "SEL_RES_NAME", "B");
		assertEquals(1, rows(out));
		run("CALL_TYPE", "SAVE_ADD_RELATIVE_RES_LIST", "INST_ID", inst, "ADD_TYPE", "A", "GRID_DATA", grid());
		// Saving the two grid rows with ADD_TYPE "A" leaves 4 DEPLOY_ADD_RES rows for the
		// instance.
		assertEquals("4", ResourceFixture.value("SELECT COUNT(*) FROM DEPLOY_ADD_RES WHERE INST_ID = ?", inst));
	}

	@Test
	public void theSourcesOfTheGridComeAsAZip() throws Exception {
		ResourceFixture.useDataFolders();
		String rows = "[{\"RES_ID\":\"" + a + "\",\"COLLECT_ID\":\"" + fx.collectId + "\",\"RES_PATH\":\"/w/\",\"RES_NAME\":\"A.java\","
				+ "\"VERSION_ID\":\"0\",\"DEV_VERSION_ID\":\"1\"},{\"RES_ID\":\"" + b + "\",\"COLLECT_ID\":\"" + fx.collectId
				+ "\",\"RES_PATH\":\"/w/\",\"RES_NAME\":\"B.java\",\"VERSION_ID\":\"0\",\"DEV_VERSION_ID\":\"1\"}]";
		JSONObject out = run("CALL_TYPE", "GET_SOURCE_ZIP", "INST_ID", inst, "GRID_DATA", rows);
		JSONObject param = out.getJSONObject("PARAM");
		// For this instance the zip is named "src_" + instance id + "_1.zip", and FILE_FULL_NAME
		// points at a file that exists on disk.
		assertEquals("src_" + inst + "_1.zip", param.getString("ZIP_FILE_NAME"));
		assertTrue(new File(param.getString("FILE_FULL_NAME")).isFile());
	}
}
