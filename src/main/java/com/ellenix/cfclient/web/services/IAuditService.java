/*
 * Declares eight audit operations on the servlet request and response. Five also take a HashMap
 * model. createAudit, runAudit and deleteAudit take none, so they get no model to fill, and their
 * returned String is all they hand back directly.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IAuditService extends IService {
	public abstract String getAuditList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String setCurrentTime(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String createAudit(HttpServletRequest request,
			HttpServletResponse response);

	public abstract String getView(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String doDiff(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getSource(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String runAudit(HttpServletRequest request,
			HttpServletResponse response);

	public abstract String deleteAudit(HttpServletRequest request,
			HttpServletResponse response);
}
