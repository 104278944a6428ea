/*
 * Reads, deletes and inserts impact rows for resource instances through named queries. The two
 * instance finders build their SQL at call time: when PLANNER_ID holds a comma-separated user
 * list, toQuotedInList turns it into a quoted IN list placed in the PLANNER_ID_WHERE fragment, and
 * the raw CacheResultSet goes back to the caller unreleased. The list finder, the batch delete and
 * the batch insert release this DAO in finally; only the insert wraps its rows in begin and
 * commit.
 */
package com.ellenix.wfapplication.dao.map;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class ResInstMapImpactDAO extends AbstractWorkFlowDataDAO{

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public ResInstMapImpactDAO() throws Exception
	{

	}

	/**
	 * Constructor
	 * 
	 * @param dba 
	 * @throws Exception
	 */
	public ResInstMapImpactDAO(DBAssistant dba) throws Exception
	{
		super(dba);
	}

	public CacheResultSet findByInstId(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
	    ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
	    
	    //-- SqlId Setting.
	    String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.findByInstId";
	    
	    // Left empty when PLANNER_ID is absent, so getSQL receives no PLANNER_ID_WHERE value.
	    HashMap dynaMap = new HashMap();
	    
	    //-- Check Setting User Option.
	    if(!StringHelper.isNull((String)inHashMap.get("PLANNER_ID"))){
	    	// For example PLANNER_ID "u1,u2" adds "  AND B.USER_ID IN ('u1', 'u2')"; the filter is
	    	// written into the SQL text, not bound as a parameter.
	    	dynaMap.put("PLANNER_ID_WHERE", "  AND B.USER_ID IN (" + toQuotedInList((String)inHashMap.get("PLANNER_ID")) + ")");
	    }
	    
	    //-- Make the query.
	    String sql = QueryService.getInstance().getSQL(queryKey,dynaMap);
	    
	    		    
        // The result set is returned unconverted, and neither it nor this DAO is released here, so
        // the caller owns both.
        return executeQuery(queryKey, sql, inHashMap);
		    
	}
	
	public CacheResultSet findNotLockedByInstId(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
	    ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
        
	    //-- SqlId Setting.
	    String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.findNotLockedByInstId";
	    
	    HashMap dynaMap = new HashMap();

	  //-- Check Setting User Option.
	    if(!StringHelper.isNull((String)inHashMap.get("PLANNER_ID"))){
	    	dynaMap.put("PLANNER_ID_WHERE", "  AND B.USER_ID IN (" + toQuotedInList((String)inHashMap.get("PLANNER_ID")) + ")");
	    }
	    
	    //-- Make the query.
	    String sql = QueryService.getInstance().getSQL(queryKey,dynaMap);
        
        return executeQuery(queryKey, sql, inHashMap);
		    
	}
	
	/**
	 * 
	 * @param     list 
	 * @return    int 
	 * @throws Exception 
	 */
	public int deleteByPrimaryKey(List list) throws Exception{
		
		try {
			
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.deleteByPrimaryKey";
			
			int size = list.size();
		
			for(int i=0 ; i < size ; i++){
				// Each map holds one row's key; rows are deleted one at a time with
				// executeRepeatUpdate, with no begin or commit here.
				executeRepeatUpdate(queryKey, (HashMap) list.get(i));
			}
			
			// Always 1, whatever the list size, including an empty list.
			return 1;
		
		} catch (Exception e) {
		 
		    throw e;
		
		} finally {
		 	
		    DBHelper.release(this);

		}
	}
	

	public List findByResIdForImpactedResIds(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.findByResIdForImpactedResIds";
			// The input map doubles as the dynamic-SQL map, so its entries can shape the query
			// text as well as supply parameters.
			String sql = QueryService.getInstance().getSQL(queryKey, inHashMap);
			
			crset = this.executeQuery(queryKey, sql, inHashMap);
			
			return DBHelper.cacheResultSet2List(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	

	public void insertImpactedResIds(List list) throws Exception{
		
		try {
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.insertImpactedResIds";

			// All inserts run between one begin and one commit; an empty list commits with no rows
			// written.
			begin();
			
			int size = list.size();
			
			for(int i=0 ; i < size ; i++){
				executeUpdate(queryKey, (HashMap) list.get(i));
			}
			
			commit();
			
		} catch (Exception e) {
			 
		    throw e;
		
		} finally {
			
		    DBHelper.release(this);
		}
	}
	
	
	public int insert(QueryHelper qHelper, Object obj) throws Exception{
		
		return 0;

	}
	
	public int update(QueryHelper qHelper, Object obj) throws Exception{
		
		return 0;

	}
	
	public int delete(QueryHelper qHelper, Object obj) throws Exception{
		
		return 0;

	}
	
	
	public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception{
		
		return null;
		    
	}
	
	public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception{
		
		return null;
		    
	}
	
	/**
	 * Builds the body of a SQL IN list from a comma-separated string: each item is trimmed, one
	 * pair of surrounding single quotes is dropped, inner quotes are doubled and the item is
	 * quoted again. For "u1, 'u2',o'k" it returns "'u1', 'u2', 'o''k'".
	 */
	private static String toQuotedInList(String value) {
		StringBuilder sb = new StringBuilder();
		// String.split drops trailing empty pieces, so "a," yields "'a'", while "a,,b" keeps the
		// middle piece as "''".
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// The length check keeps a lone "'" from being stripped; it is doubled and quoted
			// instead, giving "''''".
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1);
			}
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('\'').append(item.replace("'", "''")).append('\'');
		}
		return sb.toString();
	}
}
