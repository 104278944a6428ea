/*
 * Serves the build screens: per-instance build lists, edit and save, execution, build logs,
 * history, object loading and rollback log lists. Most handlers follow one pattern. They create a
 * HashMap model and pass it, with the request and response, to an IBuildService method. If that
 * method returns a non-null string, the handler renders error_page with the string stored under
 * ERROR_MESSAGE; otherwise it renders its own page. The frame handlers and
 * obj_load_list_multi_form make no such call and only copy request values through getString. Every
 * handler shares the service supplied by setService.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IBuildService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BuildController extends MultiActionController {
    
    /**
     * Must be set through setService before any handler other than defalutMethod is called.
     */
    IBuildService buildService;
    
    public void setService(IBuildService service) {
        this.buildService = service;
    }

    /**
     * Renders login_page. The encoding only takes effect if it is set before any parameter is
     * read.
     */
    public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        String viewName = "login_page";
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView frame(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_frame_page";
        HashMap model = new HashMap();
        
        // Passes the menu identifiers through so the frame page can hand them to the pages it
        // embeds.
        model.put("MENU_ACT_ID", buildService.getString(request, "MENU_ACT_ID"));
        model.put("PAR_MENU_ACT_ID", buildService.getString(request, "PAR_MENU_ACT_ID"));
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView log_frame(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_log_frame_page";
        HashMap model = new HashMap();
        
        // Uses the same two keys as frame, but for the log frame page.
        model.put("MENU_ACT_ID", buildService.getString(request, "MENU_ACT_ID"));
        model.put("PAR_MENU_ACT_ID", buildService.getString(request, "PAR_MENU_ACT_ID"));
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView list(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "build_list_page";
        HashMap model = new HashMap();        
        // A non-null return means failure. The message is stored under ERROR_MESSAGE so error_page
        // can show it, alongside whatever the service had already added to the model.
        String msg = buildService.getBuildList(request, response, model);
        if(msg != null){
            viewName = "error_page";
	        model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView list_instance(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "build_list_instance_page";
        HashMap model = new HashMap();        
        // Follows the same pattern as list, with a per-instance service method and its own page.
        String msg = buildService.getBuildListInstance(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView log_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "build_log_list_page";
        HashMap model = new HashMap();        
        String msg = buildService.getBuildLogList(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView log_view(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "build_log_view_page";
        HashMap model = new HashMap();        
        // On failure the view switches to error_page, but any entries the service already placed
        // in the model stay there.
        String msg = buildService.getLog(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView edit(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        String viewName = "build_edit_page";
        HashMap model = new HashMap();        
        // edit and save are separate requests: edit calls getBuild to fill build_edit_page, and
        // save calls saveBuild.
        String msg = buildService.getBuild(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        	model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView save(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_save_page";
        HashMap model = new HashMap();        
        // A successful save renders build_save_page, not the edit form. A failing save goes to
        // error_page with ERROR_MESSAGE set.
        String msg = buildService.saveBuild(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView history_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_history_list_page";
        HashMap model = new HashMap();        
        String msg  = buildService.getHistoryList(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView history_view(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "build_history_view_page";
        HashMap model = new HashMap();        
        String msg = buildService.getHistory(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView execute(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_execute_page";
        HashMap model = new HashMap();  
        
        // Renders build_execute_page only when executeBuild returns null; any other return routes
        // to error_page.
        String msg = buildService.executeBuild(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView log_list_instance(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_log_list_instance_page";
        HashMap model = new HashMap();        
        // The instance variant of log_list, with its own service method and page but the same
        // error handling.
        String msg = buildService.getBuildLogListInstance(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    
    public ModelAndView obj_load_list_form(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_obj_load_list_form_page";
        HashMap model = new HashMap();        
        // setCommon is the only call made before the form page is rendered. Its non-null return is
        // handled like every other service error here.
        String msg = buildService.setCommon(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView obj_load(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_obj_load_page";
        HashMap model = new HashMap();        
        // The object-load result page is build_obj_load_page; a failure replaces it with
        // error_page and ERROR_MESSAGE.
        String msg = buildService.buildObjLoad(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView obj_load_map_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        String viewName = "build_obj_load_map_list_page";
        HashMap model = new HashMap();      
        
        String msg = buildService.getBuildObjLoadMapList(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView list_minstance(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_list_minstance_page";
        HashMap model = new HashMap();        
        // The minstance list has its own service method and page, with the same error handling as
        // list_instance.
        String msg = buildService.getBuildListMInstance(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView execute_multi(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_execute_multi_page";
        HashMap model = new HashMap();        
        // Calls executeBuildByDummyInstId rather than executeBuild and has its own result page,
        // build_execute_multi_page.
        String msg = buildService.executeBuildByDummyInstId(request, response, model);
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView obj_load_list_multi_form(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_obj_load_list_multi_form_page";
        HashMap model = new HashMap();        
        
        // No service call other than getString, so there is no error branch: the page just
        // receives formName as FORM_NAME.
        model.put("FORM_NAME", buildService.getString(request, "formName"));
        
        return new ModelAndView(viewName, model);   
    }
    
    public ModelAndView rollback_build_log_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "build_rollback_build_log_list_page";
        HashMap model = new HashMap();             
        // Uses the same error handling as the other service-backed handlers and renders its own
        // rollback log page on success.
        String msg = buildService.getRollbackBuildLogList(request, response, model);        
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }        
        return new ModelAndView(viewName, model);
    }
    

}
