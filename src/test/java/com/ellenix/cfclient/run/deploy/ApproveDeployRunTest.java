/*
 * Creates a deploy through DeployFixture and resets PERMIT_YN to N. It then runs an
 * ApproveDeployRun whose onEndBeforeCommit throws and checks the flag is still N, then runs a
 * plain ApproveDeployRun and checks it becomes Y. Because the hook runs before the commit, its
 * exception undoes the approval's update.
 */
package com.ellenix.cfclient.run.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.DeployFixture;

/** The approval of a deploy request runs in one transaction: a failing hook leaves the request as it was. */
public class ApproveDeployRunTest extends DeployFixture {

	@Test
	public void anApprovalIsKeptAndAFailedOneRolledBack() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954300, CONN);
		String deployId = createDeploy(session, 954300, CONN);
		sql("UPDATE DEPLOY SET PERMIT_YN = 'N' WHERE DEPLOY_ID = ?", deployId);
		HashMap in = new HashMap();
		in.put("DEPLOY_ID", deployId);
		in.put("PERMIT_YN", "Y");
		try {
			// The first run gets its own copy of the input, so any keys it adds do not reach the
			// second run.
			new ApproveDeployRun() {
				protected void onEndBeforeCommit(DBAssistant dbAssistant, HashMap inHash) throws Exception {
					throw new Exception("hook failed");
				}
			}.run(new HashMap(in));
			// fail() throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail();
		} catch (Exception e) {
			assertEquals("hook failed", e.getMessage());
		}
		assertEquals("N", value("SELECT PERMIT_YN FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));
		new ApproveDeployRun().run(in);
		assertEquals("Y", value("SELECT PERMIT_YN FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));
	}
}
