/*
 * Approves a check-out or check-in request in one transaction through
 * CheckOutInReqMgr.approveChkOutInReq. The hooks receive a clone of the input map. Failures roll
 * back, call onError and are rethrown.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public class CheckOutInApproveRun extends AbstractCheckOutInReq {

    public CheckOutInApproveRun() throws Exception {

    }

    public void run(HashMap inHash) throws Exception {
        CheckOutInReqDAO dao = null;
        try{
            dao = new CheckOutInReqDAO();
            dao.begin();
            DBAssistant dba = dao.getDBAssistant();
            new CheckOutInReqMgr().approveChkOutInReq(dao, dba ,inHash);
            HashMap closeMap = (HashMap)inHash.clone();
            
            // The hook runs on the still-open transaction, so its writes commit or roll back
            // together with the approval.
            onEndBeforeCommit(dao.getDBAssistant(), closeMap);
            dao.commit();
            onEndAfterCommit(closeMap);
        } catch(Exception e) {
            e.printStackTrace();
            if (dao != null) {
                dao.rollback();
            }
            
            onError(e);
            // The exception is rethrown after rollback and onError, so callers still see the
            // failure. If onError throws, its exception replaces this one.
            throw e;
        } finally {
            if (dao != null) {
                dao.close();
            }
        }
    }
    
}
