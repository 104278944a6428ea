/*
 * Builds requests from name/value pairs, runs ArtifactDirTreeHandler on them, and reads back the
 * grid records parsed from the handler's XML. One call passes a task and another passes a work
 * instance, and both yield the same two artifact types. An unknown task yields none.
 */
package com.ellenix.cfclient.artifact.datahandler;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ellenix.cfclient.web.controller.ArtifactControllerTest;
import com.ellenix.test.WebTestSupport;

/** The artifact types of a task, or of every task of the instance's process. */
public class ArtifactDirTreeHandlerTest extends WebTestSupport {

	private static List<Map<String, String>> records(String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// Parameters come in name/value pairs, so an odd count makes params[i + 1] run past the
		// array.
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return gridRecords(new ArtifactDirTreeHandler().getHandler(req).toXML());
	}

	@Test
	public void listsTheArtifactTypesOfATaskOrOfTheInstance() throws Exception {
		// Task 201 is expected to have two artifact types in the seeded data. The first is
		// labelled "Design document" and the second has type "TEST_DOC".
		List<Map<String, String>> types = records("BIZ_ID", "1", "TASK_ID", "201");
		assertEquals(2, types.size());
		assertEquals("Design document", types.get(0).get("label"));
		assertEquals("TEST_DOC", types.get(1).get("ARTIFACT_TYPE"));

		String instId = String.valueOf(ArtifactControllerTest.devInstance());
		// With INST_ID in place of TASK_ID, the instance's process supplies the types, again two.
		types = records("BIZ_ID", "1", "INST_ID", instId);
		assertEquals(2, types.size());
		// A task id that does not exist gives an empty list, not an error.
		assertEquals(0, records("BIZ_ID", "1", "TASK_ID", "-5").size());
	}
}
