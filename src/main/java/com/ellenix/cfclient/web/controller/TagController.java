/*
 * Spring MultiActionController handlers that each pick a view name and build a fresh HashMap model
 * per request. The frame handlers copy two menu ids from the request into the model. The list
 * handlers let the injected IResourceService fill the model, and switch to error_page when it
 * returns a non-null message. Nothing is shared between requests except the service reference.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IResourceService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class TagController extends MultiActionController {
	/**
	 * Set once through setService. Every handler except defalutMethod dereferences it, so it must
	 * be injected before requests arrive.
	 */
	IResourceService resourceService;

	/**
	 * Because of the setter name, the injected bean property is called service, not
	 * resourceService.
	 */
	public void setService(IResourceService service) {
		this.resourceService = service;
	}

	/**
	 * Renders login_page with an empty model and calls no service.
	 */
	public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();
		String viewName = "login_page";

		return new ModelAndView(viewName, model);
	}

	/** TAG FRAME PAGE */
	public ModelAndView frame(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName = "tag_frame_page";
		HashMap model = new HashMap();

		// Both ids are read through the service's getString and stored unchanged; popup_frame
		// repeats these two lines with only a different view.
		model.put("MENU_ACT_ID", resourceService.getString(request, "MENU_ACT_ID"));
		model.put("PAR_MENU_ACT_ID", resourceService.getString(request, "PAR_MENU_ACT_ID"));
		return new ModelAndView(viewName, model);
	}

	/** TAG LIST PAGE */
	public ModelAndView list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "tag_list_page";
		HashMap model = new HashMap();

		// Null means the service filled the model for the list. Any other value swaps the view for
		// error_page but keeps whatever the service already put into the model. popup_list makes
		// the same call.
		String msg = this.resourceService.getTagList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	/** POPUP TAG FRAME PAGE */
	public ModelAndView popup_frame(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName = "tag_popup_frame_page";
		HashMap model = new HashMap();
		
		model.put("MENU_ACT_ID", resourceService.getString(request, "MENU_ACT_ID"));
		model.put("PAR_MENU_ACT_ID", resourceService.getString(request, "PAR_MENU_ACT_ID"));
		return new ModelAndView(viewName, model);
	}	

	/**POPUP TAG LIST PAGE */
	public ModelAndView popup_list(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String viewName = "tag_popup_list_page";
		HashMap model = new HashMap();
		
		String msg = this.resourceService.getTagList(request, response, model);
		
		if (msg != null) {
			viewName = "error_page";
		}
		
		return new ModelAndView(viewName, model);	
	}

	/** TAG MAPPING LIST PAGE */
	public ModelAndView mapping_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "tag_mapping_list_page";
		HashMap model = new HashMap();

		// Uses getMappingList instead of getTagList, with the same null-means-success rule for the
		// view.
		String msg = this.resourceService.getMappingList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	
}
