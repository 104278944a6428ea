package com.ellenix.wfapplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.itplus.wf.work.WorkSubmitServlet;

/** Opens and submits work items through the workflow host (/wf/submit) as a page does, and reads the database. */
public class WorkHost {

	private final ServletContext context;

	public WorkHost(ServletContext context) {
		this.context = context;
	}

	/** Runs /wf/submit with the parameters (name, value pairs; a name may repeat). */
	public MockHttpServletResponse call(MockHttpSession session, String... params) throws Exception {
		WorkSubmitServlet servlet = new WorkSubmitServlet();
		servlet.init(new MockServletConfig(context));
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/wf/submit");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/** Opens a new document of process 1 for the session user; answers its instance id. */
	public String newDocument(MockHttpSession session) throws Exception {
		MockHttpServletResponse response = call(session, "PROC_ID", "1");
		String text = response.getContentAsString();
		int at = text.indexOf("INST_ID=");
		if (at < 0) throw new IllegalStateException("no instance: " + response.getStatus() + " " + response.getErrorMessage() + " " + text);
		return text.substring(at + 8, text.indexOf('\n', at)).trim();
	}

	/** A request of user1 approved by admin and developed by user1: answers its instance id, at the deploy step (admin). */
	public String toDeployStep(MockHttpSession user1, MockHttpSession admin, String title) throws Exception {
		String instId = newDocument(user1);
		check(call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", title, "NEXT_USER_ID_102", "1"));
		check(call(admin, "INST_ID", instId, "flag", "approve", "NEXT_USER_ID_201", "2"));
		check(call(user1, "WORK_ID", activeWork(instId, 2), "flag", "approve"));
		return instId;
	}

	private static void check(MockHttpServletResponse response) {
		if (response.getStatus() != 200) throw new IllegalStateException(response.getStatus() + " " + response.getErrorMessage());
	}

	public static List rows(String sql, Object... params) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			CacheResultSet rs = new CacheResultSet(qh.executeQuery(sql, params));
			List list = new ArrayList();
			while (rs.next()) list.add(new HashMap(rs.getMap()));
			return list;
		} finally {
			qh.close();
		}
	}

	public static String value(String sql, Object... params) throws Exception {
		List list = rows(sql, params);
		if (list.isEmpty()) return null;
		Object v = ((HashMap) list.get(0)).values().iterator().next();
		return v == null ? null : v.toString();
	}

	public static int update(String sql, Object... params) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			return qh.executeUpdate(sql, params);
		} finally {
			qh.close();
		}
	}

	/** The active work item of the instance (or of its child instances) given to the user. */
	public static String activeWork(String instId, Object userId) throws Exception {
		return value("SELECT MAX(W.WORK_ID) FROM WF_WORKLIST W JOIN WF_WORKPARTICIPANT P ON P.WORK_ID = W.WORK_ID JOIN WF_INST I ON I.INST_ID = W.INST_ID"
				+ " WHERE (I.INST_ID = ? OR I.PAR_INST_ID = ?) AND W.WORK_STATUS_CD = 'ACTIVE' AND P.STATUS_CD = 'ACTIVE' AND P.PARTICIPANT_ID = ?",
				new BigDecimal(instId), new BigDecimal(instId), userId);
	}
}
