/*
 * Data access for test cases, their change-request mappings and result attachments, where each
 * method runs one named query whose id is the class name plus the method name, passing the
 * caller's map as parameters. Reads return a CacheResultSet and writes return executeUpdate's
 * integer result. The actions shown create one instance per request and close it in a finally
 * block.
 */
package com.ellenix.cfclient.actions.testcase;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class TestCaseDAO extends CommonDAO {

	/**
	 * Uses the parent's default construction; every action shown here uses this form.
	 */
	public TestCaseDAO() throws Exception {
	}

	/**
	 * Passes a caller-supplied DBAssistant to the parent instead.
	 */
	public TestCaseDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	@SuppressWarnings("unchecked")
	public int insert(HashMap param) throws Exception {
		// The new id comes from a sequence query before the insert and is written into the
		// caller's map, so after insert the caller's input holds the generated TESTCASE_ID as a
		// BigDecimal.
		CacheResultSet rs = executeQuery("com.ellenix.cfclient.actions.testcase.TestCaseDAO.nextSeq");
		// If the sequence query returns no row, TESTCASE_ID is left as the caller supplied it.
		if (rs.next()) {
			param.put("TESTCASE_ID", rs.getBigDecimal(1));
		}
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.insert";
		return executeUpdate(queryId, param);
	}
	
	@SuppressWarnings("unchecked")
	public int delete(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.delete";
		return executeUpdate(queryId, param);
	}
	
	@SuppressWarnings("unchecked")
	public int update(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.update";
		return executeUpdate(queryId, param);
	}

	/**
	 * TestCaseCRMapAction calls this once per grid row with TESTCASE_ID, WRITER and UPD_DT in
	 * param.
	 */
	@SuppressWarnings("unchecked")
	public int addCRMap(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.addCRMap";
		return executeUpdate(queryId, param);
	}

	/**
	 * TestCaseCRMapDeleteAction supplies TESTCASE_ID and WRITER.
	 */
	@SuppressWarnings("unchecked")
	public int deleteCRMap(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.deleteCRMap";
		return executeUpdate(queryId, param);
	}
	
	@SuppressWarnings("unchecked")
	public CacheResultSet findTestCase(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.findTestCase";
		return executeQuery(queryId, param);
	}
	
	@SuppressWarnings("unchecked")
	public CacheResultSet getTestCase(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.getTestCase";
		return executeQuery(queryId, param);
	}
	
	/**
	 * TestCaseCRMapAction treats any returned row as meaning the mapping already exists and skips
	 * the insert.
	 */
	@SuppressWarnings("unchecked")
	public CacheResultSet getTestResult(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.getTestResult";
		return executeQuery(queryId, param);
	}
	
	@SuppressWarnings("unchecked")
	public CacheResultSet findCRMappedTestCase(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.findCRMappedTestCase";
		return executeQuery(queryId, param);
	}
	
	/**
	 * TestCaseDeleteAction refuses deletion when this returns any row.
	 */
	public CacheResultSet findCRMappedByTestCaseId(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.findCRMappedByTestCaseId";
		return executeQuery(queryId, param);
	}
	
	public int updateResult(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.updateResult";
		return executeUpdate(queryId, param);
	}
	
	public int deleteResultAttach(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.deleteResultAttach";
		return executeUpdate(queryId, param);
	}

	public int insertResultAttach(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.insertResultAttach";
		return executeUpdate(queryId, param);
	}
	
	public CacheResultSet getResultAttach(HashMap param) throws Exception {
		String queryId = "com.ellenix.cfclient.actions.testcase.TestCaseDAO.getResultAttach";
		return executeQuery(queryId, param);
	}
	
	/**
	 * Chosen by TestCaseCRMapListGetAction when INCLUDE_SUB is "Y", receiving the same request map
	 * as findCRMappedTestCase.
	 */
	public CacheResultSet findCRMappedIncludeSubTestCase(HashMap input) throws Exception {
		return executeQuery("com.ellenix.cfclient.actions.testcase.TestCaseDAO.findCRMappedIncludeSubTestCase", input);
	}
}
