/*
 * Spring multi-action handlers for report requests: the request form, its result list, and the
 * same list sent as an Excel attachment. Each handler passes the request, response and a new model
 * to the injected report service. The service fills the model and returns null, or returns a
 * message that switches the view to error_page.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IReportService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class ReportController extends MultiActionController {
	IReportService reportService;

	public void setService(IReportService service) {
		this.reportService = service;
	}

	public ModelAndView defalutMethod(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();
		String viewName = "login_page";

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView request_report(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "report_request_page";
		HashMap model = new HashMap();
		// The two menu ids are copied from the request before the service runs, so they are in the
		// model on both success and error views.
		model.put("MENU_ACT_ID", reportService.getString(request, "MENU_ACT_ID"));
		model.put("PAR_MENU_ACT_ID", reportService.getString(request, "PAR_MENU_ACT_ID"));

		String msg = reportService.getProcessData(request, response, model);
		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}
	
	public ModelAndView request_report_list(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "report_request_list_page";
		HashMap model = new HashMap();

		String msg = reportService.getRequestReportList(request, response, model);
		if (msg != null) {
			viewName = "error_page";
		}

		return new ModelAndView(viewName, model);
	}
	
	/**
	 * Reuses getRequestReportList. On failure it returns before any download headers are set, so
	 * the error page renders as a normal page.
	 */
	public ModelAndView request_report_excel(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "report_request_excel_page";
		HashMap model = new HashMap();

		String msg = reportService.getRequestReportList(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			return new ModelAndView(viewName, model);
		}

		String fileName = reportService.getString(request, "FILE_NAME");
		
		// These headers send the rendered view as an attachment named FILE_NAME plus .xls, with
		// the name's bytes re-read as ISO-8859-1. A FILE_NAME of report yields report.xls.
		response.setContentType("application/x-msdownload");
		response.setHeader("Accept-Ranges", "bytes");
		response.setHeader("Content-Disposition","attachment;filename="+new String((fileName + ".xls").getBytes(), "ISO8859_1"));
		
		return new ModelAndView(viewName, model);
	}
}
