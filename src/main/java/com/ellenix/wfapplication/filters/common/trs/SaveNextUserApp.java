/*
 * Records who handles the next activity; SetNextUserApp calls it after filling NEXT_USER_ID. It
 * acts only when the next activity model carries a STEP_TYPE attribute, and otherwise returns
 * success without writing anything.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.site.dao.wfline.NextApprUserDAO;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;
import com.itplus.wf.work.WorkParam;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class SaveNextUserApp implements IApplication {

    public SaveNextUserApp() {
    }

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        WorkParam wp = new WorkParam(params);
        Object nextStepType = wp.getNextActModel() == null ? null : wp.getNextActModel().getAttribute("STEP_TYPE");
        if ( nextStepType != null ) {
            NextApprUserDAO dao = new NextApprUserDAO( dba );
            HashMap param = new HashMap();
            // All selected values are passed as an array, not just the first.
            param.put("NEXT_USER_ID", params.getParameterValues("NEXT_USER_ID") );
            param.put("INST_ID", params.getParameter("INST_ID") );
            param.put("WORK_ID", params.getParameter("WORK_ID") );
            param.put("SESS_USER_ID", params.getParameter("SESS_USER_ID") );
            param.put("STEP_TYPE", model.getAttribute("STEP_TYPE") );

            // Runs before NEXT_STEP_TYPE is added, so only the insert receives that key.
            dao.updateNextWorkId( param );
            param.put(  "NEXT_STEP_TYPE", nextStepType );
            dao.insert( param );
        }
        return "success";
    }
}
