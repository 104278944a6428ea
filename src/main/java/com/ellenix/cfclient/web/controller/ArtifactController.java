/*
 * Spring multi-action controller for artifact screens. Each handler builds an empty model, lets
 * the injected IArtifactService fill it from the request, and picks a view by name. A non-null
 * string from the service means failure and switches the view to error_page, keeping whatever the
 * service already put in the model. The service must be set through setService before any handler
 * that uses it runs.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IArtifactService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ArtifactController extends MultiActionController {

	IArtifactService artifactService;
	
	public void setService( IArtifactService service ) {
		this.artifactService = service;
	}

	/**
	 * Fallback that sets the request encoding to UTF-8 and shows the login view with an empty
	 * model; the encoding only takes effect if no parameters were read before this call.
	 */
	public ModelAndView defalutMethod(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		  request.setCharacterEncoding("UTF-8");

		  HashMap model = new HashMap();
		  String viewName = "login_page";

		  return new ModelAndView(viewName, model);
	}
	
	public ModelAndView list_index_instance(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_list_index_instance_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getArtifactListIndexInstance(request, response, model);

		// The message itself is not put into the model, so the error view gets only the entries
		// the service added.
		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView list_tree_instance(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_list_tree_instance_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getArtifactListTreeInstance(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView list_instance(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_list_instance_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getArtifactListInstance(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView list_select_instance(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_list_select_instance_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getArtifactListSelectInstance(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	/**
	 * Saves an artifact mapping through the service and shows the save result page, or error_page
	 * on a non-null message.
	 */
	public ModelAndView map_save(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_map_save_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.saveArtifactMap(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView map_form(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_map_form_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getArtifactMapForm(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView version_list(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = "artifact_version_list_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = artifactService.getVersionList(request, response, model);

		if(msg != null) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView(viewName, model);
    }
	
	/**
	 * Shows the view named by the viewName parameter with an empty model.
	 */
	public ModelAndView redirect(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		String viewName = request.getParameter("viewName");
		HashMap model = new HashMap();
		// Only names made of letters, digits and underscores pass: "list_page" is kept, "../x"
		// becomes error_page. A missing parameter is not caught here and leaves the view name
		// null.
		if (viewName != null && !viewName.matches("\\w+")) {
			viewName = "error_page";
		}

 	    return new ModelAndView(viewName, model);
    }	
	
}
