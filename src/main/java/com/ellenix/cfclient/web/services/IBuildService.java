/*
 * Declares sixteen build operations, all with one shape: the servlet request and response plus a
 * HashMap model, returning a String. Because the signatures are identical, an implementation
 * learns which operation is wanted only from the method called and the request contents. None
 * declares a checked exception, so implementations must handle checked failures internally.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IBuildService extends IService {
	public abstract String getBuildList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuild(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String saveBuild(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getHistoryList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getHistory(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuildLogList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getLog(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuildListInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	/**
	 * executeBuild and executeBuildByDummyInstId take the same arguments, so any difference
	 * between them comes from the implementation, not from what the caller passes.
	 */
	public abstract String executeBuild(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuildLogListInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String buildObjLoad(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuildObjLoadMapList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String setCommon(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBuildListMInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String executeBuildByDummyInstId(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getRollbackBuildLogList(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
