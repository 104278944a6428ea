/*
 * Runs a check-out request in one transaction. CheckOutInReqMgr.requestCheckOut receives only the
 * DAO and the map, with no separate DBAssistant. On failure it rolls back, calls onError and
 * rethrows.
 */
package com.ellenix.cfclient.run.checkoutinreq;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqDAO;
import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;

import java.util.HashMap;

/**
 * 체크아웃 요청시 트랜잭션에 대해 Run하는 클래스
 * inHash 값을 클론한 맵을 onEndBeforeCommit, onEndAfterCommit에 넘긴다.
 */
public class CheckOutReqRun extends AbstractCheckOutInReq {

    public CheckOutReqRun() throws Exception {
    }

    public void run(HashMap inHash) throws Exception {
        CheckOutInReqDAO dao = null;
        try {
            dao = new CheckOutInReqDAO();
            dao.begin();
            new CheckOutInReqMgr().requestCheckOut(dao, inHash);

            // The clone is taken after requestCheckOut, so values written into inHash by the
            // manager appear in the hook map.
            HashMap cloneMap = (HashMap) inHash.clone();
            onEndBeforeCommit(dao.getDBAssistant(), cloneMap);

            dao.commit();

            onEndAfterCommit(cloneMap);

        } catch (Exception e) {
            e.printStackTrace();
            if (dao != null) dao.rollback();

            onError(e);

            throw e;
        } finally {
            // This executes on every path; it is skipped only when construction failed.
            if (dao != null) dao.close();
        }
    }

}
