package com.ellenix.cfclient.actions;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** J52: the named query that the call names runs through the Express host for a signed-in user. */
public class MQueryActionTest extends WebTestSupport {

	@Test
	public void runsTheNamedQueryWithTheCallsValues() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		JSONArray rows = express(session, MQueryAction.class.getName(),
				"CALL_TYPE", "common.SessionHelper.findUser", "USER_ID", "2").getJSONArray("DATA");
		assertEquals(1, rows.length());
		assertEquals("user1", rows.getJSONObject(0).getString("LOGIN_ID"));
	}
}
