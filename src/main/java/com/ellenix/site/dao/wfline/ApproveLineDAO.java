/*
 * Reads and writes approval-line data: line master rows, their detail rows and business mappings,
 * plus a line sequence number. Each method forwards its parameter map to a named query through the
 * inherited CommonDAO calls. Reads come back as a List or HashMap via DBHelper, and writes return
 * the affected count.
 */
package com.ellenix.site.dao.wfline;

import com.ellenix.express.server.db.CommonDAO;
import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * The Class ApproveLineDAO.<br>
 * <br>
 * 결재선에 관한 DAO객체
 */
public class ApproveLineDAO extends CommonDAO {
	
	/**
	 * Instantiates a new approve line dao.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public ApproveLineDAO() throws Exception{}
	
	/**
	 * Instantiates a new approve line dao.
	 * 
	 * @param dba
	 *            the dba
	 * @throws Exception
	 *             the exception
	 */
	public ApproveLineDAO(DBAssistant dba) throws Exception{
		super(dba);
	}

	/**
	 * The null initial value is always replaced by the converted list; note the query id is
	 * getLineByUserIdNProcId, shorter than the method name.
	 */
	public List getApproveLineByUserIdNProcId(HashMap param) throws Exception {
		List list = null;
		
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.getLineByUserIdNProcId";
		list = DBHelper.cacheResultSet2List(executeQuery(queryId, param));
		
		return list;
	}

	public HashMap getApproveLineByLindId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.getApproveLineByLindId";
		
		return DBHelper.cacheResultSet2HashMap(executeQuery(queryId, input));
	}

	public List getApproveLineDetailByLindId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.getApproveLineDetailByLindId";
		
		return DBHelper.cacheResultSet2List(executeQuery(queryId, input));
	}

	public List getApproveLineBizMapByLindId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.getApproveLineBizMapByLindId";
		
		return DBHelper.cacheResultSet2List(executeQuery(queryId, input));
	}

	public int insertApproveLineMaster(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.insertApproveLineMaster";
		
		return executeUpdate(queryId, input);
	}

	public int updateApproveLineMaster(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.updateApproveLineMaster";
		
		return executeUpdate(queryId, input);
	}

	public int deleteApproveLineMaster(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.deleteApproveLineMaster";
		
		return executeUpdate(queryId, input);
	}

	public int deleteApproveLineBizMap(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.deleteApproveLineBizMap";
		
		return executeUpdate(queryId, input);
	}

	public int insertApproveLineBizMap(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.insertApproveLineBizMap";
		
		return executeUpdate(queryId, input);
	}

	/**
	 * Each write method runs a single statement and neither begins nor commits, so grouping detail
	 * deletes and inserts into one transaction is left to the caller.
	 */
	public int deleteApproveLineDetail(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.deleteApproveLineDetail";
		
		return executeUpdate(queryId, input);
	}

	public int insertApproveLineDetail(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.ApproveLineDAO.insertApproveLineDetail";
		
		return executeUpdate(queryId, input);
	}

	/**
	 * 결재선 일련번호 가져오기
	 * @return 결재선 일련번호
	 * @throws Exception
	 */
	public String getLineNo() throws Exception {
		// Stays null unless the sequence query succeeds and returns at least one row.
		String lineNo = null;
		CacheResultSet crs = null;
		
		try { 
			String queryId = "com.ellenix.site.dao.ApproveLineDAO.getLineNo";
			// Uses the executeQuery overload without a parameter map, since the sequence query
			// takes no input.
			crs = executeQuery(queryId);
			// Only the first row's SEQ column is read; any further rows are ignored.
			if (crs.next()){
				lineNo = crs.getString("SEQ");
			}
		}catch(Exception e) {
			// lineNo stays null, as described above.
		}finally {
			// Runs on success and on failure, so the result set is released even when the query or
			// the read throws.
			DBHelper.release(crs);
		}
		// Callers must handle a null return, which means either no row or a swallowed exception.
		return lineNo;
	}

}
