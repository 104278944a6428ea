/* Plain stand-in for the workflow engine's process service (com.itplus.wf.inst.ProcessInstService): definitions and the instance sequence, read from the WF_ tables. */
package com.itplus.wf.inst;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.def.proc.WfprocverModel;
import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProcessInstService {
	private static final ProcessInstService instance = new ProcessInstService();

	public static ProcessInstService getInstance() {
		return instance;
	}

	public WfprocModel getProc(int procId) throws Exception {
		return WfDB.loadProc(procId);
	}

	public WfactModel getActivity(int actId) throws Exception {
		return WfDB.loadAct(actId);
	}

	/** A new instance id from the sequence WF_INST_SEQ. */
	public int getProcInstSeq() throws Exception {
		return WfDB.nextVal(null, "WF_INST_SEQ");
	}

	public WfprocverModel getActiveProcVer(int procId) throws Exception {
		WfprocModel proc = getProc(procId);
		return proc == null ? null : proc.getActiveVer();
	}

	/** The activities that follow the START activity of the process's active version. */
	public WfactModel[] getInitActivity(int procId) throws Exception {
		WfprocverModel ver = getActiveProcVer(procId);
		if (ver == null) return new WfactModel[0];
		WfactModel start = getStartActivity(procId, ver.getProcverid().intValue());
		if (start == null) return new WfactModel[0];
		return getNextActivity(start.getActid().intValue());
	}

	public WfactModel[] getNextActivity(int actId) throws Exception {
		return WfDB.nextActs(actId);
	}

	public WfactModel[] getProcActList(int procId, int procVerId) throws Exception {
		return WfDB.loadActs("PROC_ID = ? AND PROC_VER_ID = ?", new Object[] { new Integer(procId), new Integer(procVerId) });
	}

	public WfactModel getStartActivity(int procId, int procVerId) throws Exception {
		return WfDB.findAct(procId, procVerId, "START");
	}

	public WfactModel getFinishActivity(int procId, int procVerId) throws Exception {
		return WfDB.findAct(procId, procVerId, "FINISH");
	}

	/** Active processes (those with an active version). */
	public WfprocModel[] getActiveProcList() throws Exception {
		return WfDB.loadProcs("EXISTS (SELECT 1 FROM WF_PROCVER V WHERE V.PROC_ID = P.PROC_ID AND V.ACTIVE_YN = 'Y')", new Object[0]);
	}

	/**
	 * Processes granted to one of the groups (WF_PROC_GROUP). With activeOnly 1 only processes with an
	 * active version are given.
	 */
	public WfprocModel[] getMyGroupProc(BigDecimal[] groupIds, int activeOnly) throws Exception {
		if (groupIds == null || groupIds.length == 0) return new WfprocModel[0];
		StringBuffer in = new StringBuffer();
		Object[] params = new Object[groupIds.length];
		for (int i = 0; i < groupIds.length; i++) {
			if (i > 0) in.append(",");
			in.append("?");
			params[i] = groupIds[i];
		}
		String where = "PROC_ID IN (SELECT G.PROC_ID FROM WF_PROC_GROUP G WHERE G.GROUP_ID IN (" + in + "))";
		if (activeOnly == 1) where += " AND EXISTS (SELECT 1 FROM WF_PROCVER V WHERE V.PROC_ID = P.PROC_ID AND V.ACTIVE_YN = 'Y')";
		WfprocModel[] procs = WfDB.loadProcs(where, params);
		ArrayList list = new ArrayList();
		for (int i = 0; i < procs.length; i++) {
			if (procs[i] != null) list.add(procs[i]);
		}
		return (WfprocModel[]) list.toArray(new WfprocModel[list.size()]);
	}
}
