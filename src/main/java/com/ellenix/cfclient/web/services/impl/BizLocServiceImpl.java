/*
 * Serves business location (deploy target system) data for the web layer. One handler lists
 * locations through BizService, choosing the all-locations or by-business query from whether
 * BIZ_ID is given, and stores the list and its count in the model. The other copies view flags
 * from the request into the model. Both return null on success and error text on failure.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.web.services.BizService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IBizLocService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

public class BizLocServiceImpl extends AbstractService implements IBizLocService {
	
	public String getBizLocList(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {		
		
		try {
			
			String bizId   = getWrapper(request).getString("BIZ_ID","");
			String healthCheck   = getWrapper(request).getString("HEALTH_CHECK", "");
			
			
			HashMap inHash = new HashMap();			
			inHash.put("HEALTH_CHECK", healthCheck);			
			inHash.put("BIZ_ID", bizId);			
			
			/*****************************************************
			* DB 에서 배포대상 시스템 목록 정보를 조회한다
			*****************************************************/
			List bizLocList = null;	
			
			// A blank BIZ_ID selects the full list; otherwise only that business's locations are
			// fetched, with HEALTH_CHECK passed in both cases.
			if(StringHelper.isNull(bizId)) {
				bizLocList = BizService.getInstance().findBizLocList(inHash);
			} else {
				bizLocList = BizService.getInstance().findBizLocListByBizId(inHash);
			}
			 
			
			int totalCount = bizLocList.size();
			
			// The count is stored as a string.
			model.put("totalCount", String.valueOf(totalCount));
			model.put("BIZ_LOC_LIST", bizLocList);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to toString when the message is null, so the caller still gets non-null
			// error text instead of the null that means success.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}
	
	public String getBizLocTreeList(HttpServletRequest request,
			HttpServletResponse response, HashMap model){
		
		try {
			String isUserRequest = getWrapper(request).getString("isUserRequest", "");
			String isModal = getWrapper(request).getString("isModal", "");
			
			
			model.put("IS_USER_REQUEST", isUserRequest);
			model.put("IS_MODAL", isModal);
			model.put("AUTH_TP_CD",   getWrapper(request).getString("AUTH_TP_CD", ""));
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
		
}
