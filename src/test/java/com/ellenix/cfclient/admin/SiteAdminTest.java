/*
 * Opens a work document as user1 and approves it so that an active work item goes to participant
 * 1. SiteAdmin.changeParticipant then moves the item from participant 1 to 2. WorkHost.activeWork
 * reads which participant holds the item. A second identical call must fail for that instance and
 * leave the item where it is.
 */
package com.ellenix.cfclient.admin;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The approver's open work item of a request moves to another participant. */
public class SiteAdminTest extends WebTestSupport {

	@Test
	public void theWorkItemMovesToTheNewParticipant() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);
		// Approving with NEXT_USER_ID_102 set to "1" leaves an active work item for participant 1,
		// which activeWork reads on the next line.
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Move 96101", "NEXT_USER_ID_102", "1");
		String workId = WorkHost.activeWork(instId, 1);

		HashMap in = new HashMap();
		in.put("PARTICIPANT_ID", "1");
		in.put("CHANGE_PARTICIPANT_ID", "2");
		in.put("WORK_IDS", new String[] { workId });
		in.put("INST_IDS", new String[] { instId });
		// An empty map back means every instance was moved. Afterwards the item belongs to
		// participant 2 and participant 1 has none.
		assertEquals(new HashMap(), new SiteAdmin().changeParticipant(in));
		assertEquals(workId, WorkHost.activeWork(instId, 2));
		assertEquals(null, WorkHost.activeWork(instId, 1));

		// sent again, the item is no longer the participant's and is reported
		HashMap refused = new HashMap();
		// Failures come back keyed by instance id with a reason. Here the reason is "WORK_ID IS
		// FINISHED", because participant 1 no longer holds the item.
		refused.put(instId, "WORK_ID IS FINISHED");
		assertEquals(refused, new SiteAdmin().changeParticipant(in));
		assertEquals(workId, WorkHost.activeWork(instId, 2));
	}
}
