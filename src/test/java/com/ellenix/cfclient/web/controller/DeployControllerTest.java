/*
 * Drives the deploy controller at "/deploy.do" through a signed-in mock session, picking each
 * action with the "method" request parameter. Each test then checks the returned view name, values
 * in the model, rows in the deploy tables and files in the target folder. Each test uses its own
 * instance id (953100 to 953600, 954100), and its resources, target files and deploys are keyed by
 * that id. The run test checks the whole path in order: a request, an immediate run, history,
 * backup list, rollback, and the create form afterwards. The last test checks the interim cycle:
 * build form, build, batch confirm.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.web.services.DeployService;

/** A project's deploy map, a deploy request, its run into the target folder, its history, its rollback; the interim cycle. */
public class DeployControllerTest extends DeployFixture {

	@Test
	public void frameAndMapListTheProjectsDeploys() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953100, CONN);
		String deployId = createDeploy(session, 953100, CONN);
		assertEquals("deploy_frame_page", handle(session, "/deploy.do", "method", "frame").getViewName());
		ModelAndView mv = handle(session, "/deploy.do", "method", "map_op_view", "INST_ID", "953100", "DEPLOY_SYS_TYPE", "R");
		assertEquals("deploy_map_op_view_page", mv.getViewName());
		// The model's text is the failure message, so a failed match prints the whole model; the
		// deploy made above must show up under the name "deploy 953100".
		assertTrue(String.valueOf(mv.getModel()), String.valueOf(mv.getModel()).contains("deploy 953100"));
		assertNotNull(deployId);
	}

	@Test
	public void aRequestSavesItsResourcesAndItsDeletionNeedsItsWriter() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953200, CONN);
		String deployId = createDeploy(session, 953200, CONN);
		// The database count comes back as text, so "2" means the request stored two resource
		// rows.
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY_RES WHERE DEPLOY_ID = ?", deployId));
		ModelAndView mv = handle(session, "/deploy.do", "method", "modify_form", "DEPLOY_ID", deployId, "INST_ID", "953200", "SYS_TYPE", "R");
		// The model's ERROR_MESSAGE is the failure message, so a wrong view shows the controller's
		// own error rather than just the page name.
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_modify_form_page", mv.getViewName());
		// another user may not delete it
		MockHttpSession other = signIn("user1", "user1234");
		// The call from user1 gets error_page, and the deploy must survive it, since the owner's
		// delete that follows still succeeds and then leaves zero DEPLOY rows.
		assertEquals("error_page", handle(other, "/deploy.do", "method", "delete", "CHECK_DEPLOY_ID", deployId, "INST_ID", "953200").getViewName());
		assertEquals("deploy_delete_page", handle(session, "/deploy.do", "method", "delete", "CHECK_DEPLOY_ID", deployId, "INST_ID", "953200").getViewName());
		assertEquals("0", value("SELECT COUNT(*) FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));
	}

	@Test
	public void aRunPutsTheFilesInTheTargetAndARollbackRestoresThem() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953300, CONN);
		// Target files for resources 1 and 2; only a gets prior content, so the rollback must
		// restore a and remove b.
		File a = target(CONN, 953300, 1);
		File b = target(CONN, 953300, 2);
		FileTransfer.writeFile(a, "old A".getBytes("UTF-8"));
		String deployId = createDeploy(session, 953300, CONN);
		String[] sel = resSel(953300, CONN);
		// SCHEDULE_TYPE "I" runs at once, and checkedResId is sent twice to pick both resources
		// from resSel.
		ModelAndView mv = handle(session, "/deploy.do", "method", "op_work", "DEPLOY_ID", deployId, "INST_ID", "953300", "SYS_TYPE", "R",
				"SCHEDULE_TYPE", "I", "IS_DEPLOY", "Y", "checkedResId", sel[0], "checkedResId", sel[1]);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_op_work_page", mv.getViewName());
		assertEquals("class A953300.java v1", read(a));
		assertEquals("class B953300.java v1", read(b));
		// One DEPLOY_RESULT row with "S" and one successful history row for each of the two
		// resources.
		assertEquals("S", value("SELECT RESULT FROM DEPLOY_RESULT WHERE DEPLOY_ID = ?", deployId));
		assertEquals("2", value("SELECT COUNT(*) FROM DEPLOY_RES_HISTORY WHERE DEPLOY_ID = ? AND RESULT = 'S'", deployId));

		// The history action is keyed by deploy id plus the run's start time, so the stored
		// START_DT is read back.
		String startDt = value("SELECT START_DT FROM DEPLOY_RESULT WHERE DEPLOY_ID = ?", deployId);
		mv = handle(session, "/deploy.do", "method", "history", "DEPLOY_ID", deployId, "START_DT", startDt);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_history_page", mv.getViewName());
		assertTrue(String.valueOf(mv.getModel()), String.valueOf(mv.getModel()).contains("A953300.java"));

		mv = handle(session, "/deploy.do", "method", "backup_list", "DEPLOY_ID", deployId, "INST_ID", "953300", "SYS_TYPE", "R");
		assertEquals("deploy_back_list_page", mv.getViewName());

		// nothing selected: the code refuses
		mv = handle(session, "/deploy.do", "method", "rollback_process", "DEPLOY_ID", deployId, "INST_ID", "953300", "SYS_TYPE", "R");
		assertEquals("error_page", mv.getViewName());

		// Each CHECK_BACKUP_ID has the form "<id>@" + CONN, here ids 953301 and 953302 for the two
		// files.
		mv = handle(session, "/deploy.do", "method", "rollback_process", "DEPLOY_ID", deployId, "INST_ID", "953300", "SYS_TYPE", "R",
				"CHECK_BACKUP_ID", "953301@" + CONN, "CHECK_BACKUP_ID", "953302@" + CONN);
		assertEquals("deploy_rollback_process_page", mv.getViewName());
		assertEquals("S", mv.getModel().get("ROLLBACK_RESULT"));
		// The rollback wrote back a's earlier content and deleted b, which did not exist before
		// the run.
		assertEquals("old A", read(a));
		assertFalse(b.exists());
		mv = handle(session, "/deploy.do", "method", "backup_list", "DEPLOY_ID", deployId, "INST_ID", "953300", "SYS_TYPE", "R");
		// After the rollback, the backup list counts both backups in ROLLBACK_Y_CNT.
		assertEquals("2", String.valueOf(mv.getModel().get("ROLLBACK_Y_CNT")));
		mv = handle(session, "/deploy.do", "method", "create_form", "INST_ID", "953300", "SYS_TYPE", "R");
		// (?s) lets the dot cross line breaks, [ {] requires the key to start a map entry so a
		// longer key ending in DEPLOYED_VERSION_ID is not matched, and \b stops a value such as 10
		// from matching 1; version 1 must no longer be shown as deployed.
		assertFalse(String.valueOf(mv.getModel()).matches("(?s).*[ {]DEPLOYED_VERSION_ID=1\\b.*"));
	}

	@Test
	public void mapFormShowsTheListsTheDocumentPageHandsIt() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953400, CONN);
		createDeploy(session, 953400, CONN);
		createDeploy(session, 953400, CONN);
		// Raw HashMap input for the service lookup, holding the same instance and system type as
		// the form request.
		HashMap in = new HashMap();
		in.put("INST_ID", "953400");
		in.put("SYS_TYPE", "R");
		List writer = DeployService.getInstance().findDeployByInstIdNSysType(in);
		// The writer lists are set as request attributes rather than params; the asserts expect
		// COUNT2 "2" beside the two-deploy writer list and COUNT1 "0" beside the empty not-writer
		// list.
		ModelAndView mv = mvc.perform(post("/deploy.do").session(session).param("method", "map_form").param("INST_ID", "953400")
				.requestAttr("USER_DEPLOY_WRITER", writer).requestAttr("USER_DEPLOY_NOT_WRITER", new java.util.ArrayList())).andReturn().getModelAndView();
		assertEquals("deploy_map_form_page", mv.getViewName());
		assertEquals("2", mv.getModel().get("COUNT2"));
		assertEquals("0", mv.getModel().get("COUNT1"));
	}

	@Test
	public void aReservedRunWaitsAndCanBeCancelled() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953500, CONN);
		String deployId = createDeploy(session, 953500, CONN);
		ModelAndView mv = handle(session, "/deploy.do", "method", "op_work_form", "DEPLOY_ID", deployId, "INST_ID", "953500", "SYS_TYPE", "R");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_op_work_form_page", mv.getViewName());
		String[] sel = resSel(953500, CONN);
		// 86400000 ms is 24 hours, so startDay is tomorrow's date and a 10:30 reservation is
		// always in the future.
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		mv = handle(session, "/deploy.do", "method", "op_work", "DEPLOY_ID", deployId, "INST_ID", "953500", "SYS_TYPE", "R", "SCHEDULE_TYPE", "R",
				"startDay", tomorrow, "startHour", "10", "startMinute", "30", "checkedResId", sel[0], "checkedResId", sel[1]);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_op_work_page", mv.getViewName());
		// A reserved run leaves status "W", registers a job named PREFIX plus the deploy id, and
		// writes no target file yet.
		assertEquals("W", value("SELECT STATUS FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));
		assertTrue(DeployBatchService.getInstance().isScheduled(DeployBatchService.PREFIX + deployId));
		assertFalse(target(CONN, 953500, 1).exists());
		mv = handle(session, "/deploy.do", "method", "op_work_cancel", "DEPLOY_ID", deployId, "INST_ID", "953500", "SYS_TYPE", "R");
		assertEquals("deploy_op_work_page", mv.getViewName());
		// Cancelling sets status "C" and removes the scheduled job, yet returns the same op_work
		// page.
		assertEquals("C", value("SELECT STATUS FROM DEPLOY WHERE DEPLOY_ID = ?", deployId));
		assertFalse(DeployBatchService.getInstance().isScheduled(DeployBatchService.PREFIX + deployId));
	}

	@Test
	public void viewShowsTheRequest() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(953600, CONN);
		String deployId = createDeploy(session, 953600, CONN);
		ModelAndView mv = handle(session, "/deploy.do", "method", "view", "DEPLOY_ID", deployId, "INST_ID", "953600", "SYS_TYPE", "R");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_view_page", mv.getViewName());
		assertTrue(String.valueOf(mv.getModel()), String.valueOf(mv.getModel()).contains("deploy 953600"));
	}

	@Test
	public void anInterimDeployRunsAndIsConfirmedForTheBatch() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		project(954100, CONN);
		// Adds a location with SYS_TYPE 'S' and target path /stg954100 on the same connection,
		// which the build below writes into.
		sql("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (954150, 954100, 954100, ?, 'S', '/stg954100')", CONN);

		ModelAndView mv = handle(session, "/deploy.do", "method", "interim_deploy_build_form", "INST_ID", "954100", "SYS_TYPE", "S");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_interim_deploy_build_form_page", mv.getViewName());
		// The build form itself made the interim deploy (DEPLOY_GB 'T'), so its id is read from
		// the table.
		String deployId = value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = 954100 AND DEPLOY_GB = 'T' AND SYS_TYPE = 'S'");
		assertTrue(deployId != null);
		// the form again finds the same interim deploy
		handle(session, "/deploy.do", "method", "interim_deploy_build_form", "INST_ID", "954100", "SYS_TYPE", "S");
		// A second form call must reuse that deploy, leaving exactly one 'T' row.
		assertEquals("1", value("SELECT COUNT(*) FROM DEPLOY WHERE INST_ID = 954100 AND DEPLOY_GB = 'T'"));

		// a mistake the code checks: no instance
		assertEquals("error_page", handle(session, "/deploy.do", "method", "interim_deploy_build", "DEPLOY_ID", deployId, "SYS_TYPE", "S").getViewName());

		// Each checked id is '@'-joined: resource id, CONN + "-host", the /stg954100 path, 1, 0
		// and location 954150.
		String a = "954101@" + CONN + "-host@/stg954100@1@0@954150";
		String b = "954102@" + CONN + "-host@/stg954100@1@0@954150";
		mv = handle(session, "/deploy.do", "method", "interim_deploy_build", "DEPLOY_ID", deployId, "INST_ID", "954100", "SYS_TYPE", "S",
				"SCHEDULE_TYPE", "I", "checkedResId", a, "checkedResId", b);
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_interim_deploy_build_page", mv.getViewName());
		// The built file appears under the connection's directory at stg954100/src, with version 1
		// content.
		assertEquals("class A954100.java v1", read(new File(ConnectorFactory.getConnectDir(CONN), "stg954100/src/A954100.java")));
		assertEquals("S", value("SELECT RESULT FROM DEPLOY_RESULT WHERE DEPLOY_ID = ?", deployId));

		// Confirm ids repeat only the first three fields of the build ids; both resources produce
		// a single DEPLOY_BATCH_CONFIRM row for the deploy.
		mv = handle(session, "/deploy.do", "method", "interim_deploy_build_confirm", "DEPLOY_ID", deployId, "INST_ID", "954100", "SYS_TYPE", "S",
				"checkedConfirmResId", "954101@" + CONN + "-host@/stg954100", "checkedConfirmResId", "954102@" + CONN + "-host@/stg954100");
		assertEquals(String.valueOf(mv.getModel().get("ERROR_MESSAGE")), "deploy_interim_deploy_build_confirm_page", mv.getViewName());
		assertEquals("1", value("SELECT COUNT(*) FROM DEPLOY_BATCH_CONFIRM WHERE DEPLOY_ID = ?", deployId));

		// The related-resource and module forms for system type S must render their pages.
		assertEquals("deploy_add_relative_res_form_page", handle(session, "/deploy.do", "method", "add_relative_res_form", "INST_ID", "954100", "SYS_TYPE", "S").getViewName());
		assertEquals("deploy_add_deploy_module_form_page", handle(session, "/deploy.do", "method", "add_deploy_module_form", "INST_ID", "954100", "SYS_TYPE", "S").getViewName());
	}
}
