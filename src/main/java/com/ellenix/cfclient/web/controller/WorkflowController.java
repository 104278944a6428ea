/*
 * Workflow document handlers on Spring's MultiActionController. Most create an empty HashMap, let
 * the injected IWorkflowService fill it from the request, and choose error_page when the service
 * returns a non-null message. Several handlers share one service call and differ only in view:
 * getDocList serves receiveDoc and writeDoc through its last int argument, getSearchDocList serves
 * myhistoryDoc and searchDoc, and getDeployDocList serves all three deploy lists. devDoc reads the
 * session and a code table directly, while createInstId and defalutMethod render a page with no
 * service call.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cfclient.web.services.IWorkflowService;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class WorkflowController extends MultiActionController {
	/**
	 * Must be set through setService before any handler that uses it runs; devDoc, createInstId
	 * and defalutMethod do not touch it.
	 */
	IWorkflowService service;

	public void setService(IWorkflowService service) {
		this.service = service;
	}
	public ModelAndView defalutMethod(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		request.setCharacterEncoding( "UTF-8" );
		HashMap model = new HashMap();
		String viewName = "login_page";

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * 개발 산출물 결재 List 가져오기
	 */
	public ModelAndView receiveDoc(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();

		String viewName = "receive_doc_page";

		// Passes 0 as the last argument where writeDoc passes 1. That value is the only difference
		// between the two calls.
		String msg = this.service.getDocList(request, response, model, 0);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}

	/**
	 * 나의 결재이력 문서 List 가져오기
	 */
	public ModelAndView myhistoryDoc(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();

		String viewName = "myhistory_doc_page";

		// Same call and arguments as searchDoc, so any difference in what the two pages receive
		// comes only from the request or the service's own state.
		String msg = this.service.getSearchDocList(request, response, model);

		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}
	
	/**
	 * 작성요청문서함 가져오기
	 */	
	public ModelAndView writeDoc(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "write_doc_page";

		String msg = this.service.getDocList( request, response ,model, 1);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );		
	}

	/**
	 * 결재문서 조회 List 가져오기
	 */
	public ModelAndView searchDoc(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "search_doc_page";

		String msg = this.service.getSearchDocList( request, response ,model);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}

	/**
	 * init dev doc
	 */
	public ModelAndView devDoc(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "dev_doc_page";

		// Needs a session with a logged-in user. If SessionHelper returns a null user id, toString
		// throws NullPointerException, and since there is no message check, error_page is never
		// chosen here.
		model.put("USER_ID", new SessionHelper(request.getSession()).getUserId().toString());
		// Looks up EXT_WF_USE_YN in the CF_OPTIONS code group and stores the result as is for the
		// page.
		model.put("EXT_WF_USE_YN", CodeServiceUtil.findCode("CF_OPTIONS","EXT_WF_USE_YN"));
		return new ModelAndView( viewName, model );
	}

	/**
	 * 신규 프로젝트 입력 폼
	 */
	public ModelAndView createInstId(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		// Renders the form with an empty model; no service is called.
		String viewName = "insert_project_form_page";

		return new ModelAndView( viewName, model );
	}

	/**
	 * 개발 산출물 결재 업무 신규  버튼 클릭시
	 */
	public ModelAndView insertInstId(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "insert_project_page";

		// A non-null message from createUserRequest sends the user to error_page, with the model
		// as the service left it.
		String msg = this.service.createUserRequest(request, response ,model);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}

	/**
	 * devform 클릭시
	 */
	public ModelAndView devForm(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "project_form_page";

		// The returned String is ignored, so this handler renders project_form_page even when the
		// service reports a message.
		this.service.getDevForm( request, response ,model);

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * 배포결재문서함 List 가져오기
	 */	
	public ModelAndView deploylist(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "deploy_doc_page";

		// deploystaglist and deploysearchlist make this exact call. The three differ only in view
		// name, so the model can vary between them only through the request contents.
		String msg = this.service.getDeployDocList( request, response ,model);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );		
	}
	
	/**
	 * 스테이징이관문서함 List 가져오기
	 */	
	public ModelAndView deploystaglist(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "deploy_stag_doc_page";

		String msg = this.service.getDeployDocList( request, response ,model);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );		
	}
	
	/**
	 * 배포결재문서조회 List 가져오기
	 */	
	public ModelAndView deploysearchlist(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "deploy_search_doc_page";

		String msg = this.service.getDeployDocList( request, response ,model);

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );		
	}

 }
