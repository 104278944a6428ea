package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** A tab of the document page shows when the request's step or the project opens it; a super user sees every tab. */
public class TabAclTagTest extends WebTestSupport {

	/** One tag instance for every document, as the page's tag pool hands it out. */
	private final TabAclTag tag = new TabAclTag();

	private int start(MockHttpSession session, String instId, String tabId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setSession(session);
		HashMap req = new HashMap();
		req.put("INST_ID", instId);
		req.put("STEP", "DOCS95301");
		request.setAttribute("CF_USER_REQUEST__VAL", req);
		tag.setPageContext(new MockPageContext(context.getServletContext(), request));
		tag.setTabId(tabId);
		return tag.doStartTag();
	}

	@Test
	public void theStepAndTheProjectOpenTabs() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95301', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_PROJECT_AUTH (INST_ID, AUTH_CODE) VALUES (95301, 'BUILD')");
		MockHttpSession user1 = signIn("user1", "user1234");
		assertEquals(Tag.SKIP_BODY, start(user1, "95300", "BUILD"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "95301", "CHECK_IN"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "95301", "BUILD"));
		assertEquals(Tag.SKIP_BODY, start(user1, "95301", "RUN_DEPLOY"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(signIn("admin", "admin1234"), "95301", "RUN_DEPLOY"));
	}
}
