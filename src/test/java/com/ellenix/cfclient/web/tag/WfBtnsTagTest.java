package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.ellenix.cf.auth.ProjectAuthHandler;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** J51: the buttons of a step are the document's button fields of the rights the user may use. */
public class WfBtnsTagTest extends WebTestSupport {

	@Test
	public void writesAButtonForEachAllowedRightThatHasAField() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95101', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95101', 'BUILD')");
		WorkHost.update("INSERT INTO WF_FIELD (FIELD_ID, TABLE_ID, ACT_ID, DB_FIELD_NAME, FIELD_TITLE, FIELD_INST_PCD, FIELD_ATTR) VALUES (95101, 1, 95101, 'CHECK_IN', 'Check in', 'button', 'checkIn')");
		ProjectAuthHandler.getInstance().reload();

		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setSession(signIn("user1", "user1234"));
		request.addParameter("PROC_ID", "1");
		request.addParameter("ACT_ID", "95101");
		request.addParameter("INST_ID", "95101");
		MockHttpServletResponse response = new MockHttpServletResponse();
		WfBtnsTag tag = new WfBtnsTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request, response));
		tag.setStepType("DOCS95101");
		tag.setLangType("ko-KR");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		String html = response.getContentAsString();
		assertTrue(html, html.startsWith("<span id=btnsArea> <input type=\"button\" id=\"btnCHECK_IN\" name=\"btnCHECK_IN\" value=\"Check in\""));
		assertTrue(html, html.indexOf("onclick=\"javascript:checkIn()\"") > 0);
		assertEquals(html, -1, html.indexOf("BUILD"));
	}
}
