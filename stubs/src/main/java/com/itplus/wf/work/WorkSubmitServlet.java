/*
 * Plain stand-in for the workflow engine's host part (com.itplus.wf.work.WorkSubmitServlet, mapped at /wf/submit).
 * Without a flag parameter it opens a work item (WORK_ID), the signed-in user's work of an instance (INST_ID), a new
 * document of a process (PROC_ID) or a read-only view (INST_CLASS_CD=INST_VIEW): the activity's PRE_APP list runs,
 * then its ACT_APP shows the page. With flag (save, approve, reject, delete ...) it submits the work item: the
 * activity's applications run in their order and the instance moves on (see WFEngine). All of one request runs
 * in one transaction. After a submit the request is forwarded to AFTER_URL (parameter, else the process
 * attribute) when there is one; otherwise the outcome is written as text.
 */
package com.itplus.wf.work;

import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.inst.ProcessInstService;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

public class WorkSubmitServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		BigDecimal userId = null;
		try {
			userId = new SessionHelper(request.getSession()).getUserId();
		} catch (Exception e) {
			userId = null;
		}
		if (userId == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in");
			return;
		}
		WorkRequest req = new WorkRequest(request);
		WSParam params = new WSParam(req, response);
		DBAssistant dba = null;
		QueryHelper qh = null;
		try {
			dba = new DBAssistant();
			qh = dba.getQueryHelper();
			WFEngine engine = new WFEngine(dba, params, userId);
			qh.begin();
			if (params.getParameter("flag") != null) {
				String status = engine.submit();
				qh.commit();
				String after = params.getParameter("AFTER_URL");
				if (after == null) {
					WfprocModel proc = ProcessInstService.getInstance().getProc(new WorkParam(params).getProcId());
					if (proc != null) after = proc.getAttribute("AFTER_URL");
				}
				if (after != null && after.trim().length() > 0) {
					req.getRequestDispatcher(after).forward(req, response);
				} else {
					writeResult(response, params, status);
				}
			} else {
				WfactModel act = engine.open();
				qh.commit();
				// The page is shown after the commit, so it reads what the opening applications wrote.
				WorkParam wp = new WorkParam(params);
				if ("INST_VIEW".equals(wp.getInstClassCd()) && (act == null || act.getAttribute("ACT_APP") == null || "Y".equals(act.getActconf().getAppautoyn()))) {
					// A view is shown by a screen activity's application (an automatic one would run its work).
					WfactModel[] first = ProcessInstService.getInstance().getInitActivity(wp.getProcId());
					act = first.length > 0 ? first[0] : null;
				}
				qh.begin();
				engine.runApps(act, "ACT_APP");
				qh.commit();
				if (!response.isCommitted()) writeResult(response, params, "OPEN");
			}
		} catch (Exception e) {
			try {
				if (qh != null) qh.rollback();
			} catch (Exception ignore) {
			}
			log("workflow request failed", e);
			if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
		} finally {
			if (dba != null) {
				try {
					dba.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private void writeResult(HttpServletResponse response, WSParam params, String status) throws IOException {
		WorkParam wp = new WorkParam(params);
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("STATUS=" + status);
		out.println("INST_CLASS_CD=" + StringHelper.nvl(wp.getInstClassCd(), ""));
		out.println("PROC_ID=" + StringHelper.nvl(params.getParameter("PROC_ID"), ""));
		out.println("INST_ID=" + StringHelper.nvl(params.getParameter("INST_ID"), ""));
		out.println("ACT_ID=" + StringHelper.nvl(params.getParameter("ACT_ID"), ""));
		out.println("WORK_ID=" + StringHelper.nvl(params.getParameter("WORK_ID"), ""));
		WfactModel next = wp.getNextActModel();
		out.println("NEXT_ACT_ID=" + (next == null ? "" : next.getActid().toString()));
		ArrayList works = (ArrayList) params.getAttribute(WorkParam.NEXT_WORK_IDS), users = (ArrayList) params.getAttribute(WorkParam.NEXT_PARTICIPANTS);
		out.println("NEXT_WORK_IDS=" + StringHelper.join(works == null ? null : works.toArray()));
		out.println("NEXT_PARTICIPANTS=" + StringHelper.join(users == null ? null : users.toArray()));
		out.flush();
	}
}
