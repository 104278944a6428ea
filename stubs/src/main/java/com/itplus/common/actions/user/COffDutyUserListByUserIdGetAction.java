/* Stand-in for the missing portal action com.itplus.common.actions.user.COffDutyUserListByUserIdGetAction
 * (run by name through ActionHelper4Java from MainServiceImpl): all absence rows of OFF_USER_ID (C_OFF_DUTY,
 * deleted ones included, newest first) as "RESULT". */
package com.itplus.common.actions.user;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import com.itplus.common.dao.CommonDAO;

import jspeed.websvc.IJavaAction;

public class COffDutyUserListByUserIdGetAction implements IJavaAction {

	public HashMap execute(HashMap input, HttpServletRequest request) throws Exception {
		HashMap in = new HashMap();
		in.put("OFF_USER_ID", input.get("OFF_USER_ID"));
		CommonDAO dao = new CommonDAO();
		try {
			HashMap output = new HashMap();
			output.put("RESULT", dao.executeQuery("common.COffDutyUserListByUserIdGetAction.findByOffUserId", in));
			return output;
		} finally {
			dao.close();
		}
	}
}
