/*
 * Handles board posts: listing, viewing, the write form, writing and deleting. Each handler
 * delegates to IBoardService with a shared model map and treats a non-null returned string as an
 * error. write and delete chain two service calls, so after a successful change the response shows
 * the refreshed list on board_list_page. The write form adds an ownership check: when an existing
 * post number is given, the model must say the current user is the writer.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IBoardService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.LocaleHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class BoardController extends MultiActionController {
    
    IBoardService boardService;
    
    public void setService(IBoardService service) {
        this.boardService = service;
    }

    /**
     * Renders login_page with an empty model, setting the encoding before anything reads a
     * parameter.
     */
    public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        String viewName = "login_page";
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView list(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "board_list_page";
        HashMap model = new HashMap();
        
        String msg = boardService.getBoardList(request, response, model);   
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }
    
    public ModelAndView view(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "board_view_page";
        HashMap model = new HashMap();        
        String msg = boardService.getBoard(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView writeForm(HttpServletRequest request, HttpServletResponse  response) throws Exception {        
        String viewName = "board_write_form_page";
        HashMap model = new HashMap();        
        // The message from getBoard only matters when BBS_NO is present. For a new post with no
        // BBS_NO, the form renders even if loading failed.
        String msg = boardService.getBoard(request, response, model);
        
        if(!StringHelper.isNull(request.getParameter("BBS_NO"))){
        	// Only the exact String "true" passes this check. A missing key or a Boolean value
        	// fails it and replaces msg with the B166 message, localized for the request locale.
        	if(!"true".equals(model.get("IS_WRITER"))){
        		msg  = MessageHelper.getInstance().getMessage("B166", LocaleHelper.getLangCD(request.getLocale()));
        	}
	        if(msg != null){
	            viewName = "error_page";
	        }
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView write(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
      
        String viewName = "board_list_page";
        HashMap model = new HashMap();        
        // On a failed write the method returns at once, so the list is never loaded.
        String msg = boardService.writeBoard(request, response, model);
        if(msg != null){
            viewName = "error_page";
            return new ModelAndView(viewName, model);
        }
        // After a successful write, the same model is reused to load the list shown on
        // board_list_page.
        msg = boardService.getBoardList(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }

    public ModelAndView delete(HttpServletRequest request, HttpServletResponse  response) throws Exception {
        
        String viewName = "board_list_page";
        HashMap model = new HashMap();        
        String msg = boardService.deleteBoard(request, response, model);
        if(msg != null){
            // On a failed delete the user stays on the post: the message goes into ERROR_MESSAGE
            // and the post is reloaded. The result of that reload is ignored.
            viewName = "board_view_page";
            model.put("ERROR_MESSAGE", msg);
            boardService.getBoard(request, response, model);
            return new ModelAndView(viewName, model);
        }
        msg = boardService.getBoardList(request, response, model);
        if(msg != null){
            viewName = "error_page";
        }
        return new ModelAndView(viewName, model);
    }


}
