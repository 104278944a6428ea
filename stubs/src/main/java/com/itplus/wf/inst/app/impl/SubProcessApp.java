/*
 * Plain stand-in for the workflow engine's sub-process application (com.itplus.wf.inst.app.impl.SubProcessApp):
 * starts a child instance of the process named by the activity's PROC_ID attribute, given to the users of the
 * NEXT_USER_ID attribute (comma separated) or else the next participants, and leaves the new instance id in the
 * attribute CHILD_INST_IDS. The parent's work item waits until its child instances finish.
 */
package com.itplus.wf.inst.app.impl;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.internal.WfDB;
import com.itplus.wf.work.WFEngine;
import com.itplus.wf.work.WorkParam;

import java.math.BigDecimal;
import java.util.ArrayList;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class SubProcessApp implements IApplication {

	public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
		String procId = model.getAttribute("PROC_ID");
		if (procId == null) throw new Exception("Activity " + model.getActid() + " names no sub-process (PROC_ID)");
		WorkParam wp = new WorkParam(params);
		ArrayList participants = new ArrayList();
		Object users = params.getAttribute("NEXT_USER_ID");
		if (users instanceof String) {
			String[] ids = ((String) users).split(",");
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].trim().length() > 0) participants.add(new BigDecimal(ids[i].trim()));
			}
		} else {
			participants = wp.getNextParticipants();
		}
		BigDecimal parInstId = WfDB.dec(params.getAttribute(WFEngine.AUTO_INST_ID));
		if (parInstId == null) parInstId = new BigDecimal(wp.getInstId());
		BigDecimal parWorkId = WfDB.dec(params.getAttribute(WFEngine.AUTO_WORK_ID));
		if (parWorkId == null) parWorkId = new BigDecimal(wp.getWorkId());
		BigDecimal childId = new WFEngine(dba, params, wp.getUserId()).startSubInstance(parInstId, parWorkId, Integer.parseInt(procId.trim()), participants);
		ArrayList childIds = new ArrayList();
		childIds.add(childId);
		params.setAttribute("CHILD_INST_IDS", childIds);
		return "success";
	}
}
