/* Plain stand-in for the workflow engine's definition service (com.itplus.wf.def.ProcessDefService). */
package com.itplus.wf.def;

import com.itplus.wf.def.act.WfactDef;
import com.itplus.wf.def.table.WftableDef;

public class ProcessDefService {
	private static final ProcessDefService instance = new ProcessDefService();
	private final WftableDef tableDef = new WftableDef();
	private final WfactDef activityDef = new WfactDef();

	public static ProcessDefService getInstance() {
		return instance;
	}

	public WftableDef getTableDef() {
		return tableDef;
	}

	public WfactDef getActivityDef() {
		return activityDef;
	}
}
