/*
 * Plain stand-in part of the workflow engine (com.itplus.wf.work): moves an instance through the activities of its
 * process definition (WF_ACT, WF_TRANS) and runs the applications an activity names in its attributes:
 *   PRE_APP  - run in their order when a work item is opened,
 *   ACT_APP  - the activity's own application: for a screen activity (JSP) it is run after PRE_APP to show the page,
 *              and on a submit that carries GO_NEXT=true; for an automatic activity (APP_AUTO_YN=Y: SUB_PROCESS,
 *              DUMMY) the engine runs it as soon as the instance arrives,
 *   POST_APP - run in their order on every submit,
 *   TRS_APP  - run in their order when the submit moves the instance forward (for a sub-process activity: when its
 *              last child instance moves the parent on).
 * Instances, work items and participants are rows of WF_INST, WF_WORKLIST and WF_WORKPARTICIPANT; a new live work item of a
 * user who is absent now (C_OFF_DUTY) gets the absence's agent as a participant too.
 */
package com.itplus.wf.work;

import com.itplus.common.server.ClassFactory;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class WFEngine {
	public static final String ACTIVE = "ACTIVE";
	public static final String FINISHED = "FINISHED";
	public static final String RETURNED = "RETURNED";
	public static final String DELETED = "DELETED";
	public static final String WAITING = "WAITING";
	/** Request attributes naming the instance and work item an automatic activity (a sub-process) runs for. */
	public static final String AUTO_INST_ID = WorkParam.PREFIX + "AUTO_INST_ID";
	public static final String AUTO_WORK_ID = WorkParam.PREFIX + "AUTO_WORK_ID";

	private DBAssistant dba;
	private QueryHelper qh;
	private WSParam params;
	private WorkParam workParam;
	private BigDecimal userId;

	public WFEngine(DBAssistant dba, WSParam params, BigDecimal userId) throws Exception {
		this.dba = dba;
		this.qh = dba.getQueryHelper();
		this.params = params;
		this.workParam = new WorkParam(params);
		this.userId = userId;
		params.setAttribute(WorkParam.USER_ID, userId);
	}

	// ------------------------------------------------------------------ open

	/**
	 * Opens a work item (WORK_ID), the user's active work of an instance (INST_ID), or a new document of a process
	 * (PROC_ID: a new instance at the process's first activity, given to the user), and runs its PRE_APP list.
	 * With INST_CLASS_CD=INST_VIEW, or when the user has no active work in it, the instance is only shown.
	 * Returns the activity whose ACT_APP shows the page.
	 */
	public WfactModel open() throws Exception {
		BigDecimal workId = WfDB.dec(params.getParameter("WORK_ID"));
		BigDecimal instId = WfDB.dec(params.getParameter("INST_ID"));
		BigDecimal procId = WfDB.dec(params.getParameter("PROC_ID"));
		boolean view = "INST_VIEW".equals(params.getParameter("INST_CLASS_CD"));
		WorkItem work = null;
		String instClassCd = "INST_WORK";

		if (workId != null) {
			work = new ProcWork().getWorkItemByWorkId(qh, workId.intValue());
			if (work == null) throw new Exception("WORK_ID " + workId + " is not found");
			instId = work.getInstId();
		} else if (instId != null) {
			WorkItem[] items = new ProcWork().findWorkItems(qh, "INST_ID = ? AND WORK_STATUS_CD = 'ACTIVE' AND WORK_ID IN"
					+ " (SELECT WORK_ID FROM WF_WORKPARTICIPANT WHERE PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE')", new Object[] { instId, userId });
			if (items.length > 0) work = items[items.length - 1];
		} else if (procId != null && !view) {
			WfactModel[] first = ProcessInstService.getInstance().getInitActivity(procId.intValue());
			if (first.length == 0) throw new Exception("PROC_ID " + procId + " has no active version");
			instId = new BigDecimal(ProcessInstService.getInstance().getProcInstSeq());
			createInstance(instId, first[0], null, null);
			ArrayList users = new ArrayList();
			users.add(userId);
			workId = new BigDecimal(createWork(instId, first[0], null, ACTIVE, users));
			work = new ProcWork().getWorkItemByWorkId(qh, workId.intValue());
			instClassCd = "CREATE";
		} else if (procId == null) {
			throw new Exception("PROC_ID, INST_ID or WORK_ID is needed");
		}

		if (instId != null) {
			CacheResultSet inst = WfDB.query(qh, "SELECT PROC_ID, PROC_VER_ID FROM WF_INST WHERE INST_ID = ?", new Object[] { instId });
			if (!inst.next()) throw new Exception("INST_ID " + instId + " is not found");
			procId = inst.getBigDecimal("PROC_ID");
		}
		if (work != null && !view && (!ACTIVE.equals(work.getWorkStatusCd()) || !isActiveParticipant(work.getWorkId()))) {
			view = true;
		}
		if (view || work == null) {
			WfactModel last = null;
			if (instId != null) {
				WorkItem[] items = new ProcWork().findWorkItems(qh, "INST_ID = ?", new Object[] { instId });
				if (items.length > 0) last = items[items.length - 1].getActModel();
			}
			setContext(procId, instId, last, null, "INST_VIEW");
			return last;
		}
		WfactModel act = work.getActModel();
		setContext(procId, instId, act, work.getWorkId(), instClassCd);
		runApps(act, "PRE_APP");
		return act;
	}

	// ------------------------------------------------------------------ submit

	/**
	 * Submits the work item (WORK_ID, or the user's active work of INST_ID) with the request's flag: save keeps it,
	 * reject returns the instance to RETURNED_ACT_ID (or the activity before), delete deletes the instance, and any
	 * other flag (approve) finishes the user's part and moves the instance to the next activity (NEXT_ACT_ID among
	 * the transitions, else the first) and its participants. Returns the resulting work status.
	 */
	public String submit() throws Exception {
		BigDecimal workId = WfDB.dec(params.getParameter("WORK_ID"));
		BigDecimal instId = WfDB.dec(params.getParameter("INST_ID"));
		WorkItem work = null;
		if (workId != null) {
			work = new ProcWork().getWorkItemByWorkId(qh, workId.intValue());
		} else if (instId != null) {
			WorkItem[] items = new ProcWork().findWorkItems(qh, "INST_ID = ? AND WORK_STATUS_CD = 'ACTIVE' AND WORK_ID IN"
					+ " (SELECT WORK_ID FROM WF_WORKPARTICIPANT WHERE PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE')", new Object[] { instId, userId });
			if (items.length > 0) work = items[items.length - 1];
		}
		if (work == null) throw new Exception("No work item to submit (WORK_ID or INST_ID)");
		if (!ACTIVE.equals(work.getWorkStatusCd())) throw new Exception("Work " + work.getWorkId() + " is " + work.getWorkStatusCd());
		if (!isActiveParticipant(work.getWorkId())) throw new Exception("Work " + work.getWorkId() + " is not given to user " + userId);
		workId = work.getWorkId();
		instId = work.getInstId();
		CacheResultSet inst = WfDB.query(qh, "SELECT PROC_ID FROM WF_INST WHERE INST_ID = ?", new Object[] { instId });
		inst.next();
		WfactModel act = work.getActModel();
		setContext(inst.getBigDecimal("PROC_ID"), instId, act, workId, "INST_WORK");

		String flag = params.getParameter("flag");
		WfactModel next = null;
		if ("reject".equals(flag)) {
			BigDecimal returnedActId = WfDB.dec(params.getParameter("RETURNED_ACT_ID"));
			// Without RETURNED_ACT_ID the instance returns to the screen activity before this one.
			BigDecimal prevId = work.getPrevWorkId();
			while (returnedActId == null && prevId != null) {
				WorkItem prev = new ProcWork().getWorkItemByWorkId(qh, prevId.intValue());
				if (prev == null) break;
				if (!"Y".equals(prev.getActModel().getActconf().getAppautoyn())) returnedActId = prev.getActId();
				prevId = prev.getPrevWorkId();
			}
			if (returnedActId == null) throw new Exception("No activity to return to (RETURNED_ACT_ID)");
			setParam("RETURNED_ACT_ID", returnedActId.toString());
			next = WfDB.loadAct(returnedActId.intValue());
		} else if (!"save".equals(flag) && !"delete".equals(flag)) {
			next = chooseNext(act);
		}
		params.setAttribute(WorkParam.NEXT_ACT_MODEL, next);

		runApps(act, "POST_APP");

		Object status = params.getAttribute("WORK_STATUS_CD");
		String statusCd = status != null ? status.toString() : "save".equals(flag) ? ACTIVE : "reject".equals(flag) ? RETURNED
				: "delete".equals(flag) ? DELETED : FINISHED;

		if (ACTIVE.equals(statusCd)) {
			WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET PERFORM_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
					new Object[] { workId, userId });
			params.setAttribute(WorkParam.NEXT_ACT_MODEL, null);
			return statusCd;
		}
		if (DELETED.equals(statusCd)) {
			deleteInstance(instId);
			params.setAttribute(WorkParam.NEXT_ACT_MODEL, null);
			return statusCd;
		}
		WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = ?, PERFORM_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
				new Object[] { RETURNED.equals(statusCd) ? RETURNED : FINISHED, workId, userId });

		if (!RETURNED.equals(statusCd)) {
			if ("Y".equals(act.getAttribute("IS_MULTI_APPROVAL"))) {
				CacheResultSet rest = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND STATUS_CD = 'ACTIVE'",
						new Object[] { workId });
				rest.next();
				if (rest.getInt(1) > 0) {
					// Every participant of a multi-approval activity must finish before the instance moves on.
					params.setAttribute(WorkParam.NEXT_ACT_MODEL, null);
					return statusCd;
				}
			}
			runApps(act, "TRS_APP");
			if ("true".equals(params.getParameter("GO_NEXT")) && act.getAttribute("ACT_APP") != null) runApps(act, "ACT_APP");
		}
		closeWork(workId, RETURNED.equals(statusCd) ? RETURNED : FINISHED);
		ArrayList participants = workParam.getNextParticipants();
		ArrayList newWorks = new ArrayList();
		if (next == null) {
			finishInstance(instId, participants);
		} else {
			newWorks = arrive(instId, next, workId, participants);
		}
		params.setAttribute(WorkParam.NEXT_WORK_IDS, newWorks);
		params.setAttribute(WorkParam.NEXT_PARTICIPANTS, newWorks.isEmpty() ? new ArrayList() : activeParticipants((BigDecimal) newWorks.get(0)));
		return statusCd;
	}

	private WfactModel chooseNext(WfactModel act) throws Exception {
		WfactModel[] nexts = WfDB.nextActs(act.getActid().intValue());
		if (nexts.length == 0) return null;
		BigDecimal wanted = WfDB.dec(params.getParameter("NEXT_ACT_ID"));
		for (int i = 0; wanted != null && i < nexts.length; i++) {
			if (nexts[i].getActid().compareTo(wanted) == 0) return nexts[i];
		}
		return nexts[0];
	}

	// ------------------------------------------------------------------ moving

	/**
	 * The instance arrives at an activity: FINISH ends it, an automatic activity runs its ACT_APP (a sub-process
	 * waits for its child instances, any other moves straight on), and a screen activity becomes an active work
	 * item for the participants given, or else for those who last did a work of the same lane in the instance.
	 * Returns the ids of the active work items created.
	 */
	public ArrayList arrive(BigDecimal instId, WfactModel act, BigDecimal prevWorkId, ArrayList participants) throws Exception {
		ArrayList created = new ArrayList();
		String type = act.getActconf().getActinvktpcd();
		if ("FINISH".equals(type)) {
			createWork(instId, act, prevWorkId, FINISHED, null);
			finishInstance(instId, participants);
			return created;
		}
		if ("Y".equals(act.getActconf().getAppautoyn())) {
			BigDecimal workId = new BigDecimal(createWork(instId, act, prevWorkId, ACTIVE, null));
			Object oldInst = params.getAttribute(AUTO_INST_ID);
			Object oldWork = params.getAttribute(AUTO_WORK_ID);
			params.setAttribute(AUTO_INST_ID, instId);
			params.setAttribute(AUTO_WORK_ID, workId);
			// The application runs for the instance and work item it arrives at (the submitted work may be a child's).
			String[] names = { "PROC_ID", "PROC_VER_ID", "INST_ID", "PAR_INST_ID", "ACT_ID", "WORK_ID", "INST_CLASS_CD" };
			String[] oldParams = new String[names.length];
			for (int i = 0; i < names.length; i++) oldParams[i] = params.getParameter(names[i]);
			Object[] oldAttrs = { params.getAttribute(WorkParam.PROC_ID), params.getAttribute(WorkParam.INST_ID), params.getAttribute(WorkParam.WORK_ID),
					params.getAttribute(WorkParam.ACT_MODEL), params.getAttribute(WorkParam.INST_CLASS_CD) };
			setContext(act.getProcid(), instId, act, workId, "INST_WORK");
			if ("SUB_PROCESS".equals(type) && params.getAttribute("MULTI_NEXT_USER_ID") == null) {
				// One entry a participant: each gets a sub-process of their own.
				HashMap multi = new HashMap();
				for (int i = 0; participants != null && i < participants.size(); i++) {
					multi.put(participants.get(i).toString(), participants.get(i).toString());
				}
				params.setAttribute("MULTI_NEXT_USER_ID", multi);
			}
			try {
				runApps(act, "ACT_APP");
			} finally {
				params.setAttribute(AUTO_INST_ID, oldInst);
				params.setAttribute(AUTO_WORK_ID, oldWork);
				for (int i = 0; i < names.length; i++) setParam(names[i], oldParams[i]);
				params.setAttribute(WorkParam.PROC_ID, oldAttrs[0]);
				params.setAttribute(WorkParam.INST_ID, oldAttrs[1]);
				params.setAttribute(WorkParam.WORK_ID, oldAttrs[2]);
				params.setAttribute(WorkParam.ACT_MODEL, oldAttrs[3]);
				params.setAttribute(WorkParam.INST_CLASS_CD, oldAttrs[4]);
			}
			if ("SUB_PROCESS".equals(type)) {
				CacheResultSet rs = WfDB.query(qh, "SELECT W.WORK_ID FROM WF_WORKLIST W, WF_INST I WHERE W.INST_ID = I.INST_ID AND I.PAR_WORK_ID = ?"
						+ " AND I.INST_STATUS_CD = 'ACTIVE' AND W.WORK_STATUS_CD = 'ACTIVE' ORDER BY W.WORK_ID", new Object[] { workId });
				while (rs.next()) created.add(rs.getBigDecimal("WORK_ID"));
				CacheResultSet open = WfDB.query(qh, "SELECT COUNT(*) FROM WF_INST WHERE PAR_WORK_ID = ? AND INST_STATUS_CD = 'ACTIVE'",
						new Object[] { workId });
				open.next();
				if (open.getInt(1) > 0) {
					WfDB.update(qh, "UPDATE WF_WORKLIST SET WORK_STATUS_CD = 'WAITING' WHERE WORK_ID = ?", new Object[] { workId });
					return created;
				}
				// A sub-process work item whose children are all finished (or that started none) is done.
				if (isClosed(workId)) return created;
			}
			closeWork(workId, FINISHED);
			WfactModel next = chooseNext(act);
			if (next == null) {
				finishInstance(instId, participants);
				return created;
			}
			created.addAll(arrive(instId, next, workId, participants));
			return created;
		}
		ArrayList users = participants == null || participants.isEmpty() ? laneParticipants(instId, act) : participants;
		if (users.isEmpty()) throw new Exception("No participant for activity " + act.getActname() + " (" + act.getActid() + ")");
		created.add(new BigDecimal(createWork(instId, act, prevWorkId, ACTIVE, users)));
		return created;
	}

	/** Starts a child instance of a sub-process for the parent's work item; returns the child's instance id. */
	public BigDecimal startSubInstance(BigDecimal parInstId, BigDecimal parWorkId, int subProcId, ArrayList participants) throws Exception {
		WfactModel[] first = ProcessInstService.getInstance().getInitActivity(subProcId);
		if (first.length == 0) throw new Exception("PROC_ID " + subProcId + " has no active version");
		BigDecimal childId = new BigDecimal(ProcessInstService.getInstance().getProcInstSeq());
		createInstance(childId, first[0], parInstId, parWorkId);
		arrive(childId, first[0], null, participants);
		return childId;
	}

	private void finishInstance(BigDecimal instId, ArrayList participants) throws Exception {
		WfDB.update(qh, "UPDATE WF_INST SET INST_STATUS_CD = 'FINISHED', END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE INST_ID = ?", new Object[] { instId });
		CacheResultSet rs = WfDB.query(qh, "SELECT PAR_INST_ID, PAR_WORK_ID FROM WF_INST WHERE INST_ID = ?", new Object[] { instId });
		if (!rs.next() || rs.getBigDecimal("PAR_WORK_ID") == null) return;
		BigDecimal parWorkId = rs.getBigDecimal("PAR_WORK_ID");
		CacheResultSet open = WfDB.query(qh, "SELECT COUNT(*) FROM WF_INST WHERE PAR_WORK_ID = ? AND INST_STATUS_CD = 'ACTIVE'", new Object[] { parWorkId });
		open.next();
		if (open.getInt(1) > 0) return;
		WorkItem parWork = new ProcWork().getWorkItemByWorkId(qh, parWorkId.intValue());
		if (parWork == null || !(WAITING.equals(parWork.getWorkStatusCd()) || ACTIVE.equals(parWork.getWorkStatusCd()))) return;
		// The last child finished: the parent's sub-process activity is done and the parent moves on.
		closeWork(parWorkId, FINISHED);
		WfactModel next = chooseNext(parWork.getActModel());
		if (next == null) finishInstance(parWork.getInstId(), participants);
		else runTrsApps(parWork, next, arrive(parWork.getInstId(), next, parWorkId, participants));
	}

	/**
	 * As on a submit, the parent's activity runs its TRS_APP when its last child moves it on: for the parent's work item,
	 * towards the participants the move reached. The context of the submitted work is put back afterwards.
	 */
	private void runTrsApps(WorkItem work, WfactModel next, ArrayList newWorks) throws Exception {
		String[] names = { "PROC_ID", "PROC_VER_ID", "INST_ID", "PAR_INST_ID", "ACT_ID", "WORK_ID", "INST_CLASS_CD" };
		String[] attrs = { WorkParam.PROC_ID, WorkParam.INST_ID, WorkParam.WORK_ID, WorkParam.ACT_MODEL, WorkParam.INST_CLASS_CD,
				WorkParam.NEXT_ACT_MODEL, WorkParam.NEXT_PARTICIPANTS };
		String[] oldParams = new String[names.length];
		Object[] oldAttrs = new Object[attrs.length];
		for (int i = 0; i < names.length; i++) oldParams[i] = params.getParameter(names[i]);
		for (int i = 0; i < attrs.length; i++) oldAttrs[i] = params.getAttribute(attrs[i]);
		setContext(work.getActModel().getProcid(), work.getInstId(), work.getActModel(), work.getWorkId(), "INST_WORK");
		params.setAttribute(WorkParam.NEXT_ACT_MODEL, next);
		params.setAttribute(WorkParam.NEXT_PARTICIPANTS, newWorks.isEmpty() ? new ArrayList() : activeParticipants((BigDecimal) newWorks.get(0)));
		try {
			runApps(work.getActModel(), "TRS_APP");
		} finally {
			for (int i = 0; i < names.length; i++) setParam(names[i], oldParams[i]);
			for (int i = 0; i < attrs.length; i++) params.setAttribute(attrs[i], oldAttrs[i]);
		}
	}

	/** Those who performed the latest work item of the activity's lane in the instance. */
	private ArrayList laneParticipants(BigDecimal instId, WfactModel act) throws Exception {
		ArrayList list = new ArrayList();
		if (act.getProclaneid() == null || act.getProclaneid().intValue() == 0) return list;
		CacheResultSet rs = WfDB.query(qh, "SELECT P.PARTICIPANT_ID FROM WF_WORKPARTICIPANT P WHERE P.PERFORM_DT IS NOT NULL AND P.WORK_ID ="
				+ " (SELECT MAX(W.WORK_ID) FROM WF_WORKLIST W, WF_ACT A, WF_WORKPARTICIPANT Q WHERE W.ACT_ID = A.ACT_ID AND Q.WORK_ID = W.WORK_ID"
				+ " AND Q.PERFORM_DT IS NOT NULL AND W.INST_ID = ? AND A.LANE_ID = ?) ORDER BY P.PARTICIPANT_ID",
				new Object[] { instId, act.getProclaneid() });
		while (rs.next()) list.add(rs.getBigDecimal("PARTICIPANT_ID"));
		return list;
	}

	private ArrayList activeParticipants(BigDecimal workId) throws Exception {
		ArrayList list = new ArrayList();
		CacheResultSet rs = WfDB.query(qh, "SELECT PARTICIPANT_ID FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND STATUS_CD = 'ACTIVE' ORDER BY PARTICIPANT_ID",
				new Object[] { workId });
		while (rs.next()) list.add(rs.getBigDecimal("PARTICIPANT_ID"));
		return list;
	}

	// ------------------------------------------------------------------ rows

	private void createInstance(BigDecimal instId, WfactModel firstAct, BigDecimal parInstId, BigDecimal parWorkId) throws Exception {
		String name = params.getParameter("INST_NAME");
		if (name == null || name.trim().length() == 0) {
			name = ProcessInstService.getInstance().getProc(firstAct.getProcid().intValue()).getProcname();
		}
		WfDB.update(qh, "INSERT INTO WF_INST (INST_ID, PROC_ID, PROC_VER_ID, PAR_INST_ID, PAR_WORK_ID, INST_NAME, INST_STATUS_CD, START_USER_ID, START_DT)"
				+ " VALUES (?, ?, ?, ?, ?, ?, 'ACTIVE', ?, TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS'))",
				new Object[] { instId, firstAct.getProcid(), firstAct.getProcverid(), parInstId, parWorkId, name, userId });
	}

	int createWork(BigDecimal instId, WfactModel act, BigDecimal prevWorkId, String status, ArrayList participants) throws Exception {
		int workId = WfDB.nextVal(qh, "WF_WORK_SEQ");
		WfDB.update(qh, "INSERT INTO WF_WORKLIST (WORK_ID, INST_ID, ACT_ID, PREV_WORK_ID, WORK_STATUS_CD, START_DT) VALUES (?, ?, ?, ?, ?, TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS'))",
				new Object[] { new Integer(workId), instId, act.getActid(), prevWorkId, status });
		if (!ACTIVE.equals(status)) {
			WfDB.update(qh, "UPDATE WF_WORKLIST SET END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE WORK_ID = ?", new Object[] { new Integer(workId) });
		}
		for (int i = 0; participants != null && i < participants.size(); i++) {
			addParticipant(new BigDecimal(workId), WfDB.dec(participants.get(i)));
			// A live work item of a user who is absent now reaches the agent of that absence as well (C_OFF_DUTY).
			Object agent = ACTIVE.equals(status)
					? ClassFactory.getInstance().getOffDutyHandler().getAgentByOffUserId(WfDB.dec(participants.get(i))) : null;
			if (agent != null) {
				addParticipant(new BigDecimal(workId), WfDB.dec(agent));
			}
		}
		return workId;
	}

	void addParticipant(BigDecimal workId, BigDecimal participantId) throws Exception {
		int n = WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'ACTIVE' WHERE WORK_ID = ? AND PARTICIPANT_ID = ?",
				new Object[] { workId, participantId });
		if (n == 0) {
			WfDB.update(qh, "INSERT INTO WF_WORKPARTICIPANT (WORK_ID, PARTICIPANT_ID, STATUS_CD) VALUES (?, ?, 'ACTIVE')",
					new Object[] { workId, participantId });
		}
	}

	private void closeWork(BigDecimal workId, String status) throws Exception {
		WfDB.update(qh, "UPDATE WF_WORKLIST SET WORK_STATUS_CD = ?, END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE WORK_ID = ?", new Object[] { status, workId });
		WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'CANCELED' WHERE WORK_ID = ? AND STATUS_CD = 'ACTIVE'", new Object[] { workId });
	}

	private boolean isClosed(BigDecimal workId) throws Exception {
		WorkItem item = new ProcWork().getWorkItemByWorkId(qh, workId.intValue());
		return item == null || !(ACTIVE.equals(item.getWorkStatusCd()) || WAITING.equals(item.getWorkStatusCd()));
	}

	/** Marks the instance, its open work items and its child instances deleted. */
	public void deleteInstance(BigDecimal instId) throws Exception {
		WfDB.update(qh, "UPDATE WF_INST SET INST_STATUS_CD = 'DELETED', END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE INST_ID = ? AND INST_STATUS_CD <> 'DELETED'",
				new Object[] { instId });
		WfDB.update(qh, "UPDATE WF_WORKPARTICIPANT SET STATUS_CD = 'DELETED' WHERE STATUS_CD = 'ACTIVE' AND WORK_ID IN"
				+ " (SELECT WORK_ID FROM WF_WORKLIST WHERE INST_ID = ? AND WORK_STATUS_CD IN ('ACTIVE', 'WAITING'))", new Object[] { instId });
		WfDB.update(qh, "UPDATE WF_WORKLIST SET WORK_STATUS_CD = 'DELETED', END_DT = TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISS') WHERE INST_ID = ? AND WORK_STATUS_CD IN ('ACTIVE', 'WAITING')",
				new Object[] { instId });
		CacheResultSet children = WfDB.query(qh, "SELECT INST_ID FROM WF_INST WHERE PAR_INST_ID = ? AND INST_STATUS_CD <> 'DELETED'", new Object[] { instId });
		while (children.next()) deleteInstance(children.getBigDecimal("INST_ID"));
	}

	private boolean isActiveParticipant(BigDecimal workId) throws Exception {
		CacheResultSet rs = WfDB.query(qh, "SELECT COUNT(*) FROM WF_WORKPARTICIPANT WHERE WORK_ID = ? AND PARTICIPANT_ID = ? AND STATUS_CD = 'ACTIVE'",
				new Object[] { workId, userId });
		rs.next();
		return rs.getInt(1) > 0;
	}

	// ------------------------------------------------------------------ context and applications

	private void setContext(BigDecimal procId, BigDecimal instId, WfactModel act, BigDecimal workId, String instClassCd) throws Exception {
		params.setAttribute(WorkParam.PROC_ID, procId);
		params.setAttribute(WorkParam.INST_ID, instId);
		params.setAttribute(WorkParam.WORK_ID, workId);
		params.setAttribute(WorkParam.ACT_MODEL, act);
		setParam("PROC_ID", procId == null ? null : procId.toString());
		if (procId != null) {
			com.itplus.wf.def.proc.WfprocverModel ver = ProcessInstService.getInstance().getActiveProcVer(procId.intValue());
			if (act != null && act.getProcverid() != null) setParam("PROC_VER_ID", act.getProcverid().toString());
			else if (ver != null) setParam("PROC_VER_ID", ver.getProcverid().toString());
		}
		setParam("INST_ID", instId == null ? null : instId.toString());
		if (instId != null) {
			// A child instance of a sub-process also names its parent's instance.
			CacheResultSet inst = WfDB.query(qh, "SELECT PAR_INST_ID FROM WF_INST WHERE INST_ID = ?", new Object[] { instId });
			String parInstId = inst.next() && inst.getBigDecimal("PAR_INST_ID") != null ? inst.getBigDecimal("PAR_INST_ID").toString() : null;
			if (parInstId != null || params.getParameter("PAR_INST_ID") != null) setParam("PAR_INST_ID", parInstId);
		}
		setParam("ACT_ID", act == null ? null : act.getActid().toString());
		setParam("WORK_ID", workId == null ? null : workId.toString());
		workParam.setInstClassCd(instClassCd);
	}

	/** Sets a value both for the applications (WSParam) and for the page the request is forwarded to. */
	private void setParam(String name, String value) {
		params.setParameter(name, value);
		if (params.getRequest() instanceof WorkRequest) ((WorkRequest) params.getRequest()).setParameter(name, value);
	}

	/** Runs the applications the activity's attribute names (comma separated class names), in their order. */
	public void runApps(WfactModel act, String attribute) throws Exception {
		String names = act == null ? null : act.getAttribute(attribute);
		if (names == null) return;
		String[] classes = names.split(",");
		for (int i = 0; i < classes.length; i++) {
			String name = classes[i].trim();
			if (name.length() == 0) continue;
			IApplication app = (IApplication) Class.forName(name).newInstance();
			String result = app.execute(dba, params, act);
			if (result != null && workParam.getAppReturnValue() == null) workParam.setAppReturnValue(result);
		}
	}
}
