/*
 * Spring multi-action controller for deployment configuration and deploy logs, backed by an
 * injected IBDeployService. Handlers that call the service put a non-null return message into the
 * model as ERROR_MESSAGE and show error_page, so the error view can display the reason. The list
 * and batch monitor screens return fixed views with an empty model and make no service call.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IBDeployService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BDeployController extends MultiActionController{

	IBDeployService bDeplyService;
	
	 public void setService( IBDeployService bDeployService ) {
		 this.bDeplyService = bDeployService;
	 }
	
	public ModelAndView defalutMethod(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		  request.setCharacterEncoding("UTF-8");
		  HashMap<String, Object> model = new HashMap();
		  String viewName = "login_page";

		  return new ModelAndView(viewName, model);
	}
	
	/**
	 * Shows whatever view the viewName parameter names, after checking it.
	 */
	public ModelAndView bypass(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		  String viewName = request.getParameter( "viewName" );
		  HashMap model = new HashMap();
		  // A missing parameter and a name with characters outside letters, digits and underscore
		  // both end on error_page, each with its own ERROR_MESSAGE; "deploy_list" passes, "a/b"
		  // does not.
		  if( viewName == null ) {
			  viewName = "error_page";
			  model.put( "ERROR_MESSAGE", "Not exist ViewName parameter.!" );
		  } else if( !viewName.matches( "[A-Za-z0-9_]+" ) ) {
			  viewName = "error_page";
			  model.put( "ERROR_MESSAGE", "Invalid ViewName parameter.!" );
		  }
		  
		  return new ModelAndView( viewName, model );
	}
	
	public ModelAndView list(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		String viewName = "config_deploy_conf_list";
		HashMap model = new HashMap();
		return new ModelAndView( viewName, model );
	}
	
	public ModelAndView add_conf_form(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		String viewName = "config_deploy_conf_instance";
		HashMap model = new HashMap();
		String msg = null;
		// On failure the model keeps any entries the service added before returning, plus
		// ERROR_MESSAGE.
		msg = bDeplyService.getDeployConfInfo( request, response, model );
		
		if( msg != null ) {
			viewName = "error_page";
			model.put( "ERROR_MESSAGE", msg );
		}
		
		return new ModelAndView( viewName, model );
	}
	
	public ModelAndView delete_conf(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		  // Delete and save both return to config_deploy_conf once the service has acted on the
		  // request.
		  String viewName = "config_deploy_conf";
		  HashMap model = new HashMap();
		  String msg = null;
		  msg = bDeplyService.deleteDeployConfInfo( request, response, model );
		  if( msg != null ) {
			  viewName = "error_page";
			  model.put( "ERROR_MESSAGE", msg );
		  }
		  return new ModelAndView( viewName, model );
	}
	
	public ModelAndView save_conf(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		  String viewName = "config_deploy_conf";
		  HashMap model = new HashMap();
		  String msg = null;
		  msg = bDeplyService.saveDeployConfInfo( request, response, model );
		  if( msg != null ) {
			  viewName = "error_page";
			  model.put( "ERROR_MESSAGE", msg );
		  }
		  return new ModelAndView( viewName, model );
	}
	
	
	/**
	 * Returns the monitor view with an empty model; no service call is made.
	 */
	public ModelAndView monitor_batch(HttpServletRequest  request,HttpServletResponse response) throws Exception {
        String viewName = "config_deploy_monitor_instance";
        HashMap model = new HashMap();
        return new ModelAndView( viewName, model );
    }
	
	public ModelAndView deploy_log_list(HttpServletRequest  request,HttpServletResponse response) throws Exception {
		String viewName = "bdeploy_log_list";
		HashMap model = new HashMap();
		String msg = null;
		// The model is filled through getDeployLogListCondition before the log list view is
		// rendered.
		msg = bDeplyService.getDeployLogListCondition( request, response, model );
		
		if( msg != null ) {
			viewName = "error_page";
			model.put( "ERROR_MESSAGE", msg );
		}
		
		return new ModelAndView( viewName, model );
		
	}
	
	public ModelAndView deploy_log_instance(HttpServletRequest  request,HttpServletResponse response) throws Exception {
        String viewName = "bdeploy_log_instance";
        HashMap model = new HashMap();
        String msg = null;
        msg = bDeplyService.getDeployLog( request, response, model );

        if( msg != null ) {
            viewName = "error_page";
            model.put( "ERROR_MESSAGE", msg );
        }
        
        return new ModelAndView( viewName, model );
    }
}
