/*
 * Lists the deploy-target locations of one business through /bizLoc.do with HEALTH_CHECK Y, then
 * the locations of all businesses. The two locations share a collect but differ in system type and
 * connection. Only the connection of the R location gets its root folder created, and the health
 * column is expected to follow that.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.test.WebTestSupport;

/** The deploy-target locations of a business (with a health check of their servers) and of all businesses. */
public class BizLocControllerTest extends WebTestSupport {

	/**
	 * Each call adds a connection named by its own id, of machine type UNIX and connect type A,
	 * plus a location for it with target path /app. connectId must be new, since CF_CONNECT gets a
	 * fresh row each time.
	 */
	private static void location(long bizId, long collectId, String connectId, String sysType) throws Exception {
		RepoDB.update("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE) VALUES (?, ?, 'UNIX', 'A')",
				RepoDB.p(connectId, connectId));
		RepoDB.update("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, ?, ?, '/app')",
				RepoDB.p(new Long(RepoDB.nextId("CF_BIZ_LOC", "BIZ_LOC_ID")), new Long(bizId), new Long(collectId), connectId, sysType));
	}

	@Test
	public void listsTheLocationsOfABusinessWithTheirHealth() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'bizloc biz')", RepoDB.p(new Long(bizId)));
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'bizloc src', ?)", RepoDB.p(new Long(collectId), new Long(bizId)));
		String up = "LOC_up_" + System.nanoTime();
		location(bizId, collectId, up, "R");
		location(bizId, collectId, "LOC_down_" + System.nanoTime(), "T");
		// Only the R location's connection root exists on disk; the T one is left without a
		// folder.
		new File(RepoStore.connectRoot(up)).mkdirs();

		ModelAndView mv = handle(session, "/bizLoc.do", "method", "list", "BIZ_ID", String.valueOf(bizId), "HEALTH_CHECK", "Y");
		assertEquals("biz_loc_list_page", mv.getViewName());
		assertEquals("2", mv.getModel().get("totalCount"));
		List rows = (List) mv.getModel().get("BIZ_LOC_LIST");
		StringBuffer health = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			health.append(row.get("SYS_TYPE")).append(row.get("HEALTH"));
		}
		// Each row's health is appended after its system type: R with Y, then T with N.
		assertEquals("RYTN", health.toString());

		mv = handle(session, "/bizLoc.do", "method", "connect_list");
		assertEquals("biz_loc_connect_list_page", mv.getViewName());
		// The count is checked as at least 2, not exactly 2, because connections from other tests
		// appear in the list of all businesses as well.
		assertTrue(Integer.parseInt((String) mv.getModel().get("totalCount")) >= 2);
	}
}
