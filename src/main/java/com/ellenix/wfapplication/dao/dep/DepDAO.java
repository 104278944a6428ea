/*
 * Reads department rows, mostly by parent or own department id, by running named queries through
 * the inherited CommonDAO executeQuery. List methods convert the cached result set into a List,
 * findByDepId into a single HashMap, and findParDepIDByDepID into the parent id as text. Every
 * method releases its result set and then this DAO in a finally block, whether the query succeeds
 * or throws.
 */
package com.ellenix.wfapplication.dao.dep;

import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

/**
 * DepDAO 
 */

public class DepDAO extends CommonDAO{

    
        /**
         * Constructor
         * 
         * @throws Exception
         */
        public DepDAO() throws Exception
        {
    
        }
        
        public QueryHelper getQueryHelper() throws Exception{
            // Asks the inherited DBAssistant for a helper bound to the SQL id
            // cf.collect.CollectDAO.findObj rather than the default helper.
            QueryHelper helper = dba.getQueryHelperBySqlId("cf.collect.CollectDAO.findObj");
            
            return helper;
        }
    
        /**
         * Constructor
         * 
         * @param dba 
         * @throws Exception
         */
        public DepDAO(DBAssistant dba) throws Exception
        {
            super(dba);
        }
        
        /**
         * Find Dep List By Par Dep ID
         * 
         * @param     inHashMap 
         * @return    List
         * @throws Exception 
         */
        public List findDepListByParDepID(HashMap inHashMap) throws Exception{
    
            CacheResultSet crset = null;
    
            try {
    
                String queryKey = "com.ellenix.cfclient.user.dep.findDepListByParDepID";
            
                // The keys in inHashMap supply the named query's parameters; the map is passed
                // through without checks.
                crset = this.executeQuery(queryKey, inHashMap);

                // The return expression is evaluated before finally runs, so the List is complete
                // before the result set is released.
                return DBHelper.cacheResultSet2List(crset);
    
             } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
                
        }
        
        /**
         * Find Dep List
         * 
         * @return    List
         * @throws Exception 
         */
        public List findDepListStaticQuery() throws Exception{
    
            CacheResultSet crset = null;
    
            try {
    
                String queryKey = "com.ellenix.cfclient.user.dep.findDepListStaticQuery";
            
                // No parameter map is passed, so the named query runs with no bound values.
                crset = this.executeQuery(queryKey);
    
                return DBHelper.cacheResultSet2List(crset);
    
             } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
                
        }
        
        /**
         * Find Dep List By Dep ID And Par Dep ID
         * 
         * @param     inHashMap 
         * @return    List
         * @throws Exception 
         */
        public List findDepListByDepIdAndParDepId(HashMap inHashMap) throws Exception{
    
            CacheResultSet crset = null;
    
            try {
    
                String queryKey = "com.ellenix.cfclient.user.dep.findDepListByDepIdAndParDepId";
            
                crset = this.executeQuery(queryKey, inHashMap);

                return DBHelper.cacheResultSet2List(crset);
    
             } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
                
        }
        
        /**
         * Find Dep List By Dep ID And Par Dep ID
         * 
         * @param     inHashMap 
         * @return    List
         * @throws Exception 
         */
        public List findDepListByDepIdAndParDepId1(HashMap inHashMap) throws Exception{
    
            CacheResultSet crset = null;
    
            try {
    
                String queryKey = "com.ellenix.cfclient.user.dep.findDepListByDepIdAndParDepId1";
            
                // Takes the same kind of input map as findDepListByDepIdAndParDepId; only the
                // named query differs.
                crset = this.executeQuery(queryKey, inHashMap);

                return DBHelper.cacheResultSet2List(crset);
    
             } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
                
        }
        
        
        public List findTopAndBottomDepListByDepId(HashMap inHashMap) throws Exception{
    
            CacheResultSet crset = null;
    
            try {
    
                String queryKey = "com.ellenix.cfclient.user.dep.findTopAndBottomDepListByDepId";
            
                crset = this.executeQuery(queryKey, inHashMap);

                return DBHelper.cacheResultSet2List(crset);
    
             } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
                
        }
        
        /**
         * Find Par Dep ID By Dep ID
         * 
         * @param     inHashMap 
         * @return    String
         * @throws Exception 
         */
        public String findParDepIDByDepID(HashMap inHashMap) throws Exception{
            
            CacheResultSet crset = null;
            
            // Stays null when the query returns no row, so an unknown department yields null
            // rather than an empty string.
            String parDepId = null;

            try { 
                String queryKey = "com.ellenix.cfclient.user.dep.findParDepIDByDepID";
            
                crset = this.executeQuery(queryKey, inHashMap);
                
                // Only the first row is read; any further rows are ignored.
                if( crset.next() ){
                    // The integer column becomes text by concatenation, e.g. PAR_DEP_ID 12 gives
                    // "12".
                    parDepId = crset.getInt("PAR_DEP_ID")+"";
                }

            } catch (Exception e) {
    
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
             
             // Reached after the finally block has released the result set and this DAO; an
             // exception skips it and propagates.
             return parDepId;
                
        }
        
        public HashMap findByDepId(HashMap inHashMap) throws Exception{
            
            CacheResultSet crset = null;

            try {
            	
                String queryKey = "com.ellenix.cfclient.user.dep.findByDepId";
            
                crset = this.executeQuery(queryKey, inHashMap);
                
                // The lookup yields one map instead of a list.
                return DBHelper.cacheResultSet2HashMap(crset);
                
    
             } catch (Exception e) {
            	 
                 throw e;
    
             } finally {
                 DBHelper.release(crset);
                 DBHelper.release(this);
             }
        }

}
