/*
 * Maintains rows keyed by INST_ID and RES_ID and tied to a writer USER_ID, through named queries.
 * Finders and single-statement writes check required keys with ValidationHelper.validNull, run the
 * query through the inherited DAO and release the result set and this DAO in finally. insertUpdate
 * is an upsert: the HashMap form opens its own QueryHelper, probes the row by primary key on that
 * helper, then inserts or updates, committing or rolling back as a unit. The list form adds a
 * delete and an insert per checked-in item to a caller-supplied DAO's batch.
 */
package com.ellenix.wfapplication.dao.map;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

public class ResInstMapDAO extends AbstractWorkFlowDataDAO{

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public ResInstMapDAO() throws Exception
	{

	}

	/**
	 * Constructor
	 * 
	 * @param dba 
	 * @throws Exception
	 */
	public ResInstMapDAO(DBAssistant dba) throws Exception
	{
		super(dba);
	}

	public List findByInstId(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			// Validation runs before any query, so a missing INST_ID fails with the given message
			// and the finally block still releases this DAO.
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findByInstId";
			
			crset = this.executeQuery(queryKey, inHashMap);
			
			return DBHelper.cacheResultSet2List(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public List findLockedItemByWriter(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find User ID");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findLockedItemByWriter";
			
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
	 * Unlike the finders, this has no finally block, so it neither releases this DAO nor opens a
	 * transaction of its own.
	 */
	public int updateLockStatusByPrimaryKey(HashMap inHashMap) throws Exception{
		
		try {

			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("RES_ID"), "Can't find Resource ID");
			// All three keys must be present: INST_ID and RES_ID pick the row, USER_ID is the
			// writer.
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find User ID");
			
			return
			this.executeUpdate("com.ellenix.cfclient.user.map.resinst.updateLockStatusByPrimaryKey", inHashMap);
		 	

		 } catch (Exception e) {
			 
			 throw e;
		 }
	}
	

	public List findWithoutWriter(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findWithoutWriter";
			
			crset = this.executeQuery(queryKey, inHashMap);
			
			return DBHelper.cacheResultSet2List(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public List findByWriter(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findByWriter";
			
			crset = this.executeQuery(queryKey, inHashMap);
			
			return DBHelper.cacheResultSet2List(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public List findByDummyInstId(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			// Keyed by DUMMY_INST_ID, not INST_ID, so callers must fill that key.
			ValidationHelper.validNull(inHashMap.get("DUMMY_INST_ID"), "Can't find Instance ID");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findByDummyInstId";
			
			crset = this.executeQuery(queryKey, inHashMap);
			
			return DBHelper.cacheResultSet2List(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public int deleteByWriter(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.deleteByWriter";
			
			// Returns the affected-row count from executeUpdate.
			return this.executeUpdate(queryKey, inHashMap);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	

	public int deleteByPrimaryKey(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("RES_ID"), "Can't find Resource ID");
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.deleteByPrimaryKey";
			
			return this.executeUpdate(queryKey, inHashMap);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public HashMap findByPrimaryKey(HashMap inHashMap) throws Exception{
		
		CacheResultSet crset = null;
		
		try {
			
			// No key check here, unlike the other finders; missing keys reach the named query as
			// they are.
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findByPrimaryKey";
			
			crset = this.executeQuery(queryKey, inHashMap);
			
			return DBHelper.cacheResultSet2HashMap(crset);

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 DBHelper.release(crset);
			 DBHelper.release(this);
		 }
		    
	}
	
	public int insertUpdate(HashMap inHashMap) throws Exception{
		
		QueryHelper qHelper = null;
		int ret = 0;
		try {

			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");

			// A new QueryHelper gives this upsert its own begin and commit scope.
			qHelper = new QueryHelper();
			
			qHelper.begin();
			
			// Delegates with the same helper, so the existence probe and the write both run
			// between this begin and commit.
			ret = insertUpdate(qHelper, inHashMap);

			qHelper.commit();

		 } catch (Exception e) {
			 // On any failure the work is rolled back before the exception propagates; the helper
			 // is released either way.
			 DBHelper.rollback(qHelper);
			 throw e;
		 } finally {
			 DBHelper.release(qHelper);
		 }
		 
		 return ret;
	}
	
	public int insertUpdate(QueryHelper qHelper, Object obj) throws Exception{
		
		ResultSet rset = null;
		
		boolean exist = false;
		
		try {
			
			HashMap inputHash = (HashMap) obj;
			
		
			
			String queryKey = "com.ellenix.cfclient.user.map.resinst.findByPrimaryKey";
			
			// The probe runs the findByPrimaryKey SQL on the caller's helper instead of through
			// the inherited executeQuery.
			String sql = QueryService.getInstance().getSQL(queryKey);
			
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
						
			rset = qHelper.executeQuery(sql, param);
			
			// Only whether a row exists matters; its columns are not read.
			exist = rset.next();

			if(exist){
				// Both calls pass a HashMap, so they bind at compile time to the HashMap overloads
				// of update and insert, not the Object overloads that route back into insertUpdate
				// and would recurse.
				return this.update(qHelper, (HashMap) obj);
			}else{
				return this.insert(qHelper, (HashMap) obj);
			}

		 } catch (Exception e) {

			 throw e;

		 } finally {
			 if(rset != null){
				try{
					// Close failures are swallowed so they cannot replace the return value or an
					// exception thrown from the try block.
					rset.close();
				} catch (Exception ignore){
					
				}
			 }
			
		 }
		    
	}
	
	
	/**
	 * Each map in checkInList gets INST_ID put into it in place, so the caller's maps are changed,
	 * and then a delete and an insert for that item are added to the caller's DAO batch. Returns
	 * the list size, not a row count: 3 items queue 6 statements and return 3; an empty list
	 * queues nothing and returns 0.
	 */
	public int insertUpdate(CommonDAO commonDAO, String instId, ArrayList checkInList, String userId) throws Exception{
		try {
			
			HashMap inputHash = new HashMap();
			HashMap currentHM = new HashMap();
			
			int version = 0;
			int devVersion = 0;
			
			String resId = null;
			int size = checkInList.size();
				for(int i=0; i < size ; i++){
					
					inputHash = new HashMap();
					inputHash = (HashMap) checkInList.get(i);
					
					inputHash.put("INST_ID", instId);
					
					//-- CheckIn Map Table Delete Process.
					commonDAO.addBatch("com.ellenix.cfclient.user.map.deleteByCheckIn", inputHash, size);
					
					//-- CheckIn Map Table Insert Process.
					commonDAO.addBatch("com.ellenix.cfclient.user.map.insertByCheckIn", inputHash, size);
	
		    	}

			return size;

		 } catch (Exception e) {

			 throw e;

		 }
		    
	}
	

	public int insert(QueryHelper qHelper, HashMap inHashMap) throws Exception{
		
		ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
		
		ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");

		String queryKey = "com.ellenix.cfclient.user.map.resinst.insert";
		
		String sql = QueryService.getInstance().getSQL(queryKey);
	
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);
		
		// Returns the affected-row count; whoever owns qHelper decides whether to commit.
		return qHelper.executeUpdate(sql, param);

	}
	
	public int update(QueryHelper qHelper, HashMap inHashMap) throws Exception{
		
		ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
		
		ValidationHelper.validNull(inHashMap.get("USER_ID"), "Can't find primary key writer");

		String queryKey = "com.ellenix.cfclient.user.map.resinst.update";
		
		String sql = QueryService.getInstance().getSQL(queryKey);
	
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);
		
		return qHelper.executeUpdate(sql, param);

	}
	
	
	/**
	 * Both insert and update with an Object argument perform the full upsert, so an insert of an
	 * existing row turns into an update.
	 */
	public int insert(QueryHelper qHelper, Object obj) throws Exception{
		
		return this.insertUpdate(qHelper, obj);

	}
	
	
	
	public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception{
		
		return null;
		
	}
	
	
	public int update(QueryHelper qHelper, Object obj) throws Exception{
		
		return this.insertUpdate(qHelper, obj);

	}
	
	public int delete(QueryHelper qHelper, Object obj) throws Exception{
		
		return 0;

	}
	
	
	public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception{
		
		return null;
		    
	}
	
}
