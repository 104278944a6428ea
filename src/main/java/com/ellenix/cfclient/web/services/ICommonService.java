/*
 * Declares three tree view operations, each given the request, response and a HashMap model to
 * fill, and each returning a String.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface ICommonService extends IService {
	public abstract String getOrgTreeView(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getUserTreeView(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getUserTreeByDept(HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
