/*
 * Sends a developer's check-out and check-in requests to CheckOutInReqAction through the Express
 * host, then reads the request tables directly to check what was stored. Before each test, two
 * resources, A.java and B.java, are checked in. A new instance id is taken, and both resources are
 * picked for it through the map_save_conf call. The helpers run a call as the developer, count
 * DATA rows, and find the instance's newest request.
 */
package com.ellenix.cfclient.actions.checkoutinreq;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.cfclient.web.controller.ResourceFixture;
import com.ellenix.test.WebTestSupport;

/** A developer's check-out and check-in requests through CheckOutInReqAction (every CALL_TYPE) and cfclient.run.checkoutinreq. */
public class CheckOutInReqActionTest extends WebTestSupport {

	static final String ACTION = "com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqAction";

	private MockHttpSession dev;
	private ResourceFixture fx;
	private String a;
	private String b;
	private String inst;

	@Before
	public void setUp() throws Exception {
		// The assertions below expect this user's id to be stored as 2, both as REQ_USER_ID and as
		// WRITER.
		dev = signIn("user1", "user1234");
		fx = ResourceFixture.create("S");
		a = fx.checkIn("/r/", "A.java", "a");
		b = fx.checkIn("/r/", "B.java", "b");
		inst = ResourceFixture.nextInstId();
		// Picks both resources for the instance, so GET_CONF_DEVELOP_LIST starts with two rows and
		// the requests below act on this pick.
		handle(dev, "/resource.do", "method", "map_save_conf", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
	}

	private JSONObject run(String... params) throws Exception {
		return express(dev, ACTION, params);
	}

	private static int rows(JSONObject out) {
		// A reply without DATA counts as zero rows, so refused calls can be checked with the same
		// helper.
		return out.has("DATA") ? out.getJSONArray("DATA").length() : 0;
	}

	private String lastReqId() throws Exception {
		// Takes the largest REQ_ID of the instance as the request just made.
		return ResourceFixture.value("SELECT MAX(REQ_ID) FROM CF_CHKOUTIN_REQ WHERE INST_ID = ?", inst);
	}

	@Test
	public void aCheckOutRequestHoldsThePickedResources() throws Exception {
		assertEquals(2, rows(run("CALL_TYPE", "GET_CONF_DEVELOP_LIST", "INST_ID", inst)));
		// CHECK_RES_ID carries both ids as one comma-separated value; the reply is expected to
		// list one row per resource.
		JSONObject out = run("CALL_TYPE", "CHK_OUT_REQ", "INST_ID", inst, "CHECK_RES_ID", a + "," + b, "RESOURCE_APPROVAL_USER_ID", "1");
		assertEquals(out.toString(), 2, rows(out));
		assertEquals("CHK_OUT_REQ", out.getJSONArray("DATA").getJSONObject(0).getString("REQ_TYPE"));
		String reqId = lastReqId();
		assertEquals(2, rows(run("CALL_TYPE", "GET_CHKOUTIN_REQ_DETAIL", "REQ_ID", reqId)));
		// The list is read as admin, and the new request is expected first in it.
		out = express(signIn("admin", "admin1234"), ACTION, "CALL_TYPE", "GET_CHKOUTIN_REQ_LIST");
		assertEquals(reqId, String.valueOf(out.getJSONArray("DATA").getJSONObject(0).get("REQ_ID")));
	}

	@Test
	public void aCancelledRequestKeepsItsRequesterAndFreesTheResources() throws Exception {
		run("CALL_TYPE", "CHK_OUT_REQ", "INST_ID", inst, "CHECK_RES_ID", a + "," + b, "RESOURCE_APPROVAL_USER_ID", "1");
		String reqId = lastReqId();
		JSONObject out = run("CALL_TYPE", "CANCEL_REQ_ID", "REQ_ID", reqId);
		assertEquals(out.toString(), "CANCEL", ResourceFixture.value("SELECT STATUS FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
		assertEquals("2", ResourceFixture.value("SELECT REQ_USER_ID FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
		// After the cancel, both picked map rows of the instance are back in the READY state.
		assertEquals("2", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_CR_MAP_REQ WHERE INST_ID = ? AND REQ_TYPE = 'READY'", inst));
		// A second cancel of the same request is refused with a message rather than applied again.
		out = run("CALL_TYPE", "CANCEL_REQ_ID", "REQ_ID", reqId);
		assertEquals("REQ_ID[" + reqId + "] is aready finished.", out.getJSONObject("PARAM").getString("MESSAGE"));
	}

	@Test
	public void aRequestNeedsItsInstanceAndAPickCanBeTakenBack() throws Exception {
		// Without INST_ID the request is refused before anything is stored.
		JSONObject out = run("CALL_TYPE", "CHK_OUT_REQ", "CHECK_RES_ID", a);
		assertEquals("INST_ID is null", out.getJSONObject("PARAM").getString("MESSAGE"));
		run("CALL_TYPE", "SELECT_CANCEL_FROM_CONF_LIST", "INST_ID", inst, "CHECK_RES_ID", a);
		assertEquals(1, rows(run("CALL_TYPE", "GET_CONF_DEVELOP_LIST", "INST_ID", inst)));
	}

	@Test
	public void aCheckInRequestNeedsEveryResourceUploaded() throws Exception {
		// Saves the map with map_save; until the sources are uploaded, the check-in request is
		// refused.
		handle(dev, "/resource.do", "method", "map_save", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		JSONObject out = run("CALL_TYPE", "CHK_IN_REQ", "INST_ID", inst, "APPROVAL_USER_ID", "1");
		assertEquals("There are not upload sources in your resource list.", out.getJSONObject("PARAM").getString("MESSAGE"));
		fx.upload(inst, new String[] {a, b});
		// The CF_USER_DEVS row for writer 2 is inserted by hand; the check-in then moves its
		// STATUS to CHK_IN_REQ.
		com.ellenix.cf.rt.common.RepoDB.update("INSERT INTO CF_USER_DEVS (INST_ID, WRITER, STATUS) VALUES (?, 2, 'READY')", new Object[] {inst});
		out = run("CALL_TYPE", "CHK_IN_REQ", "INST_ID", inst, "APPROVAL_USER_ID", "1");
		assertEquals(out.toString(), "CHK_IN_REQ", ResourceFixture.value("SELECT REQ_TYPE FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", lastReqId()));
		assertEquals("CHK_IN_REQ", ResourceFixture.value("SELECT STATUS FROM CF_USER_DEVS WHERE INST_ID = ? AND WRITER = 2", inst));
	}

	@Test
	public void aCancelCalledWithoutTheHostsSessionValuesStillKeepsTheRequester() throws Exception {
		run("CALL_TYPE", "CHK_OUT_REQ", "INST_ID", inst, "CHECK_RES_ID", a + "," + b, "RESOURCE_APPROVAL_USER_ID", "1");
		String reqId = lastReqId();
		// Calls the action directly with only the developer session, without the Express host.
		// This shows that the cancel still records the requester as 2.
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
		request.setSession(dev);
		CheckOutInReqAction action = new CheckOutInReqAction();
		action.setRequest(request);
		java.util.HashMap in = new java.util.HashMap();
		in.put("CALL_TYPE", "CANCEL_REQ_ID");
		in.put("REQ_ID", reqId);
		action.execute(in);
		assertEquals("CANCEL", ResourceFixture.value("SELECT STATUS FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
		assertEquals("2", ResourceFixture.value("SELECT REQ_USER_ID FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
	}
}
