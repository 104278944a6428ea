/*
 * Deletes a test case only when no change request is mapped to it.
 */
package com.ellenix.cfclient.actions.testcase;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;

public class TestCaseDeleteAction extends ExpressAction {
	
	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		TestCaseDAO dao = new TestCaseDAO();
		try {
			new SessionHelper(super.getSession());
			// Any mapping row blocks the delete: the exception carries message B148 localized by
			// the request language, and the catch below returns that text as MESSAGE instead of
			// throwing.
			CacheResultSet rs = dao.findCRMappedByTestCaseId(input);
			if (rs.next())
				throw new Exception(MessageHelper.getInstance().getMessage("B148", super.getLangCD()));
			else
				dao.delete(input);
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
