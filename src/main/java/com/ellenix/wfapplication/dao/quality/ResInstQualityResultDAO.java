/*
 * Reads and writes quality-result and resource-mapping rows through named query keys, each fed a
 * HashMap of parameters. The query methods check required keys with ValidationHelper, run
 * executeQuery, turn the CacheResultSet into a List, and release both the result set and this DAO
 * in finally. The batch writers loop over a list of HashMaps, and two of them wrap the loop in
 * begin and commit. The inherited single-row CRUD overrides return null or 0, and startLog updates
 * a mapping row, inserting it when nothing was updated.
 */
package com.ellenix.wfapplication.dao.quality;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class ResInstQualityResultDAO extends AbstractWorkFlowDataDAO{

	public ResInstQualityResultDAO() throws Exception {
		super();
	}

	public ResInstQualityResultDAO(DBAssistant dba) throws Exception {
		super(dba);

	}
	
	/**
	 * Select the quality results of an instance by Inst ID
	 * @param inHashMap query parameters, INST_ID is required
	 * @return list of result rows
	 * @exception Exception if INST_ID is missing or the query fails
	 */
	public List findByInstId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;		
		
		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), 
                   "Can't find Instance ID");
			
			String queryKey = "com.ellenix.cfclient.user.quality.resinstquality.findByInstId";
		
			crset = executeQuery(queryKey, inHashMap);			
			
			// The List is built here, before the finally block releases crset, so the caller gets
			// rows that outlive the result set.
			return DBHelper.cacheResultSet2List(crset);
			
		} catch (Exception e) {
			throw e;
		} finally {
			// Both releases sit in finally, so they run whether the query returned or threw.
			DBHelper.release(crset);
			DBHelper.release(this);
		}
		
	}

	/**
	 * Checks INST_ID before USER_ID, so when both are missing the caller sees only the instance-ID
	 * message.
	 */
	public List findInstQualityListByUserId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;		
		
		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), 
                   "Can't find Instance ID");
			
			ValidationHelper.validNull(inHashMap.get("USER_ID"), 
            "Can't find USER_ID");
			
			String queryKey = "com.ellenix.cfclient.user.quality.resinstquality.findInstQualityListByUserId";
		
			crset = executeQuery(queryKey, inHashMap);			
			
			return DBHelper.cacheResultSet2List(crset);
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}	
	}

	/**
	 * Counts the quality results of a resource for a user.
	 * @param inHashMap query parameters, INST_ID, USER_ID and RES_ID are required
	 * @return list of result rows
	 * @exception Exception if a required parameter is missing or the query fails
	 */
	public List findQualityResCountByUserId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;		
		
		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), 
                   "Can't find Instance ID");
			
			ValidationHelper.validNull(inHashMap.get("USER_ID"), 
            "Can't find USER_ID");
			
			// The three checks run in order and stop at the first missing key.
			ValidationHelper.validNull(inHashMap.get("RES_ID"), 
            "Can't find RES_ID");
			
			String queryKey = "com.ellenix.cfclient.user.quality.resinstquality.findQualityResCountByUserId";
			
			crset = executeQuery(queryKey, inHashMap);			
			
			return DBHelper.cacheResultSet2List(crset);
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
		
	}

	/**
	 * These overrides run no query: the lookups always return null and the writes always return 0.
	 */
	public Object findByPrimaryKey(QueryHelper qHelper, Object selDto) throws Exception {
		return null;
	}

	public Object findByCondition(QueryHelper qHelper, Object selDto) throws Exception {
		return null;
	}

	public int insert(QueryHelper qHelper, Object dto) throws Exception {
		return 0;
	}

	@Override
	public int update(QueryHelper qHelper, Object dto) throws Exception {
		return 0;
	}

	public int delete(QueryHelper qHelper, Object dto) throws Exception {
		return 0;
	}
	
	/**
	 * Runs the delete once per map in the list and returns 1 whatever the row counts were, with no
	 * begin or commit around the loop.
	 */
	public int deleteByPrimaryKey(List list) throws Exception {
		
		try {
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.deleteByPrimaryKey";
			
			
			// A null list throws NullPointerException here, and an empty list returns 1 without
			// running any statement; any element that is not a HashMap fails the cast.
			int size = list.size();
			for (int i = 0; i < size; i++) {				
				executeRepeatUpdate(queryKey, (HashMap)list.get(i));
			}

	
			return 1;
			
		} catch (Exception e) {
			
			throw e;		
			
		} finally {
			DBHelper.release(this);
		}	
	}
	
	public List findByResIdForImpactedResIds(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;		
		
		try {
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.findByResIdForImpactedResIds";
			
			// The SQL text is resolved from the key with the same parameters, and then the key,
			// SQL and parameters are all passed to executeQuery.
			String sql = QueryService.getInstance().getSQL(queryKey, inHashMap);
			
			crset = executeQuery(queryKey, sql, inHashMap);			
			
			return DBHelper.cacheResultSet2List(crset);
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
		
	}
	
	public void insertImpactedResIds(List list) throws Exception {

		try {
			String queryKey = "com.ellenix.cfclient.user.map.resinstimpact.insertImpactedResIds";
			
			// The transaction opens before the loop so that all inserts commit together.
			begin();
			
			int size = list.size();
			for (int i = 0; i < size; i++) {	
				executeUpdate(queryKey, (HashMap)list.get(i));
			}
			// Reached only if every insert succeeded; an exception skips commit and goes straight
			// to the rethrow and release.
			commit();		
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(this);
		}
		
	}
public void insertGtoCrMappingList(List list) throws Exception {

		try {
			
			begin();
			
			// each mapping is deleted first and then inserted again
			int size = list.size();
			for (int i = 0; i < size; i++) {	
				// For a list of two maps this runs delete, insert, delete, insert, each pair
				// sharing one map.
				executeUpdate("com.ellenix.wfapplication.dao.quality.ResInstQualityResultDAO.deleteGtoCrMappingList", (HashMap)list.get(i));
				executeUpdate("com.ellenix.wfapplication.dao.quality.ResInstQualityResultDAO.insertGtoCrMappingList", (HashMap)list.get(i));
			}
			
			commit();		
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(this);
		}
		
	}

	/**
	 * Unlike the other methods, this one neither begins, commits nor releases, so it runs within
	 * whatever connection state the caller set up.
	 */
	public void startLog(HashMap inHashMap) throws Exception {
      
      // For example, an update count of 1 ends the method here, while 0 leads to the insert below.
      int iRow = executeUpdate("com.ellenix.wfapplication.dao.quality.ResInstQualityResultDAO.updateGtoCrMapping", inHashMap);
      
      // insert the mapping when no existing row was updated
      if (iRow == 0) {
         executeUpdate("com.ellenix.wfapplication.dao.quality.ResInstQualityResultDAO.insertGtoCrMapping", inHashMap);
      }
      return;
	}

	
}
