/*
 * Spring multi-action controller for audit screens, delegating each action to the injected
 * IAuditService. Frame-level actions copy MENU_ACT_ID and PAR_MENU_ACT_ID into the model through
 * auditService.getString so the frame keeps its menu context, while list, view, diff and source
 * actions let the service fill the model. A non-null message from the service switches the view to
 * error_page.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IAuditService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class AuditController extends MultiActionController {

	IAuditService auditService;
	
	public void setService( IAuditService service ) {
		this.auditService = service;
	}

	public ModelAndView defalutMethod( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		  request.setCharacterEncoding( "UTF-8" );

		  HashMap model = new HashMap();
		  String viewName = "login_page";

		  return new ModelAndView( viewName, model );
	}
	
	public ModelAndView frame( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_frame_page";
		HashMap model = new HashMap();

		// The menu ids are read through the service rather than the raw request, so their null
		// handling follows IAuditService.getString.
		model.put( "MENU_ACT_ID", auditService.getString( request, "MENU_ACT_ID" ) );
		model.put( "PAR_MENU_ACT_ID", auditService.getString( request, "PAR_MENU_ACT_ID" ) );
					
 	    return new ModelAndView(viewName, model);
    }
	
	public ModelAndView createForm( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_create_form";
		HashMap model = new HashMap();
		
		// The service adds the current time to the model before the create form is shown.
		auditService.setCurrentTime( request, response, model );
		model.put( "MENU_ACT_ID", auditService.getString( request, "MENU_ACT_ID" ) );
		model.put( "PAR_MENU_ACT_ID", auditService.getString( request, "PAR_MENU_ACT_ID" ) );
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView create( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_frame_page";
		String msg = null;
		HashMap model = new HashMap();
		
		// createAudit gets no model; on success the audit frame is shown again carrying only the
		// menu ids.
		msg = auditService.createAudit( request, response );

		if( msg != null ) {
			viewName = "error_page";
		}
		
		// The menu ids are added even when the view has switched to error_page.
		model.put( "MENU_ACT_ID", auditService.getString( request, "MENU_ACT_ID" ) );
		model.put( "PAR_MENU_ACT_ID", auditService.getString( request, "PAR_MENU_ACT_ID" ) );
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView delete( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_frame_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = auditService.deleteAudit( request, response );

		if( msg != null ) {
			viewName = "error_page";
		}
		
		model.put( "MENU_ACT_ID", auditService.getString( request, "MENU_ACT_ID" ) );
		model.put( "PAR_MENU_ACT_ID", auditService.getString( request, "PAR_MENU_ACT_ID" ) );
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView reRun( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_view_page";
		String msg = null;
		HashMap model = new HashMap();
		
		// Runs the audit again; on success the same request is handed to view, which builds a
		// fresh model and chooses its own view name.
		msg = auditService.runAudit( request, response );

		if( msg != null ) {
			viewName = "error_page";
			
			// Only the failure path carries the menu ids; the success path returns the model from
			// view, which holds none of them.
			model.put( "MENU_ACT_ID", auditService.getString( request, "MENU_ACT_ID" ) );
			model.put( "PAR_MENU_ACT_ID", auditService.getString( request, "PAR_MENU_ACT_ID" ) );
			
			return new ModelAndView( viewName, model );
		}
					
 	    // Because this goes through view, a failure in getView still ends on error_page even
 	    // though the rerun itself already succeeded.
 	    return view( request, response );
    }
	
	public ModelAndView list( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_list_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = auditService.getAuditList( request, response, model );

		if( msg != null ) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView view( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_view_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = auditService.getView( request, response, model );

		if( msg != null ) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView diff( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_diff_page";
		String msg = null;
		HashMap model = new HashMap();
		
		// doDiff fills the model for audit_diff_page; on a non-null message the error page gets
		// whatever the service had already added.
		msg = auditService.doDiff( request, response, model );

		if( msg != null ) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView( viewName, model );
    }
	
	public ModelAndView diffSourceView( HttpServletRequest request, HttpServletResponse response ) throws Exception {		
		String viewName = "audit_diff_source_view_page";
		String msg = null;
		HashMap model = new HashMap();
		
		msg = auditService.getSource( request, response, model );

		if( msg != null ) {
			viewName = "error_page";
		}
					
 	    return new ModelAndView( viewName, model );
    }
}
