/*
 * Tests resource meta information per business. It is saved through the /meta.do form and through
 * the grid calls of MetaInfoAction, read back as a view and as a JSON list, and tracked as history
 * entries. Each test builds its own business with one collect and two sources through
 * bizWithTwoSources, using ids from RepoDB.nextId. JSON calls go through express with a CALL_TYPE
 * and return objects with PARAM and DATA parts.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cfclient.actions.meta.MetaInfoAction;
import com.ellenix.test.WebTestSupport;

/** The meta information of a business's resources, saved from the form and from the grid, with its history. */
public class MetaControllerTest extends WebTestSupport {

	/**
	 * Returns {bizId, collectId, first source, second source}. Both sources share the folder
	 * /batch/ in the one collect.
	 */
	private static long[] bizWithTwoSources() throws Exception {
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'meta biz')", RepoDB.p(new Long(bizId)));
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'meta src', ?)", RepoDB.p(new Long(collectId), new Long(bizId)));
		long first = RepoDB.nextId("CF_SRC", "SRC_ID");
		RepoDB.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/batch/', 'Report.java')", RepoDB.p(new Long(first), new Long(collectId)));
		// The second source takes the id right after the first without asking nextId again.
		long second = first + 1;
		RepoDB.update("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/batch/', 'Load.java')", RepoDB.p(new Long(second), new Long(collectId)));
		return new long[] { bizId, collectId, first, second };
	}

	@Test
	public void savesShowsAndListsMetaInformation() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = bizWithTwoSources();
		String bizId = String.valueOf(ids[0]), collectId = String.valueOf(ids[1]);
		String report = String.valueOf(ids[2]), load = String.valueOf(ids[3]);

		ModelAndView mv = handle(session, "/meta.do", "method", "meta_list", "BIZ_ID", bizId);
		assertEquals("meta_list_page", mv.getViewName());
		// The business has the single collect created above.
		assertEquals("1", mv.getModel().get("collectCount"));

		mv = handle(session, "/meta.do", "method", "update_meta_form", "SRC_ID", report, "BIZ_ID", bizId, "COLLECT_ID", collectId, "MODE", "I");
		assertEquals("meta_info_form_page", mv.getViewName());
		assertEquals("0", ((HashMap) ((List) mv.getModel().get("DB_TYPE_LIST")).get(0)).get("KEY"));
		// The form lists the two sources of the collect.
		assertEquals(2, ((List) mv.getModel().get("CF_RESOURCE_META")).size());

		mv = handle(session, "/meta.do", "method", "insert_update_meta_info", "MODE", "I", "SRC_ID", report, "BIZ_ID", bizId,
				"COLLECT_ID", collectId, "USE_DB_TYPE", "O", "TAGS", "report batch", "PURPOSE", "monthly report", "OWNER_NM", "Kim");
		assertEquals("meta_info_update_page", mv.getViewName());

		mv = handle(session, "/meta.do", "method", "view_meta", "SRC_ID", report);
		assertEquals("meta_info_view_page", mv.getViewName());
		// The stored code "O" is shown by its name "Oracle" in the view.
		assertEquals("Oracle", mv.getModel().get("USE_DB_NM"));
		assertEquals("monthly report", mv.getModel().get("PURPOSE"));
		assertEquals("1", mv.getModel().get("UPD_ID"));
		assertEquals("2", RepoDB.value("SELECT COUNT(*) FROM CF_SRC_TAG WHERE SRC_ID = ?", RepoDB.p(new Long(ids[2]))));

		// the grid saves both rows: a name turns back into its code ("Not used" -> 0, "MySQL" -> M)
		JSONArray grid = new JSONArray();
		grid.put(new JSONObject().put("SRC_ID", report).put("USE_DB_TYPE_NM", "Not used").put("PURPOSE", "retired"));
		grid.put(new JSONObject().put("SRC_ID", load).put("USE_DB_TYPE_NM", "MySQL").put("OWNER_NM", "Lee"));
		// The grid sends display names, and the action has to turn each back into its code before
		// saving.
		JSONObject out = express(session, MetaInfoAction.class.getName(), "CALL_TYPE", "SAVE_LIST", "GRID_DATA", grid.toString());
		// An empty MESSAGE means the grid save went through.
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));

		JSONArray rows = express(session, MetaInfoAction.class.getName(), "CALL_TYPE", "GET_META_LIST", "BIZ_ID", bizId, "COLLECT_ID", collectId)
				.getJSONArray("DATA");
		assertEquals(2, rows.length());
		// The assertions rely on Load.java being returned before Report.java.
		assertEquals("Load.java", rows.getJSONObject(0).getString("SNAME"));
		assertEquals("M", rows.getJSONObject(0).getString("USE_DB_TYPE"));
		assertEquals("0", rows.getJSONObject(1).getString("USE_DB_TYPE"));
		assertEquals("1", rows.getJSONObject(0).getString("UPD_ID"));

		JSONArray history = express(session, MetaInfoAction.class.getName(), "CALL_TYPE", "GET_META_HISTORY_LIST", "SRC_ID", report)
				.getJSONArray("DATA");
		// Report.java has two history entries, one from the form save and one from the grid save.
		// Entry 1 is the earlier form save, as its Oracle and "monthly report" values show.
		assertEquals(2, history.length());
		String firstSeq = String.valueOf(history.getJSONObject(1).get("SEQ_NO"));
		mv = handle(session, "/meta.do", "method", "view_meta_history", "SEQ_NO", firstSeq);
		assertEquals("meta_info_history_view_page", mv.getViewName());
		assertEquals("Oracle", mv.getModel().get("USE_DB_NM"));
		assertEquals("monthly report", mv.getModel().get("PURPOSE"));
	}

	@Test
	public void aResourceWithoutMetaInformationShowsAnEmptyView() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = bizWithTwoSources();
		// The second source never got meta information, yet its view renders with no error
		// message.
		ModelAndView mv = handle(session, "/meta.do", "method", "view_meta", "SRC_ID", String.valueOf(ids[3]));
		assertEquals("meta_info_view_page", mv.getViewName());
		assertNull(mv.getModel().get("ERROR_MESSAGE"));
		// An unknown history number still returns the history view.
		mv = handle(session, "/meta.do", "method", "view_meta_history", "SEQ_NO", "-1");
		assertEquals("meta_info_history_view_page", mv.getViewName());
	}

	@Test
	public void savingWithoutAResourceIsRefused() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// Without SRC_ID the save stops on the error page with the message checked below.
		ModelAndView mv = handle(session, "/meta.do", "method", "insert_update_meta_info", "MODE", "I", "USE_DB_TYPE", "O");
		assertEquals("error_page", mv.getViewName());
		assertEquals("SRC_ID is null", mv.getModel().get("ERROR_MESSAGE"));
	}
}
