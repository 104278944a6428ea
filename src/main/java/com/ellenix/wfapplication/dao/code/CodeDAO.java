/*
 * Looks up code rows for a group by running a named query through the inherited CommonDAO
 * executeQuery and turning the cached result set into a List, releasing the result set and this
 * DAO in the finally block whether the query succeeds or throws.
 */
package com.ellenix.wfapplication.dao.code;

import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

public class CodeDAO extends CommonDAO{

    /**
     * Constructor
     * 
     * @throws Exception
     */
    public CodeDAO() throws Exception
    {

    }
    
    /**
     * Returns the default helper of the inherited dba field as is, without naming any SQL id.
     */
    public QueryHelper getQueryHelper() throws Exception{
        QueryHelper helper = dba.getQueryHelper();

        return helper;
    }

    /**
     * Constructor
     * 
     * @param dba 
     * @throws Exception
     */
    public CodeDAO(DBAssistant dba) throws Exception
    {
        super(dba);
    }
    
    /**
     * Find Code List By Group Code
     * 
     * @param     inHashMap 
     * @return    List
     * @throws Exception 
     */
    public List findCodeListByGroupCode(HashMap inHashMap) throws Exception{

    	CacheResultSet crset = null;

        try {

        	String queryKey = "com.ellenix.cfclient.user.code.findCodeListByGroupCode";
                       
        	log.println(128, "UserDAO.findCodeListByGroupCode : Start Query");
           
        	crset = this.executeQuery(queryKey , inHashMap);

        	log.println(128, "UserDAO.findCodeListByGroupCode : End Query");

        	// The return value is evaluated before the finally block runs, so the List is built
        	// before the result set is released.
        	return DBHelper.cacheResultSet2List(crset);

        } catch (Exception e) {

        	throw e;

        } finally {
            DBHelper.release(crset);
            // Runs on success and on failure alike, since the catch only rethrows.
            DBHelper.release(this);
        }        
    }
    
}
