/* Plain stand-in for the workflow engine's work performer (com.itplus.wf.work.WorkPerformer): a participant who has acted on a work item, with the status of that act. */
package com.itplus.wf.work;

import java.math.BigDecimal;

public class WorkPerformer {
	private BigDecimal workId;
	private BigDecimal performerId;
	private String workStatusCd;

	public WorkPerformer(BigDecimal workId, BigDecimal performerId, String workStatusCd) {
		this.workId = workId;
		this.performerId = performerId;
		this.workStatusCd = workStatusCd;
	}

	public BigDecimal getWorkId() {
		return workId;
	}

	public BigDecimal getPerformerId() {
		return performerId;
	}

	public String getWorkStatusCd() {
		return workStatusCd;
	}
}
