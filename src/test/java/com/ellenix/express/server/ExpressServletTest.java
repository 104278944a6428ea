package com.ellenix.express.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellenix.cf.web.CFAppInit;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.server.util.CodeServiceUtil;
import com.ellenix.express.server.util.MessageBundle;
import com.itplus.common.server.user.SessionHelper;
import com.nitobi.server.handler.GetHandler;
import com.nitobi.server.tools.Record;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/** The Express host runs an action with the request's parameters and the session user; the helpers work on the database. */
public class ExpressServletTest {

	/** Echoes its input: grid rows as DATA, some input values as PARAM. */
	public static class EchoAction extends ExpressAction {
		public HashMap execute(HashMap input) throws Exception {
			HashMap output = new HashMap();
			genOutputHash(output, getGridData(input));
			HashMap param = new HashMap();
			param.put("SESS_USER_ID", input.get("SESS_USER_ID"));
			param.put("SESSION_USER", getSessionHelper().getUserId());
			param.put("MULTI", input.get("MULTI"));
			param.put("MESSAGE", "");
			genParamHash(output, param);
			return output;
		}
	}

	public static class FailingAction extends ExpressAction {
		public HashMap execute(HashMap input) throws Exception {
			throw new Exception("failed on purpose");
		}
	}

	@BeforeClass
	public static void init() throws Exception {
		CFAppInit.init(null);
	}

	private static MockHttpServletResponse run(boolean signedIn, String... params) throws Exception {
		ExpressServlet servlet = new ExpressServlet();
		servlet.init(new MockServletConfig());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/express/run");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		if (signedIn) {
			MockHttpSession session = new MockHttpSession();
			session.setAttribute(SessionHelper.USER_ID, new BigDecimal(1));
			request.setSession(session);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void anActionNeedsASignedInUser() throws Exception {
		MockHttpServletResponse res = run(false, "ACTION", EchoAction.class.getName());
		assertEquals(401, res.getStatus());
	}

	@Test
	public void onlyExpressActionsAreRun() throws Exception {
		assertEquals(400, run(true, "ACTION", "java.lang.String").getStatus());
		assertEquals(400, run(true, "ACTION", "no.such.Action").getStatus());
	}

	@Test
	public void theActionGetsParametersSessionAndGridRows() throws Exception {
		MockHttpServletResponse res = run(true, "ACTION", EchoAction.class.getName(), "MULTI", "a", "MULTI", "b",
				"SESS_USER_ID", "99", "GRID_DATA", "[{\"RES_ID\":7,\"BIZ_ID\":\"x\"},{\"RES_ID\":\"8\"}]");
		assertEquals(200, res.getStatus());
		JSONObject out = new JSONObject(res.getContentAsString());
		JSONObject param = out.getJSONObject("PARAM");
		assertEquals("1", param.getString("SESS_USER_ID"));
		assertEquals(1, param.getInt("SESSION_USER"));
		assertEquals("a,b", param.getString("MULTI"));
		JSONArray rows = out.getJSONArray("DATA");
		assertEquals(2, rows.length());
		assertEquals("7", rows.getJSONObject(0).getString("RES_ID"));
		assertEquals("x", rows.getJSONObject(0).getString("BIZ_ID"));
	}

	@Test
	public void xmlWhenAskedFor() throws Exception {
		MockHttpServletResponse res = run(true, "ACTION", EchoAction.class.getName(), "OUTPUT_FORMAT", "XML",
				"MULTI", "<&>");
		assertTrue(res.getContentType().startsWith("text/xml"));
		assertTrue(res.getContentAsString().contains("<MULTI>&lt;&amp;&gt;</MULTI>"));
	}

	@Test
	public void aFailingActionAnswersWithItsMessage() throws Exception {
		MockHttpServletResponse res = run(true, "ACTION", FailingAction.class.getName());
		assertEquals(500, res.getStatus());
		assertEquals("failed on purpose", new JSONObject(res.getContentAsString()).getJSONObject("PARAM").getString("MESSAGE"));
	}

	@Test
	public void daoTransactionsAndCodes() throws Exception {
		HashMap group = new HashMap();
		group.put("GROUP_CODE", "EXPRESS_TEST");
		group.put("GROUP_NAME", "express test");
		HashMap code = new HashMap(group);
		code.put("COMMON_CODE", "C1");
		code.put("COMMON_NAME", "one");
		code.put("SORT_ORDER", new BigDecimal(1));

		MCommonDAO dao = new MCommonDAO();
		try {
			dao.begin();
			dao.insert("jspeed.admin.code.CodeService.insertGroup", group);
			dao.rollback();
			assertNull(DBHelper.cacheResultSet2HashMap(dao.executeQuery("jspeed.admin.code.CodeService.findGroup", group)));
			dao.begin();
			dao.insert("jspeed.admin.code.CodeService.insertGroup", group);
			dao.insert("jspeed.admin.code.CodeService.insertCode", code);
			dao.commit();
		} finally {
			dao.close();
		}
		List rows = DBHelper.cacheResultSet2List(DBHelper.findObjs("jspeed.admin.code.CodeService.findCodes", group));
		assertEquals(1, rows.size());
		assertEquals("one", ((HashMap) rows.get(0)).get("COMMON_NAME"));
		assertEquals("one", CodeServiceUtil.findCode("EXPRESS_TEST", "C1"));
		assertEquals("C1", CodeServiceUtil.findCodeList("EXPRESS_TEST")[0].get("CODE"));
	}

	@Test
	public void messagesByCode() {
		assertEquals("You have no permission for this.", MessageHelper.getInstance().getMessage("B146", "ko-KR"));
		assertEquals("NO_SUCH", MessageHelper.getInstance().getMessage("NO_SUCH", "en"));
		assertEquals("fallback", MessageBundle.getInstance().getMessage("no.such.key", "ko-KR", "fallback"));
	}

	@Test
	public void gridXml() {
		GetHandler handler = new GetHandler();
		handler.defineField("id");
		handler.defineField("label");
		Record record = handler.createNewRecord("1");
		record.setField("id", "1");
		record.setField("label", "A & <B>");
		handler.addRecord(record);
		assertTrue(handler.toXML().contains(
				"<record key=\"1\"><field name=\"id\">1</field><field name=\"label\">A &amp; &lt;B&gt;</field></record>"));
	}
}
