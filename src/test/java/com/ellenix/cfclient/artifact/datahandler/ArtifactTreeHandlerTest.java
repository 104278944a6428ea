/*
 * Opens ArtifactTreeHandler's tree one level at a time. Each request passes the id of a node from
 * the level before, together with the IS_ROOT and IS_BRANCH flags. The handler's XML is parsed
 * into grid records for each level. One test walks from the business down the artifact path to the
 * file. The other inserts a branch row and opens the Branches node to list it.
 */
package com.ellenix.cfclient.artifact.datahandler;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cfclient.web.controller.ArtifactControllerTest;
import com.ellenix.test.WebTestSupport;

/** The artifact tree, opened level by level: collects, ROOT and Branches, folders down to a file, and the branches. */
public class ArtifactTreeHandlerTest extends WebTestSupport {

	private static List<Map<String, String>> records(MockHttpSession session, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// The request carries the signed-in session, so the handler sees the admin user.
		req.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return gridRecords(new ArtifactTreeHandler().getHandler(req).toXML());
	}

	private static Map<String, String> record(List<Map<String, String>> records, int i) {
		return records.get(i);
	}

	@Test
	public void opensTheTreeLevelByLevel() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		// artifacts returns the business id at index 0 and the collect id at index 1 for an
		// artifact stored as erd.doc under the given path.
		long[] ids = ArtifactControllerTest.artifacts("/2026/DEV/DESIGN/", "erd.doc");
		String bizId = String.valueOf(ids[0]), collectId = String.valueOf(ids[1]);

		List<Map<String, String>> level = records(session, "BIZ_ID", bizId);
		// At business level the tree has a single node labelled "artifacts".
		assertEquals(1, level.size());
		assertEquals("artifacts", record(level, 0).get("label"));

		level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "IS_ROOT", "Y", "IS_BRANCH", "");
		// IS_ROOT "Y" lists two nodes under the collect, with ids of the form collectId + "/" +
		// name. The first is collectId + "/ROOT".
		assertEquals(2, level.size());
		assertEquals(collectId + "/ROOT", record(level, 0).get("id"));

		// Opening ROOT lists the first path segment, "2026", as its only child.
		level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "id", collectId + "/ROOT", "IS_ROOT", "N", "IS_BRANCH", "N");
		assertEquals(1, level.size());
		assertEquals("2026", record(level, 0).get("label"));
		// Each node's id is sent back as "id" to open the next level down the path.
		String id = record(level, 0).get("id");
		level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "id", id, "IS_ROOT", "N", "IS_BRANCH", "N");
		assertEquals("DEV", record(level, 0).get("label"));
		level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "id", record(level, 0).get("id"), "IS_ROOT", "N", "IS_BRANCH", "N");
		// These two calls pass the DESIGN folder without checking it and land on the level holding
		// the file.
		level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "id", record(level, 0).get("id"), "IS_ROOT", "N", "IS_BRANCH", "N");
		assertEquals("erd.doc", record(level, 0).get("label"));
		// The file node is a leaf with FILE_TYPE "FILE".
		assertEquals("leaf", record(level, 0).get("nodetype"));
		assertEquals("FILE", record(level, 0).get("FILE_TYPE"));
	}

	@Test
	public void anOpenedBranchesNodeListsTheBranches() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long[] ids = ArtifactControllerTest.artifacts("/2026/DEV/DESIGN/", "spec.doc");
		String bizId = String.valueOf(ids[0]), collectId = String.valueOf(ids[1]);
		long branchId = RepoDB.nextId("CF_BRANCH", "BRANCH_ID");
		// The branch row is written straight into CF_BRANCH under the collect's business.
		RepoDB.update("INSERT INTO CF_BRANCH (BRANCH_ID, BRANCH_NAME, BIZ_ID, CRE_DT) VALUES (?, 'release-7', ?, '20260301000000')",
				RepoDB.p(new Long(branchId), new Long(ids[0])));

		// IS_BRANCH "Y" with the Branches node id lists the branches of the business.
		List<Map<String, String>> level = records(session, "BIZ_ID", bizId, "COLLECT_ID", collectId, "id", collectId + "/Branches", "IS_ROOT", "N", "IS_BRANCH", "Y");
		assertEquals(1, level.size());
		assertEquals("release-7", record(level, 0).get("label"));
		// A branch node reports haschildren as the string "false".
		assertEquals("false", record(level, 0).get("haschildren"));
	}
}
