/*
 * Maps every test case in the submitted grid to change requests for the session user, recording
 * the writer and update time once on the shared input map. Rows whose result lookup returns any
 * row are left alone; the first failing insert stops the loop and its message is returned.
 */
package com.ellenix.cfclient.actions.testcase;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.util.DateUtil;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;
import java.util.List;

public class TestCaseCRMapAction extends ExpressAction {
	
	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		TestCaseDAO dao = new TestCaseDAO();
		try {
			SessionHelper helper = new SessionHelper(super.getSession());
			input.put("WRITER", helper.getUserId());
			input.put("UPD_DT", DateUtil.getCurrentTime());

			@SuppressWarnings("unchecked")
			List<HashMap<String, String>> gridData = super.getGridData(input);
			
			// Each row overwrites TESTCASE_ID in input, so both the lookup and the insert see the
			// current row together with the shared WRITER and UPD_DT.
			for (int i = 0; i < gridData.size(); i++) {
				HashMap<String, String> temp = gridData.get(i);
				input.put("TESTCASE_ID",temp.get("TESTCASE_ID"));
				// A test case already mapped for this writer is skipped; any other error is reported.
				if (dao.getTestResult(input).next()) {
					continue;
				}
				try{
					dao.addCRMap(input);
				} catch (Exception e) {
					throw e;
				}
			}
			param.put("MESSAGE", "");
			genParamHash(output, param);
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		} finally {
			// Closes the DAO on success and on failure alike.
			dao.close();
		}
		return output;
	}
}
