/*
 * Contract for putting next-approver choices for an activity into the page model.
 */
package com.ellenix.wfapplication.web.services;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;

import java.util.HashMap;

public interface INextApprInfo {
	public void setNextApprInfo(MCommonDAO dao, HashMap model, WfactModel actModel) throws Exception;
}
