/*
 * Runs two named SQL queries that list the performers for a workflow instance or for a process.
 * Each takes its bind values from the caller's map and returns the rows as a List. Both follow the
 * same pattern: run the query by its key, convert the cached result set, then release resources in
 * a finally block.
 */
package com.ellenix.wfapplication.dao.wf;

import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

public class PerformerDAO  extends CommonDAO
{
	
	public PerformerDAO() throws Exception
	{		
		super();
		
	}
	public QueryHelper getQueryHelper() throws Exception{
		return dba.getQueryHelperBySqlId("cf.collect.CollectDAO.findObj");
	}

	
	/**
	 * Takes the DBAssistant supplied by the caller; the no-argument constructor leaves that choice
	 * to CommonDAO.
	 */
	public PerformerDAO(DBAssistant dba) throws Exception
	{
		super(dba);
	}
public List findPerformersByInstId(HashMap inHashMap) throws Exception
    {
        CacheResultSet crset = null;
        try
        {
            // Validation
            ValidationHelper.validNull("DEP_ID", "Can't find Department ID");
            String queryKey = "com.ellenix.cfclient.wf.Performer.findPerformersByInstId";

            // Query
            log.println(128, "UserDAO.findUsersByDepId : Start Query");
            crset = executeQuery(queryKey, inHashMap);
            log.println(128, "UserDAO.findUsersByDepId : End Query");

            // Conversion happens here, before the finally block below releases the result set.
            return DBHelper.cacheResultSet2List(crset);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // Runs on success and on failure alike, releasing the result set and then this DAO;
            // crset is still null if executeQuery threw, and it is passed to release as is.
            DBHelper.release(crset);
            DBHelper.release(this);
        }
    }

	public List findPerformersByProcID(HashMap inHashMap) throws Exception
	    {
	        CacheResultSet crset = null;
	        try
	        {
	            String queryKey = "com.ellenix.cfclient.wf.Performer.findPerformersByProcID";

	            // Query
	            log.println(128, "UserDAO.findUsersByDepId : Start Query");
	            crset = executeQuery(queryKey, inHashMap);
	            log.println(128, "UserDAO.findUsersByDepId : End Query");

	            return DBHelper.cacheResultSet2List(crset);
	        }
	        catch (Exception e)
	        {
	            throw e;
	        }
	        finally
	        {
	            DBHelper.release(crset);
	            DBHelper.release(this);
	        }
	    }

}
