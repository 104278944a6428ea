/*
 * Rejects a check-out or check-in request via CheckOutInReqMgr.requestReject in one transaction.
 * It follows the same begin, hook, commit, hook, close order as the other runners. Any exception
 * triggers rollback, onError and a rethrow.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public class CheckOutInReqRejectRun extends AbstractCheckOutInReq {

    public CheckOutInReqRejectRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CheckOutInReqDAO dao = null;
        try{
            dao = new CheckOutInReqDAO();
            dao.begin();
            DBAssistant dba = dao.getDBAssistant();
            new CheckOutInReqMgr().requestReject(dao, dba, inHash);

            // The clone is made after requestReject, so it includes any entries the manager put
            // into inHash.
            HashMap closeMap = (HashMap) inHash.clone();
            
            onEndBeforeCommit(dba, closeMap);
            
            dao.commit();
            
            onEndAfterCommit(closeMap);
            
        } catch(Exception e) {
            e.printStackTrace();
            // There is no rollback when the DAO was never created.
            if (dao != null) dao.rollback();
            
            onError(e);
            
            throw e;
            
        } finally {
            // The connection is released even when rollback or onError throws.
            if (dao != null) dao.close();
        }
    }
}
