/*
 * Calls the CF_WS SOAP service in-process through AxisServlet with hand-built RPC/encoded
 * envelopes, and reads errCode, errMsg and other reply elements with a regular expression. Rows
 * are seeded with the sql and value helpers of ConfigControllerTest at ids from BASE upward, so
 * they stay apart from other tests' data. One test runs the approve, disable, enable-develop,
 * close and delete commands on one request and deploy in order, and each step depends on the state
 * the one before left. Others register a deploy, and check that a missing value or a command with
 * no runner answers F.
 */
package com.ellenix.cfws;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.transport.http.AxisServlet;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.ellenix.test.WebTestSupport;

/** The web service CF_WS called over SOAP through AxisServlet, deployed by WEB-INF/server-config.wsdd as web.xml maps it. */
public class CF_WSTest extends WebTestSupport {

	/**
	 * Ids used: BASE for the request, BASE + 1 for its deploy, BASE + 10 for the missing-value
	 * case, and BASE + 20 and 21 for the registration rows.
	 */
	private static final int BASE = 65000;
	/**
	 * Created on the first call and kept in this static field, so every later call and test reuses
	 * the one initialised servlet.
	 */
	private static AxisServlet servlet;

	/** Posts a SOAP request (RPC/encoded) with the Message fields given as name, value pairs; answers the reply envelope. */
	private String call(String user, String... fields) throws Exception {
		// Initialised with the shared servlet context, which holds the web application's
		// configuration.
		if (servlet == null) {
			servlet = new AxisServlet();
			servlet.init(new MockServletConfig(context.getServletContext(), "AxisServlet"));
		}
		StringBuilder msg = new StringBuilder();
		// Each name and value pair becomes an xsd:string element inside message; for example
		// "COMMAND", "REAL_DEPLOY" gives <COMMAND xsi:type="xsd:string">REAL_DEPLOY</COMMAND>.
		for (int i = 0; i < fields.length; i += 2) {
			msg.append('<').append(fields[i]).append(" xsi:type=\"xsd:string\">").append(fields[i + 1]).append("</").append(fields[i]).append('>');
		}
		// The envelope calls CF_WS_Main with one in0 argument of type CF_WS_Requ, holding the
		// common part (usrid and source ERP) and the message fields.
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:cfws=\"urn:cfws\"><soapenv:Body>"
				+ "<cfws:CF_WS_Main soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><in0 xsi:type=\"cfws:CF_WS_Requ\">"
				+ "<common xsi:type=\"cfws:CFWSCommon\"><usrid xsi:type=\"xsd:string\">" + user + "</usrid><source xsi:type=\"xsd:string\">ERP</source></common>"
				+ "<message xsi:type=\"cfws:Message\">" + msg + "</message>"
				+ "</in0></cfws:CF_WS_Main></soapenv:Body></soapenv:Envelope>";
		// Servlet path and path info are split so the servlet sees /CF_WS as the service being
		// called.
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/services/CF_WS");
		request.setServletPath("/services");
		request.setPathInfo("/CF_WS");
		request.setContentType("text/xml; charset=UTF-8");
		// SOAP 1.1 over HTTP expects a SOAPAction header; here it is an empty quoted string.
		request.addHeader("SOAPAction", "\"\"");
		request.setContent(envelope.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	private static String field(String reply, String name) {
		// Finds the first element with that name and any attributes and returns its text; for
		// example <errCode xsi:type="xsd:string">S</errCode> gives "S". It answers null when the
		// element is missing or holds nested tags.
		Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(reply);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void commandsReachTheirRunners() throws Exception {
		// The request starts in the DEPLOY step with one finished developer, and its real deploy
		// is not yet permitted.
		sql("INSERT INTO CF_USER_REQUEST (INST_ID, PROC_ID, STEP, STATUS) VALUES (?, 1, 'DEPLOY', 'ACTIVE')", BASE);
		sql("INSERT INTO CF_USER_DEVS (INST_ID, WRITER, STATUS, DEV_DONE_YN) VALUES (?, 1, 'CHK_IN', 'Y')", BASE);
		sql("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_NAME, PERMIT_YN) VALUES (?, ?, 'R', 'ws deploy', 'N')", BASE + 1, BASE);

		String reply = call("erp01", "COMMAND", "APPROVE_DEPLOY", "DEPLOY_ID", String.valueOf(BASE + 1));
		// Each assert passes the reply as its message, so a failure shows the whole envelope.
		assertEquals(reply, "S", field(reply, "errCode"));
		assertEquals("APPROVE_DEPLOY", field(reply, "COMMAND"));
		// the user id of the common part comes back (one property usrid, read and written)
		assertEquals("erp01", field(reply, "usrid"));
		// Approval sets PERMIT_YN to Y.
		assertEquals("Y", value("SELECT PERMIT_YN FROM DEPLOY WHERE DEPLOY_ID = ?", BASE + 1));

		// a refused deploy goes back to development: the request and its developers too
		reply = call("erp01", "COMMAND", "DISABLE_DEPLOY", "DEPLOY_ID", String.valueOf(BASE + 1));
		assertEquals(reply, "S", field(reply, "errCode"));
		assertEquals("N", value("SELECT PERMIT_YN FROM DEPLOY WHERE DEPLOY_ID = ?", BASE + 1));
		assertEquals("DEV", value("SELECT STEP FROM CF_USER_REQUEST WHERE INST_ID = ?", BASE));
		assertEquals("N", value("SELECT DEV_DONE_YN FROM CF_USER_DEVS WHERE INST_ID = ?", BASE));

		// The step is moved to TEST first, so the change back to DEV below is visible.
		sql("UPDATE CF_USER_REQUEST SET STEP = 'TEST' WHERE INST_ID = ?", BASE);
		reply = call("erp01", "COMMAND", "ENABLE_DEVELOP", "INST_ID", String.valueOf(BASE));
		assertEquals(reply, "S", field(reply, "errCode"));
		assertEquals("DEV", value("SELECT STEP FROM CF_USER_REQUEST WHERE INST_ID = ?", BASE));

		// closing the project finishes the request and sets the permit of its real deploys (PERMIT_YN N, as the service passes it)
		reply = call("erp01", "COMMAND", "CLOSE_DEPLOY", "INST_ID", String.valueOf(BASE), "CRE_ID", "1");
		assertEquals(reply, "S", field(reply, "errCode"));
		assertEquals("FINISHED", value("SELECT STATUS FROM CF_USER_REQUEST WHERE INST_ID = ?", BASE));
		// Closing leaves PERMIT_YN at N here, the value the permit is given on close.
		assertEquals("N", value("SELECT PERMIT_YN FROM DEPLOY WHERE DEPLOY_ID = ?", BASE + 1));

		reply = call("erp01", "COMMAND", "DELETE_PROJECT", "INST_ID", String.valueOf(BASE));
		assertEquals(reply, "S", field(reply, "errCode"));
		// Deleting the project marks its deploy with status D.
		assertEquals("D", value("SELECT STATUS FROM DEPLOY WHERE DEPLOY_ID = ?", BASE + 1));
	}

	@Test
	public void registerDeploy() throws Exception {
		// The instance is 65020 and its source is 65021, ids no other test here uses.
		int inst = BASE + 20;
		// Connection, collection, business location and instance rows give REGI_DEPLOY a real
		// ('R') target for the business, and the source mapped to the instance below gives it
		// something to deploy.
		sql("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP) VALUES ('WS-65', 'ws target', 'U', 'F', 'ws65-host')");
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'ws-collect', ?)", inst, inst);
		sql("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, 'WS-65', 'R', '/app')", inst, inst, inst);
		sql("INSERT INTO WF_INST (INST_ID, PROC_ID, INST_NAME, START_USER_ID, START_DT) VALUES (?, 1, 'ws inst', 1, '20260101000000')", inst);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID) VALUES (?, ?, '/src/', 'W.java', 1, 0)", inst + 1, inst);
		sql("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 1, 1, 0)", inst, inst + 1);
		String reply = call("erp01", "COMMAND", "REGI_DEPLOY", "INST_ID", String.valueOf(inst), "CRE_ID", "1", "UPD_ID", "1",
				"EXPECTED_DEPLOY_DT", "20270101120000", "DEPLOY_NAME", "ws regi", "REF_PROCESS_ID", "REF-1", "RLS_PROCESS_ID", "RLS-1");
		// With every value supplied, the registration succeeds.
		assertEquals(reply, "S", field(reply, "errCode"));
		assertEquals("ws regi", value("SELECT DEPLOY_NAME FROM DEPLOY WHERE INST_ID = ?", inst));
		// reserved for the given time, with both process ids
		assertEquals("R 20270101120000 REF-1 RLS-1",
				value("SELECT SCHEDULE_TYPE || ' ' || EXPECTED_DEPLOY_DT || ' ' || REF_PROCESS_ID || ' ' || RLS_PROCESS_ID FROM DEPLOY WHERE INST_ID = ?", inst));
	}

	@Test
	public void missingValueAnswersF() throws Exception {
		// REGI_DEPLOY needs every value of the request; without RLS_PROCESS_ID nothing is registered
		String reply = call("erp01", "COMMAND", "REGI_DEPLOY", "INST_ID", String.valueOf(BASE + 10), "CRE_ID", "1",
				"EXPECTED_DEPLOY_DT", "20270101120000", "DEPLOY_NAME", "ws regi", "REF_PROCESS_ID", "REF-1");
		// RLS_PROCESS_ID is left out, so the service must answer F.
		assertEquals(reply, "F", field(reply, "errCode"));
		// The error message names the missing field.
		assertTrue(reply, field(reply, "errMsg").indexOf("RLS_PROCESS_ID") >= 0);
		// The count of 0 shows no deploy was stored for 65010.
		assertEquals("0", value("SELECT COUNT(*) FROM DEPLOY WHERE INST_ID = ?", BASE + 10));
	}

	@Test
	public void aCommandWithoutARunnerAnswersF() throws Exception {
		// REAL_DEPLOY is declared but nothing runs it: the caller must not be told it was done
		String reply = call("erp01", "COMMAND", "REAL_DEPLOY");
		// REAL_DEPLOY must answer F, with the command named in errMsg, rather than report success.
		assertEquals(reply, "F", field(reply, "errCode"));
		assertTrue(reply, field(reply, "errMsg").indexOf("REAL_DEPLOY") >= 0);
	}
}
