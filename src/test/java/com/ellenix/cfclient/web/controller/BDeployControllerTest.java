/*
 * Drives batch deploys through /bDeploy.do, through the DeployConfAction and GetDeployAction
 * express calls, and through a BatchDeployTimerTask run directly. It uses projects, deploys and
 * targets from DeployFixture under the connection CONN. Fixed ids from 953800 upward keep each
 * test's configuration, collects and instances apart. Several steps write table rows by hand with
 * sql, standing for what a save, a deploy run or a batch timer would leave, so that the log
 * screens and the timer have data to read.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cfclient.actions.deploy.DeployConfAction;
import com.ellenix.cfclient.actions.deploy.GetDeployAction;
import com.ellenix.cfclient.deploy.DeployConfBatchThreadManager;
import com.ellenix.cfclient.deploy.DeployConfMgr;

/** Batch deploy configurations (their collects kept, timers restored) and the log of a batch run. */
public class BDeployControllerTest extends DeployFixture {

	/**
	 * Now plus 86400000 ms, one day, formatted as yyyy-MM-dd in the default time zone, so the next
	 * deploy date lies after today.
	 */
	static String tomorrow() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
	}

	@Test
	public void aConfigurationKeepsItsCollectsAndIsRefusedWhileRunning() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953800, CONN);
		project(953810, CONN);
		// SELECT_COLLECT_LISTS names both collects in one comma-separated value, and each becomes
		// its own DEPLOY_CONF_COLLECT row, as the count of 2 below checks.
		ModelAndView mv = handle(session, "/bDeploy.do", "method", "save_conf", "CONNECT_ID", CONN, "SYS_TYPE", "R", "SERVICE_NAME", "deploy batch 953800",
				"ACTIVE_YN", "N", "NEXT_DEPLOY_DAY", tomorrow(), "NEXT_DEPLOY_HOUR", "23", "NEXT_DEPLOY_MINUTE", "10", "SELECT_COLLECT_LISTS", "953800,953810");
		// The assertion message carries ERROR_MESSAGE, so a failed save shows its cause.
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "config_deploy_conf", mv.getViewName());
		// MAX picks the latest row with that service name, in case earlier runs left one behind.
		String confId = value("SELECT MAX(DEPLOY_CONF_ID) FROM DEPLOY_CONF WHERE SERVICE_NAME = 'deploy batch 953800'");
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY_CONF_COLLECT WHERE DEPLOY_CONF_ID = ?", confId));

		mv = handle(session, "/bDeploy.do", "method", "add_conf_form", "DEPLOY_CONF_ID", confId);
		assertEquals("config_deploy_conf_instance", mv.getViewName());
		// The form is expected to rebuild the same comma-separated collect list from the stored
		// rows.
		assertTrue(String.valueOf(mv.getModel()), String.valueOf(mv.getModel()).contains("953800,953810"));

		// the timers come back from the table (as at start-up)
		DeployConfBatchThreadManager.getInstance().loadBatchThreadFromDatabase();

		JSONArray rows = express(session, DeployConfAction.class.getName(), "CALL_TYPE", "DEPLOY_CONF_LIST").getJSONArray("DATA");
		assertTrue(rows.toString(), rows.toString().contains("deploy batch 953800"));

		// With PROGRESS_YN Y the configuration counts as running, and a save on it must end in
		// error_page; it is set back to N so the configuration is idle again before the delete.
		sql("UPDATE DEPLOY_CONF SET PROGRESS_YN = 'Y' WHERE DEPLOY_CONF_ID = ?", confId);
		mv = handle(session, "/bDeploy.do", "method", "save_conf", "DEPLOY_CONF_ID", confId, "CONNECT_ID", CONN, "SYS_TYPE", "R", "SERVICE_NAME", "x",
				"ACTIVE_YN", "Y", "INTERVAL_TIME", "5", "SELECT_COLLECT_LISTS", "953800");
		assertEquals("error_page", mv.getViewName());
		sql("UPDATE DEPLOY_CONF SET PROGRESS_YN = 'N' WHERE DEPLOY_CONF_ID = ?", confId);

		// The delete is expected to remove the configuration row and its collect rows together.
		assertEquals("config_deploy_conf", handle(session, "/bDeploy.do", "method", "delete_conf", "DEPLOY_CONF_ID", confId).getViewName());
		assertEquals("0", value("SELECT COUNT(*) FROM DEPLOY_CONF_COLLECT WHERE DEPLOY_CONF_ID = ?", confId));
		assertEquals("0", value("SELECT COUNT(*) FROM DEPLOY_CONF WHERE DEPLOY_CONF_ID = ?", confId));
	}

	@Test
	public void theLogOfABatchRunCountsItsBackups() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953820, CONN);
		String deployId = createDeploy(session, 953820, CONN);
		String[] sel = resSel(953820, CONN);
		handle(session, "/deploy.do", "method", "op_work", "DEPLOY_ID", deployId, "INST_ID", "953820", "SYS_TYPE", "R", "SCHEDULE_TYPE", "I",
				"checkedResId", sel[0], "checkedResId", sel[1]);
		String runStart = value("SELECT START_DT FROM DEPLOY_RESULT WHERE DEPLOY_ID = ?", deployId);
		sql("INSERT INTO DEPLOY_CONF (DEPLOY_CONF_ID, CONNECT_ID, SYS_TYPE, SERVICE_NAME, ACTIVE_YN, INTERVAL_TIME) VALUES (953820, ?, 'R', 'deploy log', 'Y', '60')", CONN);
		sql("INSERT INTO DEPLOY_BATCH_LOG (DEPLOY_CONF_ID, BATCH_START_DT, BATCH_END_DT, SYS_TYPE, STATUS, RESULT, DEPLOY_COUNT) VALUES (953820, '20261201100000', '20261201100500', 'R', 'A', 'S', 1)");
		// RUN_START_DT copies that START_DT, tying the confirm row of the batch run at
		// 20261201100000 to the deploy just made. The log screen is then expected to show 2
		// backups, matching the two resources, and no modules.
		sql("INSERT INTO DEPLOY_BATCH_CONFIRM (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_CONF_ID, DEPLOY_DT, RUN_START_DT, IS_DEPLOY, RESULT) VALUES (?, 953820, 'R', 953820, '20261201100000', ?, 'Y', 'S')",
				deployId, runStart);
		ModelAndView mv = handle(session, "/bDeploy.do", "method", "deploy_log_instance", "DEPLOY_CONF_ID", "953820", "BATCH_START_DT", "20261201100000");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "bdeploy_log_instance", mv.getViewName());
		assertEquals("2", mv.getModel().get("BACKUP_LIST_SIZE"));
		assertEquals(0, ((List) mv.getModel().get("MODULE_LIST")).size());

		assertEquals("bdeploy_log_list", handle(session, "/bDeploy.do", "method", "deploy_log_list").getViewName());
		JSONObject out = express(session, GetDeployAction.class.getName(), "CALL_TYPE", "BDEPLOY_LOG_LIST", "DEPLOY_CONF_ID", "953820");
		assertTrue(out.toString(), out.toString().contains("20261201100000"));
		// a mistake the code checks: the log of a run needs its start
		assertEquals("error_page", handle(session, "/bDeploy.do", "method", "deploy_log_instance", "DEPLOY_CONF_ID", "953820").getViewName());
		// Called only to show that the monitor list can be built without throwing; its result is
		// not checked.
		new DeployConfMgr().getDeployConfMonitorList();
	}

	@Test
	public void aTimerRunDeploysTheConfirmedRequestsOfItsCollects() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953830, CONN);
		String deployId = createDeploy(session, 953830, CONN);
		sql("INSERT INTO DEPLOY_CONF (DEPLOY_CONF_ID, CONNECT_ID, SYS_TYPE, SERVICE_NAME, ACTIVE_YN, INTERVAL_TIME, NO_DEPLOY_IN_WORKTIME, PROGRESS_YN) "
				+ "VALUES (953830, ?, 'R', 'deploy timer', 'Y', '60', 'N', 'N')", CONN);
		sql("INSERT INTO DEPLOY_CONF_COLLECT (DEPLOY_CONF_ID, COLLECT_ID) VALUES (953830, 953830)");
		// A confirm row with no RESULT yet is the request the timer is expected to pick up.
		sql("INSERT INTO DEPLOY_BATCH_CONFIRM (DEPLOY_ID, INST_ID, SYS_TYPE, CRE_ID, CRE_DT) VALUES (?, 953830, 'R', '1', '20261201000000')", deployId);
		// The map mirrors the DEPLOY_CONF row and adds the collect, in the form the timer task
		// receives it.
		HashMap conf = new HashMap();
		conf.put("DEPLOY_CONF_ID", "953830");
		conf.put("ACTIVE_YN", "Y");
		conf.put("INTERVAL_TIME", "60");
		conf.put("NO_DEPLOY_IN_WORKTIME", "N");
		conf.put("SYS_TYPE", "R");
		conf.put("COLLECT_ID", "953830");
		// Calling run directly executes one timer pass on the test thread, so every check below
		// sees its finished result.
		new com.ellenix.cfclient.deploy.batch.BatchDeployTimerTask(conf).run();
		// After the pass the target holds v1 of the file and the confirm row is S. The
		// configuration is no longer in progress and has a last batch time, and its batch log
		// records S.
		assertEquals("class A953830.java v1", read(target(CONN, 953830, 1)));
		assertEquals("S", value("SELECT RESULT FROM DEPLOY_BATCH_CONFIRM WHERE DEPLOY_ID = ?", deployId));
		assertEquals("N", value("SELECT PROGRESS_YN FROM DEPLOY_CONF WHERE DEPLOY_CONF_ID = 953830"));
		assertTrue(value("SELECT LAST_BATCH_TIME FROM DEPLOY_CONF WHERE DEPLOY_CONF_ID = 953830") != null);
		assertEquals("S", value("SELECT RESULT FROM DEPLOY_BATCH_LOG WHERE DEPLOY_CONF_ID = 953830"));
	}
}
