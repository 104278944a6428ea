/*
 * Follows a request through a split into two development sub-processes. user1 opens and submits
 * the request, and admin approves it to activity 201 with NEXT_USER_ID_201 given twice, once for
 * participant 1 and once for participant 2. That must create two child instances of process 2.
 * Each developer's work is found with WorkHost.activeWork. The parent stays WAITING at 103 after
 * the first finishes and moves to 104 after the second.
 */
package com.ellenix.wfapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** The approval starts one development sub-process a developer; when they finish the request goes to deploy. */
public class MultiSubProcessAppTest extends WebTestSupport {

	@Test
	public void eachDeveloperGetsASubProcessAndTheLastOneMovesTheRequestOn() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		String instId = host.newDocument(user1);
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Two developers", "NEXT_USER_ID_102", "1");

		// The repeated NEXT_USER_ID_201 parameter gives one developer, and so one sub-process, per
		// value.
		MockHttpServletResponse r = host.call(admin, "INST_ID", instId, "flag", "approve", "NEXT_ACT_ID_LIST", "201", "NEXT_USER_ID_201", "1",
				"NEXT_USER_ID_201", "2");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		assertEquals("2", WorkHost.value("SELECT COUNT(*) FROM WF_INST WHERE PAR_INST_ID = ? AND PROC_ID = 2", instId));
		// Participant 2's work is submitted below from the user1 session, and participant 1's from
		// admin.
		String devWork1 = WorkHost.activeWork(instId, 2);
		String devWork2 = WorkHost.activeWork(instId, 1);
		assertNotNull(devWork1);
		assertNotNull(devWork2);

		r = host.call(user1, "WORK_ID", devWork1, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		// With one sub-process still open, the parent's activity 103 waits.
		assertEquals("WAITING", WorkHost.value("SELECT WORK_STATUS_CD FROM WF_WORKLIST WHERE INST_ID = ? AND ACT_ID = 103", instId));

		r = host.call(admin, "WORK_ID", devWork2, "flag", "approve");
		assertEquals(r.getErrorMessage(), 200, r.getStatus());
		// The last sub-process finishing moves the parent on to 104, and no active work is left
		// for participant 2.
		assertEquals("104", WorkHost.value("SELECT W.ACT_ID FROM WF_WORKLIST W WHERE W.INST_ID = ? AND W.WORK_STATUS_CD = 'ACTIVE'", instId));
		assertNull(WorkHost.activeWork(instId, 2));
	}
}
