/*
 * Drives the /report.do handlers with signed-in sessions from the test support and checks view
 * names and model entries. The first test opens the report page and creates three documents. It
 * stamps their request rows with a title and accepted dates, then filters by accepted date over
 * January 1999, and finally filters again without a date kind. The second test posts the Excel
 * export through MockMvc itself, because only the response carries the download headers it checks.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The request report of a period, and its Excel export answered as a file. */
public class ReportControllerTest extends WebTestSupport {

	@Test
	public void theReportListsTheRequestsAcceptedInThePeriod() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		ModelAndView mv = handle(admin, "/report.do", "method", "request_report", "MENU_ACT_ID", "CF_WEB_REPORT");
		assertEquals("report_request_page", mv.getViewName());
		// Opening the page without a date kind selects the finish date, so FINISHED_DT is the
		// default filter.
		assertEquals("FINISHED_DT", mv.getModel().get("SEL_DATE_GUBUN"));
		assertTrue(((List) mv.getModel().get("WfprocModels")).size() > 0);

		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String a = host.newDocument(user1);
		String b = host.newDocument(user1);
		String c = host.newDocument(user1);
		// Dates are stored as eight digits (yyyyMMdd), while the list filter below takes dashed
		// dates; a and b fall inside January 1999.
		WorkHost.update("UPDATE CF_USER_REQUEST SET CHANGE_TITLE = 'Report 94701', ACCEPTED_DT = '19990105' WHERE INST_ID IN (?, ?)", a, b);
		// c is accepted on the first of March, outside the January window, so it must not be
		// counted.
		WorkHost.update("UPDATE CF_USER_REQUEST SET CHANGE_TITLE = 'Report 94701', ACCEPTED_DT = '19990301' WHERE INST_ID = ?", c);

		mv = handle(admin, "/report.do", "method", "request_report_list", "SEL_PROC_ID", "1", "SEL_DATE_GUBUN", "ACCEPTED_DT",
				"SEL_INST_DT_FROM", "1999-01-01", "SEL_INST_DT_TO", "1999-01-31");
		assertEquals("report_request_list_page", mv.getViewName());
		List rows = (List) mv.getModel().get("dataList");
		// totalCount comes back as a String, so it is compared with "2", not 2: a and b match, c
		// is left out.
		assertEquals("2", mv.getModel().get("totalCount"));
		// The test expects a, the first document created, as the first row of the list.
		assertEquals(a, ((HashMap) rows.get(0)).get("INST_ID").toString());
		assertEquals("Report 94701", ((HashMap) rows.get(1)).get("CHANGE_TITLE"));

		// By the finish date none of them is in the period: they are not finished.
		mv = handle(admin, "/report.do", "method", "request_report_list", "SEL_PROC_ID", "1", "SEL_INST_DT_FROM", "1999-01-01",
				"SEL_INST_DT_TO", "1999-01-31");
		assertEquals("0", mv.getModel().get("totalCount"));
	}

	@Test
	public void theExcelExportAnswersAFile() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		// The test posts through MockMvc directly because the response headers are needed and
		// handle() answers only the ModelAndView.
		MvcResult result = mvc.perform(post("/report.do").session(admin).param("method", "request_report_excel").param("FILE_NAME", "requests")
				.param("SEL_DATE_GUBUN", "ACCEPTED_DT").param("SEL_INST_DT_FROM", "1999-01-01").param("SEL_INST_DT_TO", "1999-12-31")).andReturn();
		MockHttpServletResponse response = result.getResponse();
		assertEquals("report_request_excel_page", result.getModelAndView().getViewName());
		assertEquals("application/x-msdownload", response.getContentType());
		// The attachment name is FILE_NAME with ".xls" appended, so "requests" becomes
		// requests.xls.
		assertEquals("attachment;filename=requests.xls", response.getHeader("Content-Disposition"));
		assertTrue(result.getModelAndView().getModel().get("dataList") instanceof List);
	}
}
