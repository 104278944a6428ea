/*
 * The first test seeds a collect mapped to CM target app96802 with a present source A96802, whose
 * dev repository file is written, and a removed source B96803, whose old copy sits in the CM
 * folder. It runs the Quartz job and checks the copy, the deletion and a history row for each. The
 * second test seeds only a removed source dated ahead and calls
 * CMInterfaceMgr.transferResourceToCM from that START_DT. It checks that the run's own
 * CF_CM_IF_HIST row records success.
 */
package com.ellenix.cfclient.schedule.service.impl;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cfclient.interfaces.CMInterfaceMgr;
import com.ellenix.express.server.util.CodeServiceUtil;
import com.ellenix.test.WebTestSupport;

/**
 * The Quartz CM job sends a changed resource of a mapped collect to the CM server's agent (the CM folder) and
 * deletes a removed one there, with a history row each (rows 9680x).
 */
public class TransferFileToCmJobServiceImplTest extends WebTestSupport {

	@Test
	public void changedFileGoesToTheCmFolderAndRemovedFileIsDeleted() throws Exception {
		// Both sources are stamped with the current time as CRE_DT and UPD_DT.
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, MACHINE_TYPE) VALUES (96802, 'CM Collect 96802', 1, 'U')");
		// The present source has version 0, dev version 1 and EXIST_YN Y, and CF_SRC_VERSION holds
		// the matching version row.
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID, EXIST_YN, CRE_DT, UPD_DT) VALUES (96802, 96802, '/src/', 'A96802.java', 0, 1, 'Y', ?, ?)", now, now);
		sql("INSERT INTO CF_SRC_VERSION (SRC_ID, VERSION_ID, DEV_VERSION_ID, CHG_TYPE, CRE_DT) VALUES (96802, 0, 1, 'N', ?)", now);
		// EXIST_YN N marks this source as removed, which is what makes the job delete its CM copy.
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID, EXIST_YN, CRE_DT, UPD_DT) VALUES (96803, 96802, '/src/', 'B96803.java', 0, 1, 'N', ?, ?)", now, now);
		// SEND_YN Y turns sending on for the collect. TARGET_PATH app96802 is the folder under the
		// CM base directory.
		sql("INSERT INTO CF_CM_COLLECT_MAP (COLLECT_MAP_ID, COLLECT_ID, SEND_YN, USE_FILTER_YN, TARGET_PATH) VALUES (96802, 96802, 'Y', 'N', 'app96802')");
		// The keys match the A96802 source row, so getDevRepositoryFilePath gives the path the job
		// reads from.
		HashMap res = new HashMap();
		res.put("COLLECT_ID", "96802");
		res.put("RES_PATH", "/src/");
		res.put("RES_NAME", "A96802.java");
		res.put("VERSION_ID", "0");
		res.put("DEV_VERSION_ID", "1");
		FileManager.createFile("class A96802 {}".getBytes("UTF-8"), PathHelper.getDevRepositoryFilePath(res));
		// The CM folder is the CM root, then the CM_BASE_DIR code, then TARGET_PATH, then the
		// source's SPATH. That gives <root>/<base>/app96802/src/.
		String cmDir = PathHelper.findCMRoot() + "/" + CodeServiceUtil.findCode("CM_INTERFACE", "CM_BASE_DIR") + "/app96802/src/";
		FileManager.createFile("old".getBytes("UTF-8"), cmDir + "B96803.java");

		new TransferFileToCmJobServiceImpl().executeJob();

		assertEquals("class A96802 {}", new String(FileManager.viewFile(cmDir + "A96802.java"), "UTF-8"));
		assertFalse(new File(cmDir + "B96803.java").exists());
		// The history row reads change type and result joined by a space: A96802 gives M and S,
		// and B96803 gives D and S.
		assertEquals("M S", value("SELECT CHG_TYPE || ' ' || RESULT FROM CF_CM_IF_HIST_MAP WHERE RES_ID = 96802"));
		assertEquals("D S", value("SELECT CHG_TYPE || ' ' || RESULT FROM CF_CM_IF_HIST_MAP WHERE RES_ID = 96803"));
		// TARGET_FILE ends with the target path, the source path and the file name.
		assertTrue(value("SELECT TARGET_FILE FROM CF_CM_IF_HIST_MAP WHERE RES_ID = 96802").endsWith("/app96802/src/A96802.java"));
	}

	@Test
	public void aRunThatOnlyDeletesIsASuccess() throws Exception {
		// dated ahead, so the run from START_DT sees only this removed resource
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, MACHINE_TYPE) VALUES (96804, 'CM Collect 96804', 1, 'U')");
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID, EXIST_YN, CRE_DT, UPD_DT) VALUES (96804, 96804, '/src/', 'C96804.java', 0, 1, 'N', '20990101000000', '20990101000000')");
		sql("INSERT INTO CF_CM_COLLECT_MAP (COLLECT_MAP_ID, COLLECT_ID, SEND_YN, USE_FILTER_YN, TARGET_PATH) VALUES (96804, 96804, 'Y', 'N', 'app96804')");
		String cmDir = PathHelper.findCMRoot() + "/" + CodeServiceUtil.findCode("CM_INTERFACE", "CM_BASE_DIR") + "/app96804/src/";
		FileManager.createFile("old".getBytes("UTF-8"), cmDir + "C96804.java");
		HashMap in = new HashMap();
		// START_DT equals the source's CRE_DT and UPD_DT.
		in.put("START_DT", "20990101000000");

		new CMInterfaceMgr().transferResourceToCM(in);

		assertFalse(new File(cmDir + "C96804.java").exists());
		// The history row's START_DT links it to its run's row in CF_CM_IF_HIST, which must read S
		// even though the run only deleted.
		String runStart = value("SELECT START_DT FROM CF_CM_IF_HIST_MAP WHERE RES_ID = 96804");
		assertEquals("S", value("SELECT RESULT FROM CF_CM_IF_HIST WHERE START_DT = ?", runStart));
	}
}
