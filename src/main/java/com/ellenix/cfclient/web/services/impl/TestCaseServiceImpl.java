/*
 * Reads and saves test cases and test results, together with their attachments, through
 * TestCaseDAO. Each method opens its own DAO and closes it in finally. Request parameters are
 * copied into a map with WebHelper.req2HashMap. Each method returns null on success or the
 * exception message on failure.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cfclient.actions.testcase.TestCaseDAO;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.ITestCaseService;
import com.ellenix.express.util.DateUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.MultipartRequest;
import jspeed.base.util.StringHelper;

/**
 * 테스트 케이스 상세정보 View Service 구현체
 */
public class TestCaseServiceImpl extends AbstractService implements ITestCaseService {

	public String getTestResult ( HttpServletRequest request, HttpServletResponse response , HashMap model) throws Exception {
		TestCaseDAO dao = new TestCaseDAO ();
		try {	
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
			// The first result row becomes a map, and its attachment list is added under
			// CF_TEST_RESULT_ATTACH before the map goes into the model.
			HashMap data = DBHelper.cacheResultSet2HashMap( dao.getTestResult( inHash ));
			data.put("CF_TEST_RESULT_ATTACH", DBHelper.cacheResultSet2List( dao.getResultAttach(inHash)));
			model.put("CF_TEST_RESULT__VAL", data );
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			dao.close();
		}
		return null;
	}

	
	public String getTestCase ( HttpServletRequest request, HttpServletResponse response , HashMap model) throws Exception {
		// With no TESTCASE_ID the method returns before opening a DAO, leaving CF_TESTCASE__VAL
		// out of the model.
		if ( StringHelper.isNull(request.getParameter("TESTCASE_ID") ) )
			return null;
		
		TestCaseDAO dao = new TestCaseDAO ();
		try {	
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
			HashMap data = DBHelper.cacheResultSet2HashMap( dao.getTestCase( inHash ));
			model.put("CF_TESTCASE__VAL", data );
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			dao.close();
		}
		return null;
	}

	
	
	public String saveTestResult( HttpServletRequest request, HttpServletResponse response, HashMap model ) throws Exception {
		TestCaseDAO dao = new TestCaseDAO ();
		try {
			String prefix = "TEST_RESULT_ATTACH";
			// WF_UPLOAD_SIZE is read in megabytes with a default of "50", which gives 50 * 1024 *
			// 1024 = 52,428,800 bytes.
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS", "WF_UPLOAD_SIZE", "50")) * 1024 * 1024;
			Object userId = super.getUserId(request);
			
			// The body is multipart, so every parameter after this point is read from req rather
			// than request.
			MultipartRequest req = new MultipartRequest(request, uploadFileSize);
			
			// Uploaded files are saved under REQUEST_SITE for this INST_ID, and the saved paths
			// are returned.
			String[] realFilePath = AttachFileHelper.saveFiles(req, "REQUEST_SITE", prefix + "_NEW", req.getParameter("INST_ID"), prefix, userId + "" );
			String[] dbFilePath = checkAttach(req, prefix, realFilePath);
			
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(req, inHash);
			inHash.put("UPD_ID", userId);
			inHash.put("UPD_DT", DateUtil.getCurrentTime());
			
			// 데이터 처리
			dao.updateResult(inHash);
			dao.deleteResultAttach(inHash);
			
			// Sequence numbers start at 1, so three paths are stored as 1, 2 and 3. A null path
			// array inserts nothing, which leaves the result with no attachments.
			for( int i = 0 ; dbFilePath != null && i < dbFilePath.length; i ++ ){
				inHash.put("TEST_RESULT_ATTACH", dbFilePath[i]);
				inHash.put("TEST_RESULT_ATTACH_SEQ", new Integer( i+1 ));
				dao.insertResultAttach(inHash);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			dao.close();
		}
		return null;
	}


	public String saveTestCase( HttpServletRequest request, HttpServletResponse response, HashMap model ) throws Exception {
		TestCaseDAO dao = new TestCaseDAO ();
		try {
			HashMap input = new HashMap();
			WebHelper.req2HashMap(request, input);
			input.put("UPD_ID", super.getUserId(request) );
			input.put("UPD_DT", DateUtil.getCurrentTime() );
			
			// A blank TESTCASE_ID means a new test case, which is inserted; otherwise the existing
			// one is updated.
			if( StringHelper.isNull( (String)input.get("TESTCASE_ID") ) ) {
				dao.insert( input );
			} else {
				dao.update( input );	
			}
			
		} catch( Exception e ) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			dao.close();
		}
		
		return null;
	}
}
