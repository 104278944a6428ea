/*
 * Reserves a deploy for 11:00 tomorrow through /deploy.do op_work, then deletes its timer from
 * DeployBatchService so the deploy is waiting with no schedule. It runs CFInitJob.executeInternal
 * and checks that the timer is back and that the job's CF_BATCH_REF_TIME row is set. The final
 * delete keeps the timer from firing after the test.
 */
package com.ellenix.cfclient.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cfclient.web.controller.DeployFixture;

/** The Quartz job puts reserved deploys that no timer holds (e.g. after a restart) back on the scheduler. */
public class CFInitJobTest extends DeployFixture {

	@Test
	public void theJobReschedulesAWaitingDeploy() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953700, CONN);
		String deployId = createDeploy(session, 953700, CONN);
		// Tomorrow is now plus 86400000 ms, that is 24 hours, formatted yyyy-MM-dd as the
		// reservation form expects.
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		// The two resource ids from resSel are sent as checkedResId for the reservation.
		String[] sel = resSel(953700, CONN);
		handle(session, "/deploy.do", "method", "op_work", "DEPLOY_ID", deployId, "INST_ID", "953700", "SYS_TYPE", "R", "SCHEDULE_TYPE", "R",
				"startDay", tomorrow, "startHour", "11", "startMinute", "00", "checkedResId", sel[0], "checkedResId", sel[1]);
		// Timers are keyed by DeployBatchService.PREFIX followed by the deploy id.
		String key = DeployBatchService.PREFIX + deployId;
		DeployBatchService.getInstance().delete(deployId);
		assertFalse(DeployBatchService.getInstance().isScheduled(key));
		// Deleting the timer leaves the deploy in status W, which is the state the job looks for.
		assertEquals("W", value("SELECT STATUS FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));

		new CFInitJob().executeInternal(null);
		assertTrue(DeployBatchService.getInstance().isScheduled(key));
		assertNotNull(value("SELECT REF_TIME FROM CF_BATCH_REF_TIME WHERE BATCH_ID = 'CF_INIT_JOB'"));
		DeployBatchService.getInstance().delete(deployId);
	}
}
