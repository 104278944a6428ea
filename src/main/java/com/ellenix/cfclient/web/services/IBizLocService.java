/*
 * Declares two location list operations, each given the request, response and a HashMap model and
 * returning a String.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IBizLocService extends IService {
	public abstract String getBizLocList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBizLocTreeList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
