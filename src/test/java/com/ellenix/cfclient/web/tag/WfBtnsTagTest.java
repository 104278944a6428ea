/*
 * Checks the HTML that WfBtnsTag writes for a step. A button appears for a right only when the
 * step grants it and a WF_FIELD row of type button exists for that right under the activity. The
 * field gives the button's id, title and onclick function. A second test reuses one tag instance
 * for two signed-in users and checks that each page is built from its own user's rights.
 */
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

/** The buttons of a step are the document's button fields of the rights the user may use. */
public class WfBtnsTagTest extends WebTestSupport {

	@Test
	public void writesAButtonForEachAllowedRightThatHasAField() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95101', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95101', 'BUILD')");
		// Only CHECK_IN gets a button field, so BUILD is granted to the step but has no field and
		// must produce no button.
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
		// The tag writes the buttons itself and returns SKIP_BODY.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		String html = response.getContentAsString();
		// The output opens the btnsArea span, and the button's id and name are "btn" plus
		// DB_FIELD_NAME, with FIELD_TITLE as its label.
		assertTrue(html, html.startsWith("<span id=btnsArea> <input type=\"button\" id=\"btnCHECK_IN\" name=\"btnCHECK_IN\" value=\"Check in\""));
		// FIELD_ATTR checkIn becomes the JavaScript call in onclick.
		assertTrue(html, html.indexOf("onclick=\"javascript:checkIn()\"") > 0);
		assertEquals(html, -1, html.indexOf("BUILD"));
	}

	@Test
	public void aReusedTagChecksTheButtonsOfTheUserOfThePage() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95102', 'REVIEW95102')");
		// The right is given to user id 1 only, the admin, and not to user1.
		WorkHost.update("INSERT INTO CF_USER_AUTH (AUTH_CODE, USER_ID) VALUES ('REVIEW95102', 1)");
		WorkHost.update("INSERT INTO WF_FIELD (FIELD_ID, TABLE_ID, ACT_ID, DB_FIELD_NAME, FIELD_TITLE, FIELD_INST_PCD, FIELD_ATTR) VALUES (95102, 1, 95102, 'REVIEW95102', 'Review', 'button', 'review')");
		ProjectAuthHandler.getInstance().reload();

		// the page engine keeps one tag for its pages and sets only the attributes the page gives
		WfBtnsTag tag = new WfBtnsTag();
		// Login name and password pairs: admin at 0 and 1, user1 at 2 and 3, read as logins[2 * i]
		// and logins[2 * i + 1].
		String[] logins = { "admin", "admin1234", "user1", "user1234" };
		String[] html = new String[2];
		// Each pass sets the page context, step type and language again on the same tag, as the
		// page engine does, so nothing from the first pass may decide the second.
		for (int i = 0; i < 2; i++) {
			MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
			request.setSession(signIn(logins[2 * i], logins[2 * i + 1]));
			request.addParameter("PROC_ID", "1");
			request.addParameter("ACT_ID", "95102");
			request.addParameter("INST_ID", "95102");
			MockHttpServletResponse response = new MockHttpServletResponse();
			tag.setPageContext(new MockPageContext(context.getServletContext(), request, response));
			tag.setStepType("DOCS95102");
			tag.setLangType("ko-KR");
			tag.doStartTag();
			html[i] = response.getContentAsString();
		}
		// The admin holds REVIEW95102, so the first page has its button.
		assertTrue(html[0], html[0].indexOf("btnREVIEW95102") > 0);
		// user1 lacks the right, so the second page must not have it even though the same tag
		// built the admin's page.
		assertEquals(html[1], -1, html[1].indexOf("btnREVIEW95102"));
	}
}
