/*
 * Brings a request to its development sub-process, plants two resource mappings on the child
 * instance, one uploaded and one still checked out, and shows that approving the development work
 * fails until both are uploaded. The mappings are written straight into CF_RES_INST_MAP against
 * the child instance id read from the work item, so they take effect without the resource pages.
 */
package com.ellenix.wfapplication.filters.common.trs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** A developer can finish the development step only when every resource mapped to it is checked in. */
public class CheckCheckInAppTest extends WebTestSupport {

	@Test
	public void aResourceStillCheckedOutStopsTheDevelopmentStep() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		String instId = host.newDocument(user1);
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Check in first", "NEXT_USER_ID_102", "1");
		// Admin approves act 102, sending the development act 201 to user id 2.
		host.call(admin, "INST_ID", instId, "flag", "approve", "NEXT_USER_ID_201", "2");
		String work = WorkHost.activeWork(instId, 2);
		// The work item's instance is the child sub-process instance; the check reads mappings by
		// that id.
		String childId = WorkHost.value("SELECT INST_ID FROM WF_WORKLIST WHERE WORK_ID = ?", work);

		WorkHost.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (94301, 'docs-src', NULL)");
		WorkHost.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (94301, 94301, '/a/', 'A.java')");
		WorkHost.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (94302, 94301, '/a/', 'B.java')");
		WorkHost.update("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, COMPLETE_TYPE) VALUES (?, 94301, 2, 'UPLOAD')", childId);
		// CHK_OUT is the state that blocks; UPLOAD is the state that passes.
		WorkHost.update("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, COMPLETE_TYPE) VALUES (?, 94302, 2, 'CHK_OUT')", childId);

		MockHttpServletResponse r = host.call(user1, "WORK_ID", work, "flag", "approve");
		assertEquals(500, r.getStatus());
		// The refusal message is compared exactly.
		assertEquals("Some resources have not been checked in.", r.getErrorMessage());

		// Moving the last row to UPLOAD leaves no checked-out resource.
		WorkHost.update("UPDATE CF_RES_INST_MAP SET COMPLETE_TYPE = 'UPLOAD' WHERE INST_ID = ? AND SRC_ID = 94302", childId);
		r = host.call(user1, "WORK_ID", work, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		// The parent's next active act is 104, the deploy step.
		assertEquals("104", WorkHost.value("SELECT ACT_ID FROM WF_WORKLIST WHERE INST_ID = ? AND WORK_STATUS_CD = 'ACTIVE'", instId));
	}
}
