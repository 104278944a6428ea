/*
 * Decides whether the session user may download an attachment. A request that carries an
 * ATTACH_GROUP parameter is always allowed. Any other request is allowed only for the writer, or
 * for a user who appears as WRITER in the CF_USER_HISTORY rows for the instance.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cfclient.web.services.IDownLoadService;
import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import jspeed.base.jdbc.CacheResultSet;

public class DownLoadServiceImpl implements IDownLoadService {
	/**
	 * 다운로드 권한 체크 ( 게시판 첨부(ATTACH_GROUP)는 허용, 요청 첨부는 작성자와 참여자만 )
	 */
	public boolean isDownLoadable(HttpServletRequest req, SessionHelper helper, String instId, String writer, String kubun,
							String fileName, HashMap model) {
		// Only the presence of the parameter matters; even an empty value allows the download.
		if (req.getParameter("ATTACH_GROUP") != null) return true;
		MCommonDAO dao = new MCommonDAO();
		try {
			return isParticipant(dao, instId, writer, helper);
		} catch (Exception e) {
			// Any failure during the check denies the download, and the DAO is closed on every
			// path.
			return false;
		} finally {
			dao.close();
		}
	}

	protected boolean isParticipant(MCommonDAO dao, String instId, String writer, SessionHelper sessionHelper) throws Exception {

		// The writer is compared as text against the session user ID.
		if (sessionHelper.getUserId().toString().equals(writer)) return true;

		HashMap param = new HashMap();
		param.put("INST_ID", instId);

		CacheResultSet rs = dao.executeQuery("RequestInfoGetAction.CF_USER_HISTORY", param);

		while (rs.next()) {
			// History writers are read as BigDecimal and compared by equals; the first match ends
			// the scan.
			if (sessionHelper.getUserId().equals(rs.getBigDecimal("WRITER"))) {
				return true;
			}
		}

		return false;
	}
}
