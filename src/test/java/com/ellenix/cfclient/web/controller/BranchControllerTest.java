/*
 * Drives the branch handlers of /branch.do against rows inserted straight into the repository
 * tables: one business with two branches, one source under a collect of that business, and a
 * branch map that ties the older branch to that source's version. The single test signs in and
 * pages the branch list. It then opens the older branch's view and deletes the newer branch.
 * Finally it checks both the smaller count and that viewing the deleted branch yields the error
 * page. Every row's id comes from RepoDB.nextId on the table and its key column.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.test.WebTestSupport;

/** The branches of a business, paged, one branch with its versions, and its deletion. */
public class BranchControllerTest extends WebTestSupport {

	/**
	 * Inserts one branch of the given business with creator 1 and the given creation timestamp
	 * string, and returns the new id. The two callers pass different timestamps. With that order,
	 * the list puts release-2 first and release-1 on page 2, as the assertions below expect.
	 */
	private static long branch(long bizId, String name, String creDt) throws Exception {
		long id = RepoDB.nextId("CF_BRANCH", "BRANCH_ID");
		RepoDB.update("INSERT INTO CF_BRANCH (BRANCH_ID, BRANCH_NAME, BIZ_ID, CRE_ID, CRE_DT) VALUES (?, ?, ?, 1, ?)",
				RepoDB.p(new Long(id), name, new Long(bizId), creDt));
		return id;
	}

	@Test
	public void listsViewsAndDeletesBranches() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'branch biz')", RepoDB.p(new Long(bizId)));
		long older = branch(bizId, "release-1", "20260101000000");
		long newer = branch(bizId, "release-2", "20260201000000");
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'branch src', ?)", RepoDB.p(new Long(collectId), new Long(bizId)));
		long srcId = RepoDB.nextId("CF_SRC", "SRC_ID");
		RepoDB.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/', 'build.xml')", RepoDB.p(new Long(srcId), new Long(collectId)));
		// The source gets version 1 with dev version 0, and the next line pins the older branch to
		// that same version, so the branch view has exactly one resource row, build.xml.
		RepoDB.update("INSERT INTO CF_SRC_VERSION (SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, 1, 0)", RepoDB.p(new Long(srcId)));
		RepoDB.update("INSERT INTO CF_BRANCH_MAP (BRANCH_ID, SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 1, 0)", RepoDB.p(new Long(older), new Long(srcId)));

		// One row per page, asking for page 2. With two branches, totalCount and totalPage are
		// both the string "2", and the second page holds the older branch.
		ModelAndView mv = handle(session, "/branch.do", "method", "branch_list", "BIZ_ID", String.valueOf(bizId), "rowCount", "1", "viewPage", "2");
		assertEquals("branch_list_page", mv.getViewName());
		assertEquals("2", mv.getModel().get("totalCount"));
		assertEquals("2", mv.getModel().get("totalPage"));
		List page = (List) mv.getModel().get("BRANCH_LIST");
		assertEquals("release-1", ((HashMap) page.get(0)).get("BRANCH_NAME"));

		mv = handle(session, "/branch.do", "method", "branch_view", "BRANCH_ID", String.valueOf(older));
		assertEquals("branch_view_page", mv.getViewName());
		List versions = (List) ((HashMap) mv.getModel().get("BRANCH")).get("RES_LIST");
		assertEquals("build.xml", ((HashMap) versions.get(0)).get("SNAME"));

		// Deleting the newer branch leaves one branch for the business, and viewing the deleted id
		// afterwards lands on the error page.
		assertEquals("branch_delete_page", handle(session, "/branch.do", "method", "branch_delete", "BRANCH_ID", String.valueOf(newer)).getViewName());
		assertEquals("1", handle(session, "/branch.do", "method", "branch_list", "BIZ_ID", String.valueOf(bizId)).getModel().get("totalCount"));
		assertEquals("error_page", handle(session, "/branch.do", "method", "branch_view", "BRANCH_ID", String.valueOf(newer)).getViewName());
	}
}
