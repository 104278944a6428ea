/*
 * Runs CFCodeAction through an admin session to save a code group, add two codes, and rename one
 * code. It then deletes a code and the group, checking each step through GetGroupCodeAction's DATA
 * rows and a direct count on CF_CODE_GROUP. CALL_TYPE picks the operation on each call. A second
 * test reads a property's codes through GetPropertyCodeAction and checks a missing group.
 */
package com.ellenix.cfclient.actions.mgr;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.site.actions.common.GetGroupCodeAction;
import com.ellenix.site.actions.common.GetPropertyCodeAction;
import com.ellenix.test.WebTestSupport;

/** Code groups and codes kept by CFCodeAction, and the look-ups GetGroupCodeAction and GetPropertyCodeAction. */
public class CFCodeActionTest extends WebTestSupport {

	@Test
	public void aGroupAndItsCodesAreSavedLookedUpAndDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// The nanoTime suffix makes the group code unique for each run, so rows left by earlier
		// runs cannot change the counts below.
		String g = "CFG_GRP_" + System.nanoTime();
		String action = CFCodeAction.class.getName();
		express(s, action, "CALL_TYPE", "SAVE_GROUP_CODE", "GROUP_CODE", g, "GROUP_NAME", "cfg group");
		express(s, action, "CALL_TYPE", "SAVE_COMMON_CODE", "GROUP_CODE", g, "COMMON_CODE", "B", "COMMON_NAME", "bee");
		express(s, action, "CALL_TYPE", "SAVE_COMMON_CODE", "GROUP_CODE", g, "COMMON_CODE", "A", "COMMON_NAME", "ay");
		// ORIGINAL_COMMON_CODE "B" points at the existing B row, so this save renames that row
		// instead of adding a third code. The group keeps 2 codes, and B's name becomes "bee2".
		express(s, action, "CALL_TYPE", "SAVE_COMMON_CODE", "GROUP_CODE", g, "ORIGINAL_COMMON_CODE", "B", "COMMON_CODE", "B", "COMMON_NAME", "bee2");
		// With ORDER_BY "Y" the rows come sorted by code, so A comes first even though it was
		// saved after B. KEY holds the code and VALUE holds its name.
		List rows = express(s, GetGroupCodeAction.class.getName(), "GROUP_CODE", g, "ORDER_BY", "Y").getJSONArray("DATA").toList();
		assertEquals(2, rows.size());
		assertEquals("A", ((Map) rows.get(0)).get("KEY"));
		assertEquals("bee2", ((Map) rows.get(1)).get("VALUE"));

		express(s, action, "CALL_TYPE", "DELETE_COMMON_CODE", "GROUP_CODE", g, "COMMON_CODE", "A");
		// Only B is left after A is deleted.
		assertEquals(1, express(s, GetGroupCodeAction.class.getName(), "GROUP_CODE", g).getJSONArray("DATA").length());
		express(s, action, "CALL_TYPE", "DELETE_GROUP_CODE", "GROUP_CODE", g);
		// Deleting the group empties the look-up, and the count below shows the CF_CODE_GROUP row
		// itself is gone too.
		assertEquals(0, express(s, GetGroupCodeAction.class.getName(), "GROUP_CODE", g).getJSONArray("DATA").length());
		assertEquals("0", value("SELECT COUNT(*) FROM CF_CODE_GROUP WHERE GROUP_CODE = ?", g));
	}

	@Test
	public void propertyLookUpListsTheGroupAndReportsAMissingOne() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		JSONArray rows = express(s, GetPropertyCodeAction.class.getName(), "PROPERTY_NAME", "cf.connect.type").getJSONArray("DATA");
		// Expects three codes under cf.connect.type, so this test depends on the seeded property
		// data.
		assertEquals(3, rows.length());
		// For an unknown group the answer has no DATA key at all, not an empty array.
		assertEquals(false, express(s, GetPropertyCodeAction.class.getName(), "PROPERTY_NAME", "cf.no.such.group").has("DATA"));
	}
}
