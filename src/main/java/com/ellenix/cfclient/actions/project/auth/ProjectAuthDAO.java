/*
 * Serves as the data-access object for project authorisation rows, mapping the standard methods of
 * AbstractCFCommonDAO onto fixed named statement keys. Reads go through the inherited executeQuery
 * and writes through executeUpdate, each given the key and the caller's parameter map.
 */
package com.ellenix.cfclient.actions.project.auth;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class ProjectAuthDAO extends AbstractCFCommonDAO {

	/**
	 * Statement keys looked up by the base class's executeQuery and executeUpdate; findObj, insert
	 * and update trim them before use.
	 */
	public static final String FIND_OBJ_KEY = "cf.project.auth.ProjectAuthDAO.findObj";
	public static final String INSERT_KEY = "";
	public static final String UPDATE_KEY = "cf.project.auth.ProjectAuthDAO.update";
	public static final String DELETE_KEY = "";
	public static final String MERGE_KEY = "cf.project.auth.ProjectAuthDAO.merge";
	
	public ProjectAuthDAO() throws Exception {
		super();
	}
	
	/**
	 * Hands the caller's DBAssistant to the base constructor instead of using the no-argument one.
	 */
	public ProjectAuthDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	@Override
	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return null;
	}

	@Override
	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return executeQuery(FIND_OBJ_KEY.trim(), inHash);
	}

	@Override
	public int insert(HashMap inHash) throws Exception {
		return executeUpdate(INSERT_KEY.trim(), inHash);
	}

	@Override
	public int update(HashMap inHash) throws Exception {
		return executeUpdate(UPDATE_KEY.trim(), inHash);
	}

	@Override
	public int delete(HashMap inHash) throws Exception {
		return executeUpdate(DELETE_KEY, inHash);
	}
	
	/**
	 * Runs any caller-supplied key through executeUpdate and returns its update count, so
	 * statements outside the fixed keys can be executed.
	 */
	public int executeQueryByKey(String key, HashMap inHash) throws Exception {
		return executeUpdate(key.trim(),inHash);
	}
	

}
