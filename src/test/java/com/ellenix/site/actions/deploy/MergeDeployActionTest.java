/*
 * Drives a merge deploy over two requests from start to end. MergeDeployAction calls through the
 * Express host create a master (a dummy instance id), map requests to it, list the mappings and
 * develop entries, and delete them. The /deploy.do handlers then build the forms, create a deploy
 * over four checked resources and run it, and the deployed files are read back. Every call after
 * SAVE_MASTER carries the dummy id it returned. The second test puts a request's files in a child
 * instance of process 2 and checks that the merge still finds them.
 */
package com.ellenix.site.actions.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cfclient.web.controller.DeployFixture;

/** A merge deploy over two requests: its master and request map (Express), its form, and one deploy of both requests' files. */
public class MergeDeployActionTest extends DeployFixture {

	/**
	 * DATA may come back as an array or as a single object; either way, the first row's
	 * DUMMY_INST_ID is used.
	 */
	static String dummyId(JSONObject out) throws Exception {
		Object data = out.get("DATA");
		JSONObject row = data instanceof JSONArray ? ((JSONArray) data).getJSONObject(0) : (JSONObject) data;
		return row.get("DUMMY_INST_ID").toString();
	}

	@Test
	public void aMergeDeployDeploysTheFilesOfItsRequests() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954000, CONN);
		project(954010, CONN);
		String action = MergeDeployAction.class.getName();
		JSONObject out = express(session, action, "CALL_TYPE", "SAVE_MASTER", "DEPLOY_TITLE", "deploy merge 954000");
		// An empty MESSAGE means the call succeeded; the whole output serves as the assertion
		// message.
		assertEquals(out.toString(), "", out.getJSONObject("PARAM").getString("MESSAGE"));
		String dummy = dummyId(out);

		// MAP_INST_ID takes a comma-separated list of instance ids.
		out = express(session, action, "CALL_TYPE", "SAVE_CR_MAP", "DUMMY_INST_ID", dummy, "MAP_INST_ID", "954000,954010");
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));
		assertEquals(2, express(session, action, "CALL_TYPE", "GET_CR_MAP", "DUMMY_INST_ID", dummy).getJSONArray("DATA").length());
		// Four entries, two from each mapped request; the second test gets two for its one
		// request.
		assertEquals(4, express(session, action, "CALL_TYPE", "GET_DEVELOP_LIST", "DUMMY_INST_ID", dummy).getJSONArray("DATA").length());
		assertTrue(express(session, action, "CALL_TYPE", "MERGE_DEPLOY_LIST", "DEPLOY_TITLE", "deploy merge 954000").toString().contains(dummy));

		// a request mapped twice: the whole mapping is refused and rolled back
		out = express(session, action, "CALL_TYPE", "SAVE_CR_MAP", "DUMMY_INST_ID", dummy, "MAP_INST_ID", "954020,954000");
		// 954020 is new but 954000 is already mapped, so a message comes back.
		assertFalse("".equals(out.getJSONObject("PARAM").optString("MESSAGE")));
		// The count stays at 2, so 954020 was not kept either: the whole call is rolled back, not
		// just the duplicate.
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY_MULTI_CR_MAP WHERE DUMMY_INST_ID = ? AND USER_ID = '1'", dummy));

		ModelAndView mv = handle(session, "/deploy.do", "method", "merge_create_form", "DUMMY_INST_ID", dummy);
		assertEquals("deploy_merge_create_form_page", mv.getViewName());
		// DEPLOY_CNT counts the two mapped requests.
		assertEquals("2", String.valueOf(mv.getModel().get("DEPLOY_CNT")));
		// The dummy id stands in as INST_ID with DUMMY_INST_YN Y, so the form is built from the
		// mapped requests' files. ERROR_MESSAGE serves as the assertion message if another view
		// comes back.
		mv = handle(session, "/deploy.do", "method", "create_form", "INST_ID", dummy, "DUMMY_INST_YN", "Y", "SYS_TYPE", "R");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_create_form_page", mv.getViewName());
		assertEquals("4", mv.getModel().get("DEPLOY_MAP_LIST_SIZE"));

		// Two resource ids for each request, all checked in the create and run calls below.
		String[] a = resSel(954000, CONN);
		String[] b = resSel(954010, CONN);
		// checkedResId repeats, one value for each resource to deploy.
		mv = handle(session, "/deploy.do", "method", "create", "INST_ID", dummy, "DUMMY_INST_YN", "Y", "SYS_TYPE", "R", "DEPLOY_NAME", "deploy merged",
				"SCHEDULE_TYPE", "I", "checkedResId", a[0], "checkedResId", a[1], "checkedResId", b[0], "checkedResId", b[1]);
		assertEquals("deploy_create_page", mv.getViewName());
		// MAX picks the deploy just created for the dummy instance.
		String deployId = value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = ?", dummy);
		mv = handle(session, "/deploy.do", "method", "merge_map_form", "DUMMY_INST_ID", dummy);
		assertEquals("1", mv.getModel().get("COUNT2"));
		// Running the deploy with the same four resources writes each request's file to its
		// target, checked by content below.
		mv = handle(session, "/deploy.do", "method", "op_work", "DEPLOY_ID", deployId, "INST_ID", dummy, "DUMMY_INST_YN", "Y", "SYS_TYPE", "R", "SCHEDULE_TYPE", "I",
				"checkedResId", a[0], "checkedResId", a[1], "checkedResId", b[0], "checkedResId", b[1]);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_op_work_page", mv.getViewName());
		assertEquals("class A954000.java v1", read(target(CONN, 954000, 1)));
		assertEquals("class B954010.java v1", read(target(CONN, 954010, 2)));

		// Deleting one mapping leaves the other. Deleting the master then drops it from the title
		// search.
		express(session, action, "CALL_TYPE", "DELETE_CR_MAP", "DUMMY_INST_ID", dummy, "MAP_INST_ID", "954010");
		assertEquals("1", value("SELECT COUNT(*) FROM DEPLOY_MULTI_CR_MAP WHERE DUMMY_INST_ID = ?", dummy));
		express(session, action, "CALL_TYPE", "DELETE_MASTER", "DUMMY_INST_ID", dummy);
		assertFalse(express(session, action, "CALL_TYPE", "MERGE_DEPLOY_LIST", "DEPLOY_TITLE", "deploy merge 954000").toString().contains(dummy));
	}

	@Test
	public void theFilesOfARequestAreFoundInItsDevelopmentSubInstance() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954041, CONN);
		// The inserted instance of process 1 is the request; the project's instance becomes its
		// process-2 child below.
		sql("INSERT INTO WF_INST (INST_ID, PROC_ID, INST_NAME, START_USER_ID, START_DT) VALUES (954040, 1, 'deploy request 954040', 1, '20260101000000')");
		sql("UPDATE WF_INST SET PROC_ID = 2, PAR_INST_ID = 954040 WHERE INST_ID = 954041");
		String action = MergeDeployAction.class.getName();
		String dummy = dummyId(express(session, action, "CALL_TYPE", "SAVE_MASTER", "DEPLOY_TITLE", "deploy merge 954040"));
		express(session, action, "CALL_TYPE", "SAVE_CR_MAP", "DUMMY_INST_ID", dummy, "MAP_INST_ID", "954040");
		// Both entries come from the child instance, reached through PAR_INST_ID.
		assertEquals(2, express(session, action, "CALL_TYPE", "GET_DEVELOP_LIST", "DUMMY_INST_ID", dummy).getJSONArray("DATA").length());
		ModelAndView mv = handle(session, "/deploy.do", "method", "create_form", "INST_ID", dummy, "DUMMY_INST_YN", "Y", "SYS_TYPE", "R");
		assertEquals("2", mv.getModel().get("DEPLOY_MAP_LIST_SIZE"));
	}
}
