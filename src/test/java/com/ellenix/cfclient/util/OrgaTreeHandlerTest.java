package com.ellenix.cfclient.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.ellenix.test.WebTestSupport;
import com.nitobi.server.handler.GetHandler;
import com.nitobi.server.tools.Record;

import jspeed.base.jdbc.QueryHelper;

/** J06: the organisation tree data (departments of its own, ids 712x). */
public class OrgaTreeHandlerTest extends WebTestSupport {

	@Test
	public void theChildrenOfANodeAreNodesOrLeavesAndDepIdsKeepsSome() throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7120, 0, 'jm Tree')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7121, 7120, 'jm A')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7122, 7120, 'jm B')", new Object[0]);
			qh.executeUpdate("INSERT INTO C_DEP (DEP_ID, PAR_DEP_ID, DEP_NM) VALUES (7123, 7121, 'jm A1')", new Object[0]);
		} finally {
			qh.close();
		}
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("id", "7120");
		List records = new OrgaTreeHandler().getHandler(request).getRecords();
		assertEquals(2, records.size());
		Record a = (Record) records.get(0);
		assertEquals("7121", a.getField("id"));
		assertEquals("jm A", a.getField("label"));
		assertEquals("node", a.getField("nodetype"));
		assertEquals("true", a.getField("haschildren"));
		assertEquals("leaf", ((Record) records.get(1)).getField("nodetype"));

		request.addParameter("DEP_IDS", "7122");
		GetHandler only = new OrgaTreeHandler().getHandler(request);
		assertEquals(1, only.getRecords().size());
		assertEquals("7122", ((Record) only.getRecords().get(0)).getField("id"));
	}
}
