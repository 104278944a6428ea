/*
 * Runs the MetaUDPInfoDAO query keys under the com.ellenix.cfclient.actions.meta prefix through
 * the query and update methods inherited from CFCommonDAO, handing each caller's map over as the
 * query parameters.
 */
package com.ellenix.wfapplication.dao.meta;

import com.ellenix.cf.rt.common.CFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class MetaUDPInfoDAO extends CFCommonDAO {

	private static final String FIND_OBJS_KEY = "com.ellenix.cfclient.actions.meta.MetaUDPInfoDAO.findObjs";

	private static final String FIND_OBJ_KEY = "com.ellenix.cfclient.actions.meta.MetaUDPInfoDAO.findObj";

	private static final String INSERT_KEY = "com.ellenix.cfclient.actions.meta.MetaUDPInfoDAO.insert";

	private static final String UPDATE_KEY = "com.ellenix.cfclient.actions.meta.MetaUDPInfoDAO.update";

	public MetaUDPInfoDAO() throws Exception {
		super();
	}

	public MetaUDPInfoDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * Unlike the other methods, this one binds a one-element String array holding tblName instead
	 * of a map, so the findObj query receives that single value by position.
	 */
	public CacheResultSet findObj(String tblName) throws Exception {
		return executeQuery(FIND_OBJ_KEY, new String[] { tblName});
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return executeQuery(FIND_OBJS_KEY.trim(), inHash);
	}

	public int insert(HashMap inHash) throws Exception {
		return executeUpdate(INSERT_KEY.trim(), inHash);
	}

	public int update(HashMap inHash) throws Exception {
		return executeUpdate(UPDATE_KEY.trim(), inHash);
	}

	public int delete(HashMap inHash) throws Exception {
		return -1;
	}
}
