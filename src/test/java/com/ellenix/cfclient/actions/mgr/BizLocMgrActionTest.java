/*
 * Creates a business with a collect and adds a real (R), build-and-copy location to it through
 * config.do. It then drives BizLocMgrAction's list and delete calls on that location's builds and
 * build object locations. Writes go through config.do handlers and reads go through the Express
 * host, with direct SQL reads to check stored columns. Each test passes its own name to
 * bizWithCollect.
 */
package com.ellenix.cfclient.actions.mgr;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.bizWithCollect;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.test.WebTestSupport;

/** A business location with its builds and build object locations, listed and deleted through BizLocMgrAction. */
public class BizLocMgrActionTest extends WebTestSupport {

	/**
	 * bc holds the business id first and then the collect id. The new location is taken to be the
	 * largest BIZ_LOC_ID of that collect.
	 */
	private String location(MockHttpSession s, long[] bc) throws Exception {
		handle(s, "/config.do", "method", "insert_update_biz_loc", "BIZ_ID", "" + bc[0], "COLLECT_ID", "" + bc[1], "SYS_TYPE", "R",
				"DEPLOY_TYPE", "B", "TARGET_PATH", "/app");
		return value("SELECT MAX(BIZ_LOC_ID) FROM CF_BIZ_LOC WHERE COLLECT_ID = ?", bc[1]);
	}

	@Test
	public void deletingABuildFileLeavesTheOtherBuildsOfTheLocation() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-bld");
		String loc = location(s, bc);
		// The build with order 2 is saved first. Because package (order 1) comes back first below,
		// the list is expected in BUILD_ORDER rather than in the order saved.
		assertEquals("config_insert_update_build_file_page", handle(s, "/config.do", "method", "insert_update_build_file", "BIZ_LOC_ID", loc,
				"BUILD_NAME", "compile", "BUILD_ORDER", "2", "JOB_GROUP", "COMPILE").getViewName());
		handle(s, "/config.do", "method", "insert_update_build_file", "BIZ_LOC_ID", loc, "BUILD_NAME", "package", "BUILD_ORDER", "1");
		List builds = express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "GET_BUILD_FILE_LIST", "BIZ_LOC_ID", loc).getJSONArray("DATA").toList();
		assertEquals(2, builds.size());
		assertEquals("package", ((Map) builds.get(0)).get("BUILD_NAME"));
		// JOB_GROUP COMPILE is expected to come back with the display name Compile.
		assertEquals("Compile", ((Map) builds.get(1)).get("JOB_GROUP_NM"));
		String compileId = String.valueOf(((Map) builds.get(1)).get("BUILD_ID"));

		// Passing BUILD_ID turns the save into an update of the compile build, adding its text and
		// one parameter class.
		handle(s, "/config.do", "method", "insert_update_build_file", "BIZ_LOC_ID", loc, "BUILD_ID", compileId, "BUILD_TEXT", "javac *.java",
				"PARAM_NAME", "ONE", "PARAM_CLASS", "com.ellenix.cfclient.build.param.JavaParam");
		// UPD_ID is expected to be 1, the id the signed-in admin is stored under.
		assertEquals("1", value("SELECT UPD_ID FROM BUILD WHERE BUILD_ID = ?", compileId));
		assertEquals("com.ellenix.cfclient.build.param.JavaParam", value("SELECT PARAM_CLASS FROM BUILD_PARAM WHERE BUILD_ID = ?", compileId));
		// The edit form shows the name kept from the first save and the text from the update.
		ModelAndView form = handle(s, "/config.do", "method", "insert_update_build_file_form", "BIZ_ID", "" + bc[0], "BIZ_LOC_ID", loc, "BUILD_ID", compileId);
		assertEquals("compile", form.getModel().get("BUILD_NAME"));
		assertEquals("javac *.java", form.getModel().get("BUILD_TEXT"));

		express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "DELETE_BUILD_FILE_INFO", "BUILD_ID", compileId);
		builds = express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "GET_BUILD_FILE_LIST", "BIZ_LOC_ID", loc).getJSONArray("DATA").toList();
		assertEquals(1, builds.size());
		assertEquals("package", ((Map) builds.get(0)).get("BUILD_NAME"));
	}

	@Test
	public void buildObjectLocationsAndTargetsAreListedAndDeletedTogether() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-obj");
		String loc = location(s, bc);
		// Saving an object location returns its form page. The location's id is then read back
		// from the list as EXTRA_DEPLOY_LOC_ID.
		assertEquals("config_insert_update_build_obj_loc_page", handle(s, "/config.do", "method", "insert_update_build_obj_loc", "BIZ_LOC_ID", loc,
				"OBJECT_PATH", "/out/bin", "JOB_GROUP", "PACKAGE").getViewName());
		List objs = express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "GET_BUILD_OBJECT_LOC_LIST", "BIZ_LOC_ID", loc).getJSONArray("DATA").toList();
		assertEquals(1, objs.size());
		String extra = String.valueOf(((Map) objs.get(0)).get("EXTRA_DEPLOY_LOC_ID"));
		// Two targets are added to the object location, on connections cfg-t1 and cfg-t2.
		handle(s, "/config.do", "method", "insert_update_build_obj_target_loc", "EXTRA_DEPLOY_LOC_ID", extra, "TARGET_CONNECT_ID", "cfg-t1", "TARGET_PATH", "/t1");
		handle(s, "/config.do", "method", "insert_update_build_obj_target_loc", "EXTRA_DEPLOY_LOC_ID", extra, "TARGET_CONNECT_ID", "cfg-t2", "TARGET_PATH", "/t2");
		// a changed target replaces the old one
		handle(s, "/config.do", "method", "insert_update_build_obj_target_loc", "EXTRA_DEPLOY_LOC_ID", extra, "TARGET_CONNECT_ID", "cfg-t2",
				"TARGET_PATH", "/t2b", "OLD_TARGET_CONNECT_ID", "cfg-t2", "OLD_TARGET_PATH", "/t2");
		// There are two rows, not three, because the save with OLD_TARGET_CONNECT_ID and
		// OLD_TARGET_PATH changed the cfg-t2 row instead of adding one.
		List targets = express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "GET_BUILD_OBJECT_TARGET_LOC_LIST", "EXTRA_DEPLOY_LOC_ID", extra)
				.getJSONArray("DATA").toList();
		assertEquals(2, targets.size());
		ModelAndView form = handle(s, "/config.do", "method", "insert_update_build_obj_target_loc_form", "BIZ_LOC_ID", loc, "EXTRA_DEPLOY_LOC_ID", extra);
		assertEquals("Package", form.getModel().get("JOB_GROUP_NM"));

		// Deleting the object location removes its target rows as well as its own row.
		express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "DELETE_BUILD_OBJECT_LOC_INFO", "EXTRA_DEPLOY_LOC_ID", extra);
		assertEquals("0", value("SELECT COUNT(*) FROM EXTRA_DEPLOY_LOC_TARGET WHERE EXTRA_DEPLOY_LOC_ID = ?", extra));
		assertEquals("0", value("SELECT COUNT(*) FROM EXTRA_DEPLOY_LOC WHERE EXTRA_DEPLOY_LOC_ID = ?", extra));
	}

	@Test
	public void locationsOfABusinessAreListedWithTheNamesOfTheirKinds() throws Exception {
		MockHttpSession s = signIn("admin", "admin1234");
		long[] bc = bizWithCollect("cfg-list");
		location(s, bc);
		// The location was saved with SYS_TYPE R and DEPLOY_TYPE B, which are listed as Real and
		// Build and copy.
		List locs = express(s, BizLocMgrAction.class.getName(), "CALL_TYPE", "GET_BIZ_LOC_LIST", "BIZ_ID", "" + bc[0]).getJSONArray("DATA").toList();
		assertEquals(1, locs.size());
		assertEquals("Real", ((Map) locs.get(0)).get("SYS_TYPE_NM"));
		assertEquals("Build and copy", ((Map) locs.get(0)).get("DEPLOY_TYPE_NM"));
	}
}
