package com.ellenix.wfapplication.dao.biz;

import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

/**
 * DAO for the business-to-department assignments between a sending and a receiving department.
 */
public class BizDepDAO extends CommonDAO {

	/************************************************************
	 * BizDepDAO 생성자
	 ***********************************************************/
	public BizDepDAO() throws Exception{
	}

	public QueryHelper getQueryHelper() throws Exception {
		return dba.getQueryHelperBySqlId("cf.collect.CollectDAO.findObj");
	}

	public BizDepDAO(DBAssistant dba) throws Exception{
		super(dba);
	}

	/************************************************************
	 * 비즈와 부서에 해당하는 담당부서 정보를 조회
	 * @param inHashMap: 조회를 위한 HashMap
	 * @return HashMap
	 * @exception Exception
	 ***********************************************************/
	public HashMap findBizDepByBizIdAndDepId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			//TODO queryKey 수정하면..hashtable 이름도 수정
			String queryKey="com.ellenix.cfclient.user.biz.findBizDepByBizIdAndDepId";
			crset = executeQuery(queryKey,inHashMap);
			return DBHelper.cacheResultSet2HashMap( crset );

        } catch (Exception e) {
        	throw e;

        } finally {
			DBHelper.release(crset);
			// This DAO is released in finally after every lookup, whether it succeeds or fails.
			DBHelper.release(this);
        }
	}

	/************************************************************
	 * 부서과 일치하는 비즈 리스트를 조회
	 * @param inHashMap: 조회를 위한 HashMap
	 * @return List
	 * @exception Exception
	 ***********************************************************/
	public List findBizDepByDepIdAndBizNm(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			//TODO queryKey 수정하면..hashtable 이름도 수정
			String queryKey="com.ellenix.cfclient.user.biz.findBizDepByDepIdAndBizNm";
			crset = executeQuery(queryKey,inHashMap);
			return DBHelper.cacheResultSet2List( crset );

        } catch (Exception e) {
        	throw e;

        } finally {
			DBHelper.release(crset);
			DBHelper.release(this);
        }
	}

	/************************************************************
	 * 부서에 해당하는 비즈 담당부서 리스트를 조회
	 * @param inHashMap : 조회를 위한 HashMap
	 * @return List
	 * @exception Exception
	 ***********************************************************/
	public List findBizDepListByDepId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			//TODO queryKey 수정하면..hashtable 이름도 수정
			String queryKey="com.ellenix.cfclient.user.biz.findBizDepListByDepId";
			crset = executeQuery(queryKey,inHashMap);
			return DBHelper.cacheResultSet2List( crset );

        } catch (Exception e) {
        	throw e;

        } finally {
			DBHelper.release(crset);
			DBHelper.release(this);
        }
	}

	/************************************************************
	 * 비즈 담당 부서 관리 리스트 저장
	 * @param inHashMap: HashMap
	 * @return String
	 * @exception Exception
	 ***********************************************************/
	public String save(HashMap inHashMap) throws Exception {
		// Replaces every row for the SEND_DEP_ID/RECEIVE_DEP_ID pair with one row per BIZ_ID,
		// inside one transaction. BIZ_ID must be a String[]; a single String fails the cast. An
		// empty array leaves the pair with no rows.
		try {
			//resource
			String[] BIZ_IDS			= (String[])inHashMap.get("BIZ_ID");
			String SEND_DEP_ID= (String)inHashMap.get("SEND_DEP_ID");
			String RECEIVE_DEP_ID= (String)inHashMap.get("RECEIVE_DEP_ID");

			String insertKey 	= "com.ellenix.cfclient.user.biz.BizDep.Insert";
			String deleteKey 	= "com.ellenix.cfclient.user.biz.BizDep.Delete";

			HashMap transHash = new HashMap();
			transHash.put("RECEIVE_DEP_ID",RECEIVE_DEP_ID);
			transHash.put("SEND_DEP_ID",SEND_DEP_ID);

			begin();
			//delete
			executeUpdate(deleteKey,transHash);

			//insert
			int size = BIZ_IDS.length;
			for( int  i = 0; i < size ; i++) {
				// The same map is reused for every row, so only BIZ_ID changes between inserts.
				// The two department IDs stay as set above.
				transHash.put("BIZ_ID",BIZ_IDS[i]);
				addBatch(insertKey,transHash,size);

			}
			commit();
			return "success";

        } catch (Exception e) {
        	// If rollback itself throws, that exception is thrown instead of the original one, and
        	// the log line is skipped.
        	try {
				rollback();
			} catch (Exception ex) {
				throw ex;
			}
            log.println(128 , "BizDepDAO : "+ e.toString());
            throw e;
        } finally {
	  		DBHelper.release(this);
        }

	}


}
