/*
 * Updates the deploy permit flag through DeployService's deploy manager inside one CFCommonDAO
 * transaction, with empty hooks for subclasses to fill. Unlike the check-out/check-in runners, the
 * hooks receive the caller's own map, not a copy, so anything they put there is visible to the
 * caller. Failures roll back, call onError and are rethrown, and the DAO is always closed.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.web.services.DeployService;

import java.util.HashMap;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;

public class ApproveDeployRun {

    private Logger logger = new Logger("cf.user.log");
    
    String loggerPreFix = "<APPROVE_DEPLOY> ";
    
    public Logger getLogger() {
        return logger;
    }
    
    public ApproveDeployRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CFCommonDAO dao = null;
        try {
            dao = new CFCommonDAO();
            dao.begin();
            DeployService.getInstance().getDeployManager().updateDeployPermitYN(dao, inHash);
            
            // This hook runs before commit on the same DBAssistant; throwing here also rolls back
            // the permit update.
            onEndBeforeCommit(dao.getDBAssistant(), inHash);
            
            dao.commit();

            // This runs only after commit; it declares no checked exceptions, so it cannot report
            // failure back through run.
            onEndAfterCommit(inHash);
        } catch (Exception e) {
            e.printStackTrace();
            if (dao != null) dao.rollback();
            
            onError(e);
            
            throw e;
        } finally {
            if (dao != null) dao.close();
        }
    }
    
    protected void onEndBeforeCommit(DBAssistant dbAssistant,  HashMap inHash) throws Exception {

    }

    protected void onEndAfterCommit(HashMap inHash) {

        
    }
    
    /**
     * This hook is called after rollback; the original exception is rethrown afterwards unless the
     * hook throws its own.
     */
    protected void onError(Exception e) throws Exception {
        
    }

}
