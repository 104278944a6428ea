/*
 * Spring multi-action handlers for listing meta information, showing its edit form, saving it,
 * viewing one entry and viewing its history. Every handler except defalutMethod passes the
 * request, response and a new model map to the injected meta service. The service returns null on
 * success, or a message that switches the view to error_page. That message is also stored under
 * ERROR_MESSAGE so the error page can display it. defalutMethod does no work and just renders
 * login_page.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IMetaService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class MetaController extends MultiActionController {
	/**
	 * Set through setService; each handler other than defalutMethod calls it.
	 */
	IMetaService metaService;

	public void setService(IMetaService service) {
		this.metaService = service;
	}

	public ModelAndView defalutMethod(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		HashMap<String, Object> model = new HashMap<String, Object>();
		String viewName = "login_page";

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView meta_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "meta_list_page";
		HashMap<String, Object> model = new HashMap<String, Object>();

		// On failure, unlike MainController's handlers, the service message is kept in the model
		// under ERROR_MESSAGE.
		String msg = metaService.makeMetaListPage(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView update_meta_form(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "meta_info_form_page";
		HashMap<String, Object> model = new HashMap<String, Object>();
		// Builds the edit form; saving that form goes through insert_update_meta_info.
		String msg = metaService.makeMetaInfoFormPage(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView insert_update_meta_info(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "meta_info_update_page";
		HashMap<String, Object> model = new HashMap<String, Object>();
		// The save handler, which renders meta_info_update_page when updateMetaInfoOrResource
		// returns null.
		String msg = metaService.updateMetaInfoOrResource(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}

	public ModelAndView view_meta(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "meta_info_view_page";
		HashMap<String, Object> model = new HashMap<String, Object>();
		String msg = metaService.getMetaInfo(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView view_meta_history(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "meta_info_history_view_page";
		HashMap<String, Object> model = new HashMap<String, Object>();
		// Same pattern as view_meta, rendered on the history view page.
		String msg = metaService.getMetaHistoryInfo(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			model.put("ERROR_MESSAGE", msg);
		}

		return new ModelAndView(viewName, model);
	}
}
