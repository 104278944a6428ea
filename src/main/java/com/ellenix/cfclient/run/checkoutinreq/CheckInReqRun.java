/*
 * Runs a check-in request as one transaction. It begins a CheckOutInReqDAO and passes the DAO, its
 * DBAssistant and the input map to CheckOutInReqMgr.requestCheckIn. It then calls the inherited
 * hooks on either side of the commit. On any failure it rolls back, calls onError and rethrows.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public class CheckInReqRun extends AbstractCheckOutInReq {

    public CheckInReqRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CheckOutInReqDAO dao = null;
        try{
            dao = new CheckOutInReqDAO();
            dao.begin();
            DBAssistant dba = dao.getDBAssistant();
            new CheckOutInReqMgr().requestCheckIn(dao, dba,  inHash);

            // The hooks get a shallow copy, so keys they add or remove do not reach the caller's
            // map, but the value objects are shared.
            HashMap closeMap = (HashMap) inHash.clone();
            
            onEndBeforeCommit(dba, closeMap);
            
            dao.commit();
            
            onEndAfterCommit(closeMap);
        } catch(Exception e) {
            e.printStackTrace();
            if (dao != null) dao.rollback();
            
            onError(e);
            
            throw e;
        } finally {
            // Runs on success and on failure; dao is null only if the DAO constructor threw.
            if (dao != null) dao.close();
        }
    }
}
