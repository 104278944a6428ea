/*
 * Reads, inserts and deletes rows that link a business item to its staff for a workflow instance.
 * Each operation runs one named query through the inherited executeQuery or executeUpdate.
 */
package com.ellenix.wfapplication.dao.biz;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

public class BizDAO extends AbstractWorkFlowDataDAO {

	/************************************************************
	 * BizDAO 생성자
	 ***********************************************************/
	public BizDAO() throws Exception{
	}

	public BizDAO(DBAssistant dba) throws Exception{
		super(dba);
	}

	/************************************************************
	 * 비즈와 비즈담당자들 조회
	 * @param inHashMap: 조회를 위한 HashMap
	 * @return HashMap
	 * @exception Exception
	 ***********************************************************/
	public HashMap findByInstId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			// INST_ID must be present in the input map. The check happens inside the try, so the
			// finally block still runs when it fails.
			ValidationHelper.validNull(inHashMap.get("INST_ID"),"Can't find Instance ID");
			String queryKey="com.ellenix.cfclient.user.biz.bizdao.findByInstId";

			crset = executeQuery(queryKey,inHashMap);
			// The cached result set is converted to a single HashMap before the finally block
			// releases it.
			return DBHelper.cacheResultSet2HashMap( crset );

        } catch (Exception e) {
        	throw e;

        } finally {
			DBHelper.release(crset);
			// The DAO itself is passed to DBHelper.release after every lookup, whether it succeeds
			// or fails. Callers should therefore treat the instance as spent after this call.
			DBHelper.release(this);
        }
	}

	public int delete(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash=(HashMap)obj;
		String queryKey="com.ellenix.cfclient.user.biz.bizdao.delete";
		return executeUpdate(queryKey,inputHash);
	}

	/**
	 * Always returns null and runs no query.
	 */
	public Object findByCondition(QueryHelper qHelper, Object obj)
			throws Exception {
		return null;
	}

	/**
	 * Always returns null and runs no query.
	 */
	public Object findByPrimaryKey(QueryHelper qHelper, Object obj)
			throws Exception {
		return null;
	}

	public int insert(QueryHelper qHelper, Object obj) throws Exception {
		HashMap inputHash=(HashMap)obj;
		String queryKey="com.ellenix.cfclient.user.biz.bizdao.insert";
		return executeUpdate(queryKey,inputHash);
	}

	/**
	 * Runs the delete query and then the insert query with the same map. It returns only the
	 * insert's update count, and the delete's count is discarded.
	 */
	public int update(QueryHelper qHelper, Object obj) throws Exception {
		//delete + insert
		delete(qHelper,obj);
		return insert(qHelper,obj);
	}
}
