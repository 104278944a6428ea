/*
 * Deletes a project in three protected steps, which subclasses may override one at a time.
 * deleteResource runs DeleteResourceApp. finishProject deletes the project status through
 * ProjectInstManager. diableDeploy sets the instance's deploy status to D. run(HashMap) owns the
 * transaction: it begins, delegates to run(CFCommonDAO, HashMap), commits, then calls
 * onEndAfterCommit. The two-argument run performs the steps on a DAO the caller has already begun,
 * so it can join a larger transaction.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.deploy.DeployDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cfclient.actions.project.ProjectInstManager;
import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.wfapplication.filters.common.trs.DeleteResourceApp;

import java.util.HashMap;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class DeleteProjectRun {

    private Logger logger = new Logger("cf.user.log");

    String loggerPreFix = "<DELETE_PROJECT> ";

    public Logger getLogger() {
        return logger;
    }

    public DeleteProjectRun() throws Exception {

    }

    protected void deleteResource(CFCommonDAO dao, HashMap inHash) throws Exception {
        DeleteResourceApp app = new DeleteResourceApp();
        WSParam params = new WSParam(inHash);
        app.execute(dao.getDBAssistant(), params, null);
    }

    /**
     * The MCommonDAO wraps the DAO's connection, so the status deletion stays within the caller's
     * transaction.
     */
    protected void finishProject(CFCommonDAO dao, HashMap inHash) throws Exception {
        //프로젝트 상태 삭제.
        new ProjectInstManager().deleteProjectStatus(new MCommonDAO(dao.getQueryHelper().getConnection()), inHash);
    }

    /**
     * STATUS D is written into the caller's map before the update; run discards the returned
     * count.
     */
    protected int diableDeploy(CFCommonDAO dao, HashMap inHash) throws Exception {
        DeployDAO dao1 = new DeployDAO(dao.getDBAssistant());
        inHash.put("STATUS", "D");
        return dao1.updateStatusByInstId(inHash);
    }

    /**
     * onError is called only from the inner run, so a failure in commit rolls back without calling
     * onError. A step failure calls onError once and is then rolled back here.
     */
    public void run(HashMap inHash) throws Exception {
        CFCommonDAO dao = null;
        try {
            dao = new CFCommonDAO();
            dao.begin();
            run(dao, inHash);
            dao.commit();
            onEndAfterCommit(inHash);

        } catch (Exception e) {
            DBHelper.rollback(dao);
            throw e;

        } finally {
            if (dao != null) dao.close();
        }

    }

    /**
     * This method never begins, commits, rolls back or closes. On failure it prints the exception,
     * calls onError and rethrows, leaving the rollback to the transaction's owner.
     */
    public void run(CFCommonDAO dao, HashMap inHash) throws Exception {
        try {
            DBAssistant dba = dao.getDBAssistant();
            // The order is resources first, then project status, then deploy status; all three go
            // through the same DAO.
            deleteResource(dao, inHash);
            finishProject(dao, inHash);
            diableDeploy(dao, inHash);

            // The hook sees the map after diableDeploy has added STATUS.
            onEndBeforeCommit(dba, inHash);

        } catch (Exception e) {
            e.printStackTrace();

            onError(e);

            throw e;
        }

    }

    protected void onEndBeforeCommit(DBAssistant dbAssistant, HashMap inHash) throws Exception {

    }

    protected void onEndAfterCommit(HashMap inHash) {

    }

    protected void onError(Exception e) throws Exception {

    }
}
