/*
 * Lists test cases matching the request map through findTestCase, returning the rows with an empty
 * MESSAGE or, on failure, the exception text as MESSAGE.
 */
package com.ellenix.cfclient.actions.testcase;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;

public class TestCaseListGetAction extends ExpressAction {
	
	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		TestCaseDAO dao = new TestCaseDAO();
		try {
			genOutputHash(output, dao.findTestCase(input));
			param.put("MESSAGE", "");
			genParamHash(output, param);
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		} finally {
			dao.close();
		}
		return output;
	}
}
