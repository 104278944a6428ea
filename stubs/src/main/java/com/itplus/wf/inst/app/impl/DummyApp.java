/* Plain stand-in for the workflow engine's do-nothing application (com.itplus.wf.inst.app.impl.DummyApp): an automatic activity that only lets the instance pass. */
package com.itplus.wf.inst.app.impl;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class DummyApp implements IApplication {
	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
		return "success";
	}
}
