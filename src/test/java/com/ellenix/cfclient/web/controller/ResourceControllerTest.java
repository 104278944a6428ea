/*
 * Calls the /resource.do handlers, selected by the "method" parameter, on resources that a fresh
 * fixture checks into the repository for each test. The tests then check view names, model entries
 * and rows of the repository tables. Three helpers shape the requests: run prefixes the method to
 * plain parameters, inPage adds request attributes as the document page would set them, and
 * multipart builds a raw upload body. err joins the view name and ERROR_MESSAGE into the assertion
 * message, so a wrong view shows the handler's error text.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.test.WebTestSupport;

/** The resource handlers of /resource.do on resources checked in for each test. */
public class ResourceControllerTest extends WebTestSupport {

	/**
	 * One admin session serves every call of a test; setUp signs in again before each test.
	 */
	private MockHttpSession admin;
	/**
	 * A new fixture per test gives new business, collect and connection ids, so rows from other
	 * tests do not show up in lists or counts.
	 */
	private ResourceFixture fx;

	@Before
	public void setUp() throws Exception {
		admin = signIn("admin", "admin1234");
		// "S" is the repository type code of the fixture's collect; the artifact tests make a
		// second fixture with "O".
		fx = ResourceFixture.create("S");
	}

	private ModelAndView run(String method, String... params) throws Exception {
		// The array holds "method" and its value first, then the caller's pairs;
		// run("version_list", "RES_ID", "7") sends method=version_list&RES_ID=7.
		String[] all = new String[params.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(params, 0, all, 2, params.length);
		return handle(admin, "/resource.do", all);
	}

	/** a handler that runs inside the workflow document page, with the request attributes the page sets */
	private ModelAndView inPage(String method, HashMap attrs, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post("/resource.do").session(admin).param("method", method);
		// Parameters are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
		// Attributes go onto the request, not into its parameters; keys are cast to String, so any
		// other key type fails here.
		for (Object k : attrs.keySet()) request.requestAttr((String) k, attrs.get(k));
		return mvc.perform(request).andReturn().getModelAndView();
	}

	/** a multipart form: fields as name, value pairs; files as field, file name, content triples */
	static MockHttpServletRequestBuilder multipart(String url, String[] fields, String[] files) throws Exception {
		// Every part and the closing line are split at this boundary, so it must not occur inside
		// any field value or file content.
		String b = "----resourceTestBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			// Each field is one part: boundary line, Content-Disposition with its name, a blank
			// line, then the value followed by CRLF.
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < files.length; i += 3) {
			// File parts add filename and a text/plain type; triples go field name, file name,
			// content, so {"ATTACH_FILE", "A.java", "a2"} uploads A.java holding "a2".
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + files[i] + "\"; filename=\"" + files[i + 1]
					+ "\"\r\nContent-Type: text/plain\r\n\r\n" + files[i + 2] + "\r\n").getBytes("UTF-8"));
		}
		// The boundary followed by "--" marks the end of the body; without it the multipart parser
		// cannot find the last part.
		body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
		// The same boundary is named in the Content-Type header, which is how the server learns
		// where the parts split.
		return post(url).contentType("multipart/form-data; boundary=" + b).content(body.toByteArray());
	}

	private static String text(String path) throws Exception {
		// Reads the stored bytes through FileManager and decodes them as UTF-8, matching the
		// encoding the fixture writes.
		return new String(FileManager.viewFile(path), "UTF-8");
	}

	private static String err(ModelAndView mv) {
		// On error this reads like "error_page Version Id is null or empty"; on success the
		// message part is usually "null".
		return mv.getViewName() + " " + mv.getModel().get("ERROR_MESSAGE");
	}

	// ---- browse and search ----

	@Test
	public void browseListsTheResourcesOfACollectWithTheirLastChange() throws Exception {
		fx.checkIn("/src/", "A.java", "a\n");
		fx.checkIn("/src/", "B.java", "b\n");
		// tree_list needs only BIZ_ID and shows the collects of the business.
		assertEquals("resource_tree_list_page", run("tree_list", "BIZ_ID", fx.bizId).getViewName());
		ModelAndView mv = run("browser_list_right", "BIZ_ID", fx.bizId, "COLLECT_ID", fx.collectId);
		assertEquals(err(mv), "resource_browser_right_page", mv.getViewName());
		List list = (List) mv.getModel().get("RESOURCE_LIST");
		assertEquals(2, list.size());
		HashMap a = (HashMap) list.get(0);
		assertEquals("A.java", a.get("SNAME"));
		// Reads the raw change time of the first resource from CF_SRC, so the expected display can
		// be derived from it.
		String upd = ResourceFixture.value("SELECT UPD_DT FROM CF_SRC WHERE SRC_ID = ?", a.get("SRC_ID"));
		// Characters 0 to 3 become the year, 4 to 5 the month, 6 to 7 the day, 8 to 9 the hour and
		// 10 to 11 the minute; anything after minutes is dropped from CHG_DATETIME.
		String expect = upd.substring(0, 4) + "-" + upd.substring(4, 6) + "-" + upd.substring(6, 8) + " " + upd.substring(8, 10) + ":" + upd.substring(10, 12);
		assertEquals(expect, a.get("CHG_DATETIME"));
		mv = run("search_list", "BIZ_ID", fx.bizId);
		assertEquals(err(mv), "resource_search_list_page", mv.getViewName());
		// The fixture made one collect for this business, so the search list holds exactly one
		// collect.
		assertEquals(1, ((List) mv.getModel().get("COLLECT_LIST")).size());
	}

	// ---- a resource, its versions and source ----

	@Test
	public void versionsAndSourceOfAResource() throws Exception {
		String resId = fx.checkIn("/src/", "V.java", "one\n");
		// Checking the same path and name in again adds a second version to the same resource
		// instead of a new resource.
		fx.checkIn("/src/", "V.java", "two\n");
		ModelAndView mv = run("version_list", "RES_ID", resId);
		assertEquals(err(mv), "resource_version_list_page", mv.getViewName());
		assertEquals(2, ((List) mv.getModel().get("RESOURCE_LIST")).size());
		// RESOURCE_LAST_MAP carries the latest version's source, "two\n", here.
		assertEquals("two\n", ((HashMap) mv.getModel().get("RESOURCE_LAST_MAP")).get("SOURCE"));
		// VERSION_ID 0 with DEV_VERSION_ID 1 selects the first check-in, so the source shown is
		// "one\n", not the latest.
		mv = run("source_view", "RES_ID", resId, "VERSION_ID", "0", "DEV_VERSION_ID", "1");
		assertEquals("one\n", ((HashMap) mv.getModel().get("RESOURCE_LAST_MAP")).get("SOURCE"));
		mv = run("detail_view", "RES_ID", resId);
		assertEquals("V.java", ((HashMap) mv.getModel().get("RESOURCE")).get("SNAME"));
		// Without VERSION_ID, source_view answers the error page instead of guessing a version.
		mv = run("source_view", "RES_ID", resId);
		assertEquals("error_page", mv.getViewName());
		assertEquals("Version Id is null or empty", mv.getModel().get("ERROR_MESSAGE"));
		// status_info writes XML into the response body rather than a model, so the test reads the
		// content as a String.
		String xml = mvc.perform(post("/resource.do").session(admin).param("method", "status_info").param("RES_ID", resId))
				.andReturn().getResponse().getContentAsString();
		// The XML is the assertion message; the resource must appear with its id and IS_LOCK N,
		// since nothing has checked it out.
		assertTrue(xml, xml.indexOf("<RES_ID>" + resId + "</RES_ID>") > 0 && xml.indexOf("<IS_LOCK>N</IS_LOCK>") > 0);
	}

	// ---- diffs ----

	@Test
	public void diffNamesStartAndEndVersionsAndColoursAddedLinesYellow() throws Exception {
		String resId = fx.checkIn("/src/", "D.java", "a\nb\n");
		fx.checkIn("/src/", "D.java", "a\nb\nc\n");
		// Revisions are written as resource id, then version id and development version id, joined
		// by dots; resId.0.1 is the first check-in.
		ModelAndView mv = run("diff", "START_REV", resId + ".0.1", "END_REV", resId + ".0.2");
		assertEquals(err(mv), "resource_diff_page", mv.getViewName());
		// Each side is named as the file name followed by its version in brackets.
		assertEquals("D.java[0.1]", mv.getModel().get("START_VER_FILE"));
		assertEquals("D.java[0.2]", mv.getModel().get("END_VER_FILE"));
		// Going from "a\nb\n" to "a\nb\nc\n" adds one line and removes none; both counts are
		// Strings.
		assertEquals("1", mv.getModel().get("ADD_COUNT"));
		assertEquals("0", mv.getModel().get("DEL_COUNT"));
		HashMap added = (HashMap) ((List) mv.getModel().get("ADD_LIST")).get(0);
		// CONTENT2 holds the text of the end version, the side where the line appears.
		assertEquals("c", added.get("CONTENT2"));
		assertEquals("Added", added.get("STATE"));
		assertEquals("bgcolor=yellow", added.get("BG_COLOR"));
	}

	@Test
	public void remoteDiffComparesTheRepositoryWithTheServerFile() throws Exception {
		String resId = fx.checkIn("/src/", "R.java", "a\nb\n");
		// The server copy lacks line b, which the repository version still has.
		fx.putOnServer("/src/", "R.java", "a\n");
		ModelAndView mv = run("remote_diff", "SRC_ID", resId);
		assertEquals(err(mv), "resource_remote_diff_page", mv.getViewName());
		HashMap server = (HashMap) ((List) mv.getModel().get("SERVER_LIST")).get(0);
		// EXIST_YN Y says the file was found on the server's side.
		assertEquals("Y", server.get("EXIST_YN"));
		// TARGET_PATH "/app" matches the location the fixture set for the collect, so the file is
		// looked up under the connection folder.
		mv = run("remote_diff_result", "RES_ID", resId, "CONNECT_ID", fx.connectId, "TARGET_PATH", "/app", "SPATH", "/src/", "SNAME", "R.java");
		assertEquals(err(mv), "resource_remote_diff_result", mv.getViewName());
		// The repository side "a\nb\n" against the server's "a\n" gives one deleted line; CONTENT1
		// carries the repository's text "b".
		assertEquals("1", mv.getModel().get("DEL_COUNT"));
		HashMap deleted = (HashMap) ((List) mv.getModel().get("DEL_LIST")).get(0);
		assertEquals("b", deleted.get("CONTENT1"));
	}

	// ---- map resources to a work instance; checked-out resources ----

	@Test
	public void mappedResourcesAreCheckedOutToTheInstance() throws Exception {
		String a = fx.checkIn("/m/", "A.java", "a");
		String b = fx.checkIn("/m/", "B.java", "b");
		// A new instance number keeps the map rows apart from those of other tests.
		String inst = ResourceFixture.nextInstId();
		// CHECK_RES_ID repeats, once for each resource to map.
		ModelAndView mv = handle(admin, "/resource.do", "method", "map_save", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		assertEquals(err(mv), "resource_map_save_page", mv.getViewName());
		// One CF_RES_INST_MAP row is written for each mapped resource.
		assertEquals("2", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ?", inst));
		mv = run("checkout_list", "userType", "SELF", "INST_ID", inst);
		assertEquals(err(mv), "resource_checkout_list_page", mv.getViewName());
		// The SELF checkout list counts both resources the admin mapped.
		assertEquals("2", mv.getModel().get("totalCount"));
		// other developers see the admin's work on the instance in their map form, the admin does not
		assertEquals("2", handle(signIn("user1", "user1234"), "/resource.do", "method", "map_form", "INST_ID", inst).getModel().get("COUNT"));
		assertEquals("0", handle(admin, "/resource.do", "method", "map_form", "INST_ID", inst).getModel().get("COUNT"));
		// the document page hands the instance's mapped resources to the map view
		HashMap attrs = new HashMap();
		List rows = new ArrayList();
		// Columns are aliased to RES_ID, COLLECT_ID, RES_PATH and RES_NAME, the names the map view
		// reads from each row.
		rows.add(ResourceFixture.row("SELECT SRC_ID AS RES_ID, COLLECT_ID, SPATH AS RES_PATH, SNAME AS RES_NAME FROM CF_SRC WHERE SRC_ID = ?", a));
		attrs.put("USER_RES_INST_MAP", rows);
		attrs.put("INST_ID", inst);
		mv = inPage("map_view", attrs);
		assertEquals(err(mv), "resource_map_view_page", mv.getViewName());
		assertEquals("1", mv.getModel().get("COUNT"));
		// The handler adds FILE_PATH into the same row map given as the attribute, which is why
		// the test can read it from its own list afterwards.
		assertTrue(String.valueOf(((HashMap) rows.get(0)).get("FILE_PATH")).endsWith("/m/A.java"));
		mv = handle(admin, "/resource.do", "method", "map_delete", "INST_ID", inst, "CHECK_RES_ID", a);
		assertEquals(err(mv), "resource_map_delete_page", mv.getViewName());
		// Removing the mapping releases the lock, so IS_LOCK returns to N.
		assertEquals("N", ResourceFixture.value("SELECT IS_LOCK FROM CF_SRC WHERE SRC_ID = ?", a));
	}

	@Test
	public void aResourceCheckedOutInAnotherInstanceIsNotMapped() throws Exception {
		String a = fx.checkIn("/m/", "C.java", "c");
		// The first mapping checks the resource out to one instance.
		handle(admin, "/resource.do", "method", "map_save", "INST_ID", ResourceFixture.nextInstId(), "CHECK_RES_ID", a);
		ModelAndView mv = handle(admin, "/resource.do", "method", "map_save", "INST_ID", ResourceFixture.nextInstId(), "CHECK_RES_ID", a);
		assertEquals("error_page", mv.getViewName());
		// indexOf > 0 requires the phrase to appear after some leading text, not at the very start
		// of the message.
		assertTrue(String.valueOf(mv.getModel().get("ERROR_MESSAGE")).indexOf("checked out in another request") > 0);
	}

	@Test
	public void theMapFormTakesTheBusinessFromTheDocumentsRequest() throws Exception {
		HashMap request = new HashMap();
		request.put("BIZ_ID", fx.bizId);
		request.put("BIZ_NM", "Biz " + fx.bizId);
		HashMap attrs = new HashMap();
		// The document page hands its request row under USER_REQUEST; BIZ_NM in it becomes the
		// form's BIZ_NAME.
		attrs.put("USER_REQUEST", request);
		ModelAndView mv = inPage("map_form", attrs, "BIZ_ID", fx.bizId);
		assertEquals(err(mv), "resource_map_form_page", mv.getViewName());
		assertEquals("Biz " + fx.bizId, mv.getModel().get("BIZ_NAME"));
		// smartclient_form reads the business name from the same attribute.
		mv = inPage("smartclient_form", attrs, "INST_ID", "1");
		assertEquals("Biz " + fx.bizId, mv.getModel().get("BIZ_NAME"));
	}

	// ---- check in from the PC or from the target server ----

	@Test
	public void checkInFromThePcKeepsNewVersionsAndListsThem() throws Exception {
		String a = fx.checkIn("/c/", "A.java", "a1");
		String b = fx.checkIn("/c/", "B.java", "b1");
		String inst = ResourceFixture.nextInstId();
		// The resources are mapped first, so the upload below checks in against this instance.
		handle(admin, "/resource.do", "method", "map_save", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		// RES_ID values and ATTACH_FILE parts are given in the same order: A.java with a2 for a,
		// B.java with b2 for b.
		ModelAndView mv = mvc.perform(multipart("/resource.do?method=checkin_local", new String[] {"INST_ID", inst, "RES_ID", a, "RES_ID", b},
				new String[] {"ATTACH_FILE", "A.java", "a2", "ATTACH_FILE", "B.java", "b2"}).session(admin)).andReturn().getModelAndView();
		assertEquals(err(mv), "resource_checkin_at_server_page", mv.getViewName());
		List result = (List) mv.getModel().get("RESULT_LIST");
		assertEquals(2, result.size());
		// The row is given VERSION_ID 0 and DEV_VERSION_ID 2, the version the upload created, and
		// the stored file must hold "a2".
		assertEquals("a2", text(RepoStore.versionPath(ResourceFixture.row(
				"SELECT SRC_ID, COLLECT_ID, SPATH, SNAME, 0 AS VERSION_ID, 2 AS DEV_VERSION_ID FROM CF_SRC WHERE SRC_ID = ?", a))));
		// A mapping completed by a PC upload is marked UPLOAD.
		assertEquals("UPLOAD", ResourceFixture.value("SELECT COMPLETE_TYPE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", inst, b));
	}

	@Test
	public void checkInWithoutFilesIsRefused() throws Exception {
		// Only an INST_ID field and no file parts are sent, so the handler refuses before checking
		// anything in.
		ModelAndView mv = mvc.perform(multipart("/resource.do?method=checkin_local", new String[] {"INST_ID", "1"}, new String[0])
				.session(admin)).andReturn().getModelAndView();
		assertEquals("error_page", mv.getViewName());
		assertEquals("CheckIn files are empty", mv.getModel().get("ERROR_MESSAGE"));
	}

	@Test
	public void checkInAtServerReadsTheServerFiles() throws Exception {
		String a = fx.checkIn("/s/", "A.java", "old a");
		String b = fx.checkIn("/s/", "B.java", "old b");
		fx.putOnServer("/s/", "A.java", "new a");
		fx.putOnServer("/s/", "B.java", "new b");
		String inst = ResourceFixture.nextInstId();
		// The form page is checked on its own and stores nothing; the next call does the check-in.
		ModelAndView mv = run("checkin_at_server_form", "INST_ID", inst, "RES_ID", a);
		assertEquals(err(mv), "resource_checkin_at_server_form_page", mv.getViewName());
		mv = handle(admin, "/resource.do", "method", "checkin_at_server", "INST_ID", inst, "CHECKIN_COMMENT", "from server",
				"CHECK_RES_ID", a + "@" + fx.collectId + "@0.1", "CHECK_RES_ID", b + "@" + fx.collectId + "@0.1");
		assertEquals(err(mv), "resource_checkin_at_server_page", mv.getViewName());
		// Reading the server file creates development version 2 of each resource.
		assertEquals("2", ResourceFixture.value("SELECT LAST_DEV_VERSION_ID FROM CF_SRC WHERE SRC_ID = ?", b));
		// The CHECKIN_COMMENT is stored on the new version's row.
		assertEquals("from server", ResourceFixture.value("SELECT CHG_COMMENT FROM CF_SRC_VERSION WHERE SRC_ID = ? AND DEV_VERSION_ID = 2", a));
	}

	// ---- copy versions to the target server ----

	@Test
	public void copyToServerPutsTheChosenVersionsThere() throws Exception {
		String a = fx.checkIn("/p/", "A.java", "a1");
		// A now has a1 as version 0.1 and a2 as 0.2.
		fx.checkIn("/p/", "A.java", "a2");
		String b = fx.checkIn("/p/", "B.java", "b1");
		ModelAndView mv = handle(admin, "/resource.do", "method", "copy_file_to_server_form", "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		assertEquals(err(mv), "resource_copy_to_server_form_page", mv.getViewName());
		// Each RES_ID is followed by its VERSION_ID and DEV_VERSION_ID; asking for 0.1 copies a1
		// even though a2 is newer.
		mv = handle(admin, "/resource.do", "method", "copy_file_to_server", "INST_ID", "1", "RES_ID", a, "VERSION_ID", "0",
				"DEV_VERSION_ID", "1", "RES_ID", b, "VERSION_ID", "0", "DEV_VERSION_ID", "1");
		assertEquals(err(mv), "resource_copy_to_server_page", mv.getViewName());
		assertEquals("a1", text(fx.serverFile("/p/", "A.java").getPath()));
		assertEquals("b1", text(fx.serverFile("/p/", "B.java").getPath()));
	}

	// ---- register new resources from a remote server ----

	@Test
	public void newResourcesAreTakenFromTheServer() throws Exception {
		fx.putOnServer("/n/", "X.java", "x");
		fx.putOnServer("/n/", "Y.java", "y");
		ModelAndView mv = run("resource_list_remote", "BIZ_ID", fx.bizId, "COLLECT_ID", fx.collectId);
		// Two files are on the server yet SERVER_LIST has one entry, so its rows are not one per
		// file.
		assertEquals(1, ((List) mv.getModel().get("SERVER_LIST")).size());
		String inst = ResourceFixture.nextInstId();
		String[] p = new String[] {"method", "new_resource_save", "INST_ID", inst};
		// Starts from the method and instance pairs; one group of thirteen name, value pairs
		// follows for each file.
		List all = new ArrayList(java.util.Arrays.asList(p));
		for (String name : new String[] {"X.java", "Y.java"}) {
			all.addAll(java.util.Arrays.asList("COLLECT_NAME", "Collect", "RES_PATH", "/n/", "RES_NAME", name, "REMOTE_PATH", "/app",
					"COLLECT_ID", fx.collectId, "TARGET_IP", "127.0.0.1", "TARGET_PORT", "21", "MACHINE_TYPE", "U", "CONNECT_TYPE", "F",
					"FTP_ID", "u", "FTP_PASSWORD", "p", "BIZ_ID", fx.bizId));
		}
		mv = handle(admin, "/resource.do", (String[]) all.toArray(new String[all.size()]));
		assertEquals(err(mv), "resource_list_select_remote_page", mv.getViewName());
		List result = (List) mv.getModel().get("RESULT_LIST");
		// An empty MESSAGE on the second file's result means Y.java was registered without error.
		assertEquals("", ((HashMap) result.get(1)).get("MESSAGE"));
		// The registered file now has a CF_SRC row in the collect.
		assertNotNull(ResourceFixture.value("SELECT SRC_ID FROM CF_SRC WHERE COLLECT_ID = ? AND SNAME = 'Y.java'", fx.collectId));
	}

	// ---- upload deliverables as resources ----

	@Test
	public void deliverablesAreUploadedIntoAnArtifactCollect() throws Exception {
		// A second fixture with type "O" gives a collect for deliverables.
		ResourceFixture art = ResourceFixture.create("O");
		ModelAndView mv = run("resource_artifact_add_instance");
		assertEquals(err(mv), "resource_artifact_add_page", mv.getViewName());
		String inst = ResourceFixture.nextInstId();
		// Each file has its own group of ATTACH_FILE_NM, ARTIFACT_TYPE_NM, COLLECT_ID,
		// COLLECT_NAME and BIZ_NM, in the same order as the file parts.
		mv = mvc.perform(multipart("/resource.do?method=resource_artifact_upload", new String[] {"INST_ID", inst,
				"ATTACH_FILE_NM", "spec.doc", "ARTIFACT_TYPE_NM", "Design", "COLLECT_ID", art.collectId, "COLLECT_NAME", "c", "BIZ_NM", "b",
				"ATTACH_FILE_NM", "test.doc", "ARTIFACT_TYPE_NM", "Test", "COLLECT_ID", art.collectId, "COLLECT_NAME", "c", "BIZ_NM", "b"},
				new String[] {"ATTACH_FILE", "spec.doc", "S", "ATTACH_FILE", "test.doc", "T"}).session(admin)).andReturn().getModelAndView();
		assertEquals(err(mv), "resource_artifact_upload_page", mv.getViewName());
		assertEquals(2, ((List) mv.getModel().get("RESULT_LIST")).size());
		// The type name becomes the folder, so "Test" stores test.doc under /Test/, and the new
		// resource stays locked (Y).
		assertEquals("Y", ResourceFixture.value("SELECT IS_LOCK FROM CF_SRC WHERE COLLECT_ID = ? AND SPATH = '/Test/' AND SNAME = 'test.doc'", art.collectId));
	}

	@Test
	public void anUploadWithAParentFolderNameIsRefused() throws Exception {
		ResourceFixture art = ResourceFixture.create("O");
		// ARTIFACT_TYPE_NM "../up" would lead out of the collect's folder, and the handler answers
		// the error page.
		ModelAndView mv = mvc.perform(multipart("/resource.do?method=resource_artifact_upload", new String[] {"INST_ID", "1",
				"ATTACH_FILE_NM", "x.doc", "ARTIFACT_TYPE_NM", "../up", "COLLECT_ID", art.collectId},
				new String[] {"ATTACH_FILE", "x.doc", "X"}).session(admin)).andReturn().getModelAndView();
		assertEquals("error_page", mv.getViewName());
	}

	// ---- workspace sync, CM call, manage type; source quality ----

	@Test
	public void formsOfSyncCmAndManageType() throws Exception {
		ModelAndView mv = run("synchronize_form", "MENU_ACT_ID", "M1");
		assertEquals(err(mv), "resource_synchronize_form_page", mv.getViewName());
		// The form passes MENU_ACT_ID through to its model unchanged.
		assertEquals("M1", mv.getModel().get("MENU_ACT_ID"));
		assertEquals("resource_manage_list_page", run("res_manage_list").getViewName());
		assertEquals("resource_manage_search_page", run("res_manage_search").getViewName());
		// The redirect method shows whatever view the viewName parameter names.
		assertEquals("resource_detail_view_page", run("redirect", "viewName", "resource_detail_view_page").getViewName());
		mv = run("cm_call_form");
		// the CM call needs the site's CM address (code CM_INTERFACE / CM_CALL_URL); without it the form says so
		assertTrue(err(mv), mv.getViewName().equals("resource_cm_call_form_page")
				|| String.valueOf(mv.getModel().get("ERROR_MESSAGE")).startsWith("CM Call URL is null"));
	}

	@Test
	public void sourceQualityRuleAndFindingsOfAResource() throws Exception {
		String resId = fx.checkIn("/q/", "Q.java", "q");
		String inst = ResourceFixture.nextInstId();
		// A rule id built from the resource id keeps the rule apart from other tests' rules.
		String rule = "R" + resId;
		com.ellenix.cf.rt.common.RepoDB.update("INSERT INTO CF_SRC_QUALITY_RULE (RULE_ID, RULE_NAME, RULE_PRIORITY) VALUES (?, 'No empty catch', 1)",
				new Object[] {rule});
		for (int line = 3; line <= 4; line++) {
			com.ellenix.cf.rt.common.RepoDB.update("INSERT INTO CF_SRC_QUALITY_RESULT (INST_ID, SRC_ID, USER_ID, RULE_ID, FILE_FULL_NAME, LINE_NUMBER) "
					+ "VALUES (?, ?, 1, ?, '/q/Q.java', ?)", new Object[] {inst, resId, rule, Integer.valueOf(line)});
		}
		ModelAndView mv = run("source_quality_rule_detail_view", "RULE_ID", rule);
		assertEquals("No empty catch", ((HashMap) mv.getModel().get("RESULT")).get("RULE_NAME"));
		mv = run("source_quality_detail_result_view", "INST_ID", inst, "SRC_ID", resId, "RULE_ID", rule);
		// Both findings come back for the instance, resource and rule.
		assertEquals(err(mv), 2, ((List) mv.getModel().get("RESULT_LIST")).size());
		// Without SRC_ID the detail view answers the error page.
		assertEquals("error_page", run("source_quality_detail_result_view", "INST_ID", inst, "RULE_ID", rule).getViewName());
	}

	@Test
	public void theFormsAndPickersOfTheResourcePagesRender() throws Exception {
		String resId = fx.checkIn("/f/", "F.java", "f");
		fx.checkIn("/f/", "F.java", "g");
		String inst = ResourceFixture.nextInstId();
		// Each pair gives a handler method and the view it must answer.
		String[][] calls = {
			{"tree_frame", "resource_tree_frame_page"}, {"checkout_frame", "resource_checkout_frame_page"},
			{"browser_list_frame", "resource_browser_frame_page"}, {"browser_list_dtree", "resource_browser_dtree"},
			{"browser_list_tree_instance", "resource_browser_left_page"}, {"list_tree_instance", "resource_list_tree_instance_page"},
			{"resource_add_form_instance", "resource_add_form_instance_page"}, {"resource_add_search_path", "resource_add_search_path_page"},
			{"list_index_instance", "resource_list_index_instance_page"}, {"resource_add_instance", "resource_add_instance_page"},
			{"list_instance", "resource_list_instance_page"}, {"list_select_instance", "resource_list_select_instance_page"},
			{"list_select_remote", "resource_list_select_remote_page"}, {"map_grid_form", "resource_map_grid_form_page"},
			{"conf_map_grid_form", "resource_conf_grid_form_page"}, {"lastest_source_view", "resource_lastest_source_view_page"},
			{"source_text_search", "resource_source_text_search_page"}, {"history_grid_form", "resource_checkoutin_history_grid_form_page"},
			{"resource_check_lock_form", "resource_check_lock_form_page"}, {"checkIn_form", "resource_checkin_form_page"},
			{"checkout_to_server_form", "resource_checkout_to_server_form_page"}, {"add_form", "resource_add_form_page"},
			{"checkin_local_form", "resource_checkin_local_form_page"}, {"diff_sc", "resource_diff_page"},
			{"map_save_impact", "resource_map_save_impact_page"}, {"source_quality_result_view", "resource_source_quality_result_view_page"},
		};
		for (int i = 0; i < calls.length; i++) {
			// Every call gets the same set of parameters; each handler reads only the ones it
			// needs.
			ModelAndView mv = handle(admin, "/resource.do", "method", calls[i][0], "BIZ_ID", fx.bizId, "COLLECT_ID", fx.collectId,
					"INST_ID", inst, "RES_ID", resId, "CHECK_RES_ID", resId, "RES_PATH", "/f/", "START_REV", resId + ".0.1", "END_REV", resId + ".0.2");
			// The message starts with the method name, so a failure shows which handler broke.
			assertEquals(calls[i][0] + ": " + err(mv), calls[i][1], mv.getViewName());
		}
		// The calls of the loop leave exactly one CF_IMPACT_MAP row for the new instance.
		assertEquals("1", ResourceFixture.value("SELECT COUNT(*) FROM CF_IMPACT_MAP WHERE INST_ID = ?", inst));
	}
}
