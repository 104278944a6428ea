/*
 * Creates two modules under a fresh business through the config screen and finds them by name and
 * by business through ModuleAction. It maps both modules to one resource, unmaps one, and then
 * reopens the remaining module on its modify page. The module helper checks that the save page
 * hands back the newest MODULE_ID for the name. The later mapping calls use those ids.
 */
package com.ellenix.cfclient.actions.module;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.nextId;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;

/** Modules made on the config screen, found by name and mapped to a resource through ModuleAction. */
public class ModuleActionTest extends WebTestSupport {

	/** A new module; the page gets its id. */
	private String module(MockHttpSession s, String name, String biz) throws Exception {
		ModelAndView mv = handle(s, "/config.do", "method", "insert_update_module_basic", "MODULE_NAME", name, "MODULE_TYPE", "01",
				"MODULE_DESC", "cfg module", "BIZ_ID", biz);
		// The save always lands on the basic page. Its MODULE_ID must equal the largest MODULE_ID
		// stored under that name, meaning the row just inserted.
		assertEquals("config_insert_update_module_basic_page", mv.getViewName());
		assertEquals(value("SELECT MAX(MODULE_ID) FROM CF_MODULE WHERE MODULE_NAME = ?", name), mv.getModel().get("MODULE_ID"));
		return (String) mv.getModel().get("MODULE_ID");
	}

	@Test
	public void modulesAreFoundByNameAndMappedToAResourceInBothDirections() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		// Both module names start with this tag. A MODULE_LIST search by the tag alone finding
		// both shows that the name match is partial.
		String tag = "cfgmod" + System.nanoTime();
		// The next unused BIZ_ID in CF_MODULE names a business that no module has yet, so
		// MODULE_MGR_LIST below sees only these two.
		String biz = "" + nextId("CF_MODULE", "BIZ_ID");
		String m1 = module(s, tag + "-a", biz), m2 = module(s, tag + "-b", biz);
		List found = express(s, ModuleAction.class.getName(), "CALL_TYPE", "MODULE_LIST", "MODULE_NAME", tag).getJSONArray("DATA").toList();
		assertEquals(2, found.size());
		// both show under their business, made by the signed-in user
		found = express(s, ModuleAction.class.getName(), "CALL_TYPE", "MODULE_MGR_LIST", "BIZ_ID", biz).getJSONArray("DATA").toList();
		assertEquals(2, found.size());
		// CRE_ID is compared as a string with admin's USER_ID from C_USER.
		assertEquals(value("SELECT USER_ID FROM C_USER WHERE LOGIN_ID = 'admin'"), String.valueOf(((Map) found.get(0)).get("CRE_ID")));

		String res = "" + (nextId("CF_MODULE_RES_MAP", "SRC_ID") + 80000);
		// MODULE_IDS takes a comma-separated list. The answer lists every module now mapped to
		// RES_ID, which is 2 here.
		List mapped = express(s, ModuleAction.class.getName(), "CALL_TYPE", "ADD_MODULE_RES_MAP", "MODULE_IDS", m1 + "," + m2, "RES_ID", res)
				.getJSONArray("DATA").toList();
		assertEquals(2, mapped.size());
		// After m1 is removed, the answer lists only the "-b" module.
		mapped = express(s, ModuleAction.class.getName(), "CALL_TYPE", "DEL_MODULE_RES_MAP", "MODULE_IDS", m1, "RES_ID", res).getJSONArray("DATA").toList();
		assertEquals(1, mapped.size());
		assertEquals(tag + "-b", ((Map) mapped.get(0)).get("MODULE_NAME"));

		// module_modify puts the module's row into the model under MODULE_INFO.
		ModelAndView mv = handle(s, "/config.do", "method", "module_modify", "MODULE_ID", m2);
		assertEquals("config_module_modify_page", mv.getViewName());
		assertEquals(tag + "-b", ((Map) mv.getModel().get("MODULE_INFO")).get("MODULE_NAME"));
	}
}
