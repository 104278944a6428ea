/*
 * Runs MQueryAction through the Express host with a signed-in admin session and checks the DATA
 * rows it returns. It covers a plain named query, a JQUERY-kind query, and an unknown name whose
 * failure comes back in PARAM.MESSAGE.
 */
package com.ellenix.cfclient.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** The named query that the call names runs through the Express host for a signed-in user. */
public class MQueryActionTest extends WebTestSupport {

	@Test
	public void runsTheNamedQueryWithTheCallsValues() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// CALL_TYPE names the query and USER_ID is its value; the stored data is expected to give
		// one row, login user1, for id 2.
		JSONArray rows = express(session, MQueryAction.class.getName(),
				"CALL_TYPE", "common.SessionHelper.findUser", "USER_ID", "2").getJSONArray("DATA");
		assertEquals(1, rows.length());
		assertEquals("user1", rows.getJSONObject(0).getString("LOGIN_ID"));
	}

	@Test
	public void theJqueryKindRunsThroughTheCfHelperAndAnUnknownQueryIsReported() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		JSONArray rows = express(session, MQueryAction.class.getName(), "CALL_TYPE", "com.ellenix.site.dao.common.GetGroupCodeDAO.selectGroupCode",
				"DS_TYPE", "JQUERY", "GROUP_CODE", "NOTIFY_NEXT_KUBUN").getJSONArray("DATA");
		assertEquals(2, rows.length());
		assertEquals("EMAIL", rows.getJSONObject(0).getString("CODE"));

		// No exception escapes for an unknown query; the check only requires the message to
		// contain the query name.
		JSONObject out = express(session, MQueryAction.class.getName(), "CALL_TYPE", "no.such.query");
		assertTrue(out.getJSONObject("PARAM").getString("MESSAGE").indexOf("no.such.query") >= 0);
	}
}
