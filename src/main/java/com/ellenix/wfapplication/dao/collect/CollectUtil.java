/*
 * Fetches collect-information rows by instance id or by business id, building a fresh CollectDAO
 * for each call, running a named query on it and converting the cached result into a List.
 */
package com.ellenix.wfapplication.dao.collect;

import com.ellenix.cf.rt.collect.CollectDAO;
import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class CollectUtil {

    /**
     * Set only by the constructor; the static lookups never use it.
     */
    protected Logger log = null;

    public CollectUtil() throws Exception
    {
        log = LogService.getInstance().getLogger();
    }
    
    public static List findCollectInfoListByInstId(HashMap inHash) throws Exception{
        CollectDAO collectDAO = null;
        String key = "";
        
        try{
            // Each call builds its own DAO, and the finally block releases it even when the query
            // throws.
            collectDAO = new CollectDAO();
            key = "com.ellenix.wfapplication.dao.collect.CollectUtil.findCollectInfoListByInstId";
            
            return DBHelper.cacheResultSet2List(collectDAO.executeQuery(key, inHash)) ;
            
        } catch(Exception e){
            throw e;
        } finally{
            DBHelper.release(collectDAO);
        }
    }
    

    public static List findCollectInfoListByBizId(HashMap inHash) throws Exception{
    	CollectDAO collectDAO = null;
        String key = "";
        
        try{
        	collectDAO = new CollectDAO();
        	// Same pattern as the instance-id lookup; only the named query differs, so the keys in
        	// inHash must match that query's parameters.
        	key = "com.ellenix.wfapplication.dao.collect.CollectUtil.findCollectInfoListByBizId";
            
            return DBHelper.cacheResultSet2List(collectDAO.executeQuery(key, inHash)) ;
            
        } catch(Exception e){
            throw e;
        } finally{
            DBHelper.release(collectDAO);
        }
    }
    

}
