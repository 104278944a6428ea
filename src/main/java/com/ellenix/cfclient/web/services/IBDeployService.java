/*
 * Declares five deploy configuration and log operations. They take a java.util.Map model rather
 * than a HashMap, so callers may pass any Map implementation, and each returns a String.
 */
package com.ellenix.cfclient.web.services;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IBDeployService extends IService {
	public abstract String getDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model);

	public abstract String saveDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model);

	public abstract String deleteDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model);

	public abstract String getDeployLogListCondition(HttpServletRequest request,
			HttpServletResponse response, Map model);

	public abstract String getDeployLog(HttpServletRequest request,
			HttpServletResponse response, Map model);
}
