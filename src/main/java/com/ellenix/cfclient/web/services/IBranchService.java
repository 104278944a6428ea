/*
 * Declares three branch operations, each taking the servlet request, response and a HashMap model
 * and returning a String. Implementations decide what goes into the model.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IBranchService extends IService {
	public abstract String getBranchList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBranchInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String branchDelete(HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
