/*
 * Maps connection-server create, read, update and delete operations onto named queries run by the
 * inherited executeQuery and executeUpdate. Each method passes its input map straight through as
 * the query parameters.
 */
package com.ellenix.cfclient.actions.connection;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class ConnectDAO extends AbstractCFCommonDAO {

	private final static String FIND_OBJ_KEY = "com.ellenix.cfclient.actions.connection.ConnectManager.getConnectionInfoById";
	private final static String INSERT_KEY = "com.ellenix.cfclient.actions.connection.ConnectDAO.insert";
	private final static String UPDATE_KEY = "com.ellenix.cfclient.actions.connection.ConnectDAO.update";
	private final static String DELETE_KEY = "com.ellenix.cfclient.actions.connection.ConnectDAO.delete";


	public ConnectDAO() throws Exception {
		super();
	}

	public ConnectDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * Used by ConnectManager.getConnectionInfoById, which converts this result into a single map.
	 */
	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return executeQuery(FIND_OBJ_KEY, inHash);
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return null;
	}
	
	/**
	 * Returns the count produced by executeUpdate for the insert query; ConnectManager's create
	 * method does not use it.
	 */
	public int insert(HashMap inHash) throws Exception {
		return executeUpdate(INSERT_KEY, inHash);
	}

	public int update(HashMap inHash) throws Exception {
		return executeUpdate(UPDATE_KEY, inHash);
	}

	public int delete(HashMap inHash) throws Exception {
		return executeUpdate(DELETE_KEY, inHash);
	}
}
