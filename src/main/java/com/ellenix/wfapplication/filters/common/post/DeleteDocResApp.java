package com.ellenix.wfapplication.filters.common.post;

import com.ellenix.wfapplication.filters.common.trs.DeleteResourceApp;
import com.itplus.wf.def.act.WfactModel;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 문서 삭제시 WorkTask 삭제 하고
 * RES 삭제한다.
 * 
 */
public class DeleteDocResApp extends DefaultDeleteApp
{
    
    /**
     * Work task deletion runs first; its return value is dropped and the resource deletion's
     * result is returned.
     */
    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception
    {
        // work task 삭제 
    	super.execute(dba, params, model);
    	
    	// res 삭제
    	DeleteResourceApp resDel = new DeleteResourceApp();
        return resDel.execute(dba, params, model);
    }
}
