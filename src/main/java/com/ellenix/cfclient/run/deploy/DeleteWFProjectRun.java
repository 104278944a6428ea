/*
 * A DeleteProjectRun whose project-finishing step also deletes workflow documents through
 * WfEngineManager. Those documents are deleted on the same DAO, so the deletion shares the
 * surrounding transaction. The WSParam it passes must be set with setWsParam before run; the field
 * starts null and is handed over as is.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.site.manager.wfenigne.WfEngineManager;

import java.util.HashMap;

import jspeed.websvc.WSParam;

public class DeleteWFProjectRun extends DeleteProjectRun{

    WSParam wsParam;
    
    public WSParam getWsParam() {
        return wsParam;
    }

    public void setWsParam(WSParam wsParam) {
        this.wsParam = wsParam;
    }

    public DeleteWFProjectRun() throws Exception {
    }

   @Override
    protected void finishProject(CFCommonDAO dao, HashMap inHash) throws Exception {
       super.finishProject(dao, inHash); //MM상태 변경하고,
       
       WfEngineManager mng = new WfEngineManager();  
       
       // The document deletion runs after the status step and before diableDeploy, inside the same
       // transaction.
       mng.deleteWfDoc(dao, wsParam); //문서 삭제.
        
    }

}
