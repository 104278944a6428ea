/*
 * Renders the shared tree views: an organisation tree, several user-tree variants, and a user tree
 * page for business screens. Service-backed handlers pass a fresh model to ICommonService and
 * switch to error_page on a non-null message, without storing that message in the model.
 * user_tree_biz is the exception: it hands the request to WebHelper instead of calling the
 * service.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cf.util.WebHelper;
import com.ellenix.cfclient.web.services.ICommonService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class CommonController extends MultiActionController {
    
    /**
     * Set by setService; needed by every handler except defalutMethod and user_tree_biz.
     */
    ICommonService commonService;
    
    public void setService(ICommonService service) {
        this.commonService = service;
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
    
    public ModelAndView org_tree(HttpServletRequest request, HttpServletResponse  response) throws Exception {

        String viewName = "org_tree_view_page";
        HashMap model = new HashMap();

        // A failure switches to error_page, but the message is not passed to that page.
        String msg = commonService.getOrgTreeView(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView user_tree_dept_biz(HttpServletRequest request, HttpServletResponse  response) throws Exception {
 
        String viewName = "user_tree_dept_biz_view_page";
        HashMap model = new HashMap();
        
        // user_tree_dept_biz and user_tree both call getUserTreeView; only the view they render
        // differs.
        String msg = commonService.getUserTreeView(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView user_tree(HttpServletRequest request, HttpServletResponse  response) throws Exception {

        String viewName = "user_tree_view_page";
        HashMap model = new HashMap();
        
        String msg = commonService.getUserTreeView(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView user_tree_biz(HttpServletRequest request, HttpServletResponse  response) throws Exception {

        String viewName = "user_tree_biz_page";
        HashMap model = new HashMap();
        
        // The model is filled by WebHelper.req2HashMap from the request. There is no service call
        // and no error branch, so user_tree_biz_page is always rendered.
        WebHelper.req2HashMap(request, model);
        
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView user_tree_dept(HttpServletRequest request, HttpServletResponse  response) throws Exception {      

        String viewName = "user_tree_dept_view_page";
        HashMap model = new HashMap();
        
        // getUserTreeByDept is used only here; a failure goes to error_page like the other tree
        // handlers.
        String msg = commonService.getUserTreeByDept(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
}
