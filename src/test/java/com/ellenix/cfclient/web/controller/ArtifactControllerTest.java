/*
 * Exercises the artifact screens of /artifact.do and the ArtifactAction calls made through
 * express, on data that the two static helpers write straight into the repository tables. Each
 * test builds its own business, collect and development instances, so ids come from RepoDB.nextId
 * rather than fixed numbers. The flow runs from finding artifacts of a step and type, through
 * mapping them to an instance under a task, to listing that work and cancelling or deleting it
 * again. The tests rely on path segments such as DEV/DESIGN or REQ/REQ_DOC to decide which files a
 * search by type returns.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.site.actions.artifact.ArtifactAction;
import com.ellenix.test.WebTestSupport;

/** Artifacts of a step and type found, mapped to a development instance, listed as work and taken out again. */
public class ArtifactControllerTest extends WebTestSupport {

	/** A business with an artifact collect holding the given files (SPATH, SNAME pairs); answers biz, collect, first SRC_ID. */
	public static long[] artifacts(String... files) throws Exception {
		// files must hold an even count of strings, and each path and name pair becomes one CF_SRC
		// row.
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'artifact biz')", RepoDB.p(new Long(bizId)));
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, REP_TYPE_CD) VALUES (?, 'artifacts', ?, 'O')",
				RepoDB.p(new Long(collectId), new Long(bizId)));
		// Source ids run first, first+1, and so on, in pair order: for three pairs i takes 0, 2
		// and 4, and i / 2 gives offsets 0, 1 and 2. Callers rely on this when they address the
		// second file as ids[2] + 1. An odd-length array fails with ArrayIndexOutOfBoundsException
		// at files[i + 1].
		long first = RepoDB.nextId("CF_SRC", "SRC_ID");
		for (int i = 0; i < files.length; i += 2) {
			// Every row gets version 1, dev version 0 and the change time 20260301120000, which
			// the list screen is expected to show as 2026-03-01 12:00.
			RepoDB.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID, UPD_DT) "
					+ "VALUES (?, ?, ?, ?, 1, 0, '20260301120000')", RepoDB.p(new Long(first + i / 2), new Long(collectId), files[i], files[i + 1]));
		}
		return new long[] { bizId, collectId, first };
	}

	/** A running instance of the development sub-process (process 2). */
	public static long devInstance() throws Exception {
		// The id is never below 700000, even on an empty WF_INST, and each call writes a new
		// instance of process 2 started by user 1.
		long instId = Math.max(700000, RepoDB.nextId("WF_INST", "INST_ID"));
		RepoDB.update("INSERT INTO WF_INST (INST_ID, PROC_ID, INST_NAME, START_USER_ID) VALUES (?, 2, 'dev instance', 1)", RepoDB.p(new Long(instId)));
		return instId;
	}

	@Test
	public void findsMapsListsAndCancelsArtifacts() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = artifacts("/2026/B1/P1/DEV/DESIGN/", "screen.doc", "/2026/B1/P1/DEV/DESIGN/", "table.doc",
				"/2026/B1/P1/REQ/REQ_DOC/", "needs.doc");
		String bizId = String.valueOf(ids[0]), instId = String.valueOf(devInstance());
		String screen = String.valueOf(ids[2]), table = String.valueOf(ids[2] + 1);

		// Task 201 with type DESIGN should return the two DESIGN files of the DEV step and leave
		// out needs.doc, which is stored under REQ/REQ_DOC.
		ModelAndView mv = handle(session, "/artifact.do", "method", "list_instance", "BIZ_ID", bizId, "INST_ID", instId, "TASK_ID", "201",
				"ARTIFACT_TYPE", "DESIGN");
		assertEquals("artifact_list_instance_page", mv.getViewName());
		List found = (List) mv.getModel().get("RESOURCE_LIST");
		assertEquals(2, found.size());
		assertEquals("screen.doc", ((HashMap) found.get(0)).get("SNAME"));
		assertEquals("Design document", ((HashMap) found.get(0)).get("ARTIFACT_TYPE_NAME"));
		assertEquals("2026-03-01 12:00", ((HashMap) found.get(0)).get("CHG_DATETIME"));
		assertEquals("2", mv.getModel().get("ARTIFACT_TYPE_LIST_SIZE"));

		mv = handle(session, "/artifact.do", "method", "map_form", "INST_ID", instId);
		assertEquals("1", mv.getModel().get("TASK_LIST_FOR_ARTIFACT_COUNT"));

		// Two CHECK_RES_ID parameters map both files to the instance under task 201; the express
		// calls below pass the same ids as one comma-joined value instead.
		mv = handle(session, "/artifact.do", "method", "map_save", "INST_ID", instId, "TASK_ID", "201", "CHECK_RES_ID", screen, "CHECK_RES_ID", table);
		assertEquals("artifact_map_save_page", mv.getViewName());
		JSONArray work = express(session, ArtifactAction.class.getName(), "CALL_TYPE", "ARTIFACT_WORK_LIST", "INST_ID", instId).getJSONArray("DATA");
		assertEquals(2, work.length());
		assertEquals("Y", work.getJSONObject(0).getString("CAN_SELECT_CANCEL"));
		assertEquals("Develop", work.getJSONObject(0).getString("TASK_NM"));

		// a newly added artifact (CHG_TYPE N) already uploaded may be taken out as well as a ready one
		RepoDB.update("UPDATE CF_RES_INST_MAP SET CHG_TYPE = 'N', COMPLETE_TYPE = 'UPLOAD' WHERE INST_ID = ? AND SRC_ID = ?",
				RepoDB.p(new Long(instId), new Long(table)));
		// Success is checked twice: the returned work list is empty, and CF_RES_INST_MAP holds no
		// row for the instance.
		JSONObject out = express(session, ArtifactAction.class.getName(), "CALL_TYPE", "SELECT_CANCEL_FROM_WORK_LIST", "INST_ID", instId,
				"CHECK_RES_ID", screen + "," + table);
		assertEquals(0, out.getJSONArray("DATA").length());
		assertEquals("0", RepoDB.value("SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ?", RepoDB.p(new Long(instId))));
	}

	@Test
	public void deleteReadyLeavesWhatAnotherRequestWorksOn() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = artifacts("/2026/B4/P4/DEV/DESIGN/", "old.doc", "/2026/B4/P4/DEV/DESIGN/", "busy.doc");
		// instId holds the mapped work, while other stands for a second request that also has
		// busy.doc checked out, under user 2.
		String instId = String.valueOf(devInstance()), other = String.valueOf(devInstance());
		String old = String.valueOf(ids[2]), busy = String.valueOf(ids[2] + 1);
		handle(session, "/artifact.do", "method", "map_save", "INST_ID", instId, "TASK_ID", "201", "CHECK_RES_ID", old, "CHECK_RES_ID", busy);
		RepoDB.update("UPDATE CF_RES_INST_MAP SET COMPLETE_TYPE = 'CHK_OUT' WHERE INST_ID = ?", RepoDB.p(new Long(instId)));
		RepoDB.update("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, COMPLETE_TYPE, CHG_TYPE) VALUES (?, ?, 2, 'CHK_OUT', 'M')",
				RepoDB.p(new Long(other), new Long(busy)));

		// Only old.doc can be marked for deletion. busy.doc, still worked on by the other
		// instance, is reported in WORKING_RESOURCE as [id] name (). The expected string then ends
		// in a backslash and the letter n, not a newline.
		JSONObject out = express(session, ArtifactAction.class.getName(), "CALL_TYPE", "DELETE_READY", "INST_ID", instId, "CHECK_RES_ID", old + "," + busy);
		assertEquals("[" + busy + "] busy.doc ()\\n", out.getJSONObject("PARAM").getString("WORKING_RESOURCE"));
		JSONArray work = out.getJSONArray("DATA");
		// busy.doc stays CHK_OUT at index 0, while old.doc at index 1 turns to DELETE and can
		// still be cancelled.
		assertEquals("busy.doc", work.getJSONObject(0).getString("SNAME"));
		assertEquals("CHK_OUT", work.getJSONObject(0).getString("COMPLETE_TYPE"));
		assertEquals("DELETE", work.getJSONObject(1).getString("COMPLETE_TYPE"));
		assertEquals("Y", work.getJSONObject(1).getString("CAN_DELETE_CANCEL"));

		out = express(session, ArtifactAction.class.getName(), "CALL_TYPE", "ARTIFACT_WORK_LIST_VIEW1", "INST_ID", instId, "BIZ_ID", String.valueOf(ids[0]),
				"TASK_ID", "201");
		assertEquals(2, out.getJSONArray("DATA").length());
		// A TASK_ID with SQL text appended is answered with the message Invalid TASK_ID instead of
		// a list.
		out = express(session, ArtifactAction.class.getName(), "CALL_TYPE", "ARTIFACT_WORK_LIST_VIEW1", "INST_ID", instId, "TASK_ID", "201; DROP TABLE CF_SRC");
		assertEquals("Invalid TASK_ID", out.getJSONObject("PARAM").getString("MESSAGE"));
	}

	@Test
	public void withoutATaskEveryStepOfTheTypeIsSearched() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = artifacts("/2026/B2/P2/REQ/REQ_DOC/", "scope.doc", "/2026/B2/P2/DEV/DESIGN/", "flow.doc");
		// Without TASK_ID every step is searched for REQ_DOC: scope.doc is found, and flow.doc, a
		// DESIGN file, is not.
		ModelAndView mv = handle(session, "/artifact.do", "method", "list_instance", "BIZ_ID", String.valueOf(ids[0]), "ARTIFACT_TYPE", "REQ_DOC");
		List found = (List) mv.getModel().get("RESOURCE_LIST");
		assertEquals(1, found.size());
		assertEquals("scope.doc", ((HashMap) found.get(0)).get("SNAME"));
		// a name search needs the step of a task
		mv = handle(session, "/artifact.do", "method", "list_instance", "BIZ_ID", String.valueOf(ids[0]), "ARTIFACT_TYPE", "REQ_DOC", "RES_NAME", "scope");
		assertEquals("0", mv.getModel().get("RESOURCE_LIST_COUNT"));
		// With task 101 and IS_ALL_TYPE Y the name search runs, and RES_NAME SCOPE still finds
		// scope.doc, so case is expected not to matter.
		mv = handle(session, "/artifact.do", "method", "list_instance", "BIZ_ID", String.valueOf(ids[0]), "TASK_ID", "101", "IS_ALL_TYPE", "Y",
				"RES_NAME", "SCOPE");
		assertEquals("1", mv.getModel().get("RESOURCE_LIST_COUNT"));
	}

	@Test
	public void aVersionListNeedsAResource() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// version_list with no RES_ID goes to error_page; with one CF_SRC_VERSION row for the file
		// it lists one version.
		assertEquals("error_page", handle(session, "/artifact.do", "method", "version_list").getViewName());
		long[] ids = artifacts("/2026/B3/P3/DEV/DESIGN/", "api.doc");
		RepoDB.update("INSERT INTO CF_SRC_VERSION (SRC_ID, VERSION_ID, DEV_VERSION_ID, USER_ID, CRE_DT) VALUES (?, 1, 0, 1, '20260301120000')",
				RepoDB.p(new Long(ids[2])));
		ModelAndView mv = handle(session, "/artifact.do", "method", "version_list", "RES_ID", String.valueOf(ids[2]));
		assertEquals("artifact_version_list_page", mv.getViewName());
		assertEquals(1, ((List) mv.getModel().get("RESOURCE_LIST")).size());
	}
}
