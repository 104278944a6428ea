/*
 * Checks that CFWfTag puts a PROJECT_AUTH map on the request joining the rights of the page's step
 * with those of its project instance. The rights come from CF_STEP_AUTH and CF_PROJECT_AUTH rows
 * loaded through ProjectAuthHandler. A page with no INST_ID gets no map, and one with an empty
 * INST_ID still shows its body.
 */
package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

import com.ellenix.cf.auth.ProjectAuthHandler;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The workflow page tag gives the page the rights of its step and project (PROJECT_AUTH). */
public class CFWfTagTest extends WebTestSupport {

	@Test
	public void theRightsOfTheStepAndTheProjectAreGiven() throws Exception {
		// The step type DOCS95401 and instance 95401 are used by no other test, so these rows are
		// the only rights in play.
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95401', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_PROJECT_AUTH (INST_ID, AUTH_CODE) VALUES (95401, 'BUILD')");
		// The handler is reloaded after the inserts so it sees the new rows.
		ProjectAuthHandler.getInstance().reload();

		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		// INST_ID comes as a request parameter, while STEP_TYPE is set as a request attribute.
		request.addParameter("INST_ID", "95401");
		request.setAttribute("STEP_TYPE", "DOCS95401");
		CFWfTag tag = new CFWfTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request));
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		HashMap auth = (HashMap) request.getAttribute("PROJECT_AUTH");
		// Two entries: CHECK_IN from the step and BUILD from the project, each marked "Y".
		assertEquals(2, auth.size());
		assertEquals("Y", auth.get("CHECK_IN"));
		assertEquals("Y", auth.get("BUILD"));

		// A page of no instance gets no rights.
		MockHttpServletRequest none = new MockHttpServletRequest(context.getServletContext());
		tag = new CFWfTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), none));
		tag.doStartTag();
		// No PROJECT_AUTH attribute is set at all, rather than an empty map.
		assertNull(none.getAttribute("PROJECT_AUTH"));
	}

	@Test
	public void aPageOfANewDocumentWithAnEmptyInstanceIsShown() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		// An empty INST_ID, as on a new document, must still evaluate the body.
		request.addParameter("INST_ID", "");
		CFWfTag tag = new CFWfTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request));
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
	}
}
