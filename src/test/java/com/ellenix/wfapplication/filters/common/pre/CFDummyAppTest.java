/*
 * Checks three points along one request: creation stores the writer's user id, approve stores the
 * change reason and business, and the request report finds the request by its accepted date and
 * joins in the writer and business names. The business and its collect come from
 * ConfigControllerTest.bizWithCollect, whose first element is the business id.
 */
package com.ellenix.wfapplication.filters.common.pre;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cfclient.web.controller.ConfigControllerTest;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** A new request keeps its writer; the request step keeps its reason and business; the request report lists it by its writer. */
public class CFDummyAppTest extends WebTestSupport {

	@Test
	public void aNewRequestKeepsItsWriterReasonAndBusiness() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);
		// user1 signs in as user id 2.
		assertEquals("2", WorkHost.value("SELECT WRITE_USER_ID FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));

		// The business name includes the instance id, so the report row can be matched to this
		// run.
		long[] bc = ConfigControllerTest.bizWithCollect("req-biz-" + instId);
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Writer " + instId, "CHANGE_REASON", "why " + instId,
				"BIZ_ID", String.valueOf(bc[0]), "NEXT_USER_ID_102", "1");
		assertEquals("why " + instId, WorkHost.value("SELECT CHANGE_REASON FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));
		assertEquals(String.valueOf(bc[0]), WorkHost.value("SELECT BIZ_ID FROM CF_USER_REQUEST WHERE INST_ID = ?", instId));

		// Sets a fixed past accepted date so a one-day report range hits it; the column is stored
		// as yyyyMMdd while the report filter takes the same day with dashes.
		WorkHost.update("UPDATE CF_USER_REQUEST SET ACCEPTED_DT = '19970105' WHERE INST_ID = ?", instId);
		ModelAndView mv = handle(signIn("admin", "admin1234"), "/report.do", "method", "request_report_list", "SEL_PROC_ID", "1",
				"SEL_DATE_GUBUN", "ACCEPTED_DT", "SEL_INST_DT_FROM", "1997-01-05", "SEL_INST_DT_TO", "1997-01-05");
		List rows = (List) mv.getModel().get("dataList");
		// Exactly one row requires that no other process-1 request was accepted on that day.
		assertEquals(1, rows.size());
		assertEquals("User One", ((HashMap) rows.get(0)).get("WRITE_USER_NM"));
		assertEquals("req-biz-" + instId, ((HashMap) rows.get(0)).get("BIZ_NM"));
	}
}
