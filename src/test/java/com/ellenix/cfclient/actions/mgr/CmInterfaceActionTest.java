/*
 * Creates two businesses with one collect each and gives each collect a CM collect map through the
 * config controller. The first map gets a filter and the second gets none. CmInterfaceAction then
 * lists and deletes maps for the first business only. The test checks that the listing is scoped
 * to that business, that a deleted map takes its filters with it, and that the other business's
 * map survives.
 */
package com.ellenix.cfclient.actions.mgr;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.bizWithCollect;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** The CM collect mappings of a business, listed and deleted with their filters. */
public class CmInterfaceActionTest extends WebTestSupport {

	@Test
	public void mappingsOfABusinessAreListedAndDeletedWithTheirFilters() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// Index 0 is used as BIZ_ID and index 1 as COLLECT_ID throughout.
		long[] a = bizWithCollect("cfg-cma");
		long[] b = bizWithCollect("cfg-cmb");
		// INCLUDE_YN "Y" with FILTER_STRING "src" gives a's map one filter. b's map below gets
		// none.
		handle(s, "/config.do", "method", "update_cm_collect_map", "COLLECT_ID", "" + a[1], "SEND_YN", "Y", "TARGET_PATH", "/a", "INCLUDE_YN", "Y",
				"FILTER_STRING", "src");
		handle(s, "/config.do", "method", "update_cm_collect_map", "COLLECT_ID", "" + b[1], "SEND_YN", "N", "TARGET_PATH", "/b");
		List rows = express(s, CmInterfaceAction.class.getName(), "CALL_TYPE", "GET_CM_SEND_RESOURCE_MAP_LIST", "BIZ_ID", "" + a[0])
				.getJSONArray("DATA").toList();
		assertEquals(1, rows.size());
		Map row = (Map) rows.get(0);
		// A SEND_YN of "Y" is shown as "Yes", and FILTER_COUNT counts the one filter saved above.
		assertEquals("Yes", row.get("SEND_YN_NAME"));
		assertEquals("1", String.valueOf(row.get("FILTER_COUNT")));
		String mapId = String.valueOf(row.get("COLLECT_MAP_ID"));
		// The delete call answers with the refreshed list for BIZ_ID, which is now empty.
		rows = express(s, CmInterfaceAction.class.getName(), "CALL_TYPE", "DELETE_CM_COLLECT_MAP", "COLLECT_MAP_ID", mapId, "BIZ_ID", "" + a[0])
				.getJSONArray("DATA").toList();
		assertEquals(0, rows.size());
		assertEquals("0", value("SELECT COUNT(*) FROM CF_CM_COLLECT_FILTER WHERE COLLECT_MAP_ID = ?", mapId));
		// b's map is untouched, which shows the delete is limited to the given COLLECT_MAP_ID.
		assertEquals("1", value("SELECT COUNT(*) FROM CF_CM_COLLECT_MAP WHERE COLLECT_ID = ?", b[1]));
	}
}
