/*
 * Serves synchronization-check requests chosen by CALL_TYPE, stamping the session user and
 * language onto the input before asking SynchronizeManager for that user's resource explorer rows.
 * Rows go into output through genOutputHash and a MESSAGE through genParamHash; any exception is
 * turned into a MESSAGE instead of propagating.
 */
package com.ellenix.cfclient.actions.resource;

import com.ellenix.cf.rt.resources.SynchronizeManager;
import com.ellenix.express.server.actions.ExpressAction;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import jspeed.base.util.StringHelper;

public class SynchronizeAction extends ExpressAction {

	@Override
	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {

			String callType = StringHelper.evl(input.get("CALL_TYPE"), "");

			// An unknown or missing CALL_TYPE matches neither branch, so output is returned empty
			// with no MESSAGE.
			if ("GET_SYNC_CHECK_RESULT".equals(callType)) {

				this.getSyncCheckResult(input, output, param);

			} else if ("GET_SYNC_CHECK_RESULT_TYPE".equals(callType)) {

				this.getSyncCheckResultType(input, output, param);
			}

		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}

	@SuppressWarnings("unchecked")
	private void getSyncCheckResult(HashMap input, HashMap output, HashMap param) throws Exception {

		try {
			SessionHelper sessionHelper = getSessionHelper();
			String userId = sessionHelper.getUserId().toString();

			input.put("USER_ID", userId);
			// The language falls back to ko-KR when the session has none.
			input.put("SESS_LANG_TYPE", StringHelper.nvl( new SessionHelper(super.getSession()).getLangType(), "ko-KR"));

			HashMap returnMap[] = new SynchronizeManager().findResourcesExplorerByUserId(input);

			genOutputHash(output, returnMap);

			// The lookup has already run by this point; an empty user id only changes MESSAGE to
			// INVALID_USER after the rows are placed in output.
			if (StringHelper.isNull(userId)) {
				param.put("MESSAGE", "INVALID_USER");
			} else {
				param.put("MESSAGE", "");
			}

			genParamHash(output, param);

		} catch (Exception e) {
			throw e;
		}
	}

	private void getSyncCheckResultType(HashMap input, HashMap output, HashMap param) throws Exception{

	}
}
