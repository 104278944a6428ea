/* Stand-in for the missing portal action com.itplus.common.actions.auth.LoginAction (run by name through
 * ActionHelper4Java from MainServiceImpl.login): checks LOGIN_ID and the typed USER_PWD against the user
 * table C_USER (whose USER_PWD holds jspeed.base.util.Cipher.parseCipher of the password, as
 * MainServiceImpl stores it), signs the user in (SessionHelper.signIn) and returns "USER-INFO". A user with no
 * group who is no super user is refused with "NOGROUP" before being signed in (the program refuses it so). A
 * user with a current absence is signed in but gets the message "ABSENT". */
package com.itplus.common.actions.auth;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.itplus.common.dao.CommonDAO;
import com.itplus.common.server.ClassFactory;
import com.itplus.common.server.user.SessionHelper;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.Cipher;
import jspeed.websvc.IJavaAction;

public class LoginAction implements IJavaAction {

	public HashMap execute(HashMap input, HttpServletRequest request) throws Exception {
		String loginId = (String) input.get("LOGIN_ID");
		String password = (String) input.get("USER_PWD");
		if (loginId == null || loginId.length() == 0) {
			throw new Exception("ID_EMPTY");
		}

		CommonDAO dao = new CommonDAO();
		try {
			HashMap in = new HashMap();
			in.put("LOGIN_ID", loginId);
			CacheResultSet account = dao.executeQuery("common.LoginAction.findAccount", in);
			if (!account.next()) {
				throw new Exception("NO_USER");
			}
			String stored = account.getString("USER_PWD");
			if (stored == null || password == null || !stored.equals(Cipher.parseCipher(password))) {
				throw new Exception("WRONG_PASSWORD");
			}
			BigDecimal userId = account.getBigDecimal("USER_ID");
			in.put("USER_ID", userId);
			if (!"Y".equals(account.getString("SUPER_USER_YN")) && !dao.executeQuery("common.SessionHelper.findGroupIds", in).next()) {
				throw new Exception("NOGROUP");
			}

			HttpSession session = request.getSession(true);
			SessionHelper.signIn(dao, session, userId);

			if (!ClassFactory.getInstance().getOffDutyHandler().getOffDutyMapByOffUserId(userId).isEmpty()) {
				throw new Exception("ABSENT");
			}
			session.setAttribute("JSESSIONID", session.getId());

			HashMap output = new HashMap();
			output.put("USER-INFO", dao.executeQuery("common.SessionHelper.findUser", in));
			return output;
		} finally {
			dao.close();
		}
	}
}
