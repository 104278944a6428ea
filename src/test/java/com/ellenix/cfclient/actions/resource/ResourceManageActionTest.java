/*
 * Checks in three files and lists the business's resources with ResourceManageAction using a
 * "*.java" name pattern. It then changes the manage type of the two listed ids and counts the
 * changed rows. A second test shows the list call refusing a request without BIZ_ID.
 */
package com.ellenix.cfclient.actions.resource;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.ResourceFixture;
import com.ellenix.test.WebTestSupport;

/** The manage type of a business's resources (ResourceManageAction). */
public class ResourceManageActionTest extends WebTestSupport {

	private static final String ACTION = "com.ellenix.cfclient.actions.resource.ResourceManageAction";

	@Test
	public void resourcesFoundByNameGetANewManageType() throws Exception {
		MockHttpSession admin = signIn("admin", "admin1234");
		ResourceFixture fx = ResourceFixture.create("S");
		String a = fx.checkIn("/mt/", "One.java", "1");
		String b = fx.checkIn("/mt/", "Two.java", "2");
		// Other.txt is checked in so that the "*.java" pattern has something to leave out.
		fx.checkIn("/mt/", "Other.txt", "3");
		// An empty FILE_PATH with "*.java" matches One.java and Two.java only.
		JSONObject out = express(admin, ACTION, "CALL_TYPE", "GET_RES_MANAGE_LIST", "BIZ_ID", fx.bizId, "FILE_PATH", "", "FILE_NAME", "*.java");
		assertEquals(out.toString(), 2, out.getJSONArray("DATA").length());
		// CHECK_RES_ID takes a comma-separated list, and every listed resource gets MANAGE_TYPE
		// "X".
		express(admin, ACTION, "CALL_TYPE", "CHANGE_MANAGE_TYPE", "CHECK_RES_ID", a + "," + b, "MANAGE_TYPE", "X");
		// Two rows of the collect carry "X", so Other.txt was left as it was.
		assertEquals("2", ResourceFixture.value("SELECT COUNT(*) FROM CF_SRC WHERE COLLECT_ID = ? AND MANAGE_TYPE = 'X'", fx.collectId));
	}

	@Test
	public void theListNeedsABusiness() throws Exception {
		JSONObject out = express(signIn("admin", "admin1234"), ACTION, "CALL_TYPE", "GET_RES_MANAGE_LIST", "FILE_NAME", "x");
		// Without BIZ_ID the answer carries the message "BIZ_ID is NULL".
		assertEquals("BIZ_ID is NULL", out.getJSONObject("PARAM").getString("MESSAGE"));
	}
}
