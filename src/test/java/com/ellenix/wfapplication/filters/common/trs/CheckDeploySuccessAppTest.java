/*
 * Takes a request to its deploy step with WorkHost.toDeployStep, then checks three moments:
 * opening the step registers a real deploy named after the request title, approving is refused
 * while that deploy has not succeeded, and approving after success finishes both the request and
 * its workflow instance. The deploy id read after opening is the handle the later update and
 * checks use.
 */
package com.ellenix.wfapplication.filters.common.trs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/**
 * Opening the deploy step registers the real deploy of the request (AutoCreateDeployApp); the step can be finished
 * only once that deploy succeeded (CheckDeploySuccessApp), and finishing closes the request (FinishApp).
 */
public class CheckDeploySuccessAppTest extends WebTestSupport {

	@Test
	public void theRequestFinishesOnlyAfterItsDeploySucceeded() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		// The title passed here reappears below as the deploy's name.
		String instId = host.toDeployStep(user1, admin, "Deploy me");

		// A call with only INST_ID opens the step and forwards to the document page.
		MockHttpServletResponse r = host.call(admin, "INST_ID", instId);
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("/wfPage.do?viewName=wf_doc_page&", r.getForwardedUrl());
		// SYS_TYPE 'R' selects the real deploy among the instance's deploys.
		String deployId = WorkHost.value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = ? AND SYS_TYPE = 'R'", instId);
		assertNotNull(deployId);
		assertEquals("Deploy me", WorkHost.value("SELECT DEPLOY_NAME FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));

		r = host.call(admin, "INST_ID", instId, "flag", "approve");
		assertEquals(500, r.getStatus());
		assertEquals("The deploy has not succeeded.", r.getErrorMessage());
		// The refused approve leaves the instance ACTIVE.
		assertEquals("ACTIVE", WorkHost.value("SELECT INST_STATUS_CD FROM WF_INST WHERE INST_ID = ?", instId));

		// STATUS 'A' with RESULT 'S' is the state this test uses as a succeeded deploy.
		WorkHost.update("UPDATE DEPLOY SET STATUS = 'A', RESULT = 'S' WHERE DEPLOY_ID = ?", deployId);
		r = host.call(admin, "INST_ID", instId, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("FINISHED", WorkHost.value("SELECT STATUS FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		assertEquals("FINISHED", WorkHost.value("SELECT INST_STATUS_CD FROM WF_INST WHERE INST_ID = ?", instId));
	}
}
