/*
 * Finds child files either under a directory path or by name. Each call logs its input keys at
 * level 128, runs a named query through a fresh ResourceDAO, and converts the CacheResultSet into
 * a List with DBHelper. The DAO and result set are released in finally on success and on failure
 * alike, and exceptions pass through unchanged.
 */
package com.ellenix.cfclient.artifact;

import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;

public class ArtifactFinder {
	/**
	 * Every instance writes to the "cf.resource.log" logger. The prefix marks these lines apart
	 * from other entries in it.
	 */
	private Logger artifactLogger = new Logger ( "cf.resource.log" );
	private String loggerPreFix = "<ARTIFACT> ";
	
	public Logger getLogger() {
    	return artifactLogger;
    }
	
	/**
	 * Logs BIZ_ID, SPATH and IS_LOCK before querying, so a failed call still leaves its inputs in
	 * the log.
	 */
	public List findChildFilesByDir( HashMap inHash ) throws Exception {
		ResourceDAO resourceDAO = null;
		List fileList = null;
		CacheResultSet crsetFolder = null;
		
		try {
			getLogger().println( 128, loggerPreFix + "INPUT BIZ_ID=" + inHash.get( "BIZ_ID" ));
			getLogger().println( 128, loggerPreFix + "INPUT SPATH=" + inHash.get( "SPATH" ));
			getLogger().println( 128, loggerPreFix + "INPUT IS_LOCK=" + inHash.get( "IS_LOCK" ));
			
			// A new DAO is created per call and never shared, so the release in finally can close
			// it without affecting other callers.
			resourceDAO 	= new ResourceDAO();
			crsetFolder 	= resourceDAO.executeQuery( "com.ellenix.cfclient.artifact.ArtifactFinder.findChildFilesByDir", inHash);
			fileList 		= DBHelper.cacheResultSet2List(crsetFolder);
						
			return fileList;
		} catch ( Exception e ) { throw e; }
		finally{
			DBHelper.release(resourceDAO, crsetFolder);
		}
	}		

	/**
	 * Same flow as findChildFilesByDir, but logs SNAME instead of SPATH and uses the by-name query
	 * key.
	 */
	public List findChildFilesByName( HashMap inHash ) throws Exception {
		ResourceDAO resourceDAO = null;
		List fileList = null;
		CacheResultSet crsetFolder = null;
		
		try {
			getLogger().println( 128, loggerPreFix + "INPUT BIZ_ID=" + inHash.get( "BIZ_ID" ));
			getLogger().println( 128, loggerPreFix + "INPUT SNAME=" + inHash.get( "SNAME" ));
			getLogger().println( 128, loggerPreFix + "INPUT IS_LOCK=" + inHash.get( "IS_LOCK" ));
			
			resourceDAO 	= new ResourceDAO();
			crsetFolder 	= resourceDAO.executeQuery( "com.ellenix.cfclient.artifact.ArtifactFinder.findChildFilesByName", inHash);
			fileList 		= DBHelper.cacheResultSet2List(crsetFolder);
						
			return fileList;
		} catch ( Exception e ) { throw e; }
		finally{
			// Runs after the list has been built, so the returned List does not depend on the
			// released result set staying open.
			DBHelper.release(resourceDAO, crsetFolder);
		}
	}		
}
