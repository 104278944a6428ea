/*
 * Takes two CF_JCL_POOL rows through create, list, findCondition, modify, findByPrimaryKey and
 * remove on one JCLPoolManager. Each write is expected to report one affected row. The last step
 * checks that findCondition throws when the column argument carries SQL beyond a column name.
 */
package com.ellenix.cfclient.mainframe.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.ellenix.test.WebTestSupport;

/** The JCL pool of the mainframe plug-in (CF_JCL_POOL): add, list, the distinct values of a column, change, remove. */
public class JCLPoolManagerTest extends WebTestSupport {

	/**
	 * For name JCLTEST1 and type BATCH this gives PROC_NAME CFBATCH and JCL_TEXT "//JCLTEST1 JOB".
	 */
	private static HashMap pool(String name, String type) {
		HashMap in = new HashMap();
		in.put("JCL_NAME", name);
		in.put("JCL_TYPE", type);
		in.put("PROC_NAME", "CF" + type);
		in.put("JCL_TEXT", "//" + name + " JOB");
		in.put("UPD_ID", "1");
		return in;
	}

	@Test
	public void poolRowsAreKept() throws Exception {
		JCLPoolManager mgr = new JCLPoolManager();
		assertEquals(1, mgr.createJclPool(pool("JCLTEST1", "BATCH")));
		assertEquals(1, mgr.createJclPool(pool("JCLTEST2", "ONLINE")));

		HashMap in = new HashMap();
		// CONDITION is an SQL fragment appended to the list query, so it starts with AND. The LIKE
		// limits the list to this test's two rows.
		in.put("CONDITION", " AND JCL_NAME LIKE 'JCLTEST%'");
		List rows = (List) mgr.findJclPoolList(in).get("RETURN_LIST");
		assertEquals(2, rows.size());
		// The row order is not fixed, so whichever row comes first is the one changed and removed.
		String id = String.valueOf(((HashMap) rows.get(0)).get("JCL_ID"));

		String types = mgr.findCondition("JCL_TYPE");
		// findCondition joins the distinct values with ';'. Wrapping the result in ';' at both
		// ends makes each value match whole, so "BATCH;ONLINE" becomes ";BATCH;ONLINE;" and
		// contains ";BATCH;".
		assertTrue(types, (";" + types + ";").indexOf(";BATCH;") >= 0 && (";" + types + ";").indexOf(";ONLINE;") >= 0);

		HashMap change = pool("JCLTEST1", "COPYBOOK");
		change.put("JCL_ID", id);
		assertEquals(1, mgr.modifyJclPool(change));
		HashMap key = new HashMap();
		key.put("JCL_ID", id);
		assertEquals("COPYBOOK", mgr.findByPrimaryKey(key).get("JCL_TYPE"));

		assertEquals(1, mgr.removeJclPool(key));
		// Once the row is removed, the key lookup returns null rather than an empty map.
		assertNull(mgr.findByPrimaryKey(key));

		// only a plain column name goes into the SQL text
		try {
			mgr.findCondition("JCL_TYPE FROM C_USER --");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Invalid condition column"));
		}
	}
}
