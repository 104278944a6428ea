/* Plain stand-in for the workflow engine's process version (com.itplus.wf.def.proc.WfprocverModel), read from WF_PROCVER. */
package com.itplus.wf.def.proc;

import java.math.BigDecimal;

public class WfprocverModel {
	private BigDecimal procverid;
	private BigDecimal procid;

	public WfprocverModel(BigDecimal procid, BigDecimal procverid) {
		this.procid = procid;
		this.procverid = procverid;
	}

	public BigDecimal getProcverid() {
		return procverid;
	}

	public BigDecimal getProcid() {
		return procid;
	}
}
