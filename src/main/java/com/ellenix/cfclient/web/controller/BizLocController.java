/*
 * Serves the business-location screens. Each handler builds a fresh HashMap model, may let
 * IBizLocService fill it from the request, and returns a ModelAndView naming the page to render.
 * The frame and popup handlers only copy selected request values into the model through getString.
 * The list handlers delegate to the service and switch to error_page when it returns a non-null
 * message. The one service instance is shared by all handlers and arrives through setService,
 * which must run before any handler other than defalutMethod is called.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IBizLocService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BizLocController extends MultiActionController {
    
    /**
     * Stays null until setService is called, and every handler except defalutMethod dereferences
     * it.
     */
    IBizLocService bizLocService;
    
    /**
     * Bean-style setter for a property named service, so the wiring refers to "service" rather
     * than the field name.
     */
    public void setService(IBizLocService service) {
        this.bizLocService = service;
    }

    
    /**
     * Renders login_page with an empty model. The encoding only affects parameter decoding if it
     * is set before anything reads a parameter.
     */
    public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        String viewName = "login_page";
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView frame(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_frame_page";
        HashMap model = new HashMap();
        
        // Passes the menu identifiers through so the frame page can forward them to the pages it
        // loads.
        model.put("MENU_ACT_ID", bizLocService.getString(request, "MENU_ACT_ID"));
        model.put("PAR_MENU_ACT_ID", bizLocService.getString(request, "PAR_MENU_ACT_ID"));
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_list_page";
        HashMap model = new HashMap();
        
        // A non-null return counts as failure. Whatever the service already put in the model still
        // goes to error_page, and the message itself is not added to the model.
        String msg  = bizLocService.getBizLocList(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView connect_frame(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_connect_frame_page";
        HashMap model = new HashMap();
        
        // Uses the same two keys as frame; only the view name differs.
        model.put("MENU_ACT_ID", bizLocService.getString(request, "MENU_ACT_ID"));
        model.put("PAR_MENU_ACT_ID", bizLocService.getString(request, "PAR_MENU_ACT_ID"));
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView connect_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_connect_list_page";
        HashMap model = new HashMap();
        
        // Makes the same service call as list, so the connect page shows the same list data in a
        // different view.
        String msg  = bizLocService.getBizLocList(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView tree_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_tree_list_page";
        HashMap model = new HashMap();
        
        // tree_list is the only handler here that uses getBizLocTreeList; its error handling
        // matches the list handlers.
        String msg  = bizLocService.getBizLocTreeList(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView tree_popup(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_tree_popup_page";
        HashMap model = new HashMap();
        
        // Camel-case request parameters reach the view under upper-case keys; for example isModal
        // becomes IS_MODAL and autoClose becomes AUTO_CLOSE.
        model.put("IS_USER_REQUEST", bizLocService.getString(request, "isUserRequest"));
        model.put("IS_MODAL", bizLocService.getString(request, "isModal"));
        model.put("AUTO_CLOSE", bizLocService.getString(request, "autoClose"));
        
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView multi_tree_popup(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "biz_loc_multi_tree_popup_page";
        HashMap model = new HashMap();
        
        // Copies the same three values as tree_popup; only the view name differs.
        model.put("IS_USER_REQUEST", bizLocService.getString(request, "isUserRequest"));
        model.put("IS_MODAL", bizLocService.getString(request, "isModal"));
        model.put("AUTO_CLOSE", bizLocService.getString(request, "autoClose"));
        
        return new ModelAndView(viewName, model);
    }
    
}
