/* Stand-in for the missing portal action com.itplus.common.actions.user.COffDutyUserRegistModifyAction (run by
 * name through ActionHelper4Java from MainServiceImpl and DeleteAbsenceServiceImpl) over C_OFF_DUTY:
 * FN=cancel marks OFF_DUTY_ID deleted (DEL_YN='Y'), FN=finish ends it now (OFF_DUTY_DUE_DT), any other FN
 * registers a new absence of SESS_USER_ID (no OFF_DUTY_ID) or changes OFF_DUTY_ID, with AGENT_USER_ID,
 * OFF_DUTY_START_DT, OFF_DUTY_EXPECT_DT and OFF_DUTY_REASON. */
package com.itplus.common.actions.user;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import com.itplus.common.dao.CommonDAO;
import com.itplus.common.server.user.OffDutyHandler;

import jspeed.websvc.IJavaAction;

public class COffDutyUserRegistModifyAction implements IJavaAction {

	public HashMap execute(HashMap input, HttpServletRequest request) throws Exception {
		String fn = input.get("FN") == null ? "" : input.get("FN").toString();
		String offDutyId = input.get("OFF_DUTY_ID") == null ? "" : input.get("OFF_DUTY_ID").toString().trim();

		HashMap in = new HashMap();
		in.put("OFF_DUTY_ID", offDutyId);
		in.put("NOW", OffDutyHandler.now());

		String key;
		if ("cancel".equals(fn)) {
			key = "common.COffDutyUserRegistModifyAction.cancel";
		} else if ("finish".equals(fn)) {
			key = "common.COffDutyUserRegistModifyAction.finish";
		} else {
			in.put("USER_ID", input.get("SESS_USER_ID"));
			in.put("AGENT_USER_ID", input.get("AGENT_USER_ID"));
			in.put("OFF_DUTY_START_DT", input.get("OFF_DUTY_START_DT"));
			in.put("OFF_DUTY_EXPECT_DT", input.get("OFF_DUTY_EXPECT_DT"));
			in.put("OFF_DUTY_REASON", input.get("OFF_DUTY_REASON"));
			key = offDutyId.length() == 0 ? "common.COffDutyUserRegistModifyAction.insert"
					: "common.COffDutyUserRegistModifyAction.update";
		}
		if (offDutyId.length() == 0 && !key.endsWith(".insert")) {
			throw new Exception("OFF_DUTY_ID is empty");
		}

		CommonDAO dao = new CommonDAO();
		try {
			HashMap output = new HashMap();
			output.put("RESULT", String.valueOf(dao.executeUpdate(key, in)));
			return output;
		} finally {
			dao.close();
		}
	}
}
