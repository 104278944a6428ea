/*
 * Saves a test case, stamping the session user as UPD_ID and the current time as UPD_DT before
 * writing.
 */
package com.ellenix.cfclient.actions.testcase;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.util.DateUtil;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import jspeed.base.util.StringHelper;

public class TestCaseSaveAction extends ExpressAction {

	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		TestCaseDAO dao = new TestCaseDAO();
		try {
			SessionHelper helper = new SessionHelper(super.getSession());
			input.put("UPD_ID", helper.getUserId());
			input.put("UPD_DT", DateUtil.getCurrentTime());
			// A null or empty TESTCASE_ID means a new record, whose id insert generates; any other
			// value updates the existing record with that id.
			if (StringHelper.isNull((String)input.get("TESTCASE_ID"))) {
				dao.insert(input);
			} else {
				dao.update(input);
			}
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
