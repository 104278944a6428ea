package com.ellenix.cfclient.schedule.service.impl;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.ellenix.test.WebTestSupport;

import jspeed.base.jdbc.QueryHelper;

/** J04: the Quartz job cancels the absences whose expected end has passed (rows of its own, ids 713x). */
public class DeleteAbsenceServiceImplTest extends WebTestSupport {

	@Test
	public void expiredAbsencesAreCancelledAndOthersStay() throws Exception {
		String hourAgo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 3600000L));
		String dayAgo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 86400000L));
		String inAnHour = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 3600000L));
		update("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7130, 7130, 7131, ?, ?, 'N')", dayAgo, hourAgo);
		update("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7131, 7130, 7131, ?, ?, 'N')", dayAgo, dayAgo);
		update("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, DEL_YN) VALUES (7132, 7130, 7131, ?, ?, 'N')", hourAgo, inAnHour);
		update("INSERT INTO C_OFF_DUTY (OFF_DUTY_ID, USER_ID, AGENT_USER_ID, OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT, OFF_DUTY_DUE_DT, DEL_YN) VALUES (7133, 7130, 7131, ?, ?, ?, 'N')", dayAgo, hourAgo, hourAgo);

		new DeleteAbsenceServiceImpl().executeJob();

		assertEquals("Y", delYn(7130));
		assertEquals("Y", delYn(7131));
		assertEquals("N", delYn(7132)); // still running
		assertEquals("N", delYn(7133)); // released before its end
	}

	private static void update(String sql, Object... values) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			qh.executeUpdate(sql, values);
		} finally {
			qh.close();
		}
	}

	private static String delYn(long id) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			ResultSet rs = qh.executeQuery("SELECT DEL_YN FROM C_OFF_DUTY WHERE OFF_DUTY_ID = ?", new Object[] { new Long(id) });
			return rs.next() ? rs.getString(1) : null;
		} finally {
			qh.close();
		}
	}
}
