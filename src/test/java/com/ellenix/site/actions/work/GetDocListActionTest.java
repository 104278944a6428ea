/*
 * Checks GetDocListAction's box listings through the Express host, over two documents built
 * through WorkHost. user1 sends both to participant 1 with titles containing 94501, so an
 * INST_NAME of "94501" matches both. admin then rejects the second. Each call type is checked:
 * user1's written box holds both, admin's inbox and work history, search by full title, and the
 * deploy box filtered by ids and SYS_TYPE. A call type the action does not know leaves DATA out
 * and MESSAGE empty.
 */
package com.ellenix.site.actions.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/** The document lists of the boxes, through the Express host, over instances of the workflow stand-in. */
public class GetDocListActionTest extends WebTestSupport {

	/**
	 * Counts the rows whose column equals value; output without DATA counts as 0.
	 */
	private static int count(JSONObject out, String column, String value) {
		JSONArray rows = out.optJSONArray("DATA");
		int n = 0;
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (value.equals(rows.getJSONObject(i).optString(column))) n++;
		}
		return n;
	}

	@Test
	public void eachBoxListsItsDocuments() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		MockHttpSession admin = signIn("admin", "admin1234");
		String first = host.newDocument(user1);
		host.call(user1, "INST_ID", first, "flag", "approve", "CHANGE_TITLE", "Box one 94501", "NEXT_USER_ID_102", "1");
		String second = host.newDocument(user1);
		host.call(user1, "INST_ID", second, "flag", "approve", "CHANGE_TITLE", "Box two 94501", "NEXT_USER_ID_102", "1");
		// The rejection returns the second document, which takes it out of admin's inbox and marks
		// it RETURNED in admin's history.
		host.call(admin, "INST_ID", second, "flag", "reject", "OPINION", "again");

		String cls = GetDocListAction.class.getName();
		JSONObject written = express(user1, cls, "CALL_TYPE", "WRITE_DOC", "INST_NAME", "94501");
		assertEquals(2, written.getJSONArray("DATA").length());
		assertEquals("", written.getJSONObject("PARAM").getString("MESSAGE"));

		JSONObject inbox = express(admin, cls, "CALL_TYPE", "RECEIVE_DOC", "INST_NAME", "94501");
		assertEquals(1, count(inbox, "INST_ID", first));
		assertEquals(0, count(inbox, "INST_ID", second));
		assertEquals("Approve", inbox.getJSONArray("DATA").getJSONObject(0).getString("ACT_NAME"));

		JSONObject history = express(admin, cls, "CALL_TYPE", "MYWORKHISTORY_DOC", "INST_NAME", "94501");
		assertEquals(1, count(history, "WORK_STATUS_CD", "RETURNED"));

		JSONObject search = express(user1, cls, "CALL_TYPE", "SEARCH_DOC", "INST_NAME", "Box two 94501");
		assertEquals(1, search.getJSONArray("DATA").length());
		assertEquals(second, search.getJSONArray("DATA").getJSONObject(0).get("INST_ID").toString());

		// Two deploys of the first document, with different SYS_TYPE and STATUS, for the deploy
		// box below.
		WorkHost.update("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_NAME, STATUS) VALUES (94501, ?, 'R', 'Deploy 94501', 'C')", first);
		WorkHost.update("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_NAME, STATUS) VALUES (94502, ?, 'S', 'Deploy 94502', 'A')", first);
		JSONObject deploys = express(admin, cls, "CALL_TYPE", "DEPLOY_DOC", "DEPLOY_IDS", "94501,94502");
		// Without SYS_TYPE, only one of the two listed ids comes back. With SYS_TYPE S, the S
		// deploy 94502 is listed.
		assertEquals(1, deploys.getJSONArray("DATA").length());
		assertEquals(1, count(express(admin, cls, "CALL_TYPE", "DEPLOY_DOC", "DEPLOY_IDS", "94501,94502", "SYS_TYPE", "S"), "DEPLOY_ID", "94502"));
		assertEquals("N", deploys.getJSONObject("PARAM").getString("DEPLOY_GROUP_STATUS"));

		// A call type the action does not know runs no query.
		JSONObject none = express(admin, cls, "CALL_TYPE", "NO_SUCH_BOX");
		assertFalse(none.has("DATA"));
		assertEquals("", none.getJSONObject("PARAM").getString("MESSAGE"));
	}
}
