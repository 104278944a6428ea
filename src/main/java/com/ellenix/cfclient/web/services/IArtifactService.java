/*
 * Declares seven artifact operations, each taking the servlet request and response plus a HashMap
 * model and returning a String. The interface holds no state; implementations decide what goes
 * into the model.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IArtifactService extends IService {
	/**
	 * None of these declares a checked exception, so implementations must handle checked failures
	 * themselves.
	 */
	public abstract String getArtifactListIndexInstance(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getArtifactListTreeInstance(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getArtifactListInstance(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getArtifactListSelectInstance(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getArtifactMapForm(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String saveArtifactMap(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getVersionList(
			HttpServletRequest request,
			HttpServletResponse response, HashMap model);
}
