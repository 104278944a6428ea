/*
 * Inserts four C_OFF_DUTY rows with times relative to now, runs the job once, and checks DEL_YN
 * per row. The second test checks that every trigger of the context's Quartz scheduler starts at
 * least 10 seconds after the context started.
 */
package com.ellenix.cfclient.schedule.service.impl;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

import com.ellenix.test.WebTestSupport;

/** The Quartz job cancels the absences whose expected end has passed (rows of its own, ids 713x). */
public class DeleteAbsenceServiceImplTest extends WebTestSupport {

	@Test
	public void expiredAbsencesAreCancelledAndOthersStay() throws Exception {
		// Times are stored as fixed-width yyyyMMddHHmmss text. Each string is offset from now:
		// 3600000 ms is one hour and 86400000 ms is one day.
		String hourAgo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 3600000L));
		String dayAgo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 86400000L));
		String inAnHour = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 3600000L));
		// Row 7130 was expected to end an hour ago and row 7131 a day ago, so both are cancelled.
		// Row 7132 ends an hour from now, and row 7133 has OFF_DUTY_DUE_DT set.
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7130, 7130, 7131, ?, ?, 'N')", dayAgo, hourAgo);
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7131, 7130, 7131, ?, ?, 'N')", dayAgo, dayAgo);
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7132, 7130, 7131, ?, ?, 'N')", hourAgo, inAnHour);
		sql("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, OFF_DUTY_DUE_DT, DEL_YN) VALUES (7133, 7130, 7131, ?, ?, ?, 'N')", dayAgo, hourAgo, hourAgo);

		new DeleteAbsenceServiceImpl().executeJob();

		assertEquals("Y", delYn(7130));
		assertEquals("Y", delYn(7131));
		assertEquals("N", delYn(7132)); // still running
		assertEquals("N", delYn(7133)); // released before its end
	}

	@Test
	public void theJobsFirstFireOnceTheSchedulerHasStarted() throws Exception {
		Scheduler scheduler = context.getBean(Scheduler.class);
		// Every trigger in every group is checked, each against startup plus 10000 ms.
		for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup()))
			assertTrue(key.toString(), scheduler.getTrigger(key).getStartTime().getTime() >= context.getStartupDate() + 10000);
	}

	private static String delYn(long id) throws Exception {
		// The id is bound as a Long parameter.
		return value("SELECT DEL_YN FROM C_OFF_DUTY WHERE OFF_DUTY_ID = ?", new Long(id));
	}
}
