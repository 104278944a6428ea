/*
 * Seeds two tags through RepoDB under a name prefix unique to the run: one created by user id 1
 * and one by user id 2. It maps one source version to the first tag, then drives /tag.do through
 * the shared signIn and handle helpers. The admin list search by name and creator name returns
 * only the first tag. The popup list for user1 returns only the second. The mapping list of the
 * first tag reports its export file and its single mapped version.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.test.WebTestSupport;

/** Tags searched by name and creator (all users or one's own) and the resource versions a tag holds. */
public class TagControllerTest extends WebTestSupport {

	/**
	 * Joins the TAG_NAME of each TAG_LIST row with single spaces and trims the end, so one row
	 * gives its bare name and an empty list gives "".
	 */
	private static String names(ModelAndView mv) {
		List rows = (List) mv.getModel().get("TAG_LIST");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) sb.append(((HashMap) rows.get(i)).get("TAG_NAME")).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Takes the next free TAG_ID, stores the export file as the name plus ".zip" and returns the
	 * id so later requests can name the tag.
	 */
	private static long tag(String name, int creId) throws Exception {
		long id = RepoDB.nextId("CF_TAG", "TAG_ID");
		RepoDB.update("INSERT INTO CF_TAG (TAG_ID, TAG_NAME, EXPORT_FILE, CRE_ID, CRE_DT) VALUES (?, ?, ?, ?, ?)",
				RepoDB.p(new Long(id), name, name + ".zip", new Integer(creId), RepoDB.now()));
		return id;
	}

	@Test
	public void searchesTagsByNameAndCreatorAndListsTheirVersions() throws Exception {
		// The nanoTime suffix keeps the name search from matching tags left by earlier runs, so
		// the exact-name asserts hold.
		String prefix = "TAG_" + System.nanoTime();
		long adminTag = tag(prefix + "_admin", 1);
		tag(prefix + "_user", 2);
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME) VALUES (?, 'tag src')", RepoDB.p(new Long(collectId)));
		long srcId = RepoDB.nextId("CF_SRC", "SRC_ID");
		RepoDB.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/web/', 'index.jsp')", RepoDB.p(new Long(srcId), new Long(collectId)));
		// Version 3, dev version 0 is written both here and in CF_TAG_MAP, so the mapping row
		// points at a version the source really has.
		RepoDB.update("INSERT INTO CF_SRC_VERSION (SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, 3, 0)", RepoDB.p(new Long(srcId)));
		RepoDB.update("INSERT INTO CF_TAG_MAP (TAG_ID, SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 3, 0)", RepoDB.p(new Long(adminTag), new Long(srcId)));

		// Only the admin tag should match here, because CRE_NAME narrows the search to the creator
		// named Admin even with userType ALL.
		ModelAndView mv = handle(signIn("admin", "admin1234"), "/tag.do", "method", "list", "userType", "ALL", "TAG_NAME", prefix, "CRE_NAME", "Admin");
		assertEquals("tag_list_page", mv.getViewName());
		assertEquals(prefix + "_admin", names(mv));
		assertEquals("Admin", mv.getModel().get("CREATOR"));

		mv = handle(signIn("user1", "user1234"), "/tag.do", "method", "popup_list", "TAG_NAME", prefix);
		assertEquals("tag_popup_list_page", mv.getViewName());
		assertEquals(prefix + "_user", names(mv));

		mv = handle(signIn("user1", "user1234"), "/tag.do", "method", "mapping_list", "TAG_ID", String.valueOf(adminTag));
		assertEquals(prefix + "_admin.zip", mv.getModel().get("TAG_FILE"));
		List versions = (List) mv.getModel().get("TAG_MAP_LIST");
		assertEquals(1, versions.size());
		assertEquals("index.jsp", ((HashMap) versions.get(0)).get("SNAME"));
	}
}
