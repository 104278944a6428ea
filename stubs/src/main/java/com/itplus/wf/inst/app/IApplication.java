/* Plain stand-in for the workflow engine's application interface (com.itplus.wf.inst.app.IApplication): a class the engine runs for an activity. */
package com.itplus.wf.inst.app;

import com.itplus.wf.def.act.WfactModel;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public interface IApplication {
	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception;
}
