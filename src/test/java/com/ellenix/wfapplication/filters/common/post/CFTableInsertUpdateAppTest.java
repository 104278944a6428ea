/*
 * Drives request documents through WorkHost with mock signed-in sessions, then reads the request,
 * history, approval-line and workflow tables back with WorkHost.value to check what the step
 * applications wrote. Each test posts form fields to host.call as alternating name/value arguments
 * and reads the outcome from the response: status 200 means the step moved on, while 500 carries
 * the reason an application refused it. WorkHost.activeWork(instId, n) checks which user holds the
 * open work item afterwards; n matches the user ids passed in NEXT_USER_ID_* fields.
 */
package com.ellenix.wfapplication.filters.common.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** Submitting the request step through the workflow host runs the document applications of process 1. */
public class CFTableInsertUpdateAppTest extends WebTestSupport {

	/**
	 * The writer is user id 2 (see CFDummyAppTest), so WRITER = 2 selects the writer's own history
	 * line, and user 1 is the approver named for act 102.
	 */
	@Test
	public void approveWritesTheRequestHistoryLineAndNumber() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);
		// A freshly created document is already ACTIVE before any submission.
		assertEquals("ACTIVE", WorkHost.value("SELECT STATUS FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));

		// NEXT_USER_ID_102 is keyed by an act id listed in NEXT_ACT_ID_LIST, so act 102 gets user
		// 1 as its approver.
		MockHttpServletResponse r = host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Fix the login page",
				"OPINION", "please", "NEXT_ACT_ID_LIST", "102", "NEXT_USER_ID_102", "1");
		// The error message is the assertion message, so an unexpected refusal shows the
		// application's reason.
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("/after.do", r.getForwardedUrl());

		assertEquals("Fix the login page", WorkHost.value("SELECT CHANGE_TITLE FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		// The document number is generated, so only its presence is checked.
		assertNotNull(WorkHost.value("SELECT DOC_NO FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		assertEquals("FINISHED", WorkHost.value("SELECT GUBUN_CODE FROM CF_USER_HISTORY WHERE INST_ID = ? AND WRITER = 2", instId));
		assertEquals("please", WorkHost.value("SELECT OPINION FROM CF_USER_HISTORY WHERE INST_ID = ? AND WRITER = 2", instId));
		assertEquals("1", WorkHost.value("SELECT APPROVE_USER_ID FROM CF_REQ_APPROVE_LINE WHERE INST_ID = ? AND ACT_ID = 102", instId));
		// User 1, named for act 102, now holds the open work, which shows the step advanced.
		assertNotNull(WorkHost.activeWork(instId, 1));
	}

	@Test
	public void approveWithoutTheRequiredTitleIsRefusedButSaveKeepsTheWork() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);

		// No CHANGE_TITLE is sent, so the approve is refused with 500 and the message names the
		// missing field.
		MockHttpServletResponse r = host.call(user1, "INST_ID", instId, "flag", "approve", "NEXT_USER_ID_102", "1");
		assertEquals(500, r.getStatus());
		assertTrue(r.getErrorMessage(), r.getErrorMessage().indexOf("CHANGE_TITLE") >= 0);

		// Saving the same instance after the refusal still succeeds, because save does not require
		// the title.
		r = host.call(user1, "INST_ID", instId, "flag", "save", "OPINION", "draft");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		// Nothing moved: the writer's history line stays ACTIVE, the work stays with user id 2,
		// and user 1 got nothing.
		assertEquals("ACTIVE", WorkHost.value("SELECT GUBUN_CODE FROM CF_USER_HISTORY WHERE INST_ID = ? AND WRITER = 2", instId));
		assertNotNull(WorkHost.activeWork(instId, 2));
		assertNull(WorkHost.activeWork(instId, 1));
	}

	@Test
	public void rejectReturnsTheRequestAndDeleteDeletesIt() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		String instId = host.newDocument(user1);
		// This approve's response is not checked; it only hands the document to admin, as in the
		// first test.
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "To be returned", "NEXT_USER_ID_102", "1");

		// Admin (user id 1) rejects, so both the request and admin's history line (WRITER = 1)
		// become RETURNED and the work goes back to the writer.
		MockHttpServletResponse r = host.call(admin, "INST_ID", instId, "flag", "reject", "OPINION", "not clear");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("RETURNED", WorkHost.value("SELECT STATUS FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		assertEquals("RETURNED", WorkHost.value("SELECT GUBUN_CODE FROM CF_USER_HISTORY WHERE INST_ID = ? AND WRITER = 1", instId));
		assertNotNull(WorkHost.activeWork(instId, 2));

		// Delete keeps the rows and marks them: both the request status and the workflow instance
		// status read back as DELETED.
		r = host.call(user1, "INST_ID", instId, "flag", "delete");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("DELETED", WorkHost.value("SELECT STATUS FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		assertEquals("DELETED", WorkHost.value("SELECT INST_STATUS_CD FROM WF_INST WHERE INST_ID = ?", instId));
	}

	@Test
	public void approvingTheLastStepFinishesTheDocument() throws Exception {
		// Builds a one-step process 94931: an auto START act 949310 leads to JSP act 949311, which
		// runs SetNextUserApp as its transition application. No transition leaves 949311.
		WorkHost.update("INSERT INTO WF_PROC (PROC_ID, PROC_NAME, PROC_PRIORITY, TABLE_ID) VALUES (94931, 'One step 94931', 1, NULL)");
		WorkHost.update("INSERT INTO WF_PROCVER (PROC_VER_ID, PROC_ID, ACTIVE_YN) VALUES (94931, 94931, 'Y')");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (949310, 94931, 94931, 'Start', 0, 'START', 'Y', 0)");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (949311, 94931, 94931, 'Ask', 1, 'JSP', 'N', 1)");
		WorkHost.update("INSERT INTO WF_TRANS (FROM_ACT_ID, TO_ACT_ID) VALUES (949310, 949311)");
		WorkHost.update("INSERT INTO WF_ACT_ATTR (ACT_ID, ATTR_KIND, ATTR_NAME, ATTR_VALUE) VALUES (949311, 'A', 'TRS_APP', 'com.ellenix.wfapplication.filters.common.trs.SetNextUserApp')");
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		// A call with only PROC_ID starts a new instance; call returns a response rather than the
		// id, so the id is read back as the highest instance of 94931.
		host.call(user1, "PROC_ID", "94931");
		String instId = WorkHost.value("SELECT MAX(INST_ID) FROM WF_INST WHERE PROC_ID = 94931");

		// No NEXT_USER_ID field is sent, since the approved act has no following act.
		MockHttpServletResponse r = host.call(user1, "INST_ID", instId, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("FINISHED", WorkHost.value("SELECT INST_STATUS_CD FROM WF_INST WHERE INST_ID = ?", instId));
	}
}
