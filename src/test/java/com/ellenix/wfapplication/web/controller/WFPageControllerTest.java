/*
 * Drives the workflow page controller through the servlet test support, with sessions signed in as
 * user1 and admin. The page test needs its steps in order: WorkHost creates a document as user1
 * and submits the request step, and only then does admin ask /wfPage.do for the document page at
 * act 102. The same session then asks for the reject, delete and redirect forms. The second test
 * posts a submit's fields to /after.do and checks only the view it gets.
 */
package com.ellenix.wfapplication.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;
import com.itplus.wf.work.WorkItem;

/** The document page of process 1 with its tables and the next users to choose; the reject, delete and redirect forms. */
public class WFPageControllerTest extends WebTestSupport {

	@Test
	public void thePageShowsTheRequestItsTablesAndTheNextApprovers() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		String instId = host.newDocument(user1);
		// Submits the request with flag approve, a title and a next user for act 102; the title is
		// read back from USER_REQUEST__VAL below.
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Page 94601", "NEXT_USER_ID_102", "1");
		// The active work of the new instance, passed as WORK_ID so the page opens that work item.
		String work = WorkHost.activeWork(instId, 1);

		ModelAndView mv = handle(admin, "/wfPage.do", "viewName", "wf_doc_page", "PROC_ID", "1", "INST_ID", instId, "ACT_ID", "102",
				"WORK_ID", work);
		assertEquals("wf_doc_page", mv.getViewName());
		assertEquals("Approve", mv.getModel().get("ACT_NM"));
		assertEquals("Change request", mv.getModel().get("INST_NM"));
		assertEquals("APPR", mv.getModel().get("STEP_TYPE"));
		assertEquals("Page 94601", ((Map) mv.getModel().get("USER_REQUEST__VAL")).get("CHANGE_TITLE"));
		assertTrue(mv.getModel().get("USER_RES_INST_MAP__VAL") instanceof List);
		assertTrue(((String) mv.getModel().get("WorkService_HiddenInputHtml")).indexOf("name=\"INST_ID\" value=\"" + instId + "\"") >= 0);

		// The next step is the development sub-process: its first activity, with the users of the approver's department.
		List acts = (List) mv.getModel().get("WF_ACT_MODELS");
		assertEquals(1, acts.size());
		HashMap act = (HashMap) acts.get(0);
		assertEquals("201", act.get("ACT_ID"));
		assertEquals("DEV", act.get("STEP_TYPE"));
		List users = (List) act.get("USER_NEXT_USERS");
		// The check allows any number of users from two up, but the first must be admin.
		assertTrue(users.size() >= 2);
		assertEquals("admin", ((Map) users.get(0)).get("LOGIN_ID"));

		// The reject form offers the request step done before.
		mv = handle(admin, "/wfPage.do", "method", "reject_form", "viewName", "com_reject_form_page", "PROC_ID", "1", "PROC_VER_ID", "1",
				"INST_ID", instId, "ACT_ID", "102");
		assertEquals("com_reject_form_page", mv.getViewName());
		WorkItem[] items = (WorkItem[]) mv.getModel().get("WORK_ITEMS");
		assertEquals(1, items.length);
		assertEquals(101, items[0].getActId().intValue());
		// A non-numeric INST_ID gives error_page, not the view that was asked for.
		assertEquals("error_page", handle(admin, "/wfPage.do", "method", "reject_form", "viewName", "x", "INST_ID", "abc").getViewName());

		assertEquals("com_delete_form_page", handle(admin, "/wfPage.do", "method", "delete_form").getViewName());
		assertEquals("wf_doc_page", handle(admin, "/wfPage.do", "method", "redirect", "viewName", "wf_doc_page").getViewName());
		// Without a viewName the redirect has no target and falls back to error_page.
		assertEquals("error_page", handle(admin, "/wfPage.do", "method", "redirect").getViewName());
	}

	@Test
	public void theAfterPageFollowsASubmit() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		// No instance is needed here: the flag and SESS_USER_ID of a submit are enough to get the
		// after page.
		assertEquals("on_after_wf_page", handle(admin, "/after.do", "flag", "approve", "SESS_USER_ID", "1").getViewName());
	}
}
