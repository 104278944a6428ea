/*
 * Walks one test case through its life over the web layer as user1. It is saved and found by name
 * through the express actions, edited and read back through /testCase.do, and mapped to a
 * development instance. The test then checks duplicate and incomplete mappings and the refusal to
 * delete while mapped. A test result is stored with a multipart file upload, and the case is
 * finally unmapped and deleted. A second test drives TestCaseController directly with a stub
 * ITestCaseService whose messages force each load step to fail. It checks that an error loading
 * the case is never covered by the result step.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cfclient.actions.testcase.TestCaseCRMapAction;
import com.ellenix.cfclient.actions.testcase.TestCaseCRMapDeleteAction;
import com.ellenix.cfclient.actions.testcase.TestCaseCRMapListGetAction;
import com.ellenix.cfclient.actions.testcase.TestCaseDeleteAction;
import com.ellenix.cfclient.actions.testcase.TestCaseInfoGetAction;
import com.ellenix.cfclient.actions.testcase.TestCaseListGetAction;
import com.ellenix.cfclient.actions.testcase.TestCaseSaveAction;
import com.ellenix.cfclient.web.services.ITestCaseService;
import com.ellenix.test.WebTestSupport;

/** Test cases written, mapped to a request for a developer, their result recorded with a file, and deleted. */
public class TestCaseControllerTest extends WebTestSupport {

	/**
	 * Builds the multipart body by hand: four text parts, then one file part
	 * TEST_RESULT_ATTACH_NEW holding "ok". Each part opens with "--" and the boundary, and the
	 * body closes with "--" boundary "--". The CRLFs are required for the parts to parse. The
	 * request carries the session, so the result is saved as the signed-in user.
	 */
	private ModelAndView saveResult(MockHttpSession session, String instId, String testcaseId, String fileName) throws Exception {
		String b = "----testCaseBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = { "INST_ID", instId, "TESTCASE_ID", testcaseId, "SUCCESS_YN", "Y", "TEST_RESULT", "all screens pass" };
		// The fields array alternates name and value, so the loop steps by two and writes
		// fields[i] as the part name and fields[i + 1] as its text.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"TEST_RESULT_ATTACH_NEW\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\nok\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return mvc.perform(post("/testCase.do?method=save_test_result").session(session)
				.contentType("multipart/form-data; boundary=" + b).content(body.toByteArray())).andReturn().getModelAndView();
	}

	@Test
	public void writesMapsAndRecordsTestCases() throws Exception {
		MockHttpSession session = signIn("user1", "user1234");
		String name = "login case " + System.nanoTime();
		// An empty PARAM.MESSAGE in the JSON reply is how the actions report success throughout
		// this test.
		JSONObject out = express(session, TestCaseSaveAction.class.getName(), "TESTCASE_NM", name, "STEP", "DEV", "REQUIRE_YN", "Y");
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));
		JSONArray found = express(session, TestCaseListGetAction.class.getName(), "TESTCASE_NM", name).getJSONArray("DATA");
		assertEquals(1, found.length());
		// The id is read from the list reply and turned into a string, since every later request
		// passes it as a parameter.
		String id = String.valueOf(found.getJSONObject(0).get("TESTCASE_ID"));

		// Passing the existing TESTCASE_ID makes this save change that case, now with an expected
		// result.
		ModelAndView mv = handle(session, "/testCase.do", "method", "save_testcase", "TESTCASE_ID", id, "TESTCASE_NM", name,
				"EXPECT_RESULT", "the menu opens", "STEP", "DEV", "REQUIRE_YN", "Y");
		assertEquals("testcase_result_page", mv.getViewName());
		mv = handle(session, "/testCase.do", "method", "testcase_view", "TESTCASE_ID", id);
		assertEquals("the menu opens", ((HashMap) mv.getModel().get("CF_TESTCASE__VAL")).get("EXPECT_RESULT"));
		// The edited value is checked both in the view page model and in the info action's JSON,
		// so both read paths see the saved row.
		assertEquals("the menu opens", express(session, TestCaseInfoGetAction.class.getName(), "TESTCASE_ID", id)
				.getJSONArray("DATA").getJSONObject(0).getString("EXPECT_RESULT"));

		// Mapping needs an existing request instance; devInstance from ArtifactControllerTest
		// supplies its id.
		String instId = String.valueOf(ArtifactControllerTest.devInstance());
		// GRID_DATA is a JSON array of row objects; here one row, holding just the TESTCASE_ID.
		JSONArray grid = new JSONArray().put(new JSONObject().put("TESTCASE_ID", id));
		express(session, TestCaseCRMapAction.class.getName(), "INST_ID", instId, "GRID_DATA", grid.toString());
		JSONArray mapped = express(session, TestCaseCRMapListGetAction.class.getName(), "INST_ID", instId).getJSONArray("DATA");
		assertEquals(1, mapped.length());
		// The writer shown is the signed-in user1, whose display name is User One.
		assertEquals("User One", mapped.getJSONObject(0).getString("WRITER_NM"));
		// picked again it stays mapped once; a pick without its request is refused
		out = express(session, TestCaseCRMapAction.class.getName(), "INST_ID", instId, "GRID_DATA", grid.toString());
		// Mapping the same case again still succeeds, and the count below stays 1, so no duplicate
		// row is made.
		assertEquals("", out.getJSONObject("PARAM").getString("MESSAGE"));
		assertEquals(1, express(session, TestCaseCRMapListGetAction.class.getName(), "INST_ID", instId).getJSONArray("DATA").length());
		out = express(session, TestCaseCRMapAction.class.getName(), "GRID_DATA", grid.toString());
		// With no INST_ID the action must answer a non-empty message; the reply is the failure
		// text so a pass shows what came back.
		assertFalse(out.toString(), "".equals(out.getJSONObject("PARAM").getString("MESSAGE")));

		// a mapped test case can't be deleted
		out = express(session, TestCaseDeleteAction.class.getName(), "TESTCASE_ID", id);
		assertEquals("The test case is mapped to a change request and cannot be deleted.", out.getJSONObject("PARAM").getString("MESSAGE"));

		// Recording the result through the upload ends on the result page, like the plain save
		// above.
		assertEquals("testcase_result_page", saveResult(session, instId, id, "login-result.txt").getViewName());
		mv = handle(session, "/testCase.do", "method", "test_result_view", "INST_ID", instId, "TESTCASE_ID", id);
		assertEquals("test_result_view_page", mv.getViewName());
		HashMap result = (HashMap) mv.getModel().get("CF_TEST_RESULT__VAL");
		assertEquals("Y", result.get("SUCCESS_YN"));
		List attach = (List) result.get("CF_TEST_RESULT_ATTACH");
		assertEquals(1, attach.size());
		// Only the file name is compared, because the stored TEST_RESULT_ATTACH value may carry a
		// directory.
		assertEquals("login-result.txt", new java.io.File((String) ((HashMap) attach.get(0)).get("TEST_RESULT_ATTACH")).getName());

		// taken out of the request, it can be deleted
		express(session, TestCaseCRMapDeleteAction.class.getName(), "INST_ID", instId, "GRID_DATA", grid.toString());
		assertEquals("", express(session, TestCaseDeleteAction.class.getName(), "TESTCASE_ID", id).getJSONObject("PARAM").getString("MESSAGE"));
		// RepoDB.value answers the count as a string, so "0" proves the row is gone.
		assertEquals("0", RepoDB.value("SELECT COUNT(*) FROM CF_TESTCASE WHERE TESTCASE_ID = ?", RepoDB.p(id)));
	}

	/** Reads the test case and the result, failing at the step named. */
	private static class FailingService implements ITestCaseService {
		/**
		 * Set by the test before each controller call: a non-null message makes that load step
		 * fail, null lets it pass.
		 */
		String caseMessage, resultMessage;
		/**
		 * Becomes true once getTestResult runs, so the test can prove the result was never read.
		 */
		boolean resultRead;

		public String getTestResult(HttpServletRequest request, HttpServletResponse response, HashMap param) {
			resultRead = true;
			return resultMessage;
		}

		public String saveTestResult(HttpServletRequest request, HttpServletResponse response, HashMap param) {
			// The save methods are not reached by these tests and report no message.
			return null;
		}

		public String getTestCase(HttpServletRequest request, HttpServletResponse response, HashMap param) {
			return caseMessage;
		}

		public String saveTestCase(HttpServletRequest request, HttpServletResponse response, HashMap param) {
			return null;
		}
	}

	@Test
	public void aTestCaseThatFailsToLoadIsNotHiddenByTheResult() throws Exception {
		// The controller is built with new and given the stub by its setter, so no Spring context
		// or database is involved.
		TestCaseController controller = new TestCaseController();
		FailingService service = new FailingService();
		service.caseMessage = "no such test case";
		controller.setService(service);
		// With the case failing, both the form and the view end on error_page.
		assertEquals("error_page", controller.test_result_form(new MockHttpServletRequest(), new MockHttpServletResponse()).getViewName());
		assertEquals("error_page", controller.test_result_view(new MockHttpServletRequest(), new MockHttpServletResponse()).getViewName());
		// resultRead stays false, so the result lookup never runs after the case fails and cannot
		// replace its error.
		assertEquals(false, service.resultRead);

		service.caseMessage = null;
		service.resultMessage = "no result";
		// Now the case loads and only the result fails, and the view still ends on error_page.
		assertEquals("error_page", controller.test_result_view(new MockHttpServletRequest(), new MockHttpServletResponse()).getViewName());
	}
}
