/*
 * Serves as the reject step when a process names no REJECT_APP. It looks up the activity to return
 * to and the chosen next users, then passes them to onAfter, which is empty here and can be
 * overridden by subclasses.
 */
package com.ellenix.wfapplication.filters.common.post;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 처리완료 반려시 처리 사용 가능
 */
public class DefaultRejectApp implements IApplication {
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        // RETURNED_ACT_ID must be a numeric activity id; a missing or non-numeric value makes
        // Integer.parseInt throw.
        WfactModel nextModel = ProcessInstService.getInstance().getActivity(Integer.parseInt(params.getParameter("RETURNED_ACT_ID")));
        String[] nextParticipants = params.getParameterValues("NEXT_USER_ID");

        onAfter(dba, params, nextModel, nextParticipants);

        return "success";
    }

    /**
     * 추후 사용
     * 
     * @param dba
     * @param params
     * @param nextModel
     * @param nextParticipants
     */
    protected void onAfter(DBAssistant dba, WSParam params, WfactModel nextModel, String[] nextParticipants) {
    }
}
