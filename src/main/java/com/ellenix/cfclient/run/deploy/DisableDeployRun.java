/*
 * Updates the deploy permit flag and re-enables the project's development step in one CFCommonDAO
 * transaction. The empty hooks receive the caller's own map. Any failure rolls back both updates,
 * calls onError and is rethrown. The DAO is closed on every path that created it.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.actions.project.ProjectInstManager;

import java.util.HashMap;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;

public class DisableDeployRun {

    private Logger logger = new Logger("cf.user.log");

    String loggerPreFix = "<APPROVE_DEPLOY> ";

    public Logger getLogger() {
        return logger;
    }

    public DisableDeployRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CFCommonDAO dao = null;
        try {
            dao = new CFCommonDAO();
            dao.begin();
            //배포 허가 여부 갱신
            DeployService.getInstance().getDeployManager().updateDeployPermitYN(dao, inHash);
            //개발 승인 다시...
            new ProjectInstManager().enableDevStep(dao.getDBAssistant(), inHash); 
            // This hook runs after both updates but before commit; throwing here undoes the permit
            // change and the re-enabled step.
            onEndBeforeCommit(dao.getDBAssistant(), inHash);
            
            //성공하면 커밋
            dao.commit();

            // This runs only once both updates are committed.
            onEndAfterCommit(inHash);
        } catch (Exception e) {
            e.printStackTrace();
            // Rollback is skipped only when the DAO constructor itself failed.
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
     * This hook runs after rollback, before the rethrow; an exception from it replaces the
     * original one.
     */
    protected void onError(Exception e) throws Exception {
        
    }
}
