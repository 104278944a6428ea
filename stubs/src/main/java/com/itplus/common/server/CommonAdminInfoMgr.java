/* Stand-in for the missing portal class com.itplus.common.server.CommonAdminInfoMgr: the server (hardware)
 * list C_HDW, written from its caller WorkflowServiceImpl. */
package com.itplus.common.server;

import java.util.HashMap;

import com.itplus.common.dao.CommonDAO;

import jspeed.base.jdbc.CacheResultSet;

public class CommonAdminInfoMgr {

	public CommonAdminInfoMgr() {
	}

	/** The servers whose name contains KEYWORD (all when it is empty). */
	public CacheResultSet getAllHdwList(HashMap input) throws Exception {
		HashMap in = new HashMap();
		in.put("KEYWORD", input.get("KEYWORD") == null ? "" : input.get("KEYWORD"));
		CommonDAO dao = new CommonDAO();
		try {
			return dao.executeQuery("common.CommonAdminInfoMgr.getAllHdwList", in);
		} finally {
			dao.close();
		}
	}
}
