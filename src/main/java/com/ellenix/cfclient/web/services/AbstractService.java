/*
 * Request and session helpers for service classes, with no fields of their own; each call works
 * only from the request it is given. Parameter helpers wrap the request in a new
 * HttpRequestWrapper per call, and session helpers wrap the session in a new SessionHelper. Two
 * helpers fill a caller's HashMap: one with the session user and current time, one with paging
 * values.
 */
package com.ellenix.cfclient.web.services;

import com.ellenix.express.util.DateUtil;
import com.ellenix.express.util.LocaleHelper;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.util.StringHelper;

public class AbstractService {
	public String getLangCd(HttpServletRequest req) throws Exception {
		return LocaleHelper.getLangCD(req.getLocale());
	}

	public String getParamter(HttpServletRequest req, String key) {
		HttpRequestWrapper wrapRequest = new HttpRequestWrapper(req);
		return wrapRequest.getParameter(key);
	}

	public String getString(HttpServletRequest req, String key) {
		HttpRequestWrapper wrapRequest = new HttpRequestWrapper(req);
		return wrapRequest.getString(key);
	}

	public HttpRequestWrapper getWrapper(HttpServletRequest req) {
		return new HttpRequestWrapper(req);
	}

	public HttpSession getSession(HttpServletRequest req) {
		return req.getSession();
	}

	public SessionHelper getHelper(HttpServletRequest req) {
		return new SessionHelper(req.getSession());
	}

	public HttpServletRequest getRequest(HttpServletRequest req) {
		return req;
	}

	public String getUserId(HttpServletRequest req) {
		return new SessionHelper(req.getSession()).getUserId().toString();
	}

	public String geLoginId(HttpServletRequest req) {
		return new SessionHelper(req.getSession()).getLoginId();
	}

	public void setCommonParam(HttpServletRequest req, HashMap param) {
		param.put("SESS_USER_ID", getUserId(req));
		param.put("TODAY", DateUtil.getCurrentTime());
	}

	/**
	 * Each non-empty _NEW value takes the next realFilePath entry in order, so realFilePath needs
	 * at least as many entries as there are non-empty _NEW values. Empty slots fall back to the
	 * same index of _OLD, or stay null if _OLD is shorter. Returns null when there is no _NEW
	 * parameter. Example: _NEW [a, '', b], realFilePath [p1, p2] and _OLD [x, y] give [p1, y, p2],
	 * with y passed through evl.
	 */
	protected String[] checkAttach(HttpRequestWrapper req, String prefix, String[] realFilePath)
			throws Exception {
		String[] saveFileName = req.getParameterValues(prefix + "_NEW");

		if (saveFileName == null) {
			return null;
		}

		String[] REQUEST_ATTACH_OLD = req.getParameterValues(prefix + "_OLD");

		int cnt = 0;
		int idx = 0;

		if ((saveFileName != null) && (saveFileName.length > 0)) {
			cnt = saveFileName.length;
			for (int y = 0; y < saveFileName.length; y++) {
				if (saveFileName[y].length() > 0) {
					saveFileName[y] = realFilePath[(idx++)];
				}
			}
		}

		String[] result = new String[cnt];

		for (int k = 0; k < cnt; k++) {
			if ((saveFileName != null) && (saveFileName.length > 0) && (saveFileName[k].length() > 0)) {
				result[k] = saveFileName[k];
			} else if ((REQUEST_ATTACH_OLD != null) && (REQUEST_ATTACH_OLD.length > k)) {
				result[k] = StringHelper.evl(REQUEST_ATTACH_OLD[k], "");
			}
		}

		return result;
	}

	/**
	 * totalPage is totalCount divided by rowCount rounded up, but at least 1: with rowCount 10, 25
	 * gives 3, 20 gives 2 and 0 gives 1. A rowCount of 0 throws ArithmeticException. All four
	 * values are stored as strings.
	 */
	public void setPagingParameter(int viewPage, int rowCount, int totalCount,
			HashMap model) {
		int totalPage = totalCount / rowCount + 1;

		if ((totalCount > 0) && (totalCount % rowCount == 0))
			totalPage--;
		model.put("viewPage", String.valueOf(viewPage));
		model.put("rowCount", String.valueOf(rowCount));
		model.put("totalPage", String.valueOf(totalPage));
		model.put("totalCount", String.valueOf(totalCount));
	}
}
