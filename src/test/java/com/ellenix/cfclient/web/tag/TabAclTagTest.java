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

/** J51: a tab of the document page shows when the request's step or the project opens it; a super user sees every tab. */
public class TabAclTagTest extends WebTestSupport {

	private int start(MockHttpSession session, String tabId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setSession(session);
		HashMap req = new HashMap();
		req.put("INST_ID", "95301");
		req.put("STEP", "DOCS95301");
		request.setAttribute("CF_USER_REQUEST__VAL", req);
		TabAclTag tag = new TabAclTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request));
		tag.setTabId(tabId);
		return tag.doStartTag();
	}

	@Test
	public void theStepAndTheProjectOpenTabs() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95301', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_PROJECT_AUTH (INST_ID, AUTH_CODE) VALUES (95301, 'BUILD')");
		MockHttpSession user1 = signIn("user1", "user1234");
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "CHECK_IN"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "BUILD"));
		assertEquals(Tag.SKIP_BODY, start(user1, "RUN_DEPLOY"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(signIn("admin", "admin1234"), "RUN_DEPLOY"));
	}
}
