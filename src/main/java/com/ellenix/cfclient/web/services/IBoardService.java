/*
 * Declares four board operations in the request, response and HashMap model shape, each returning
 * a String.
 */
package com.ellenix.cfclient.web.services;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IBoardService extends IService {
	public abstract String getBoardList(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String getBoard(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String writeBoard(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	public abstract String deleteBoard(HttpServletRequest request,
			HttpServletResponse response, HashMap model);

	/**
	 * chkWriter alone returns nothing and declares a checked Exception, so callers must catch or
	 * rethrow it.
	 */
	public abstract void chkWriter(String writer, HttpServletRequest request)
			throws Exception;
}
