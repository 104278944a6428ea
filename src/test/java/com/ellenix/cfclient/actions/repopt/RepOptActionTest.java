/*
 * Checks two script listings. The first test adds an IO script to a business's collect through the
 * config controller, lists the collects with RepOptAction to see the script counted, and deletes
 * the script by its id. The second saves a build script through the config page, finds it by name
 * with AllScriptAction, and deletes it by the id the page returned. Each delete is confirmed by a
 * count query.
 */
package com.ellenix.cfclient.actions.repopt;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.bizWithCollect;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.actions.script.AllScriptAction;
import com.ellenix.test.WebTestSupport;

/** Collects with their options and IO scripts (RepOptAction), and the build scripts (AllScriptAction). */
public class RepOptActionTest extends WebTestSupport {

	@Test
	public void collectsOfABusinessAreListedAndAnIoScriptIsDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-rep");
		// Saves one IO script named "in.sh" against the collect in bc[1].
		handle(s, "/config.do", "method", "insert_update_io_script", "COLLECT_ID", "" + bc[1], "SCRIPT_NAME", "in.sh");
		List cols = express(s, RepOptAction.class.getName(), "CALL_TYPE", "GET_LIST", "BIZ_ID", "" + bc[0]).getJSONArray("DATA").toList();
		assertEquals(1, cols.size());
		// The one collect of the business reports SCRIPT_COUNT 1 for the script just saved.
		assertEquals("1", String.valueOf(((Map) cols.get(0)).get("SCRIPT_COUNT")));
		// The script id is read from CF_COLLECT_SCRIPT because the save call's answer is not used.
		String sid = value("SELECT SCRIPT_ID FROM CF_COLLECT_SCRIPT WHERE COLLECT_ID = ?", bc[1]);
		express(s, RepOptAction.class.getName(), "CALL_TYPE", "DELETE_SCRIPT_FILE_INFO", "SCRIPT_ID", sid);
		assertEquals("0", value("SELECT COUNT(*) FROM CF_COLLECT_SCRIPT WHERE COLLECT_ID = ?", bc[1]));
	}

	@Test
	public void aBuildScriptIsListedAndDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		String name = "cfg-all-" + System.nanoTime();
		// The saved build script's id comes back in the page model as ALL_SCRIPT_ID.
		Object id = handle(s, "/config.do", "method", "insert_update_script_file", "SCRIPT_NAME", name, "PARAM_TYPE", "V", "PARAM_VALUE", "x")
				.getModel().get("ALL_SCRIPT_ID");
		List rows = express(s, AllScriptAction.class.getName(), "CALL_TYPE", "GET_SCRIPT_FILE_LIST", "SCRIPT_NAME", name).getJSONArray("DATA").toList();
		boolean found = false;
		// The name search may return more than one row, so the loop only checks that this name
		// appears among them.
		for (Object o : rows) found |= name.equals(((Map) o).get("SCRIPT_NAME"));
		assertEquals(true, found);
		// String.valueOf turns the model value, typed as Object, into the parameter string.
		express(s, AllScriptAction.class.getName(), "CALL_TYPE", "DELETE_SCRIPT_FILE_INFO", "ALL_SCRIPT_ID", String.valueOf(id));
		assertEquals("0", value("SELECT COUNT(*) FROM CF_ALL_SCRIPT WHERE ALL_SCRIPT_ID = ?", String.valueOf(id)));
	}
}
