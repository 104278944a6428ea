/*
 * Spring multi-action controller for baseline screens and source synchronization, using an
 * injected IResourceService. The frame copies the menu ids into the model, the list and
 * sync-result actions let the service fill the model, and a non-null message switches the view to
 * error_page.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IResourceService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BaselineController extends MultiActionController {

	IResourceService resourceService;	
	
	public void setService( IResourceService service ) {
		this.resourceService = service;
	}

	public ModelAndView defalutMethod( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		request.setCharacterEncoding( "UTF-8" );

		HashMap model = new HashMap();
		String viewName = "login_page";

		return new ModelAndView( viewName, model );
	}
	
	public ModelAndView frame( HttpServletRequest request,HttpServletResponse response ) throws Exception {		
		String viewName = "baseline_frame_page";
		HashMap model = new HashMap();
		
		model.put( "MENU_ACT_ID", resourceService.getString( request, "MENU_ACT_ID" ) );
		model.put( "PAR_MENU_ACT_ID", resourceService.getString( request, "PAR_MENU_ACT_ID" ) );
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView list( HttpServletRequest request,HttpServletResponse response ) throws Exception {		
		String viewName = "baseline_list_page";
		String msg = null;
		HashMap model = new HashMap();
		
		// Unlike source_sync_result, a failure here does not put the message into the model.
		msg = resourceService.getBaselineList( request, response, model );		
		
		if( msg != null ) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView( viewName, model );
    }
	
	/**
	 * Shows the sync page with an empty model; source_sync_result reuses the same page for its
	 * result.
	 */
	public ModelAndView source_sync( HttpServletRequest request,HttpServletResponse response ) throws Exception {
		String viewName = "source_sync_page";
		HashMap model = new HashMap();

		return new ModelAndView( viewName, model );
	}
	
	public ModelAndView source_sync_result(HttpServletRequest request,HttpServletResponse response) throws Exception {
        String viewName = "source_sync_page";
        String msg = null;
        HashMap model = new HashMap();

        // Runs the synchronization for this request; the result is shown on the same
        // source_sync_page, or on error_page with the message stored as ERROR_MESSAGE.
        msg = resourceService.executeSourceSync( request, response, model );

        if( msg != null ) { 
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }

        return new ModelAndView( viewName, model );
    }
}
