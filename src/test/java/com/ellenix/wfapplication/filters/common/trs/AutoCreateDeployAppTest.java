/*
 * Follows one request from creation to its deploy step: ResourceFixture supplies a business,
 * collect, connection and two checked-in resources, which the developer maps and uploads in the
 * child instance of the development sub-process. The parent instance id and the child id found
 * through the development work item's WF_WORKLIST row are the shared state the later steps key on.
 * Opening the deploy step, marking its deploy succeeded, and approving the step then show the
 * resources completed, unlocked and versioned.
 */
package com.ellenix.wfapplication.filters.common.trs;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cfclient.web.controller.ResourceFixture;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/**
 * The request's deploy step (process 1) works on the resources the developer mapped in the development sub-process:
 * the deploy registered when the step opens takes them, and the finish checks them in for real and releases them.
 */
public class AutoCreateDeployAppTest extends WebTestSupport {

	@Test
	public void theRequestsDeployTakesTheResourcesOfItsDevelopmentSubProcess() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		ResourceFixture fx = ResourceFixture.create("S");
		// Adds a second location of the fixture's business with SYS_TYPE 'R'; its id is the
		// fixture location id plus 500000, so the two ids differ.
		WorkHost.update("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, ?, 'R', '/real')",
				Long.valueOf(fx.bizLocId) + 500000, fx.bizId, fx.collectId, fx.connectId);
		// checkIn returns the new resource id, used later for mapping and for row lookups.
		String a = fx.checkIn("/ad/", "A.java", "a1");
		String b = fx.checkIn("/ad/", "B.java", "b1");

		String instId = host.newDocument(user1);
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Sub-process deploy", "BIZ_ID", fx.bizId, "NEXT_USER_ID_102", "1");
		// Admin approves act 102 and assigns the development act 201 to user id 2.
		host.call(admin, "INST_ID", instId, "flag", "approve", "NEXT_USER_ID_201", "2");
		String devWork = WorkHost.activeWork(instId, 2);
		// The development work item belongs to the child instance, not the parent, so mappings and
		// uploads use the child id.
		String child = WorkHost.value("SELECT INST_ID FROM WF_WORKLIST WHERE WORK_ID = ?", devWork);
		// CHECK_RES_ID is repeated to send both resource ids in one map_save request.
		assertEquals("resource_map_save_page", handle(user1, "/resource.do", "method", "map_save", "INST_ID", child, "CHECK_RES_ID", a,
				"CHECK_RES_ID", b).getViewName());
		// Uploading both mapped resources lets the development step pass its check-in check (see
		// CheckCheckInAppTest).
		fx.upload(child, new String[] {a, b});
		MockHttpServletResponse r = host.call(user1, "WORK_ID", devWork, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());

		// opening the deploy step registers the request's deploy with the developer's resources
		String deployWork = WorkHost.activeWork(instId, 1);
		// Calling with only WORK_ID opens the deploy step; that opening registers the deploy.
		host.call(admin, "WORK_ID", deployWork);
		String deployId = WorkHost.value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = ?", instId);
		// Both mapped resources, a and b, are attached to the deploy.
		assertEquals("2", WorkHost.value("SELECT COUNT(*) FROM DEPLOY_RES WHERE DEPLOY_ID = ?", deployId));
		// the page shows it among the deploys its writer made
		ModelAndView mv = handle(admin, "/wfPage.do", "viewName", "wf_doc_page", "PROC_ID", "1", "INST_ID", instId, "ACT_ID", "104",
				"WORK_ID", deployWork);
		// The document page exposes the writer's deploy under the model key USER_DEPLOY__VAL.
		assertEquals(deployId, String.valueOf(((Map) mv.getModel().get("USER_DEPLOY__VAL")).get("DEPLOY_ID")));

		// Marks the deploy succeeded directly, since the step cannot be finished otherwise.
		WorkHost.update("UPDATE DEPLOY SET STATUS = 'A', RESULT = 'S' WHERE DEPLOY_ID = ?", deployId);
		r = host.call(admin, "WORK_ID", deployWork, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		// After the finish, a's mapping is COMPLETE, and b is unlocked with last version 1.
		assertEquals("COMPLETE", WorkHost.value("SELECT COMPLETE_TYPE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", child, a));
		assertEquals("N", WorkHost.value("SELECT IS_LOCK FROM CF_SRC WHERE SRC_ID = ?", b));
		assertEquals("1", WorkHost.value("SELECT LAST_VERSION_ID FROM CF_SRC WHERE SRC_ID = ?", b));
	}
}
