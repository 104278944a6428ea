/*
 * Notifies the next users of a workflow step by wrapping the request parameters in a WorkParam and
 * passing both to NotifyNextUser; returns "success" unless that call throws.
 */
package com.ellenix.wfapplication.filters.common.post;

import com.ellenix.wfapplication.notify.NotifyNextUser;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.work.WorkParam;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 다음 처리자에게 알림.
 * 
 */
public class NextUserMailNotify implements IApplication {
	
	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {

		WorkParam wParam = new WorkParam(params);
		NotifyNextUser notify = new NotifyNextUser();
		notify.notifyNext(dba, params, wParam);
		return "success";
	}
}
