/*
 * Serves a web client's login, top and side menus, user registration and profile, favourite menus
 * and off-duty scheduling. Most public methods take the servlet request plus a model map that they
 * fill for the view, and return null on success or a string (usually an exception's message) on
 * failure. The encrypted login decrypts hex-encoded RSA credentials with a private key that must
 * already sit in the session, then hands off to the map-based login, which runs the login action
 * and settles default group and role. The other methods delegate to MenuHelper, GroupRoleHelper,
 * UserDAO and named actions run through ActionHelper4Java, taking the current user from inherited
 * session helpers.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.GroupRoleHelper;
import com.ellenix.cf.util.LocaleHelper;
import com.ellenix.cf.util.MenuHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IMainService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.wfapplication.dao.code.CodeDAO;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.itplus.common.server.user.SessionHelper;

import java.math.BigDecimal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;
import jspeed.websvc.ActionHelper4Java;

public class MainServiceImpl extends AbstractService implements IMainService {

	/**
	 * Called by the DUMMY branch of login right after the session is recreated; its body is empty
	 * in this class.
	 */
	protected void chkSSO(HttpServletRequest request, HttpServletResponse response) throws Exception {
	}

	/**
	 * Turns one hex string into bytes, decrypts it with the default RSA transformation of the
	 * installed provider, and reads the plaintext as UTF-8; login calls this once for the username
	 * and once for the password with the same key.
	 */
	private String decryptRsa(PrivateKey privateKey, String securedValue) throws Exception {
		System.out.println("will decrypt : " + securedValue);
		Cipher cipher = Cipher.getInstance("RSA");
		byte[] encryptedBytes = hexToByteArray(securedValue);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
		String decryptedValue = new String(decryptedBytes, "utf-8");
		return decryptedValue;
	}

	/**
	 * Returns an empty array for null or odd-length input; otherwise each two-character pair
	 * becomes one byte, so "0aff" gives {10, -1}, since 0xff cast to byte is -1. A pair that is
	 * not hex makes parseInt throw NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return new byte[] {};
		}

		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			byte value = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
			// i advances by two, so i / 2 is the byte slot for the pair starting at i: i = 4 fills
			// bytes[2].
			bytes[(int) Math.floor(i / 2)] = value;
		}
		return bytes;
	}

	/**
	 * 암호화에 의한 로그인작업 처리
	 */
	public String login(HttpServletRequest request, HttpServletResponse response) {
		try {
			HashMap input = new HashMap();
			WebHelper.req2HashMap(request, input);
			// The DUMMY path discards the old session and starts a fresh one before chkSSO. It
			// then logs in with only the request parameters, so a missing LOGIN_ID ends in
			// "ID_EMPTY".
			if ("DUMMY".equals(request.getParameter("SSO_TYPE"))) {
				HttpSession session = request.getSession();
				session.invalidate();
				session = request.getSession(true);
				// Stores the new session's own id under the JSESSIONID attribute, the same step
				// agent_login performs.
				session.setAttribute("JSESSIONID", session.getId());
				chkSSO(request, response);
			} else {

				String securedUsername = request.getParameter("securedUsername");
				String securedPassword = request.getParameter("securedPassword");
				HttpSession session = request.getSession();
				PrivateKey privateKey = (PrivateKey) session.getAttribute("__rsaPrivateKey__");
				// The key is removed before the null check, so any attempt, failed or not, uses it
				// up and the next attempt needs a newly issued key.
				session.removeAttribute("__rsaPrivateKey__"); // 키의 재사용을 막는다. 항상 새로운 키를 받도록 강제.
				if (privateKey == null) {
					// A missing key ends the attempt here: the localized B178 message is thrown,
					// then returned as the result string by the catch below.
					throw new Exception(MessageHelper.getInstance().getMessage("B178", getLangCd(request)));
				}

				String username = decryptRsa(privateKey, securedUsername);
				String password = decryptRsa(privateKey, securedPassword);

				input.put("LOGIN_ID", username);
				input.put("USER_PWD", password);

			}
			return login(input, request);

		} catch (Exception e) {
			// Any failure, including a decrypt error or a null key, is returned as the exception's
			// message, which may itself be null.
			return e.getMessage();
		}
	}

	/**
	 * 에이전트에서의 login
	 */
	public String agent_login(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			ActionHelper4Java action = new ActionHelper4Java();
			// The named agent login action receives the whole request; only if it returns without
			// throwing is the session id stored and null returned.
			action.execute("com.itplus.common.actions.auth.AgentLoginAction", request);

			request.getSession().setAttribute("JSESSIONID", request.getSession().getId());
			return null;

		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * 로그인 작업 처리
	 */
	public String login(HashMap input, HttpServletRequest request) {
		String userId = "";
		String id = (String) input.get("LOGIN_ID");
		// Only a missing LOGIN_ID is rejected here; an empty string still goes on to the login
		// action.
		if (id == null) return "ID_EMPTY";
		try {
			ActionHelper4Java action = new ActionHelper4Java();
			HashMap map = action.execute("com.itplus.common.actions.auth.LoginAction", input, request);
			CacheResultSet result = (CacheResultSet) map.get("USER-INFO");
			// Only the first row of USER-INFO is read; if the action supplies no result set under
			// that key, the NullPointerException ends up as the returned message.
			if (result.next()) {
				userId = result.getString("USER_ID");
			}
		} catch (Exception e) {
			return e.getMessage();
		}

		String groupId = StringHelper.nvl((String) input.get("GROUP_ID"), "");
		String roleId = StringHelper.nvl((String) input.get("ROLE_ID"), "");

		SessionHelper helper = getHelper(request);
		try {
			// Group ID가 없다면 디폴트 그룹으로 처리됨.
			if (groupId.length() == 0 && GroupRoleHelper.findDefaultGroup(getSession(request), this.getUserId(request)) == null) {
				BigDecimal[] groupIds = helper.getGroupIds();
				if (groupIds.length == 0) {
					// With no groups at all, a super user still logs in successfully (null), while
					// anyone else gets the "NOGROUP" code.
					if (helper.isSuperUser()) {
						return null;
					}
					return "NOGROUP";
				}

				GroupRoleHelper.saveDefaultGroup(getSession(request), this.getUserId(request), groupIds[0].toString());
			} else if (groupId.length() > 0) {
				GroupRoleHelper.saveDefaultGroup(getSession(request), this.getUserId(request), groupId);
			}

			// Role ID가 없다면 디폴트 롤으로 처리, Role은 없는 경우도 있음.
			if (roleId.length() == 0 && GroupRoleHelper.findDefaultRole(getSession(request), this.getUserId(request)) == null) {
				BigDecimal[] roleIds = helper.getRoleIds();
				if (roleIds.length > 0) {
					GroupRoleHelper.saveDefaultRole(getSession(request), this.getUserId(request), roleIds[0].toString());
				}
			} else if (roleId.length() > 0) {
				GroupRoleHelper.saveDefaultRole(getSession(request), this.getUserId(request), roleId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	/**
	 * 로그아웃 작업 처리
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		// Logout only invalidates the session; response is not used.
		this.getSession(request).invalidate();
	}

	/**
	 * 최상위 메뉴 생성작업 처리
	 */
	public String makeTopMenu(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			SessionHelper helper = this.getHelper(request);
			BigDecimal[] groupIds = helper.getGroupIds();
			BigDecimal[] roleIds = helper.getRoleIds();
			String locale = LocaleHelper.convertLocale2String(request.getLocale());

			// menuListAll is every top menu under CF_WEB_ROOT. menuList and subMap are limited to
			// what this user's groups and roles (or super-user status) allow.
			List menuListAll = MenuHelper.findTopMenu("CF_WEB_ROOT", locale);

			HashMap menuMap = MenuHelper.findAutTopSubMenusBySumSet(helper.isSuperUser(), groupIds, roleIds, locale);

			List menuList = (List) menuMap.get("TOP_MENU");
			HashMap subMap = (HashMap) menuMap.get("SUB_MENU");

			int canUse = 0;
			String menuListStr = menuList.toString();
			// Each entry of the full list is changed in place. CAN_USE is "Y" when a menu with the
			// same MENU_ACT_ID is among the permitted ones, otherwise "N". Ids are compared as
			// strings, so a BigDecimal and a String with the same digits still match.
			for (int i = 0; i < menuListAll.size(); i++) {
				HashMap map = (HashMap)menuListAll.get(i);

				canUse = -1;
				for (int j = 0; j < menuList.size(); j++) {
					if (String.valueOf(((HashMap) menuList.get(j)).get("MENU_ACT_ID")).equals(String.valueOf(map.get("MENU_ACT_ID")))) {
						canUse = j;
						break;
					}
				}
				String strMenuLocation = "4203";

				// Only permitted menus whose MENU_LOCATION_CD equals "4203" get their SUB_MENU
				// list attached from subMap.
				if(canUse > -1 && strMenuLocation.equals(map.get("MENU_LOCATION_CD"))){
					map.put("SUB_MENU",subMap.get(map.get("MENU_ACT_ID")));
				}
				if(canUse > -1){
					map.put("CAN_USE","Y");
				}else{
					map.put("CAN_USE","N");
				}
			}

			//////////////////////////////////////////////
			// 오버되는 메뉴 이미지 프렐로드 스크립트 생성작업
			StringBuffer MM_preloadImages = new StringBuffer("MM_preloadImages(");
			// Builds a script call from the permitted menus' hover images. With images a.gif and
			// b.gif it gives MM_preloadImages('a.gif','b.gif'); with no permitted menus it gives
			// MM_preloadImages().
			for( int i=0; i<menuList.size(); i++){
				HashMap map = (HashMap)menuList.get(i);

				if(i == 0){
					MM_preloadImages.append("'" + map.get("ON_ACTIVE_MENU_IMG") + "'");
				}else{
					MM_preloadImages.append(",'" + map.get("ON_ACTIVE_MENU_IMG") + "'");
				}
			}
			MM_preloadImages.append(")");
			//////////////////////////////////////////////

			List myMenuList = MenuHelper.findMyMenus(helper.getUserId().toString(), locale);

			model.put("menuListAll", menuListAll);
			model.put("menuList", menuList);
			model.put("menuListSize", String.valueOf(menuList.size()));
			model.put("myMenuList", myMenuList);
			model.put("subMap", subMap);
			model.put("MM_preloadImages", MM_preloadImages.toString());
			model.put("IS_ADMIN", helper.isSuperUser() ? "Y" : "N");

			// The four count entries are always the string "0" here, never computed.
			model.put("totalReceiveCount", "0");
			model.put("totalMyCount", "0");
			model.put("totalPublicCount", "0");
			model.put("totalConfCount", "0");

			model.put("deptName", helper.getDeptName());
			model.put("userName", helper.getUserName());
			model.put("OFF_DUTY_INFO",helper.getOffDutyInfo());

			HashMap orgInfo = helper.getOrgInfo();
			// The orgUser*, loginId and orgLoginId entries are added only when the helper has org
			// info, so the view must cope with them being absent.
			if( orgInfo!= null ){
				model.put("orgUserName", orgInfo.get("USER_NM"));
				model.put("orgUserId", orgInfo.get("USER_ID"));
				model.put("loginId", helper.getLoginId());
				model.put("orgLoginId", orgInfo.get("LOGIN_ID"));
			}

			List groupList = GroupRoleHelper.findGroups(groupIds);
			model.put("groupList", groupList);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 *<p>하단 메뉴  트리생성작업 처리</p>
	 */
	public String makeLeftMenuTree(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		// Without a menuActId parameter the empty string is passed to findMenu.
		String menuActId = this.getWrapper(request).getString("menuActId", "");
		String strLocale = LocaleHelper.convertLocale2String(request.getLocale());

		try {
			HashMap menuDataHash = MenuHelper.findMenu(menuActId, strLocale);
			model.put("menuDataHash", menuDataHash);
			model.put("menuActId", menuActId);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 브라우저에 따른 처리
	 */
	public String setFrameworkInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		try {
			String userAgent;
			String url;
			HttpServletRequest req;

			req = getWrapper(request);
			userAgent = req.getHeader("User-Agent");
			// url becomes the current URL followed by each non-blank CF_SMART_CLIENT_URL code
			// value, trimmed and joined by backticks. Base U with values " x " and "" gives U`x.
			url = WebHelper.getUrl(request);

			List authURLList = CodeServiceUtil.findCodeValueList("CF_SMART_CLIENT_URL");
			if ((authURLList != null) && (authURLList.size() > 0)) {
				for (int aui = 0; aui < authURLList.size(); aui++) {
					String authURL = (StringHelper.evl(authURLList.get(aui), "")).trim();
					if (!StringHelper.isNull(authURL))
						url += ("`" + authURL);
				}
			}

			model.put("USER_AGENT", userAgent);
			model.put("URL", url);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	/**
	 * 사용자 등록 조건을 위한 정보획득
	 */
	public String getCodeList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			HashMap inHash = new HashMap();
			// The code group and language are fixed, so this list does not follow the request's
			// locale.
			inHash.put("CD_GRP_ID", "2100");
			inHash.put("LANG_CD", "ko-KR");//언어

			List codeList = new CodeDAO().findCodeListByGroupCode(inHash);

			// The PHONE_LIST choices are these six fixed strings, in this order.
			String[] teleNo = { "010", "011", "016", "017", "018", "019" };

			List list = new ArrayList();
			for (int i = 0; i < teleNo.length; i++) {

				list.add(teleNo[i]);

			}

			model.put("CODE_LIST", codeList);
			model.put("PHONE_LIST", list);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 사용자 등록처리
	 */
	public String registerUser(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {

			HttpServletRequest req = this.getWrapper(request);
			// Every biz_id value is kept as an array under BIZ_ARRAY, alongside the flat map that
			// req2HashMap builds from the request.
			String[] BIZ_ID = req.getParameterValues("biz_id");

			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(req, inHash);
			// The submitted USER_PWD is replaced by its Cipher.parseCipher form before it reaches
			// the DAO.
			inHash.put("USER_PWD", jspeed.base.util.Cipher.parseCipher((String) inHash.get("USER_PWD")));
			inHash.put("BIZ_ARRAY", BIZ_ID);

			UserDAO userDAO = new UserDAO();
			int count = userDAO.updateUserInfo(inHash);

			// result값을 스트링으로 리턴
			model.put("RESULT", count + "");

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 아이디 중복 체크
	 */
	public String checkUserId(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {

			// The candidate login id comes from the ID parameter. The DAO's integer result is
			// passed to the view unchanged as a string.
			String LOGIN_ID = this.getWrapper(request).getParameter("ID");

			HashMap inHash = new HashMap();
			inHash.put("LOGIN_ID", LOGIN_ID);

			UserDAO userDAO = new UserDAO();
			int result = 0;
			result = userDAO.duplicationCheckOfLoginID(inHash);
			model.put("RESULT", String.valueOf(result));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 사용자정보를 획득
	 */
	public String getUserInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {

			HashMap inHash = new HashMap();
			inHash.put("USER_ID", this.getUserId(request));

			// Three separate lookups by the session user id. Null user or off-duty maps become
			// empty maps, so the view always receives a map.
			HashMap userInfoMap = new UserDAO().findUserInfoByID(inHash);
			List userBizList = new UserDAO().findUserBiz(inHash);
			HashMap userOffDuty = new UserDAO().findUserOffDuty(inHash);

			if( userInfoMap == null ) userInfoMap = new HashMap();
			if( userOffDuty == null ) userOffDuty = new HashMap();

			// The phone is split only when its trimmed value is longer than 10 characters.
			// "abc-defg-hijk" gives prefix abc, body defg and postfix hijk. A long value with no
			// dashes goes entirely into the prefix, with empty body and postfix.
			if (userInfoMap.get("CELL_PHONE") != null && userInfoMap.get("CELL_PHONE").toString().trim().length() > 10) {

				String[] cellPhone = userInfoMap.get("CELL_PHONE").toString().split("-");

				userInfoMap.put("CELL_PHONE_PREFIX", cellPhone[0]);

				if (cellPhone.length >= 2) {
					userInfoMap.put("CELL_PHONE_BODY", cellPhone[1]);

				} else {
					userInfoMap.put("CELL_PHONE_BODY", "");
				}
				if (cellPhone.length >= 3) {
					userInfoMap.put("CELL_PHONE_POSTFIX", cellPhone[2]);

				} else {
					userInfoMap.put("CELL_PHONE_POSTFIX", "");
				}
			}
			// Stored off-duty times are yyyyMMddHHmmss strings, reformatted here for display as
			// yyyy-MM-dd HH:mm.
			if( userOffDuty.get("OFF_DUTY_START_DT") != null){
				String start_date = DateHelper.format((String)userOffDuty.get("OFF_DUTY_START_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
				userOffDuty.put("OFF_DUTY_START_DT", start_date);
			}
			if( userOffDuty.get("OFF_DUTY_EXPECT_DT") != null){
				String end_date = DateHelper.format((String)userOffDuty.get("OFF_DUTY_EXPECT_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm");
				userOffDuty.put("OFF_DUTY_EXPECT_DT", end_date);
			}

			// A null EMAIL becomes the empty string.
			userInfoMap.put("EMAIL", StringHelper.evl((String)userInfoMap.get("EMAIL"), ""));

			model.put("USER_INFO", userInfoMap);
			model.put("USER_BIZ", userBizList);
			model.put("USER_OFFDUTY", userOffDuty);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	/**
	 * 사용자 메뉴 목록 가져오기
	 */
	public String getMyMenuList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String locale = LocaleHelper.convertLocale2String(request.getLocale());
			List myMenuList = MenuHelper.findMyMenus(getUserId(request), locale);

			model.put("MENU_LIST", myMenuList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 사용자 메뉴 삭제
	 */
	public String deleteMyMenu(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String menuActId = this.getWrapper(request).getString("MENU_ACT_ID", "");
			String userId = this.getUserId(request);
			// The favourite lookup decides whether anything is deleted. The menu details are
			// fetched either way, because the parent id comes from them and the view needs MENU.
			HashMap myMenu = MenuHelper.findMyMenu(userId, menuActId);
			HashMap menuDataHash = MenuHelper.findMenu(menuActId, this.getLangCd(request));
			// An id that is not among the user's menus is left alone, with no error, and MENU is
			// still returned.
			if (myMenu != null) {
				String parentMenuActId = (String) menuDataHash.get("PAR_MENU_ACT_ID");
				MenuHelper.deleteMyMenu(userId, parentMenuActId, menuActId);
			}
			model.put("MENU", menuDataHash);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to toString when the exception has no message, so the caller always gets
			// a non-null failure string.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}

		return null;
	}

	/**
	 * 사용자 메뉴 등록
	 */
	public String createMyMenu(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String menuActId = this.getWrapper(request).getString("MENU_ACT_ID", "");
			String userId = this.getUserId(request);
			HashMap myMenu = MenuHelper.findMyMenu(userId, menuActId);
			HashMap menuDataHash = MenuHelper.findMenu(menuActId, this.getLangCd(request));
			// EXIST_MY_MENU is "true" when the menu was already a favourite and nothing was
			// written, and "false" when it was just created.
			String existMyMenu = "true";

			if (myMenu == null) {
				String parentMenuActId = (String) menuDataHash.get("PAR_MENU_ACT_ID");
				MenuHelper.createMyMenu(userId, parentMenuActId, menuActId);
				existMyMenu = "false";
			}

			model.put("MENU", menuDataHash);
			model.put("EXIST_MY_MENU", existMyMenu);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}

	/**
	 *부재해제
	 */
	public String releaseAbsent(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			HashMap param = new HashMap();

			param.put("OFF_USER_ID", this.getUserId(request));

			ActionHelper4Java action = new ActionHelper4Java();
			HashMap map = action.execute("com.itplus.common.actions.user.COffDutyUserListByUserIdGetAction", param);

			CacheResultSet result = (CacheResultSet) map.get("RESULT");

			String dueDate = null;
			String offId = "";
			HashMap offDate;
			String delYN = "";
			// Finds the open absence: rows whose DEL_YN is not exactly "N" are skipped, and the
			// first remaining row with a null or empty OFF_DUTY_DUE_DT wins.
			while (result.next()) {
				offDate = result.getMap();
				dueDate = (String) offDate.get("OFF_DUTY_DUE_DT");
				delYN = (String) offDate.get("DEL_YN");
				if (delYN == null || !delYN.equals("N")) { //삭제된 부재 정보는 넘어간다.
					continue;
				}
				if (dueDate == null || dueDate.equals("")) {
					offId = offDate.get("OFF_DUTY_ID").toString();
					break;
				}
			}

			// With no open absence there is nothing to end, so null (success) is returned without
			// calling the modify action.
			if (offId == null || offId.equals("")) {
				return null;
			}

			// The same param map is reused, so the modify action also receives OFF_USER_ID along
			// with the found id and FN "finish".
			param.put("OFF_DUTY_ID", offId);
			param.put("FN", "finish");
			ActionHelper4Java modifyAction = new ActionHelper4Java();
			modifyAction.execute("com.itplus.common.actions.user.COffDutyUserRegistModifyAction", param, request);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;

	}

	/**
	 * 부재일정 정보 획득
	 */
	public String getOffDutyInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			HashMap param = new HashMap();

			param.put("OFF_USER_ID", this.getUserId(request));

			ActionHelper4Java action = new ActionHelper4Java();
			HashMap map = action.execute("com.itplus.common.actions.user.COffDutyUserListByUserIdGetAction", param);

			CacheResultSet result = (CacheResultSet) map.get("RESULT");

			String dueDate = null;
			HashMap offDate = null;
			String delYN = "";
			// Uses the same open-absence scan as releaseAbsent, but puts the row into the model as
			// OFF_DUTY instead of ending it.
			while (result.next()) {
				offDate = result.getMap();
				dueDate = (String) offDate.get("OFF_DUTY_DUE_DT");
				delYN = (String) offDate.get("DEL_YN");
				if (delYN == null || !delYN.equals("N")) { //삭제된 부재 정보는 넘어간다.
					continue;
				}
				if (dueDate == null || dueDate.equals("")) {
					//화면에 표시
					model.put("OFF_DUTY", offDate);
					break;
				}
			}
			// Reads the row back from the model. After the loop, offDate may hold a skipped row,
			// and this resets it to the chosen row or null.
			offDate = (HashMap) model.get("OFF_DUTY");

			// Gives "--;00;01;...;23;": a "--" placeholder and then 24 zero-padded hours, each
			// followed by a semicolon. The minute list below works the same way for 00 to 59.
			String hourVal = "--;";
			String hourTmp = "";
			for (int i = 0; i < 24; i++) {
				hourTmp = new Integer(i).toString();
				if (i < 10) {
					hourTmp = "0" + hourTmp;
				}
				hourVal += hourTmp + ";";
			}

			String minuteVal = "--;";
			String minuteTmp = "";
			for (int i = 0; i < 60; i++) {
				minuteTmp = new Integer(i).toString();
				if (i < 10) {
					minuteTmp = "0" + minuteTmp;
				}
				minuteVal += minuteTmp + ";";
			}

			model.put("HOUR_VALUE", hourVal);
			model.put("MINUTE_VALUE", minuteVal);

			if (offDate != null) {
				// The offsets pick HH (characters 8–9) and mm (characters 10–11) from the
				// yyyyMMddHHmmss value. This must happen before the reformatting below shortens
				// the value to yyyy-MM-dd.
				model.put("ST_HOUR", offDate.get("OFF_DUTY_START_DT").toString().substring(8, 10));
				model.put("ST_MINUTE", offDate.get("OFF_DUTY_START_DT").toString().substring(10, 12));
				model.put("ET_HOUR", offDate.get("OFF_DUTY_EXPECT_DT").toString().substring(8, 10));
				model.put("ET_MINUTE", offDate.get("OFF_DUTY_EXPECT_DT").toString().substring(10, 12));

			} else {
				model.put("ST_HOUR", "");
				model.put("ST_MINUTE", "");
				model.put("ET_HOUR", "");
				model.put("ET_MINUTE", "");
				// With no open absence the time fields are blank and the date formatting below is
				// skipped.
				return null;
			}

			//날짜 포맷 변경
			offDate.put("OFF_DUTY_START_DT", DateHelper.format((String) offDate.get("OFF_DUTY_START_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd"));
			offDate.put("OFF_DUTY_EXPECT_DT", DateHelper.format((String) offDate.get("OFF_DUTY_EXPECT_DT"), "yyyyMMddHHmmss", "yyyy-MM-dd"));

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;

	}

	/**
	 * 부재일정 저장
	 */
	public String setOffDutyInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {

			HashMap param = new HashMap();
			param.put("OFF_DUTY_ID", this.getWrapper(request).getString("OFF_DUTY_ID", ""));
			param.put("SESS_USER_ID", getUserId(request));
			param.put("FN", this.getWrapper(request).getString("FN", ""));
			param.put("AGENT_USER_ID", this.getWrapper(request).getString("AGENT_USER_ID", ""));
			// The start is built as date digits + hour + minute + "00" seconds. "yyyy-MM-dd" with
			// hour 09 and minute 30 becomes the 14-digit yyyyMMdd093000.
			String startDate = this.getWrapper(request).getString("OFF_DUTY_START_DT", "").replaceAll("-", "") + this.getWrapper(request).getString("OFF_DUTY_START_DT_HOUR", "")
					+ this.getWrapper(request).getString("OFF_DUTY_START_DT_MINUTE", "");
			startDate += "00";

			String expectDate = this.getWrapper(request).getString("OFF_DUTY_EXPECT_DT", "").replaceAll("-", "") + this.getWrapper(request).getString("OFF_DUTY_EXPECT_DT_HOUR", "").replaceAll("--", "23"); //시간을 선택하지 않은 경우 23시로 조정
			expectDate += this.getWrapper(request).getString("OFF_DUTY_EXPECT_DT_MINUTE", "").replaceAll("--", "59"); //분을 선택하지 않은 경우 59분로 조정
			// With the replacements above, an end date with no time picked becomes yyyyMMdd235959.
			expectDate += "59";
			param.put("OFF_DUTY_START_DT", startDate);
			param.put("OFF_DUTY_EXPECT_DT", expectDate);
			param.put("OFF_DUTY_REASON", this.getWrapper(request).getString("OFF_DUTY_REASON", ""));
			param.put("SESSION_USER_ID", this.getUserId(request));

			// The hour and minute option lists and blank ST_/ET_ fields go into the model before
			// the checks, so they are present even when the save is refused.
			String hourVal = "--;";
			String hourTmp = "";
			for (int i = 0; i < 24; i++) {
				hourTmp = new Integer(i).toString();
				if (i < 10) {
					hourTmp = "0" + hourTmp;
				}
				hourVal += hourTmp + ";";
			}

			String minuteVal = "--;";
			String minuteTmp = "";
			for (int i = 0; i < 60; i++) {
				minuteTmp = new Integer(i).toString();
				if (i < 10) {
					minuteTmp = "0" + minuteTmp;
				}
				minuteVal += minuteTmp + ";";
			}

			model.put("HOUR_VALUE", hourVal);
			model.put("MINUTE_VALUE", minuteVal);
			model.put("ST_HOUR", "");
			model.put("ST_MINUTE", "");
			model.put("ET_HOUR", "");
			model.put("ET_MINUTE", "");
			//체크루틴
			if (!"cancel".equals(this.getWrapper(request).getString("FN", ""))) { //확인버튼인 경우

				UserDAO userDAO = new UserDAO();
				HashMap map = userDAO.checkAgentUser(param);

				String AgentUserName = null;
				if (map != null) {
					AgentUserName = (String) map.get("AGENT_USER_NM");
				}

				if (!StringHelper.isNull(AgentUserName)) {
					model.put("ALREADY_AGENT", AgentUserName);
					return null;
				}
			}

			ActionHelper4Java action = new ActionHelper4Java();
			// OFF_DUTY_SAVE is set only after the action returns without throwing.
			action.execute("com.itplus.common.actions.user.COffDutyUserRegistModifyAction", param, request);
			model.put("OFF_DUTY_SAVE", "SUCCESS");

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;

	}

	/**
	 * 패스 초기화(Clear)
	 */
	public String clearPass(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			HashMap inHash = new HashMap();

			String LOGIN_ID = this.getWrapper(request).getString("LOGIN_ID", "");
			inHash.put("LOGIN_ID", LOGIN_ID);

			// i starts at 0, whose string has one digit, so at least one draw happens. Draws fall
			// in 1 to 1000000, and only values of 100000 or more end the loop, so the result has
			// six digits or is 1000000.
			Random r = new SecureRandom();
			int i = 0;

			while (new StringBuilder().append(i).toString().length() < 6) {
				i = r.nextInt(1000000) + 1;
			}

			model.put("LOGIN_ID", LOGIN_ID);
			// The model receives the plain new password, while the DAO receives only its
			// Cipher.parseCipher form.
			model.put("USER_PWD", new StringBuilder().append(i).toString());
			inHash.put("USER_PWD", jspeed.base.util.Cipher.parseCipher(new StringBuilder().append(i).toString()));

			int cnt;
			UserDAO userDAO = new UserDAO();
			cnt = userDAO.findUserClearPass(inHash);
			// USER_CNT is the integer the DAO returns for this update, as a string.
			model.put("USER_CNT", new StringBuilder().append(cnt).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * ID 찾기(사용자 이름 중복 체크)
	 */
	public String searchId(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			// The ID parameter is used here as a user name. Every matching user is returned as a
			// list under RESULT.
			String USER_NM = this.getWrapper(request).getParameter("ID");

			HashMap inHash = new HashMap();
			inHash.put("USER_NM", USER_NM);

			UserDAO userDAO = new UserDAO();
			int result = 0;
			List list = userDAO.duplicationUserNm(inHash);

			model.put("RESULT", list);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
}
