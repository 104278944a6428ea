/*
 * Takes a deploy group through its life via the Express host and deploy.do. Two deploys of two
 * projects on the same connection are saved as one group and deployed together. The group is then
 * reserved for a merge deploy and cancelled. The DEPLOY_GROUP STATUS is expected to go to A, then
 * W, then C.
 */
package com.ellenix.cfclient.actions.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cfclient.web.controller.DeployFixture;

/** A deploy group saved through the Express host, run as a group deploy, and reserved / cancelled as a group merge deploy. */
public class DeployActionTest extends DeployFixture {

	@Test
	public void aGroupIsSavedAndItsDeploysRunTogether() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953900, CONN);
		project(953910, CONN);
		String d1 = createDeploy(session, 953900, CONN);
		String d2 = createDeploy(session, 953910, CONN);
		// GRID_DATA is a JSON array with one DEPLOY_ID for each deploy to put in the group.
		String grid = "[{\"DEPLOY_ID\":\"" + d1 + "\"},{\"DEPLOY_ID\":\"" + d2 + "\"}]";

		JSONObject out = express(session, DeployAction.class.getName(), "CALL_TYPE", "SAVE_DEPLOY_GROUP", "GRID_DATA", grid);
		// The first save leaves out DEPLOY_GROUP_NAME and must be refused with this message.
		assertEquals("deployGroupName is null", out.getJSONObject("PARAM").getString("MESSAGE"));

		out = express(session, DeployAction.class.getName(), "CALL_TYPE", "SAVE_DEPLOY_GROUP", "DEPLOY_GROUP_NAME", "deploy group 953900", "GRID_DATA", grid);
		String groupId = out.getJSONObject("PARAM").getString("DEPLOY_GROUP_ID");
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY WHERE DEPLOY_GROUP_ID = ?", groupId));

		ModelAndView mv = handle(session, "/deploy.do", "method", "create_group_form", "DEPLOY_GROUP_ID", groupId);
		assertEquals("deploy_create_group_form_page", mv.getViewName());
		mv = handle(session, "/deploy.do", "method", "create_group_deploy", "DEPLOY_GROUP_ID", groupId);
		// Any error message from the model becomes the assert message, so a failed deploy shows
		// its reason.
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_create_group_form_page", mv.getViewName());
		// Each project's file must reach the target with its first version's content.
		assertEquals("class A953900.java v1", read(target(CONN, 953900, 1)));
		assertEquals("class B953910.java v1", read(target(CONN, 953910, 2)));
		assertEquals("S", value("SELECT RESULT FROM DEPLOY WHERE DEPLOY_ID = ?", d2));
		assertEquals("A", value("SELECT STATUS FROM DEPLOY_GROUP WHERE DEPLOY_GROUP_ID = ?", groupId));

		// Today's yyyyMMdd one day (86400000 ms) ahead, with 100000 appended, gives 10:00:00 the
		// next day, so the reservation is always in the future.
		String tomorrow = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 86400000L)) + "100000";
		mv = handle(session, "/deploy.do", "method", "create_group_merge_deploy", "DEPLOY_GROUP_ID", groupId, "SCHEDULE_TYPE", "R", "EXPECTED_DEPLOY_DT", tomorrow);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_create_group_merge_form_page", mv.getViewName());
		assertEquals("W", value("SELECT STATUS FROM DEPLOY_GROUP WHERE DEPLOY_GROUP_ID = ?", groupId));
		// A reserved group merge deploy is registered with the batch service under GROUP_PREFIX
		// plus the group id.
		assertTrue(DeployBatchService.getInstance().isScheduled(DeployBatchService.GROUP_PREFIX + groupId));
		mv = handle(session, "/deploy.do", "method", "group_deploy_merge_cancel", "DEPLOY_GROUP_ID", groupId);
		assertEquals("deploy_create_group_merge_form_page", mv.getViewName());
		assertEquals("C", value("SELECT STATUS FROM DEPLOY_GROUP WHERE DEPLOY_GROUP_ID = ?", groupId));
	}
}
