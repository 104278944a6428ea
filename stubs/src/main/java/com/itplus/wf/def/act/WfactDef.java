/* Plain stand-in part of the workflow engine (com.itplus.wf): activity definitions by id. */
package com.itplus.wf.def.act;

import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;

public class WfactDef {
	public WfactModel getActivityDef(BigDecimal actId) throws Exception {
		return WfDB.loadAct(actId.intValue());
	}
}
