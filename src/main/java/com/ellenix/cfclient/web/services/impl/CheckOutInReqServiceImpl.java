/*
 * Prepares the check-out/check-in request screens and carries out approval or rejection of a
 * request, writing every result into the caller's model map. Each method returns null on success
 * and the exception message on failure. Approve and reject build an input map from request
 * parameters, the session user ID, the locale language code and the session's organisation
 * approver ID. They hand that map to a run object from RunChkOutInReqClassFactory, record "S"
 * under a result key, and reload the request detail through getChkOutReqDeatil; a failure records
 * "F" instead.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cfclient.actions.checkoutinreq.CheckOutInReqMgr;
import com.ellenix.cfclient.run.checkoutinreq.CheckOutInApproveRun;
import com.ellenix.cfclient.run.checkoutinreq.CheckOutInReqRejectRun;
import com.ellenix.cfclient.run.checkoutinreq.RunChkOutInReqClassFactory;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.ICheckOutInReqService;
import com.ellenix.express.util.LocaleHelper;
import com.itplus.common.server.user.SessionHelper;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.MultipartRequest;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * 반출반입 신청 목록 View Service 구현체
 */

public class CheckOutInReqServiceImpl extends AbstractService implements ICheckOutInReqService {
	/**
	 *  조회기간 세팅 : 한 달 전 ~ 오늘
	 */
	public String getChkOutReqList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
	    	new MultipartRequest(request);
			String menuActId = getWrapper(request).getString("MENU_ACT_ID", "");
			
			// Both ends of the search period are first built as yyyyMMdd strings, from now and
			// from one month before now, and then reformatted to yyyy-MM-dd for the search inputs.
			String today = DateHelper.currentTime("yyyyMMdd");
			String fromday = DateHelper.format(DateHelper.addMonth(new Date(), -1), "yyyyMMdd");
			String REQ_DT_FROM =  DateHelper.format( StringHelper.evl(fromday, ""), "yyyyMMdd", "yyyy-MM-dd" );
			String REQ_DT_TO =  DateHelper.format( StringHelper.evl(today, ""), "yyyyMMdd", "yyyy-MM-dd" );
			model.put("MENU_ACT_ID", menuActId);
			model.put("REQ_DT_FROM", REQ_DT_FROM);
			model.put("REQ_DT_TO", REQ_DT_TO);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	} 

	
	/**
	 *  선택 요청건 상세 조회
	 */
	public String getChkOutReqDeatil(HttpServletRequest request, HashMap model) {
		try {
			// findReq reads its keys from the model itself, so callers must put REQ_ID into the
			// model before calling this method.
			HashMap retVal = new CheckOutInReqMgr().findReq(model);
			// The whole request record goes into the model under the single key REQ_MAP.
			model.put("REQ_MAP", retVal);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	
	/**
	 *  반출/반입 신청 승인 처리
	 */
	public String acceptChkOutInReq(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		try {
			HashMap<String, String> inHash = new HashMap<String, String>();
	    	String menuActId = getWrapper(request).getString("MENU_ACT_ID", "");
	    	String reqId = getWrapper(request).getString("REQ_ID", "");
	    	// The approver is the logged-in user from the session, with "" as the fallback.
	    	String userId =  StringHelper.evl(new SessionHelper(getWrapper(request).getSession()).getUserId(), "");
	    	String opinion = getWrapper(request).getString("OPINION", "");
	    	inHash.put("OPINION", opinion);
	    	inHash.put("REQ_ID", reqId);
	    	inHash.put("USER_ID", userId);
			// The language code comes from the request locale, not from a parameter.
			inHash.put("LANG_CD", LocaleHelper.getLangCD(request.getLocale()));
			inHash.put("OPINION", opinion);
			// 기관 승인자 ID 도 함께 전달한다. (기관 정보가 없으면 빈 값)
			SessionHelper helper = getHelper(request);
	    	HashMap userMap = helper.getOrgInfo();
	    	// Without organisation info in the session, the organisation approver ID is sent as an
	    	// empty string.
	    	if(userMap != null){
	    		inHash.put("ORG_APPROVAL_USER_ID"  , userMap.get("USER_ID").toString());
	    	} else {
	    		inHash.put("ORG_APPROVAL_USER_ID", "");
	    	}

	    	// The factory singleton supplies the approval implementation, which receives only the
	    	// map built above.
	    	CheckOutInApproveRun run = RunChkOutInReqClassFactory.getInstance().getCheckOutInApproveRun();
			run.run(inHash);
			
			model.put("MENU_ACT_ID", menuActId);
			model.put("REQ_ID", reqId);
			// "S" is written only once run has returned without throwing.
			model.put("APPROVE_RESULT", "S");

			// REQ_ID was put into the model just above, because this reload passes the model to
			// findReq as its query input.
			getChkOutReqDeatil(request, model);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, including one inside run, APPROVE_RESULT becomes "F" so the view can
			// tell the two outcomes apart.
			model.put("APPROVE_RESULT", "F");
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 *  반출/반입 신청 반려 처리
	 */
	public String rejectChkOutInReq(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			HashMap<String, String> inHash = new HashMap<String, String>();
	    	String menuActId = getWrapper(request).getString("MENU_ACT_ID", "");
	    	String reqId = getWrapper(request).getString("REQ_ID", "");
	    	// The rejecting user is taken from the session, with "" as the fallback.
	    	String userId =  StringHelper.evl(new SessionHelper(getWrapper(request).getSession()).getUserId(), "");
	    	String opinion = getWrapper(request).getString("OPINION", "");

	    	inHash.put("REQ_ID", reqId);
	    	inHash.put("USER_ID", userId);
			inHash.put("LANG_CD", LocaleHelper.getLangCD(request.getLocale()));
			inHash.put("OPINION", opinion);
			// 기관 승인자 ID 도 함께 전달한다. (기관 정보가 없으면 빈 값)
			SessionHelper helper = getHelper(request);
	    	HashMap userMap = helper.getOrgInfo();
	    	if(userMap != null){
	    		inHash.put("ORG_APPROVAL_USER_ID"  , userMap.get("USER_ID").toString());
	    	} else {
	    		inHash.put("ORG_APPROVAL_USER_ID", "");
	    	}
	    	// Rejection uses the same input keys as approval and differs only in the run object it
	    	// obtains from the factory.
	    	CheckOutInReqRejectRun run = RunChkOutInReqClassFactory.getInstance().getCheckOutInReqRejectRun();
			run.run(inHash);

			model.put("MENU_ACT_ID", menuActId);
			model.put("REQ_ID", reqId);
			model.put("REJECT_RESULT", "S");

			// REQ_ID must already be in the model here, because the detail reload queries with the
			// model.
			getChkOutReqDeatil(request, model);
		} catch (Exception e) {
			e.printStackTrace();
			// REJECT_RESULT is "F" on failure and "S" only after a successful run.
			model.put("REJECT_RESULT", "F");
			return e.getMessage();
		}
		return null;
	}

}
