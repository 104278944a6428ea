package com.ellenix.site.dao.buildobject;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.ellenix.test.WebTestSupport;

/** The state of a build-object load as the lists show it: a running load (STATUS B) reads as running for a request and for a merge deploy. */
public class BuildObjectMgrTest extends WebTestSupport {

	private static final int BASE = 64000;

	private static HashMap onlyRow(HashMap list) {
		List rows = (List) list.get("RETURN_LIST");
		assertEquals(1, rows.size());
		return (HashMap) rows.get(0);
	}

	@Test
	public void runningLoadReadsAsRunningInBothLists() throws Exception {
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'obj-collect', ?)", BASE, BASE);
		sql("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, SYS_TYPE) VALUES (?, ?, ?, 'S')", BASE, BASE, BASE);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/p/', 'Q.java')", BASE + 1, BASE);
		sql("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID) VALUES (?, ?, 1)", BASE, BASE + 1);
		sql("INSERT INTO DEPLOY_MULTI_CR_MAP (DUMMY_INST_ID, INST_ID, USER_ID) VALUES (?, ?, '1')", BASE + 50, BASE);
		sql("INSERT INTO EXTRA_DEPLOY_LOC (EXTRA_DEPLOY_LOC_ID, BIZ_ID, BIZ_LOC_ID, OBJECT_PATH) VALUES (?, ?, ?, '/obj')", BASE + 1, BASE, BASE);
		// a load asked (requestBuildObjectLoad writes STATUS B) and not yet finished, for the request and for the merge deploy
		sql("INSERT INTO BUILD_OBJ_LOAD (INST_ID, EXTRA_DEPLOY_LOC_ID, USER_ID, STATUS, START_DT) VALUES (?, ?, '1', 'B', '20261217100000')", BASE, BASE + 1);
		sql("INSERT INTO BUILD_OBJ_LOAD (INST_ID, EXTRA_DEPLOY_LOC_ID, USER_ID, STATUS, START_DT) VALUES (?, ?, '1', 'B', '20261217100000')", BASE + 50, BASE + 1);

		BuildObjectMgr mgr = new BuildObjectMgr();
		HashMap in = new HashMap();
		in.put("INST_ID", String.valueOf(BASE));
		in.put("USER_ID", "1");
		HashMap row = onlyRow(mgr.findBuildObjLoadListByInstIdNUserId(in));
		assertEquals("Loading (Administrator)", row.get("STATUS_STRING"));

		in = new HashMap();
		in.put("DUMMY_INST_ID", String.valueOf(BASE + 50));
		row = onlyRow(mgr.findBuildObjLoadListByDummyInstId(in));
		assertEquals("B", row.get("STATUS"));
		assertEquals("Loading (Administrator)", row.get("STATUS_STRING"));
	}
}
