/*
 * Controller handlers for test cases and their results. Each builds a new HashMap model, delegates
 * to the injected ITestCaseService, and returns a fixed view, or error_page when the service
 * returns a non-null message. The two save handlers write through saveTestResult or saveTestCase,
 * and the form and view handlers only read. Pairs such as testcase_form and testcase_view make
 * identical calls and differ only in view name.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.ITestCaseService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class TestCaseController extends MultiActionController{
	/**
	 * Injected via setService. Every handler calls it, so without injection the first request
	 * fails with a NullPointerException.
	 */
	ITestCaseService service;

	public void setService(ITestCaseService service) {
		this.service = service;
	}
	
	/**
	 * insert test result
	 */
	public ModelAndView save_test_result(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		// save_testcase renders this same view, so the view name alone does not tell which save
		// ran.
		String viewName = "testcase_result_page";

		// The service gets the raw request and response and writes its output into model. Only the
		// returned String decides the view, with null meaning success.
		String msg = this.service.saveTestResult( request, response, model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * insert testcase
	 */
	public ModelAndView save_testcase(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "testcase_result_page";

		String msg = this.service.saveTestCase( request, response, model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * test case result form
	 */
	public ModelAndView test_result_form(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "test_result_form_page";

		// The test case and the test result are loaded into the same model, case first; the
		// result is read only when the case was. test_result_view repeats this with only a
		// different view.
		String msg = this.service.getTestCase( request, response ,model );
		if ( msg == null ) msg = this.service.getTestResult( request, response ,model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * test case result view
	 */
	public ModelAndView test_result_view(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "test_result_view_page";

		String msg = this.service.getTestCase( request, response ,model );
		if ( msg == null ) msg = this.service.getTestResult( request, response ,model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * test case detail form
	 */
	public ModelAndView testcase_form(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "testcase_form_page";

		// Loads only the test case, unlike test_result_form, which also loads the result.
		String msg = this.service.getTestCase( request, response, model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
	
	/**
	 * test case detail view
	 */
	public ModelAndView testcase_view(  HttpServletRequest request, HttpServletResponse response ) throws Exception {
		HashMap model = new HashMap();

		String viewName = "testcase_view_page";

		// Same call as testcase_form; only the view name differs.
		String msg = this.service.getTestCase( request, response, model );

		if ( msg != null ) {
			viewName = "error_page";
		}

		return new ModelAndView( viewName, model );
	}
}
