/*
 * Runs named database statements for deployment records: changed users, multi dummy CR rows, CR
 * maps and multi-deploy lists. Each method passes its input map unchanged to the inherited
 * CommonDAO executeQuery or executeUpdate under a fixed query id. Select results are turned into a
 * List or HashMap through DBHelper, or returned as the raw result set.
 */
package com.ellenix.site.dao.deploy;

import com.ellenix.express.server.db.CommonDAO;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * The Class DeployDAO.<br>
 * <br>
 * 배포에 관한 DAO객체
 */
public class DeployDAO extends CommonDAO {
	
	/**
	 * Instantiates a new deploy dao.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public DeployDAO() throws Exception{}
	
	/**
	 * Instantiates a new deploy dao.
	 * 
	 * @param dba
	 *            the dba
	 * @throws Exception
	 *             the exception
	 */
	public DeployDAO(DBAssistant dba) throws Exception{
		// Hands the caller's DBAssistant to CommonDAO, so this DAO's statements run through that
		// assistant.
		super(dba);
	}

	/**
	 * Void wrappers like this one drop the affected-row count that executeUpdate yields; use the
	 * int-returning methods when the count matters.
	 */
	public void deleteDeployChgUser(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.deleteDeployChgUser";
		
		executeUpdate(queryId, input);
	}

	public void insertDeployChgUser(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.insertDeployChgUser";
		
		executeUpdate(queryId, input);
	}

	public HashMap selectMutiDummyCR(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.selectMutiDummyCR";
		
		// Converts the result into one HashMap rather than a list, for callers that expect a
		// single dummy CR record.
		return DBHelper.cacheResultSet2HashMap(executeQuery(queryId, input));
	}

	public int insertMutiDummyCR(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.insertMutiDummyCR";
		
		return executeUpdate(queryId, input);
	}

	public int updateMutiDummyCR(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.updateMutiDummyCR";
		
		return executeUpdate(queryId, input);
	}

	public int deleteMutiDummyCR(HashMap input) throws Exception{
		// The query id here is updateMutiDummyCRForDelete, not a delete id, so changing this
		// statement means editing that update entry.
		String queryId = "com.ellenix.site.dao.DeployDAO.updateMutiDummyCRForDelete";
		
		return executeUpdate(queryId, input);
	}

	public List selectMultiDeployCRMap(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.selectMultiDeployCRMap";
		
		return DBHelper.cacheResultSet2List(executeQuery(queryId, input));
	}

	public void insertCrMap(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.insertCrMap";
		
		executeUpdate(queryId, input);
	}

	public void deleteCrMap(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.deleteCrMap";
		
		executeUpdate(queryId, input);
	}

	public void deleteAllCrMap(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.deleteAllCrMap";
		
		executeUpdate(queryId, input);
	}
	
	/**
	 * Returns the CacheResultSet unconverted, unlike the list methods around it, so the caller
	 * reads the rows and handles releasing the set.
	 */
	public CacheResultSet selectMultiDeployDevelopList(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.selectMultiDeployDevelopList";
				
		return executeQuery(queryId, input);
	}

	public List selectMultiDeployList(HashMap input) throws Exception{
		String queryId = "com.ellenix.site.dao.DeployDAO.selectMultiDeployList";
				
		return DBHelper.cacheResultSet2List(executeQuery(queryId, input));
	}

}
