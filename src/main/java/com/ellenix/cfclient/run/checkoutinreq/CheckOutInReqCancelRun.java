/*
 * Cancels a check-out or check-in request via CheckOutInReqMgr.requestCancel inside one DAO
 * transaction. The inherited hooks run around the commit on a cloned map. Rollback, onError and
 * rethrow follow any failure.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public class CheckOutInReqCancelRun extends AbstractCheckOutInReq {

    public CheckOutInReqCancelRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CheckOutInReqDAO dao = null;
        try{
            dao = new CheckOutInReqDAO();
            dao.begin();
            DBAssistant dba = dao.getDBAssistant();
            new CheckOutInReqMgr().requestCancel(dao, dba, inHash);
            HashMap closeMap = (HashMap) inHash.clone();
            
            // An exception thrown here skips the commit and rolls back the cancel as well.
            onEndBeforeCommit(dba, closeMap);
            
            dao.commit();
            // This runs only after a successful commit, so a failure afterwards cannot undo the
            // cancel.
            onEndAfterCommit(closeMap);
        } catch(Exception e) {
            e.printStackTrace();
            if (dao != null) dao.rollback();
            onError(e);
            throw e;
        } finally {
            if (dao != null) dao.close();
        }
    }
}
