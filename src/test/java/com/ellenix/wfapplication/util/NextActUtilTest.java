/*
 * Exercises NextActUtil: the JSON user and approval-line lookups, the development-completion
 * message, the file-extension check, and getNextActsByLane across a sub-process. The process, act
 * and code rows a test needs are inserted through WorkHost.update; the extension test reloads
 * CodeService around its option row so the cached codes see it and lose it again.
 */
package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.ProcessInstService;

import jspeed.admin.code.CodeService;

/** The browser calls of NextActUtil (DWR), and the next activities a page offers. */
public class NextActUtilTest extends WebTestSupport {

	@Test
	public void userAndApprovalLineLookupsAnswerJson() throws Exception {
		NextActUtil util = new NextActUtil();
		// A search by login id returns a JSON array; the single match carries its user name and
		// department name.
		JSONArray users = new JSONArray(util.getUserListByIdNNmae("user1"));
		assertEquals(1, users.length());
		assertEquals("User One", users.getJSONObject(0).getString("USER_NM"));
		assertEquals("Head Office", users.getJSONObject(0).getString("DEP_NM"));

		// nextUserList lists the act ids in KEYS and holds, under each act id, the array of users
		// for that act.
		JSONObject next = new JSONObject(util.getNextUserByUserIdDWR("admin", "102"));
		assertEquals("102", next.getJSONObject("nextUserList").getString("KEYS"));
		assertEquals("admin", next.getJSONObject("nextUserList").getJSONArray("102").getJSONObject(0).getString("LOGIN_ID"));

		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);
		// This approve writes an approval line with user 1 at act 102, which the next lookup reads
		// back.
		host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Line 94801", "NEXT_ACT_ID_LIST", "102", "NEXT_USER_ID_102", "1");
		JSONArray line = new JSONArray(util.getAllNextUserListByDWR("1", null, "2"));
		// Only the first entry is checked, since other entries may exist.
		assertTrue(line.length() >= 1);
		assertEquals(102, line.getJSONObject(0).getInt("ACT_ID"));
		assertEquals("admin", line.getJSONObject(0).getString("LOGIN_ID"));
		// Nothing was mapped to the instance, so the completion check answers with the "no
		// resources" text in the language "en".
		assertEquals("There are no resources in your develop list.", util.isAllCompleteForDevDoneByDWR(instId, "2", "en"));

		// With no exclusion option configured, null means no extension is refused.
		assertEquals(null, util.chkFileExtensionDWR("A.java^B.xml"));
	}

	@Test
	public void aSubProcessStartingWithTwoActivitiesOffersBoth() throws Exception {
		// Process 94801 runs Ask, then a SUB_PROCESS act Work whose PROC_ID attribute points to
		// process 94802.
		WorkHost.update("INSERT INTO WF_PROC (PROC_ID, PROC_NAME, PROC_PRIORITY, TABLE_ID) VALUES (94801, 'Main 94801', 1, NULL)");
		WorkHost.update("INSERT INTO WF_PROC (PROC_ID, PROC_NAME, PROC_PRIORITY, TABLE_ID) VALUES (94802, 'Sub 94802', -1, NULL)");
		WorkHost.update("INSERT INTO WF_PROCVER (PROC_VER_ID, PROC_ID, ACTIVE_YN) VALUES (94801, 94801, 'Y')");
		WorkHost.update("INSERT INTO WF_PROCVER (PROC_VER_ID, PROC_ID, ACTIVE_YN) VALUES (94802, 94802, 'Y')");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (948011, 94801, 94801, 'Ask', 1, 'JSP', 'N', 1)");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (948012, 94801, 94801, 'Work', 2, 'SUB_PROCESS', 'Y', 2)");
		WorkHost.update("INSERT INTO WF_ACT_ATTR (ACT_ID, ATTR_KIND, ATTR_NAME, ATTR_VALUE) VALUES (948012, 'A', 'PROC_ID', '94802')");
		WorkHost.update("INSERT INTO WF_TRANS (FROM_ACT_ID, TO_ACT_ID) VALUES (948011, 948012)");
		// Start act 948020 of the sub-process has two transitions, to Code (948021) and to Test
		// (948022).
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (948020, 94802, 94802, 'Start', 0, 'START', 'Y', 0)");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (948021, 94802, 94802, 'Code', 1, 'JSP', 'N', 1)");
		WorkHost.update("INSERT INTO WF_ACT (ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER) VALUES (948022, 94802, 94802, 'Test', 1, 'JSP', 'N', 2)");
		WorkHost.update("INSERT INTO WF_TRANS (FROM_ACT_ID, TO_ACT_ID) VALUES (948020, 948021)");
		WorkHost.update("INSERT INTO WF_TRANS (FROM_ACT_ID, TO_ACT_ID) VALUES (948020, 948022)");

		WfactModel ask = ProcessInstService.getInstance().getActivity(948011);
		// Asking from Ask passes through the sub-process act and offers the two acts after the
		// sub-process start, Code then Test, not the Work act itself.
		WfactModel[] next = new NextActUtil().getNextActsByLane(new HashMap(), ask);
		assertEquals(2, next.length);
		assertEquals(948021, next[0].getActid().intValue());
		assertEquals(948022, next[1].getActid().intValue());
	}

	@Test
	public void anExtensionIsRefusedOnlyWhenTheOptionListsIt() throws Exception {
		// FILE_EXTENSION_EXCLUDE lists the refused extensions, separated by commas, in its
		// COMMON_NAME.
		WorkHost.update("INSERT INTO CF_COMMON_CODE (GROUP_CODE, COMMON_CODE, COMMON_NAME, DELETE_YN, SORT_ORDER) VALUES ('CF_OPTIONS', 'FILE_EXTENSION_EXCLUDE', 'jsp,exe', 'N', 90)");
		// The reload makes the cached codes include the new option row.
		CodeService.getInstance().reload();
		try {
			NextActUtil util = new NextActUtil();
			// page.js is not listed, so the check answers null.
			assertEquals(null, util.chkFileExtensionDWR("page.js"));
			// Names are joined by "^"; setup.exe is listed, so the answer starts with the refused
			// extension.
			assertTrue(util.chkFileExtensionDWR("page.js^setup.exe").startsWith("exe"));
		} finally {
			// Removing the row and reloading in finally keeps the exclusion from reaching other
			// tests.
			WorkHost.update("DELETE FROM CF_COMMON_CODE WHERE GROUP_CODE = 'CF_OPTIONS' AND COMMON_CODE = 'FILE_EXTENSION_EXCLUDE'");
			CodeService.getInstance().reload();
		}
	}
}
