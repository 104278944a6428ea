/*
 * Creates projects with CreateProjectMappingAction from a JSON grid of collects. It then searches
 * them, lists them all, and changes one project's description and collects. It reads the changed
 * project back and deletes it, checking the database after each write. Two businesses with one
 * collect each supply the collect ids. The tag in the names keeps this run's rows apart from
 * others. A second test shows that a project name is accepted only once.
 */
package com.ellenix.cfclient.actions.project.mapping;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.bizWithCollect;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;

/** Projects with their collects, created, searched, changed and deleted through the project-mapping actions. */
public class ProjectMappingActionTest extends WebTestSupport {

	@Test
	public void projectsAreCreatedSearchedChangedAndDeleted() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		String tag = "cfgpjt" + System.nanoTime();
		long[] a = bizWithCollect(tag + "-a");
		long[] b = bizWithCollect(tag + "-b");
		// The grid holds two rows: a's collect with REL_PATH "/src/", and b's collect flagged with
		// IDU "D".
		String grid = "[{\"COLLECT_ID\":\"" + a[1] + "\",\"REL_PATH\":\"/src/\"},{\"COLLECT_ID\":\"" + b[1] + "\",\"REL_PATH\":\"x\",\"IDU\":\"D\"}]";
		JSONObject out = express(s, CreateProjectMappingAction.class.getName(), "PJT_NAME", tag + "-one", "PJT_DESC", "first", "GRID_DATA", grid);
		// An empty MESSAGE means the create went through.
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));
		// This second project's name contains the tag but not "-one", so the name search below
		// leaves it out while the full list still includes it.
		express(s, CreateProjectMappingAction.class.getName(), "PJT_NAME", "other" + tag, "GRID_DATA", "[{\"COLLECT_ID\":\"" + b[1] + "\"}]");

		// the search narrows by the project name; the full list has both
		List found = express(s, SearchProjectMappingListAction.class.getName(), "PJT_NAME", tag + "-one").getJSONArray("DATA").toList();
		// The two rows are the project row (TYPE "PJT") and one collect row under it. The b row
		// flagged IDU "D" therefore did not become a collect of the project.
		assertEquals(2, found.size());
		assertEquals("PJT", ((Map) found.get(0)).get("TYPE"));
		assertEquals(tag + "-one", ((Map) found.get(1)).get("PARENT_ID"));
		assertEquals("/src/", ((Map) found.get(1)).get("REL_PATH"));
		int mine = 0;
		for (Object o : express(s, GetProjectMappingListAction.class.getName()).getJSONArray("DATA").toList()) {
			if (String.valueOf(((Map) o).get("PJT_NAME")).contains(tag)) mine++;
		}
		// Counts rows of the full list whose PJT_NAME contains the tag. Across both projects there
		// are 4.
		assertEquals(4, mine);

		// The modify grid names only b's collect, and SelectCollectInfoAction below finds exactly
		// that one collect for the project.
		express(s, ModifyProjectMappingAction.class.getName(), "PJT_NAME", tag + "-one", "PJT_DESC", "changed", "GRID_DATA",
				"[{\"COLLECT_ID\":\"" + b[1] + "\",\"REL_PATH\":\"/lib/\"}]");
		JSONObject info = express(s, SelectCollectInfoAction.class.getName(), "PJT_NAME", tag + "-one");
		assertEquals("changed", info.getJSONObject("PARAM").getString("PJT_DESC"));
		assertEquals(1, info.getJSONArray("DATA").length());
		// "/lib/" was sent, and "lib" is read back here without its slashes.
		assertEquals("lib", info.getJSONArray("DATA").getJSONObject(0).getString("REL_PATH"));

		express(s, DeleteProjectAction.class.getName(), "PJT_NAME", tag + "-one");
		// Deleting the project removes its collect maps, while the other project's CF_PROJECT row
		// stays.
		assertEquals("0", value("SELECT COUNT(*) FROM CF_PROJECT_COLLECT_MAP WHERE PJT_NAME = ?", tag + "-one"));
		assertEquals("1", value("SELECT COUNT(*) FROM CF_PROJECT WHERE PJT_NAME = ?", "other" + tag));
	}

	@Test
	public void aProjectNameIsCreatedOnce() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		String name = "cfgdup" + System.nanoTime();
		express(s, CreateProjectMappingAction.class.getName(), "PJT_NAME", name);
		String msg = express(s, CreateProjectMappingAction.class.getName(), "PJT_NAME", name).getJSONObject("PARAM").getString("MESSAGE");
		// The second create with the same name comes back with a non-empty MESSAGE, and only one
		// CF_PROJECT row exists.
		assertEquals(true, msg.length() > 0);
		assertEquals("1", value("SELECT COUNT(*) FROM CF_PROJECT WHERE PJT_NAME = ?", name));
	}
}
