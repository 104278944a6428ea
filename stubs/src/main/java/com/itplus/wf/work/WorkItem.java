/* Plain stand-in for the workflow engine's work item (com.itplus.wf.work.WorkItem): one row of WF_WORKLIST, an instance's stay at an activity. */
package com.itplus.wf.work;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;

public class WorkItem {
	private BigDecimal workId;
	private BigDecimal instId;
	private BigDecimal actId;
	private BigDecimal prevWorkId;
	private String workStatusCd;
	private WfactModel actModel;

	public BigDecimal getWorkId() {
		return workId;
	}

	public void setWorkId(BigDecimal workId) {
		this.workId = workId;
	}

	public BigDecimal getInstId() {
		return instId;
	}

	public void setInstId(BigDecimal instId) {
		this.instId = instId;
	}

	public BigDecimal getActId() {
		return actId;
	}

	public void setActId(BigDecimal actId) {
		this.actId = actId;
	}

	public BigDecimal getPrevWorkId() {
		return prevWorkId;
	}

	public void setPrevWorkId(BigDecimal prevWorkId) {
		this.prevWorkId = prevWorkId;
	}

	/** ACTIVE, FINISHED, RETURNED, WAITING (a sub-process runs) or DELETED. */
	public String getWorkStatusCd() {
		return workStatusCd;
	}

	public void setWorkStatusCd(String workStatusCd) {
		this.workStatusCd = workStatusCd;
	}

	public WfactModel getActModel() throws Exception {
		if (actModel == null && actId != null) actModel = WfDB.loadAct(actId.intValue());
		return actModel;
	}
}
