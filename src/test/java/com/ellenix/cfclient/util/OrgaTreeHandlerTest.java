/*
 * Builds a four-department tree in C_DEP under root 7120, asks OrgaTreeHandler for the children of
 * 7120, and reads its XML back as grid records through gridRecords. A second call on the same
 * request adds DEP_IDS and expects the children to be narrowed to the listed department.
 */
package com.ellenix.cfclient.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ellenix.test.WebTestSupport;

import jspeed.base.jdbc.QueryHelper;

/** The organisation tree data (departments of its own, ids 712x). */
public class OrgaTreeHandlerTest extends WebTestSupport {

	@Test
	public void theChildrenOfANodeAreNodesOrLeavesAndDepIdsKeepsSome() throws Exception {
		QueryHelper qh = new QueryHelper();
		// The close in finally releases the helper even when an insert fails, before the handler
		// runs its own queries.
		try {
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7120, 0, 'Org Tree')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7121, 7120, 'Org A')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7122, 7120, 'Org B')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7123, 7121, 'Org A1')", new Object[0]);
		} finally {
			qh.close();
		}
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("id", "7120");
		List<Map<String, String>> records = gridRecords(new OrgaTreeHandler().getHandler(request).toXML());
		assertEquals(2, records.size());
		Map<String, String> a = records.get(0);
		assertEquals("7121", a.get("id"));
		assertEquals("Org A", a.get("label"));
		// 7121 has the child 7123, so it comes back as a node with children; 7122 has none and is
		// expected as a leaf.
		assertEquals("node", a.get("nodetype"));
		assertEquals("true", a.get("haschildren"));
		assertEquals("leaf", records.get(1).get("nodetype"));

		// The request still carries id 7120, and DEP_IDS 7122 leaves one of its two children.
		request.addParameter("DEP_IDS", "7122");
		List<Map<String, String>> only = gridRecords(new OrgaTreeHandler().getHandler(request).toXML());
		assertEquals(1, only.size());
		assertEquals("7122", only.get(0).get("id"));
	}
}
