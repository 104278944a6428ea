/*
 * Covers the handlers an approver uses for check-out and check-in requests, on resources that a
 * ResourceFixture checks in. Before each test a fresh fixture provides two checked-in resources
 * and a new instance id. A developer session files the request through the request action's
 * express call. An admin session then lists, opens, approves or rejects it at /checkOutInReq.do.
 * Results are read back from the request, resource mapping, lock and developer status tables.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.test.WebTestSupport;

/** The approver's side of check-out/in requests: list, form, approve and reject at /checkOutInReq.do. */
public class CheckOutInReqControllerTest extends WebTestSupport {

	/**
	 * Class name given to express() for filing requests as the developer.
	 */
	private static final String ACTION = "com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqAction";

	private MockHttpSession dev;
	private MockHttpSession admin;
	private ResourceFixture fx;
	private String a;
	private String b;
	private String inst;

	/**
	 * Runs before every test, so each test gets its own resources a and b under /q/ and its own
	 * instance id. The assertions treat the developer session as user id 2.
	 */
	@Before
	public void setUp() throws Exception {
		dev = signIn("user1", "user1234");
		admin = signIn("admin", "admin1234");
		fx = ResourceFixture.create("S");
		a = fx.checkIn("/q/", "A.java", "a");
		b = fx.checkIn("/q/", "B.java", "b");
		inst = ResourceFixture.nextInstId();
	}

	/**
	 * Files a request of the given type for the instance and returns its id as the largest REQ_ID
	 * recorded for that instance. A check-out first stages both resources with map_save_conf and
	 * then names them comma-joined, with approver 1. Any other type only names approver 1.
	 */
	private String request(String callType) throws Exception {
		if ("CHK_OUT_REQ".equals(callType)) {
			handle(dev, "/resource.do", "method", "map_save_conf", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
			express(dev, ACTION, "CALL_TYPE", callType, "INST_ID", inst, "CHECK_RES_ID", a + "," + b, "RESOURCE_APPROVAL_USER_ID", "1");
		} else {
			express(dev, ACTION, "CALL_TYPE", callType, "INST_ID", inst, "APPROVAL_USER_ID", "1");
		}
		return ResourceFixture.value("SELECT MAX(REQ_ID) FROM CF_CHKOUTIN_REQ WHERE INST_ID = ?", inst);
	}

	@Test
	public void anApprovedCheckOutMapsTheResourcesToTheRequester() throws Exception {
		String reqId = request("CHK_OUT_REQ");
		ModelAndView mv = handle(admin, "/checkOutInReq.do", "method", "chkReqList", "MENU_ACT_ID", "M");
		assertEquals("checkoutin_req_list_page", mv.getViewName());
		assertNotNull(mv.getModel().get("REQ_DT_FROM"));
		mv = handle(admin, "/checkOutInReq.do", "method", "chkOutInReqForm", "REQ_ID", reqId);
		assertEquals("CHK_OUT_REQ", ((HashMap) mv.getModel().get("REQ_MAP")).get("REQ_TYPE"));
		mv = handle(admin, "/checkOutInReq.do", "method", "apprChkOutInReq", "REQ_ID", reqId, "OPINION", "ok");
		// The error message is used as the assertion text, so a failed approval shows its reason.
		assertEquals(mv.getModel().get("ERROR_MESSAGE") + "", "checkoutin_req_form_page", mv.getViewName());
		assertEquals("S", mv.getModel().get("APPROVE_RESULT"));
		assertEquals("ACCEPT", ((HashMap) mv.getModel().get("REQ_MAP")).get("STATUS"));
		// Approval maps both resources to user 2 in the instance, locks them for user 2, and
		// clears the staged rows in CF_RES_CR_MAP_REQ.
		assertEquals("2", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ? AND USER_ID = 2", inst));
		assertEquals("2", ResourceFixture.value("SELECT LOCK_USER_ID FROM CF_SRC WHERE SRC_ID = ?", b));
		assertEquals("0", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_CR_MAP_REQ WHERE INST_ID = ?", inst));
	}

	@Test
	public void aRejectedRequestCanNotBeRejectedAgain() throws Exception {
		String reqId = request("CHK_OUT_REQ");
		ModelAndView mv = handle(admin, "/checkOutInReq.do", "method", "rejectChkOutInReq", "REQ_ID", reqId, "OPINION", "no");
		assertEquals("S", mv.getModel().get("REJECT_RESULT"));
		assertEquals("RETURN", ResourceFixture.value("SELECT STATUS FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
		// A rejection sets the request to RETURN and puts the staged rows back to READY instead of
		// deleting them.
		assertEquals("READY", ResourceFixture.value("SELECT MAX(REQ_TYPE) FROM CF_RES_CR_MAP_REQ WHERE INST_ID = ?", inst));
		// A second rejection of the same request, this time without an opinion, is refused with
		// the error page.
		mv = handle(admin, "/checkOutInReq.do", "method", "rejectChkOutInReq", "REQ_ID", reqId);
		assertEquals("error_page", mv.getViewName());
		assertEquals("REQ_ID[" + reqId + "] is aready canceled.", mv.getModel().get("ERROR_MESSAGE"));
	}

	@Test
	public void aRejectedRequestCanNotBeApproved() throws Exception {
		String reqId = request("CHK_OUT_REQ");
		handle(admin, "/checkOutInReq.do", "method", "rejectChkOutInReq", "REQ_ID", reqId, "OPINION", "no");
		ModelAndView mv = handle(admin, "/checkOutInReq.do", "method", "apprChkOutInReq", "REQ_ID", reqId);
		assertEquals("error_page", mv.getViewName());
		// Approving after a rejection changes nothing: the status stays RETURN and no resource is
		// mapped to the instance.
		assertEquals("RETURN", ResourceFixture.value("SELECT STATUS FROM CF_CHKOUTIN_REQ WHERE REQ_ID = ?", reqId));
		assertEquals("0", ResourceFixture.value("SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ?", inst));
	}

	@Test
	public void anApprovedCheckInFinishesTheDeveloper() throws Exception {
		// Maps the resources directly with map_save and uploads new content for both. It then puts
		// the request in the DEV step with user 2 as a READY developer, the state the check-in
		// request is filed from.
		handle(dev, "/resource.do", "method", "map_save", "INST_ID", inst, "CHECK_RES_ID", a, "CHECK_RES_ID", b);
		fx.upload(inst, new String[] {a, b});
		RepoDB.update("INSERT INTO CF_USER_REQUEST (INST_ID, STEP) VALUES (?, 'DEV')", new Object[] {inst});
		RepoDB.update("INSERT INTO CF_USER_DEVS (INST_ID, WRITER, STATUS) VALUES (?, 2, 'READY')", new Object[] {inst});
		String reqId = request("CHK_IN_REQ");
		ModelAndView mv = handle(admin, "/checkOutInReq.do", "method", "apprChkOutInReq", "REQ_ID", reqId);
		assertEquals(mv.getModel().get("ERROR_MESSAGE") + "", "S", mv.getModel().get("APPROVE_RESULT"));
		// Approving the check-in marks that developer CHK_IN and moves the request step to
		// DEVDONE.
		assertEquals("CHK_IN", ResourceFixture.value("SELECT STATUS FROM CF_USER_DEVS WHERE INST_ID = ? AND WRITER = 2", inst));
		assertEquals("DEVDONE", ResourceFixture.value("SELECT STEP FROM CF_USER_REQUEST WHERE INST_ID = ?", inst));
	}
}
