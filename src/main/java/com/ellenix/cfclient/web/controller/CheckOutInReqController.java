/*
 * Handles check-out/check-in requests through ICheckOutInReqService: listing them, showing one
 * request's form, and approving or rejecting it. List, approve and reject render error_page with
 * ERROR_MESSAGE when the service returns a message. On success, approve and reject render the same
 * form page as the detail view.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.ICheckOutInReqService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class CheckOutInReqController extends MultiActionController {
    
    /**
     * Assigned by setService; every handler except defalutMethod needs it.
     */
    ICheckOutInReqService checkOutInReqService;
    
    public void setService(ICheckOutInReqService service) {
        this.checkOutInReqService = service;
    }
    
    /**
     * Renders login_page with an empty model after setting the request encoding.
     */
    public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        String viewName = "login_page";
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView chkReqList(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "checkoutin_req_list_page";
        HashMap model = new HashMap();
        
        String msg = checkOutInReqService.getChkOutReqList(request, response, model);   
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView chkOutInReqForm(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "checkoutin_req_form_page";
        HashMap model = new HashMap();
        
        // The raw REQ_ID parameter goes into the model unchanged, so it is null when the parameter
        // is absent.
        model.put("REQ_ID", request.getParameter("REQ_ID"));
        
        // The return value of getChkOutReqDeatil is not checked, so this handler always renders
        // the form page, even if loading fails.
        checkOutInReqService.getChkOutReqDeatil(request, model);
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView apprChkOutInReq(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "checkoutin_req_form_page";
        HashMap model = new HashMap();
        
        // On success the view is the request form again rather than the list.
        String msg = checkOutInReqService.acceptChkOutInReq(request, response, model);   
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView rejectChkOutInReq(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "checkoutin_req_form_page";
        HashMap model = new HashMap();
        
        // Mirrors apprChkOutInReq using rejectChkOutInReq; both share the form view and the error
        // handling.
        String msg = checkOutInReqService.rejectChkOutInReq(request, response, model);   
        if(msg != null){
            viewName = "error_page";
            model.put("ERROR_MESSAGE", msg);
        }
        return new ModelAndView(viewName, model);
    }
}
