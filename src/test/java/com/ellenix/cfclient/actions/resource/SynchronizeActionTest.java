/*
 * Checks in two files and puts server copies beside them: one identical, one different. A
 * developer session maps both resources to a new instance, and SynchronizeAction's sync check is
 * read per file name. The identical copy must report "Y" and the changed copy "N".
 */
package com.ellenix.cfclient.actions.resource;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.ResourceFixture;
import com.ellenix.test.WebTestSupport;

/** The workspace sync check of the resources a developer has checked out (SynchronizeAction). */
public class SynchronizeActionTest extends WebTestSupport {

	@Test
	public void theServerCopyIsComparedWithTheRepository() throws Exception {
		// A non-admin developer session. The sync check is asked for with this same session after
		// the map_save below.
		MockHttpSession dev = signIn("user1", "user1234");
		ResourceFixture fx = ResourceFixture.create("S");
		String a = fx.checkIn("/y/", "Same.java", "same");
		String b = fx.checkIn("/y/", "Other.java", "repo");
		fx.putOnServer("/y/", "Same.java", "same");
		// Only Other.java's server copy differs from its repository content.
		fx.putOnServer("/y/", "Other.java", "changed on the server");
		// CHECK_RES_ID is given twice so that both resources are mapped to the new instance in one
		// call.
		handle(dev, "/resource.do", "method", "map_save", "INST_ID", ResourceFixture.nextInstId(), "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		JSONObject out = express(dev, "com.ellenix.cfclient.actions.resource.SynchronizeAction", "CALL_TYPE", "GET_SYNC_CHECK_RESULT");
		JSONArray rows = out.getJSONArray("DATA");
		HashMap sync = new HashMap();
		// SYNC_YN is indexed by SNAME so each file's result can be checked by name.
		for (int i = 0; i < rows.length(); i++) sync.put(rows.getJSONObject(i).getString("SNAME"), rows.getJSONObject(i).getString("SYNC_YN"));
		assertEquals("Y", sync.get("Same.java"));
		assertEquals("N", sync.get("Other.java"));
	}
}
