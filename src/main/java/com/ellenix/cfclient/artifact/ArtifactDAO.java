/*
 * Gives named queries and updates over artifact resources, each method passing a fixed query key
 * and a HashMap of parameters to executeQuery or executeUpdate inherited from AbstractCFCommonDAO.
 * Finders return a CacheResultSet; insert, update and delete return the affected row count.
 */
package com.ellenix.cfclient.artifact;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * Integration of Artifact
 * 
 **/

public class ArtifactDAO extends AbstractCFCommonDAO {
	
	/**
	 * default constructor
	 */
	public ArtifactDAO() throws Exception {
		// Lets the base class set up its own database access.
		super();
	}
	
	/**
	 * @param   dba             an instance of a database connection   
	 */
	public ArtifactDAO(DBAssistant dba) throws Exception {
		// Binds the DAO to a caller-supplied DBAssistant, so its statements run on that connection
		// rather than a new one.
		super(dba);
	}
	
	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return this.executeQuery("cf.resoruces.ResourceDAO.findObj", inHash);
	}
	
	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return this.executeQuery("cf.resoruces.ResourceDAO.findObjs", inHash);
	}
	
	public CacheResultSet findObjsByCollectId(HashMap inHash) throws Exception {
		return this.executeQuery("cf.resources.ResourceDAO.findObjsByCollectId", inHash);
	}
	
	/**
	 * Same filter as findObjsByCollectId, through a separate query key for the variant that
	 * includes lock information.
	 */
	public CacheResultSet findObjsByCollectIdWithLockInfo(HashMap inHash) throws Exception {
		return this.executeQuery("cf.resources.ResourceDAO.findObjsByCollectIdWithLockInfo", inHash);
	}
	
	public int insert(HashMap inHash) throws Exception {
		return this.executeUpdate("cf.resoruces.ResourceDAO.insert", inHash);
	}
	
	public int update(HashMap inHash) throws Exception {
		return this.executeUpdate("cf.resoruces.ResourceDAO.update", inHash);
	}
	
	public int delete(HashMap inHash) throws Exception {
		return this.executeUpdate("cf.resoruces.ResourceDAO.delete", inHash);
	}
	
	/**
	 * Runs a separate check-out list query with the same HashMap parameter style as the finders.
	 */
	public CacheResultSet getCheckOutList(HashMap inHash) throws Exception {
		return this.executeQuery("cf.resources.ResourceDAO.getCheckOutList",inHash);
	}
	
}
