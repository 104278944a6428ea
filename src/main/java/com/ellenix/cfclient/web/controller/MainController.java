/*
 * Spring multi-action handlers for login and logout, the frame menus, user registration and
 * editing, absence settings, personal menus and ID lookup. Each handler picks a view name and
 * fills a new model map. Most of them pass the request, response and model to the main service.
 * The service returns null on success, or a message that switches the view to error_page. The
 * login-style handlers instead send a failed attempt back to login_page with error_msg and
 * error_flag set. Both services arrive through setters before any handler runs, and leftMenu is
 * the only handler that uses the workflow service.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IMainService;
import com.ellenix.cfclient.web.services.IWorkflowService;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class MainController extends MultiActionController {

	/**
	 * Set through setMainService; if the setter is never called it stays null, and every handler
	 * that delegates to it throws a NullPointerException.
	 */
	IMainService mainService;
	IWorkflowService workflowService;

	public void setMainService(IMainService mainService) {
		this.mainService = mainService;
	}

	public void setWorkflowService(IWorkflowService workflowService) {
		this.workflowService = workflowService;
	}

	/**
	 * Renders a view chosen by the caller through the viewName parameter, always with an empty
	 * model.
	 */
	public ModelAndView redirect(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String viewName = "error_page";
		HashMap model = new HashMap();

		// The name is taken only when StringHelper.isNull rejects it as empty and the whole string
		// is word characters (letters, digits, underscore). So "login_page" is used, while "a/b"
		// or "../x" falls back to error_page.
		if (!StringHelper.isNull(request.getParameter("viewName")) && request.getParameter("viewName").matches("\\w+")) {
			viewName = request.getParameter("viewName");
		}
		return new ModelAndView(viewName, model);
	}

	/**
	 * Shows index_page only to a logged-in user whose session holds a JSESSIONID attribute equal
	 * to the session's own id. A session with no user id, or with no such attribute, just gets
	 * login_page.
	 */
	public ModelAndView defalutMethod(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();
		String viewName = "login_page";
		SessionHelper sessionHelper = new SessionHelper(request.getSession());
		if (sessionHelper.getUserId() != null) {
			Object jsessionid = request.getSession().getAttribute("JSESSIONID");
			if (jsessionid != null) {
				if (jsessionid.equals(request.getSession().getId())) {
					// The attribute is removed here, so the same user calling this handler again
					// has no attribute and lands on login_page.
					request.getSession().removeAttribute("JSESSIONID");
					viewName = "index_page";
				} else {
					// A stored id that differs from the current session id drops the whole
					// session, and login_page is shown.
					request.getSession().invalidate();
				}
			}
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Runs login unchanged, so the result is login_after_page or login_page depending on the login
	 * outcome.
	 */
	public ModelAndView deployList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return login(request, response);
	}

	/**
	 * Same as deployList: a straight pass-through to login.
	 */
	public ModelAndView projectList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return login(request, response);
	}

	/**
	 * Unlike login, the view stays login_only_after_page whether the login succeeds or not.
	 * error_msg is always present: it holds the message on failure and the empty string on
	 * success.
	 */
	public ModelAndView loginOnly(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();
		String viewName = "login_only_after_page";

		String msg = mainService.login(request, response);

		if (msg != null) {
			model.put("error_msg", msg);
		} else {
			model.put("error_msg", "");
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView loginPopup(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String viewName = "login_popup_page";
		HashMap model = new HashMap();

		return new ModelAndView(viewName, model);
	}

	/**
	 * The service returns null on success, which keeps login_after_page. Any message returns the
	 * user to login_page with that message and error_flag "Y".
	 */
	public ModelAndView login(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Set before the service reads any parameter, so form values are decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");

		String strUserId = null;
		String strUserPwd = null;
		HashMap model = new HashMap();
		String viewName = "login_after_page";

		String msg = mainService.login(request, response);

		if (msg != null) {
			viewName = "login_page";
			model.put("error_msg", msg);
			model.put("error_flag", "Y");
			// Only the exact message "ABSENT" triggers the extra getUserInfo call. Other failure
			// messages leave the model with just the two error entries.
			if (msg.equals("ABSENT")) {
				// 부재처리 관련 정보 설정
				mainService.getUserInfo(request, response, model);
			}
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Same flow as login, but agent_login also receives the model. Anything the service adds to it
	 * is kept on both the success and the failure views.
	 */
	public ModelAndView agent_login(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		request.setCharacterEncoding("UTF-8");

		String strUserId = null;
		String strUserPwd = null;
		HashMap model = new HashMap();
		String viewName = "login_after_page";

		String msg = mainService.agent_login(request, response, model);

		if (msg != null) {
			viewName = "login_page";
			model.put("error_msg", msg);
			model.put("error_flag", "Y");
			if (msg.equals("ABSENT")) {
				// 부재처리 관련 정보 설정
				mainService.getUserInfo(request, response, model);
			}
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * Returns login_page with no model map once the service's logout has finished.
	 */
	public ModelAndView logout(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		mainService.logout(request, response);
		String viewName = "login_page";

		return new ModelAndView(viewName);
	}

	/**
	 * Pattern shared by the handlers below. The service fills the model and returns null, or
	 * returns a message that replaces the view with error_page. The message itself is not put into
	 * the model.
	 */
	public ModelAndView top(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "top_page";

		String msg = mainService.makeTopMenu(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * The only handler backed by the workflow service instead of the main service.
	 */
	public ModelAndView leftMenu(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "left_menu_page";

		String msg = workflowService.makeLeftMenu(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView leftMenuTree(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "left_menu_tree_page";

		String msg = mainService.makeLeftMenuTree(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 프레임웍구축검사
	public ModelAndView check_framework(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// check_authority below calls the same setFrameworkInfo and differs only in the view it
		// renders.
		HashMap model = new HashMap();
		String viewName = "check_framework_page";

		String msg = mainService.setFrameworkInfo(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 프레임웍 설치가이드
	public ModelAndView install_framework(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "install_framework_page";

		return new ModelAndView(viewName, model);
	}

	// 권한체크가이드
	public ModelAndView check_authority(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "check_authority_page";

		// Same framework information as check_framework, rendered on check_authority_page.
		String msg = mainService.setFrameworkInfo(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 사용자등록폼
	public ModelAndView user_register_form(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "user_register_form_page";

		// The same code list feeds user_edit, which loads it before the user's own data.
		String msg = mainService.getCodeList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 사용자등록
	public ModelAndView user_register(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "user_register_page";
		String msg = mainService.registerUser(request, response, model);
		if (msg != null) {
			viewName = "error_page";
		}
		return new ModelAndView(viewName, model);
	}

	// 사용자ID 확인
	public ModelAndView check_user(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "check_user_page";
		String msg = mainService.checkUserId(request, response, model);
		if (msg != null) {
			viewName = "error_page";
		}
		return new ModelAndView(viewName, model);
	}

	// 사용자정보수정폼
	public ModelAndView user_edit(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Two service calls run in order, code list first and then user info. The second runs even
		// when the first fails.
		HashMap model = new HashMap();
		String viewName = "user_edit_page";

		String msg = mainService.getCodeList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		// msg is overwritten here, so only viewName records a failure from getCodeList. A later
		// success never resets error_page.
		msg = mainService.getUserInfo(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView offduty_edit(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "offduty_edit_page";

		// Loads the current absence settings for the page that set_off_duty also renders after
		// saving.
		String msg = mainService.getOffDutyInfo(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 부재설정
	public ModelAndView set_off_duty(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		// After the settings are saved, renders the same offduty_edit_page as offduty_edit.
		String viewName = "offduty_edit_page";

		String msg = mainService.setOffDutyInfo(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// 부재해제
	public ModelAndView release_absent(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		// On success goes straight to index_page rather than to a confirmation page.
		String viewName = "index_page";

		String msg = mainService.releaseAbsent(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	// my-menu
	public ModelAndView my_menu_list(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "my_menu_list_page";

		String msg = mainService.getMyMenuList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView delete_my_menu(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "my_menu_delete_page";

		String msg = mainService.deleteMyMenu(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView create_my_menu(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		HashMap model = new HashMap();
		String viewName = "my_menu_create_page";

		String msg = mainService.createMyMenu(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}
	
	/**
	 * 결재암호초기화
	 */
	public ModelAndView clearPass(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");

		HashMap model = new HashMap();
		// Both outcomes render login_page. Only a failure adds error_msg and error_flag "Y", the
		// same two entries login uses.
		String viewName = "login_page";

		String msg = mainService.clearPass(request, response, model);

		if (msg != null) {
			viewName = "login_page";
			model.put("error_msg", msg);
			model.put("error_flag", "Y");
		}

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView searchId(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();
		String viewName = "searchId_page";

		// Standard service pattern. user_searchId_form below only shows the empty search form.
		String msg = mainService.searchId(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView user_searchId_form(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();
		String viewName = "user_searchId_form_page";

		return new ModelAndView(viewName, model);
	}
}
