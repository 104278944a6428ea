/*
 * Checks WfBtnAclTag against step DOCS95201, which grants CHECK_IN and REAL_ROLLBACK. A plain
 * button shows when the step grants its right. REAL_ROLLBACK also depends on the deploy named by
 * DEPLOY_ID: it shows for a deploy with status A and result S, and is skipped for one with status
 * C and no result.
 */
package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

import com.ellenix.cf.auth.ProjectAuthHandler;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** A button shows when the user may use its right on the step, a real rollback only for a finished real deploy. */
public class WfBtnAclTagTest extends WebTestSupport {

	/**
	 * INST_ID goes in as a request attribute and STEP_TYPE as a parameter; DEPLOY_ID is added only
	 * when given, so plain buttons get none.
	 */
	private int start(MockHttpSession session, String kubun, String deployId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext());
		request.setSession(session);
		request.setAttribute("INST_ID", "95201");
		request.addParameter("STEP_TYPE", "DOCS95201");
		if (deployId != null) request.addParameter("DEPLOY_ID", deployId);
		WfBtnAclTag tag = new WfBtnAclTag();
		tag.setPageContext(new MockPageContext(context.getServletContext(), request));
		tag.setKubun(kubun);
		return tag.doStartTag();
	}

	@Test
	public void theRightOfTheStepDecides() throws Exception {
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95201', 'CHECK_IN')");
		WorkHost.update("INSERT INTO CF_STEP_AUTH (STEP_TYPE, AUTH_CODE) VALUES ('DOCS95201', 'REAL_ROLLBACK')");
		// Deploy 95201 has status A and result S, and deploy 95202 has status C and no result;
		// both are real ('R') deploys of the same instance.
		WorkHost.update("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, STATUS, RESULT) VALUES (95201, 95201, 'R', 'A', 'S')");
		WorkHost.update("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, STATUS) VALUES (95202, 95201, 'R', 'C')");
		// Reloaded so the handler sees the step rights just inserted.
		ProjectAuthHandler.getInstance().reload();
		MockHttpSession user1 = signIn("user1", "user1234");

		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "CHECK_IN", null));
		// BUILD is not granted to the step, so the button is hidden.
		assertEquals(Tag.SKIP_BODY, start(user1, "BUILD", null));
		assertEquals(Tag.EVAL_BODY_INCLUDE, start(user1, "REAL_ROLLBACK", "95201"));
		// The step grants REAL_ROLLBACK, but deploy 95202 is still skipped.
		assertEquals(Tag.SKIP_BODY, start(user1, "REAL_ROLLBACK", "95202"));
	}
}
