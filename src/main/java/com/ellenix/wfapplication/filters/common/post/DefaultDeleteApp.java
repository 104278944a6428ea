/*
 * Deletes the workflow project for the current instance by running DeleteWFProjectRun with a
 * CFCommonDAO and the WSPARAM_ONEMAP map that CFTableInsertUpdateApp.execute stores before calling
 * it.
 */
package com.ellenix.wfapplication.filters.common.post;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cfclient.run.deploy.DeleteWFProjectRun;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class DefaultDeleteApp implements IApplication
{
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception
    {
		CFCommonDAO dao = new CFCommonDAO(dba);
		HashMap param = (HashMap)params.getAttribute("WSPARAM_ONEMAP");
        
		DeleteWFProjectRun run = new DeleteWFProjectRun();
		run.setWsParam(params);
		run.run(dao, param);
        
        return "success";
    }
}
