/*
 * Checks that a collect stops being offered for a batch configuration once a DEPLOY_CONF row using
 * it is inserted. It also checks that the configuration then shows in the configuration list and
 * in the monitor.
 */
package com.ellenix.cfclient.actions.deploy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.DeployFixture;

/** The batch configurations, the collects still free for one, and the monitor, through the Express host. */
public class DeployConfActionTest extends DeployFixture {

	@Test
	public void aCollectTakenByAConfigurationIsNoLongerOffered() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954600, CONN);
		String action = DeployConfAction.class.getName();
		// The whole reply is searched as text, so the check holds whatever JSON layout the list
		// uses.
		String free = express(session, action, "CALL_TYPE", "GET_COLLECT_LIST", "CONNECT_ID", CONN, "SYS_TYPE", "R").toString();
		assertTrue(free, free.contains("deploy-collect-954600"));
		sql("INSERT INTO DEPLOY_CONF (DEPLOY_CONF_ID, CONNECT_ID, SYS_TYPE, SERVICE_NAME, ACTIVE_YN, INTERVAL_TIME, LAST_BATCH_TIME) "
				+ "VALUES (954600, ?, 'R', 'deploy conf 954600', 'Y', '30', '20261201100000')", CONN);
		sql("INSERT INTO DEPLOY_CONF_COLLECT (DEPLOY_CONF_ID, COLLECT_ID) VALUES (954600, 954600)");
		free = express(session, action, "CALL_TYPE", "GET_COLLECT_LIST", "CONNECT_ID", CONN, "SYS_TYPE", "R").toString();
		assertFalse(free, free.contains("deploy-collect-954600"));
		assertTrue(express(session, action, "CALL_TYPE", "DEPLOY_CONF_LIST").toString().contains("deploy conf 954600"));
		String monitor = express(session, action, "CALL_TYPE", "DEPLOY_CONF_MONITOR_LIST").toString();
		// The monitor is expected to show LAST_BATCH_TIME plus the INTERVAL_TIME of 30 minutes, so
		// 10:00:00 becomes 10:30:00 on the same day.
		assertTrue(monitor, monitor.contains("20261201103000"));
	}
}
