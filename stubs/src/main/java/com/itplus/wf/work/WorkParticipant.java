/* Plain stand-in for the workflow engine's work participant (com.itplus.wf.work.WorkParticipant): a user a work item is assigned to (WF_WORKPARTICIPANT). */
package com.itplus.wf.work;

import java.math.BigDecimal;

public class WorkParticipant {
	private BigDecimal workId;
	private BigDecimal participantId;
	private String participantLoginId;
	private String participantNm;

	public WorkParticipant(BigDecimal workId, BigDecimal participantId, String participantLoginId, String participantNm) {
		this.workId = workId;
		this.participantId = participantId;
		this.participantLoginId = participantLoginId;
		this.participantNm = participantNm;
	}

	public BigDecimal getWorkId() {
		return workId;
	}

	public BigDecimal getParticipantId() {
		return participantId;
	}

	public String getParticipantLoginId() {
		return participantLoginId;
	}

	public String getParticipantNm() {
		return participantNm;
	}
}
