/*
 * Serves the check-out and check-in request screens: execute picks a handler by CALL_TYPE, each
 * handler fills the shared param map and, for reads, a dataset, and results reach the client
 * through genOutputHash and genParamHash on outHash. Requests that change state go through run
 * objects from RunChkOutInReqClassFactory, while reads go through CheckOutInReqMgr or WorkList.
 * Most handlers add the session user id to their input before calling down. Exceptions from any
 * handler end in execute, which returns the message in outHash instead of throwing.
 */
package com.ellenix.cfclient.actions.checkoutinreq;

import com.ellenix.cfclient.run.checkoutinreq.CheckInReqRun;
import com.ellenix.cfclient.run.checkoutinreq.CheckOutInReqCancelRun;
import com.ellenix.cfclient.run.checkoutinreq.CheckOutReqRun;
import com.ellenix.cfclient.run.checkoutinreq.RunChkOutInReqClassFactory;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.wfclient.work.WorkList;
import com.itplus.common.server.user.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import jspeed.base.util.StringHelper;

/**
 * 
 * CheckOut・CheckInリクエストに関するAction
 *
 */
public class CheckOutInReqAction extends ExpressAction {
    /* (非 Javadoc)
     * @see com.ellenix.express.server.actions.ExpressAction#execute(java.util.HashMap)
     */
    public HashMap execute(HashMap inHash) throws Exception {
        HashMap outHash = new HashMap();
        HashMap param = new HashMap();

        try {
            // A missing CALL_TYPE becomes an empty string, which matches no branch, so execute
            // then returns an empty outHash; an unrecognised call type behaves the same way.
            String callType = StringHelper.evl(inHash.get("CALL_TYPE"), "");
            
            if ("CHK_OUT_REQ".equals(callType)) {
                // check out request
                requestCheckOut(inHash, outHash, param);
            }
            else if ("GET_CONF_DEVELOP_LIST".equals(callType)) {
                // get Configuration List for Development
                getConfDevelopList(inHash, outHash, param);
            }
            else if ("SELECT_CANCEL_FROM_CONF_LIST".equals(callType)) {
                // cancel the resources selected in the configuration list

            	selectConfCancel(inHash, outHash, param);
            }
            else if ("CANCEL_REQ_ID".equals(callType)) {
                // request check out / check in cancel

                requestCancel(inHash, outHash, param);
                // requestCancel writes nothing to outHash itself, so param, now holding REQ_TYPE,
                // is published here.
                genParamHash(outHash, param);
            }
            else if ("GET_CHKOUTIN_REQ_LIST".equals(callType)) {
                // get CheckOut in Request List
                
                getChkOutInReqList(inHash, outHash, param);
            }
            else if ("GET_CHKOUTIN_REQ_DETAIL".equals(callType)) {
                // get CheckOutIn Request Detail
                getChkOutInReqDetail(inHash, outHash, param);
            }
            else if ("CHK_IN_REQ".equals(callType)) {
                // check in request

                requestCheckIn(inHash, outHash, param);
                // requestCheckIn likewise only fills param, so REQ_TYPE reaches the client through
                // this call.
                genParamHash(outHash, param);
            }
            
        }
    	catch(Exception e) {
    		// A handler's exception stops here: its message goes out as MESSAGE and execute still
    		// returns normally, so callers see failures only through this key. For
    		// selectConfCancel, param also carries the ERROR_MESSAGE it stored before rethrowing.
    		param.put("MESSAGE",e.getMessage());
    		genParamHash(outHash, param);
        	e.printStackTrace();
    	}
        
        return outHash;
    }

	/**
	 * チェックアウトを要求する。
	 * 	1.チェックアウト予定リストに追加
	 * 	2.コンフィグレーションリスト返却
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	public void requestCheckOut(HashMap inHash, HashMap outHash, HashMap param) throws Exception {
		try{
			SessionHelper sessionHelper = getSessionHelper();
			// The requester is taken from the session, so any REQ_USER_ID sent by the client is
			// overwritten.
			inHash.put("REQ_USER_ID", sessionHelper.getUserId().toString());
            
            String checkResId = StringHelper.evl(inHash.get("CHECK_RES_ID"), "");
            // CHECK_RES_ID arrives as a comma-separated string and is replaced in inHash by an
            // array; StringTokenizer drops empty tokens, so "A,,B" gives {"A","B"} and an empty
            // string gives a zero-length array.
            StringTokenizer stResId = new StringTokenizer(checkResId, ",");
            String[] resId = new String[stResId.countTokens()];
            for (int i = 0 ; i < resId.length ; i ++) {
                resId[i] = stResId.nextToken();
            }
            inHash.put("CHECK_RES_ID", resId);
            // REQ_TYPE is set to CHK_OUT_REQ here, before the run object reads inHash.
            inHash.put("REQ_TYPE", "CHK_OUT_REQ");
            CheckOutReqRun run = RunChkOutInReqClassFactory.getInstance().getCheckOutReqRun();
            run.run(inHash);			

            // After the run, the same inHash, now holding the id array and user id, reloads the
            // development list, which writes the dataset and MESSAGE to outHash.
            getConfDevelopList(inHash, outHash, param);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * チェックインを要求する。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	public void requestCheckIn(HashMap inHash, HashMap outHash, HashMap param) throws Exception{
		try{
			SessionHelper sessionHelper = getSessionHelper();
			// Check-in passes a new map, so only these four keys reach the run object; other
			// request fields are not forwarded.
			HashMap inHash2 = new HashMap();
            
			String instId = (String)inHash.get("INST_ID");
			String userId = sessionHelper.getUserId().toString();
            String approvalUserId = (String)inHash.get("APPROVAL_USER_ID");
            inHash2.put("INST_ID", instId);
            inHash2.put("REQ_USER_ID", userId);
            // The language falls back to ko-KR when the session has none.
            inHash2.put("SESS_LANG_TYPE", StringHelper.nvl(new SessionHelper(getSession()).getLangType(), "ko-KR"));
            inHash2.put("APPROVAL_USER_ID", approvalUserId);
			CheckInReqRun run = RunChkOutInReqClassFactory.getInstance().getCheckInReqRun();
            run.run(inHash2);
            
            // REQ_TYPE is echoed back from the request as sent; this method does not set it.
            param.put("REQ_TYPE",inHash.get("REQ_TYPE"));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * チェックアウトまたはチェックインのキャンセルを要求する。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	public void requestCancel(HashMap inHash, HashMap outHash, HashMap param) throws Exception {
		try{
            // Unlike check-in, the whole request map goes to the cancel run, with the session user
            // added as SESS_USER_ID.
            inHash.put("SESS_USER_ID", getSessionHelper().getUserId().toString());
            CheckOutInReqCancelRun run = RunChkOutInReqClassFactory.getInstance().getCheckOutInReqCancelRun();
           run.run(inHash);

           param.put("REQ_TYPE",inHash.get("REQ_TYPE"));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Configuration画面でCancelが指定された場合の処理をする。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	private void selectConfCancel(HashMap inHash,  HashMap outHash, HashMap param) throws Exception {
        try {
        	String checkResId = StringHelper.evl(inHash.get("CHECK_RES_ID"), "");
            String[] checkedResIds = StringHelper.split(checkResId);
            // The manager is called only when at least one id was given. On success this branch
            // writes nothing to outHash.
            if (checkedResIds != null && checkedResIds.length > 0) {
                HashMap inputHash = new HashMap();
                inputHash.put("SELECT_LIST", checkedResIds);
                inputHash.put("INST_ID", StringHelper.evl(inHash.get("INST_ID"), ""));
                inputHash.put("USER_ID", getSessionHelper().getUserId().toString());   
                new CheckOutInReqMgr().deleteSelectedResourceToInstanceIntoConfMap(inputHash);
            }
        }catch (Exception e) {
            // The message is stored before rethrowing so that execute, which shares this param
            // map, returns it alongside MESSAGE.
            param.put("ERROR_MESSAGE", e.getMessage());
                throw e;
         }
    }

	/**
	 * チェックアウト予定リストまたは修正中リストを返却する。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	private void getConfDevelopList(HashMap inHash, HashMap outHash, HashMap param) throws Exception {
		try{
			SessionHelper sessionHelper = getSessionHelper();
			// A missing INST_ID is normalised to an empty string and written back, so the query
			// always receives the key.
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String userId = sessionHelper.getUserId().toString();

			inHash.put("INST_ID", instId);
			inHash.put("USER_ID", userId);
			inHash.put("SESS_LANG_TYPE", StringHelper.nvl(new SessionHelper(getSession()).getLangType(), "ko-KR"));
			List dataList = new CheckOutInReqMgr().findConfResourceListByInstIdNWriter(inHash);
			// A null result is replaced by an empty list so the client always receives a dataset.
			if(dataList == null)
				dataList = new ArrayList();
			genOutputHash(outHash, dataList);
			// MESSAGE is INVALID_USER when StringHelper.isNull judges the session user id empty,
			// otherwise an empty string; the list is returned in both cases.
			if (StringHelper.isNull(userId))
				param.put("MESSAGE", "INVALID_USER");
			else
				param.put("MESSAGE", "");
			genParamHash(outHash, param);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * チェックアウト・チェックインリクエストリストを返却する。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	private void getChkOutInReqList(HashMap inHash, HashMap outHash, HashMap param) throws Exception {
		try{
			SessionHelper sessionHelper = getSessionHelper();
			String userId = sessionHelper.getUserId().toString();

			inHash.put("USER_ID", userId);
			// WorkList receives the session user as USER_ID together with the rest of the request.
			List dataList = new WorkList().selectChkOutInReqList(inHash);
			if(dataList == null){
				dataList = new ArrayList();
			}
			genOutputHash(outHash, dataList);
			if (StringHelper.isNull(userId)){
				param.put("MESSAGE", "INVALID_USER");
			}else{
				param.put("MESSAGE", "");
			}
			genParamHash(outHash, param);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * リクエスト確認詳細リストを返却する。
	 *
	 * @param inHash		パラメタ
	 * @param outHash		データセット
	 * @param param			メッセージ
	 * @throws Exception	例外
	 */
	private void getChkOutInReqDetail(HashMap inHash, HashMap outHash, HashMap param) throws Exception {
		try{
			SessionHelper sessionHelper = getSessionHelper();
			String userId = sessionHelper.getUserId().toString();

			inHash.put("REQ_ID", inHash.get("REQ_ID"));
			// Unlike the other reads, the user id is not put into the query input here; it only
			// decides MESSAGE.
			List dataList = new CheckOutInReqMgr().findChkOutInReqListDeatil(inHash);
			if(dataList == null)
				dataList = new ArrayList();
			genOutputHash(outHash, dataList);
			if (StringHelper.isNull(userId))
				param.put("MESSAGE", "INVALID_USER");
			else
				param.put("MESSAGE", "");
			genParamHash(outHash, param);
		} catch (Exception e) {
			throw e;
		}
	}

}
