/*
 * Reads and changes rows of the CF_JCL_POOL table through named queries, each method opening its
 * own DAO and releasing it in finally. findCondition builds its own SELECT from a column name and
 * joins the distinct values into one ';'-separated string. The create, modify and remove methods
 * pass the caller's map as the update parameters and return the DAO's update result.
 */
package com.ellenix.cfclient.mainframe.manager;

import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;

public class JCLPoolManager {
	
	/**
	 * Delegates to DBHelper.findObjs with the list key, inHash and no positional parameters, and
	 * returns its map unchanged.
	 */
	public HashMap findJclPoolList(HashMap inHash) throws Exception{
		
		String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.findJclPoolList";
		Object oParam[] = new Object[0];
		return DBHelper.findObjs(key, inHash, oParam);
	}
	
	public String findCondition(String condition) throws Exception {
		CacheResultSet crset = null;
		ResourceDAO resourceDAO = null;
		try {
			// the column name is put into the SQL text, so only plain identifiers are allowed
			if(condition != null && !condition.matches("[A-Za-z_][A-Za-z0-9_.]*"))
				throw new Exception("Invalid condition column : " + condition);
			
			resourceDAO = new ResourceDAO();
			String returnText = "";
			
			// This reuses the list query's key but passes explicit SQL, so the text built on the
			// next line is what runs.
			String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.findJclPoolList";
			String sql = "SELECT DISTINCT " + condition + " FROM CF_JCL_POOL";
			crset = resourceDAO.executeQuery(key, sql, new Object[0]);
			
			// The validation above applies only to a non-null condition. Values are joined with
			// ';' and the trailing ';' is cut, so rows A and B give "A;B", and no rows gives "".
			while(crset.next())
				returnText += crset.getString(1)+ ";";
			
			if(returnText.length() > 1)
				returnText = returnText.substring(0, returnText.length()-1);

			return returnText;
		}
		catch(Exception e) {
			throw e;
		} finally {
			DBHelper.release(resourceDAO, crset);
		}
	}
	
	/**
	 * Runs the key lookup with inHash and converts the cached result set into one HashMap.
	 */
	public HashMap findByPrimaryKey(HashMap inHash) throws Exception {
		ResourceDAO resourceDAO = null;
		try {
			resourceDAO = new ResourceDAO();
			String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.findByPrimaryKey";
			CacheResultSet crset = resourceDAO.executeQuery(key, inHash);
			return DBHelper.cacheResultSet2HashMap(crset);
		}
		catch(Exception e) {
			throw e;
		} finally {
			DBHelper.release(resourceDAO);
		}
	}
	
	/**
	 * Like modifyJclPool and removeJclPool, this returns the int from executeUpdate for its own
	 * named statement.
	 */
	public int createJclPool(HashMap inHash) throws Exception {
		ResourceDAO resourceDAO = null;
		try {
			resourceDAO = new ResourceDAO();
			String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.createJclPool";
			return resourceDAO.executeUpdate(key, inHash);
		}
		catch(Exception e) {
			throw e;
		} finally {
			DBHelper.release(resourceDAO);
		}
	}
	
	public int modifyJclPool(HashMap inHash) throws Exception {
		ResourceDAO resourceDAO = null;
		try {
			resourceDAO = new ResourceDAO();
			String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.modifyJclPool";
			return resourceDAO.executeUpdate(key, inHash);
		}
		catch(Exception e) {
			throw e;
		} finally {
			DBHelper.release(resourceDAO);
		}
	}
	
	public int removeJclPool(HashMap inHash) throws Exception {
		ResourceDAO resourceDAO = null;
		try {
			resourceDAO = new ResourceDAO();
			String key = "com.ellenix.cfclient.mainframe.manager.JCLPoolManager.removeJclPool";
			return resourceDAO.executeUpdate(key, inHash);
		}
		catch(Exception e) {
			throw e;
		} finally {
			DBHelper.release(resourceDAO);
		}
	}
}
