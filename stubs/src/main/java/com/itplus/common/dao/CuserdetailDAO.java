/* Stand-in for the missing portal class com.itplus.common.dao.CuserdetailDAO: the user detail rows
 * (C_USER_DETAIL: USER_ID, DETAIL_CD, DETAIL), used by UserDAO inside its own transaction. */
package com.itplus.common.dao;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class CuserdetailDAO extends CommonDAO {

	public CuserdetailDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/** The detail rows (DETAIL_CD, DETAIL) of USER_ID. */
	public CacheResultSet findCUserDetailListByUserId(HashMap map) throws Exception {
		return executeQuery("common.CuserdetailDAO.findCUserDetailListByUserId", map);
	}
}
