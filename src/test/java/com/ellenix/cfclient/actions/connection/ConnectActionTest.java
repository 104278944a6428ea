/*
 * Saves two connections through config.do under a name unique to this run. It then lists them with
 * GET_CONN_LIST, filtered by that name and by USE_YN, and checks the row count and the display
 * names of their kinds.
 */
package com.ellenix.cfclient.actions.connection;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** The connection list of the config screen, searched by name, with the names of its kinds. */
public class ConnectActionTest extends WebTestSupport {

	@Test
	public void connectionsAreListedByNameWithTheNamesOfTheirKinds() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// System.nanoTime makes the name prefix unique, so rows from earlier runs don't match the
		// name search.
		String tag = "cfgca" + System.nanoTime();
		handle(s, "/config.do", "method", "insert_update_connection", "CONNECT_NAME", tag + "-1", "MACHINE_TYPE", "U", "CONNECT_TYPE", "A",
				"TARGET_IP", "127.0.0.1", "TARGET_PORT", "7001", "USE_YN", "Y");
		handle(s, "/config.do", "method", "insert_update_connection", "CONNECT_NAME", tag + "-2", "MACHINE_TYPE", "W", "CONNECT_TYPE", "F",
				"TARGET_IP", "127.0.0.1", "TARGET_PORT", "7002", "USE_YN", "N");
		// The search by prefix finds both rows. The asserts rely on their order and on the names
		// Agent for type A and Windows for machine type W.
		List rows = express(s, ConnectAction.class.getName(), "CALL_TYPE", "GET_CONN_LIST", "CONNECT_NAME", tag).getJSONArray("DATA").toList();
		assertEquals(2, rows.size());
		assertEquals("Agent", ((Map) rows.get(0)).get("CONNECT_TYPE_NM"));
		assertEquals("Windows", ((Map) rows.get(1)).get("MACHINE_TYPE_NM"));
		rows = express(s, ConnectAction.class.getName(), "CALL_TYPE", "GET_CONN_LIST", "CONNECT_NAME", tag, "USE_YN", "Y").getJSONArray("DATA").toList();
		assertEquals(1, rows.size());
	}
}
