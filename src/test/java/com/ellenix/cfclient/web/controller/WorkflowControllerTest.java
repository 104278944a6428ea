/*
 * Drives /workflow.do through the shared signIn and handle helpers and checks the view each method
 * picks and the model values it fills. The document boxes echo the search parameters back and load
 * the activities of the chosen process. A development request is saved with its developers and
 * read back, and one without developers is refused with no row written. The deploy boxes are
 * opened as admin with their status and hardware lists.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The document boxes, the development request and the deploy boxes of WorkflowController. */
public class WorkflowControllerTest extends WebTestSupport {

	@Test
	public void documentBoxesShowTheSearchFormOfTheChosenProcess() throws Exception {
		MockHttpSession user1 = signIn("user1", "user1234");
		// The chosen process and start date come back in the model as i_proc_ver_id and
		// INST_DT_FROM, so the page can refill its search form.
		ModelAndView mv = handle(user1, "/workflow.do", "method", "receiveDoc", "SEL_PROC_ID", "1", "SEL_INST_DT_FROM", "2026-01-01");
		assertEquals("receive_doc_page", mv.getViewName());
		assertEquals("2026-01-01", mv.getModel().get("INST_DT_FROM"));
		assertEquals("1", mv.getModel().get("i_proc_ver_id"));
		// Six activity models are expected for process 1 in the test data.
		assertEquals(6, ((List) mv.getModel().get("WfactModels")).size());
		assertEquals("WORK_START_DT", mv.getModel().get("ORDER"));

		mv = handle(user1, "/workflow.do", "method", "writeDoc");
		assertEquals("write_doc_page", mv.getViewName());
		// Opened with no date choice, the write box uses START for DATE_GUBUN.
		assertEquals("START", mv.getModel().get("DATE_GUBUN"));

		assertEquals("myhistory_doc_page", handle(user1, "/workflow.do", "method", "myhistoryDoc").getViewName());
		mv = handle(user1, "/workflow.do", "method", "searchDoc", "SEL_PROC_ID", "1");
		assertEquals("search_doc_page", mv.getViewName());
		assertEquals("ACTIVE", mv.getModel().get("INST_STATUS_CD"));

		// An unknown process is a mistake the service reports.
		assertEquals("error_page", handle(user1, "/workflow.do", "method", "receiveDoc", "SEL_PROC_ID", "999").getViewName());
	}

	@Test
	public void aDevelopmentRequestIsSavedWithItsDevelopers() throws Exception {
		MockHttpSession user1 = signIn("user1", "user1234");
		ModelAndView mv = handle(user1, "/workflow.do", "method", "devDoc");
		assertEquals("dev_doc_page", mv.getViewName());
		// USER_ID is user1's id, 2, given back as a string.
		assertEquals("2", mv.getModel().get("USER_ID"));
		assertEquals("insert_project_form_page", handle(user1, "/workflow.do", "method", "createInstId").getViewName());

		// A business row is added first so the saved request can later show its BIZ_NM.
		WorkHost.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (94401, 'Docs business')");
		// NEXT_USER_ID is given twice, so two developer rows should be stored for the request.
		mv = handle(user1, "/workflow.do", "method", "insertInstId", "PROJECT_NO", "P-94401", "CHANGE_TITLE", "New screen",
				"BIZ_ID", "94401", "STEP", "DEV", "NEXT_USER_ID", "1", "NEXT_USER_ID", "2");
		assertEquals("insert_project_page", mv.getViewName());
		String instId = WorkHost.value("SELECT INST_ID FROM CF_USER_REQUEST WHERE PROJECT_NO = 'P-94401'");
		assertNotNull(instId);
		// COUNT(*) through WorkHost.value is a string; "2" matches the two NEXT_USER_ID values.
		assertEquals("2", WorkHost.value("SELECT COUNT(*) FROM CF_USER_DEVS WHERE INST_ID = ?", instId));

		// devForm reads the saved request by its INST_ID and joins the business name.
		mv = handle(user1, "/workflow.do", "method", "devForm", "INST_ID", instId);
		assertEquals("project_form_page", mv.getViewName());
		HashMap project = (HashMap) mv.getModel().get("PROJECT_MAP");
		assertEquals("New screen", project.get("CHANGE_TITLE"));
		assertEquals("Docs business", project.get("BIZ_NM"));
		assertEquals("DEV", mv.getModel().get("STEP_TYPE"));

		// Without developers the request is not saved at all.
		mv = handle(user1, "/workflow.do", "method", "insertInstId", "PROJECT_NO", "P-94402", "CHANGE_TITLE", "No developers");
		assertEquals("error_page", mv.getViewName());
		// No CF_USER_REQUEST row may remain for P-94402, so nothing was left half saved.
		assertEquals("0", WorkHost.value("SELECT COUNT(*) FROM CF_USER_REQUEST WHERE PROJECT_NO = 'P-94402'"));
	}

	@Test
	public void deployBoxesShowTheirSearchForm() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		// prjtCD comes back as PROJECT_NO, and the admin's id 1 as USER_ID.
		ModelAndView mv = handle(admin, "/workflow.do", "method", "deploylist", "prjtCD", "P-1");
		assertEquals("deploy_doc_page", mv.getViewName());
		assertEquals("P-1", mv.getModel().get("PROJECT_NO"));
		assertEquals("1", mv.getModel().get("USER_ID"));
		assertTrue(((List) mv.getModel().get("STATUS_LIST")).size() > 0);
		assertNotNull(mv.getModel().get("HDW_LIST"));
		assertEquals("deploy_stag_doc_page", handle(admin, "/workflow.do", "method", "deploystaglist").getViewName());
		assertEquals("deploy_search_doc_page", handle(admin, "/workflow.do", "method", "deploysearchlist").getViewName());
	}
}
