/* Plain stand-in for the workflow engine's work service (com.itplus.wf.work.WorkService): work items and participants in WF_WORKLIST and WF_WORKPARTICIPANT. */
package com.itplus.wf.work;

import com.itplus.wf.internal.WfDB;
import com.itplus.wf.internal.dao.wfprocinstance.WfworkparticipantDAO;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

public class WorkService {
	private static final WorkService instance = new WorkService();
	private static final String[] HIDDEN_FIELDS = { "PROC_ID", "PROC_VER_ID", "INST_ID", "ACT_ID", "WORK_ID", "INST_CLASS_CD" };
	private final ProcWork procWork = new ProcWork();

	public static WorkService getInstance() {
		return instance;
	}

	public ProcWork getProcWork() {
		return procWork;
	}

	/** Hidden inputs carrying the engine's values of the request to the form that submits the work. */
	public String setHiddenInputHtml(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < HIDDEN_FIELDS.length; i++) {
			String value = request.getParameter(HIDDEN_FIELDS[i]);
			if (value == null) continue;
			sb.append("<input type=\"hidden\" name=\"").append(HIDDEN_FIELDS[i]).append("\" value=\"").append(StringHelper.escapeXml(value)).append("\"/>\n");
		}
		return sb.toString();
	}

	/** The instance of the request: its INST_ID parameter, else the engine's value; 0 when none. */
	public int getCurrentInstId(HttpServletRequest request) {
		Object value = request.getParameter("INST_ID");
		if (value == null || value.toString().trim().length() == 0) value = request.getAttribute(WorkParam.INST_ID);
		BigDecimal dec = WfDB.dec(value);
		return dec == null ? 0 : dec.intValue();
	}

	/** The finished work items of the instance, the latest one an activity, in the order they were done. */
	public WorkItem[] findReturnedActByInstId(int instId) throws Exception {
		return procWork.findWorkItems(null, "WORK_ID IN (SELECT MAX(WORK_ID) FROM WF_WORKLIST WHERE INST_ID = ? AND WORK_STATUS_CD = 'FINISHED' GROUP BY ACT_ID)"
				+ " AND ACT_ID IN (SELECT ACT_ID FROM WF_ACT WHERE ACT_INVK_TP_CD NOT IN ('START', 'FINISH', 'SUB_PROCESS', 'DUMMY'))",
				new Object[] { new Integer(instId) });
	}

	public WorkParticipant[] findWorkParticipantByWorkId(int workId) throws Exception {
		CacheResultSet rs = WfDB.query(null, "SELECT P.WORK_ID, P.PARTICIPANT_ID, U.LOGIN_ID, U.USER_NM FROM WF_WORKPARTICIPANT P"
				+ " LEFT OUTER JOIN C_USER U ON U.USER_ID = P.PARTICIPANT_ID WHERE P.WORK_ID = ? AND P.STATUS_CD IN ('ACTIVE', 'FINISHED', 'RETURNED')"
				+ " ORDER BY P.PARTICIPANT_ID", new Object[] { new Integer(workId) });
		ArrayList list = new ArrayList();
		while (rs.next()) {
			list.add(new WorkParticipant(rs.getBigDecimal("WORK_ID"), rs.getBigDecimal("PARTICIPANT_ID"), rs.getString("LOGIN_ID"), rs.getString("USER_NM")));
		}
		return (WorkParticipant[]) list.toArray(new WorkParticipant[list.size()]);
	}

	/** The participants who have acted on the work item (saved, finished or returned it). */
	public WorkPerformer[] findWorkPerformerByWorkId(int workId) throws Exception {
		CacheResultSet rs = WfDB.query(null, "SELECT WORK_ID, PARTICIPANT_ID, STATUS_CD FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PERFORM_DT IS NOT NULL"
				+ " ORDER BY PERFORM_DT", new Object[] { new Integer(workId) });
		ArrayList list = new ArrayList();
		while (rs.next()) {
			list.add(new WorkPerformer(rs.getBigDecimal("WORK_ID"), rs.getBigDecimal("PARTICIPANT_ID"), rs.getString("STATUS_CD")));
		}
		return (WorkPerformer[]) list.toArray(new WorkPerformer[list.size()]);
	}

	/** The participants still to act on the active work items of the instance (PARTICIPANT_ID, WORK_ID). */
	public CacheResultSet findNotFinishedParticipants(WfworkparticipantDAO dao, BigDecimal instId) throws Exception {
		return WfDB.query(dao.getDBAssistant().getQueryHelper(), "SELECT P.PARTICIPANT_ID, P.WORK_ID FROM WF_WORKPARTICIPANT P, WF_WORKLIST W"
				+ " WHERE P.WORK_ID = W.WORK_ID AND W.INST_ID = ? AND W.WORK_STATUS_CD = 'ACTIVE' AND P.STATUS_CD = 'ACTIVE' ORDER BY P.WORK_ID, P.PARTICIPANT_ID",
				new Object[] { instId });
	}

	/** Deletes the instance INST_ID (its open work items and child instances with it). */
	public void deleteInstance(DBAssistant dba, WSParam params) throws Exception {
		BigDecimal instId = WfDB.dec(params.getParameter("INST_ID"));
		if (instId == null) throw new Exception("INST_ID is needed");
		new WFEngine(dba, params, WfDB.dec(params.getAttribute(WorkParam.USER_ID))).deleteInstance(instId);
	}

	/** Gives all active work of one participant to another; returns the number of work items changed. */
	public int changeAllParticipant(DBAssistant dba, long newParticipantId, long oldParticipantId) throws Exception {
		QueryHelper qh = dba.getQueryHelper();
		Object[] ids = { new Long(oldParticipantId), new Long(newParticipantId) };
		// Where the new participant already has the work, the old one's share is dropped.
		WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT P SET STATUS_CD = 'CANCELED' WHERE P.PARTICIPANT_ID = ? AND P.STATUS_CD = 'ACTIVE' AND EXISTS"
				+ " (SELECT 1 FROM WF_WORKPARTICIPANT Q WHERE Q.WORK_ID = P.WORK_ID AND Q.PARTICIPANT_ID = ?)", ids);
		return WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET PARTICIPANT_ID = ? WHERE PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'"
				+ " AND WORK_ID IN (SELECT WORK_ID FROM WF_WORKLIST WHERE WORK_STATUS_CD = 'ACTIVE')", new Object[] { new Long(newParticipantId), new Long(oldParticipantId) });
	}

	/**
	 * Gives the active work item to one more participant (the two int arguments are not used by this stand-in); -1 when the
	 * participant already takes part in it.
	 */
	public int setActiveParticipant(DBAssistant dba, int workId, long participantId, int unused1, int unused2) throws Exception {
		checkActive(dba.getQueryHelper(), workId);
		CacheResultSet rs = WfDB.query(dba.getQueryHelper(), "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'",
				new Object[] { new Integer(workId), new Long(participantId) });
		rs.next();
		if (rs.getInt(1) > 0) return -1;
		int n = WfDB.update(dba.getQueryHelper(), "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'ACTIVE' WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
				new Object[] { new Integer(workId), new Long(participantId) });
		if (n == 0) {
			n = WfDB.update(dba.getQueryHelper(), "INSERT INTO WF_WORKPARTICIPANT (WORK_ID, PARTICIPANT_ID, STATUS_CD) VALUES (?, ?, 'ACTIVE')",
					new Object[] { new Integer(workId), new Long(participantId) });
		}
		return n;
	}

	/** Gives the old participant's share of the active work item to the new one; returns 0 when the old one had none. */
	public int changeParticipant(DBAssistant dba, int workId, long participantId, int unused1, int unused2, long oldParticipantId) throws Exception {
		QueryHelper qh = dba.getQueryHelper();
		checkActive(qh, workId);
		CacheResultSet rs = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
				new Object[] { new Integer(workId), new Long(participantId) });
		rs.next();
		if (rs.getInt(1) > 0) {
			int n = WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'CANCELED' WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'",
					new Object[] { new Integer(workId), new Long(oldParticipantId) });
			if (n > 0) WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'ACTIVE' WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
					new Object[] { new Integer(workId), new Long(participantId) });
			return n;
		}
		return WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET PARTICIPANT_ID = ? WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'",
				new Object[] { new Long(participantId), new Integer(workId), new Long(oldParticipantId) });
	}

	/** Takes a participant off the work item; the last active participant of an active work item cannot be taken off. */
	public void deleteParticipant(WfworkparticipantDAO dao, WSParam params, String locale, BigDecimal instId, BigDecimal workId, BigDecimal userId)
			throws Exception {
		QueryHelper qh = dao.getDBAssistant().getQueryHelper();
		WorkItem item = procWork.getWorkItemByWorkId(qh, workId.intValue());
		if (item == null || item.getInstId().compareTo(instId) != 0) throw new Exception("WORK_ID " + workId + " is not a work of INST_ID " + instId);
		CacheResultSet rs = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND STATUS_CD = 'ACTIVE' AND PARTICIPANT_ID <> ?",
				new Object[] { workId, userId });
		rs.next();
		if (WFEngine.ACTIVE.equals(item.getWorkStatusCd()) && rs.getInt(1) == 0) throw new Exception("The last participant of work " + workId + " cannot be deleted");
		int n = WfDB.update(qh, "DELETE FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND PERFORM_DT IS NULL", new Object[] { workId, userId });
		if (n == 0) throw new Exception("User " + userId + " is not a participant of work " + workId + " who has not acted");
	}

	/**
	 * Takes back a work the user finished: the work items it led to, none of which may have been acted on when
	 * checkPerformer is set, are deleted and the user gets the activity again. Returns the new work item ids.
	 * (parInstId and the two int arguments are not used by this stand-in.)
	 */
	public Object[] returnsToPrev(DBAssistant dba, int parInstId, int instId, int workId, boolean checkPerformer, int unused1, int unused2, int userId,
			String userName, String loginId) throws Exception {
		QueryHelper qh = dba.getQueryHelper();
		WorkItem work = procWork.getWorkItemByWorkId(qh, workId);
		if (work == null || work.getInstId().intValue() != instId) throw new Exception("WORK_ID " + workId + " is not a work of INST_ID " + instId);
		if (!WFEngine.FINISHED.equals(work.getWorkStatusCd())) throw new Exception("Work " + workId + " is " + work.getWorkStatusCd());
		CacheResultSet mine = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'FINISHED'",
				new Object[] { new Integer(workId), new Integer(userId) });
		mine.next();
		if (mine.getInt(1) == 0) throw new Exception("Work " + workId + " was not finished by user " + userId);
		WorkItem[] nexts = procWork.findWorkItems(qh, "PREV_WORK_ID = ? AND WORK_STATUS_CD = 'ACTIVE'", new Object[] { new Integer(workId) });
		if (nexts.length == 0) throw new Exception("Work " + workId + " has no open work to take back");
		for (int i = 0; i < nexts.length && checkPerformer; i++) {
			CacheResultSet acted = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PERFORM_DT IS NOT NULL",
					new Object[] { nexts[i].getWorkId() });
			acted.next();
			if (acted.getInt(1) > 0) throw new Exception("Work " + nexts[i].getWorkId() + " has already been acted on");
		}
		for (int i = 0; i < nexts.length; i++) {
			WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'DELETED' WHERE WORK_ID = ? AND STATUS_CD = 'ACTIVE'", new Object[] { nexts[i].getWorkId() });
			WfDB.update(qh, "UPDATE WF_WORKLIST SET WORK_STATUS_CD = 'DELETED', END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE WORK_ID = ?", new Object[] { nexts[i].getWorkId() });
		}
		WSParam params = new WSParam(new java.util.HashMap());
		WFEngine engine = new WFEngine(dba, params, new BigDecimal(userId));
		ArrayList users = new ArrayList();
		users.add(new BigDecimal(userId));
		int newWorkId = engine.createWork(work.getInstId(), work.getActModel(), work.getPrevWorkId(), WFEngine.ACTIVE, users);
		return new Object[] { new BigDecimal(newWorkId) };
	}

	private void checkActive(QueryHelper qh, int workId) throws Exception {
		WorkItem item = procWork.getWorkItemByWorkId(qh, workId);
		if (item == null) throw new Exception("WORK_ID " + workId + " is not found");
		if (!WFEngine.ACTIVE.equals(item.getWorkStatusCd())) throw new Exception("Work " + workId + " is " + item.getWorkStatusCd());
	}
}
