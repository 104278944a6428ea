/*
 * Declares four operations on check-out and check-in requests. getChkOutReqDeatil takes only the
 * request and a HashMap model, while the other three also receive the response.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface ICheckOutInReqService extends IService {
	public abstract String getChkOutReqList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getChkOutReqDeatil(HttpServletRequest request, HashMap model);

	public abstract String acceptChkOutInReq(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String rejectChkOutInReq(HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
