/*
 * Drives the branch screens: a frame page, a list, a detail view and a delete. Each handler
 * returns a ModelAndView built from a fresh HashMap. List, view and delete hand the model to
 * IBranchService and fall back to error_page when it returns a message, which is not copied into
 * the model. The frame handler only forwards the two menu identifiers.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IBranchService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BranchController extends MultiActionController {
    
    /**
     * Null until setService runs, so only defalutMethod works without it.
     */
    IBranchService branchService;
    
    public void setService(IBranchService service) {
        this.branchService = service;
    }
    
    /**
     * Unlike the other controllers, this default handler renders the view named tree_frame rather
     * than login_page.
     */
    public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        String viewName = "tree_frame";
        return new ModelAndView(viewName, model);
    }

    public ModelAndView tree_frame(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "branch_frame_page";
        HashMap model = new HashMap();
        
        // Forwards the menu context under the same keys the other frame pages use.
        model.put("MENU_ACT_ID", branchService.getString(request, "MENU_ACT_ID"));
        model.put("PAR_MENU_ACT_ID", branchService.getString(request, "PAR_MENU_ACT_ID"));
        
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView branch_list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "branch_list_page";
        HashMap model = new HashMap();
        
        String msg = branchService.getBranchList(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView branch_view(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "branch_view_page";
        HashMap model = new HashMap();
        
        String msg = branchService.getBranchInfo(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView branch_delete(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "branch_delete_page";
        HashMap model = new HashMap();
        
        // A successful delete has its own page, branch_delete_page. A failure shows error_page
        // instead, with no message added to the model.
        String msg = branchService.branchDelete(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
}
