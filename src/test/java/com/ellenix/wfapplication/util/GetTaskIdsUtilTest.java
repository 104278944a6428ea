/*
 * Calls the GetTaskIdsUtil lookups directly and then through a real DwrServlet configured by
 * /WEB-INF/dwr.xml, showing the browser path returns the same answer as the direct call. Direct
 * answers are comma-joined entries whose fields are joined by "^".
 */
package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.directwebremoting.servlet.DwrServlet;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The browser calls of GetTaskIdsUtil (DWR) answer "key^value" lists. */
public class GetTaskIdsUtilTest extends WebTestSupport {

	@Test
	public void codesTasksAndArtifactFilesOfAProcess() throws Exception {
		GetTaskIdsUtil util = new GetTaskIdsUtil();
		// An unknown group gives an empty string, not null.
		assertEquals("EMAIL^Mail,SMS^SMS", util.getGroupCodeByDWR("NOTIFY_NEXT_KUBUN"));
		assertEquals("", util.getGroupCodeByDWR("NO_SUCH_GROUP_94901"));
		// Process 1 filtered by APPR gives act 102; filtered by DEV it gives act 103.
		assertEquals("102^Approve", util.getTaskIdsByDWR("1", "APPR"));
		assertEquals("103^Develop", util.getTaskIdsByDWR("1", "DEV"));

		// Two ARTIFACT_TYPE codes with sort orders 1 and 2 supply the names that the artifact
		// lookup shows.
		WorkHost.update("INSERT INTO CF_COMMON_CODE (GROUP_CODE, COMMON_CODE, COMMON_NAME, DELETE_YN, SORT_ORDER) VALUES ('ARTIFACT_TYPE', 'SPEC_94901', 'Specification', 'N', 1)");
		WorkHost.update("INSERT INTO CF_COMMON_CODE (GROUP_CODE, COMMON_CODE, COMMON_NAME, DELETE_YN, SORT_ORDER) VALUES ('ARTIFACT_TYPE', 'TEST_94901', 'Test report', 'N', 2)");
		WorkHost.update("INSERT INTO WF_PROC (PROC_ID, PROC_NAME, PROC_PRIORITY, TABLE_ID) VALUES (94901, 'Artifacts 94901', 1, NULL)");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (949011, 94901, 94901, 'Write', 1, 'JSP', 'N', 1)");
		// The act's ARTIFACT_TYPE attribute lists the codes separated by commas.
		WorkHost.update("INSERT INTO WF_ACT_ATTR (ACT_ID, ATTR_KIND, ATTR_NAME, ATTR_VALUE) VALUES (949011, 'A', 'ARTIFACT_TYPE', 'SPEC_94901,TEST_94901')");
		// Each entry is code^name^act id, so both codes are named and tagged with act 949011.
		assertEquals("SPEC_94901^Specification^949011,TEST_94901^Test report^949011", util.getArtifactFileByDWR("94901"));
	}

	@Test
	public void theDwrServletOfTheProgramAnswersABrowserCall() throws Exception {
		// The servlet reads its mapping from the config init parameter, as in a deployed web.xml.
		MockServletConfig config = new MockServletConfig(context.getServletContext(), "dwr");
		config.addInitParameter("config", "/WEB-INF/dwr.xml");
		DwrServlet servlet = new DwrServlet();
		servlet.init(config);
		// The servlet path and path info are set separately because the call name is taken from
		// the part after /dwr.
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/dwr/call/plaincall/GetTaskIdsUtil.getTaskIdsByDWR.dwr");
		request.setServletPath("/dwr");
		request.setPathInfo("/call/plaincall/GetTaskIdsUtil.getTaskIdsByDWR.dwr");
		request.setContentType("text/plain");
		// The same session id goes in the DWRSESSIONID cookie and in scriptSessionId, which ends
		// with the page suffix.
		String sessionId = "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345";
		request.setCookies(new Cookie("DWRSESSIONID", sessionId));
		// Plain-call body: one call (c0) to getTaskIdsByDWR with two string parameters, "1" and
		// "APPR", in batch 1.
		request.setContent(("callCount=1\nc0-scriptName=GetTaskIdsUtil\nc0-methodName=getTaskIdsByDWR\nc0-id=0\nc0-param0=string:1\n"
				+ "c0-param1=string:APPR\nbatchId=1\ninstanceId=0\npage=%2Fcf%2F\nscriptSessionId=" + sessionId + "/page-1\n").getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// The reply script calls handleCallback with batch id 1, call id 0, and the same
		// "102^Approve" answer as the direct call.
		assertTrue(response.getContentAsString(), response.getContentAsString().indexOf("handleCallback(\"1\",\"0\",\"102^Approve\")") > 0);
		servlet.destroy();
	}
}
