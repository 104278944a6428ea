/*
 * Sends one repository source file. The injected resource service puts FULL_PATH, RES_PATH and
 * RES_NAME into the model. When both names are non-empty and the file at FULL_PATH exists, the
 * view becomes /SourceDownLoadServlet, with the file, its name and a content type as request
 * attributes. Otherwise the current view is kept with a MESSAGE.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cfclient.web.services.IResourceService;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class SourceDownloadController implements Controller {

	IResourceService resourceService;

	public void setService(IResourceService service) {
		this.resourceService = service;
	}

	public SourceDownloadController() {
	}

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String viewName = "source_download_page";

		request.setCharacterEncoding("UTF-8");

		HashMap model = new HashMap();
		String msg = resourceService.getFileSource(request, response, model);
		if (msg != null) {
			viewName = "error_page";
			// The failure message is stored, but the download checks below still run against
			// whatever the model holds.
			model.put("ERROR_MESSAGE", msg);
		}
		String fullPath = StringHelper.evl(model.get("FULL_PATH"), "");
		String filePath = StringHelper.evl(model.get("RES_PATH"), "");
		String fileName = StringHelper.evl(model.get("RES_NAME"), "");
		String downName = request.getParameter("downName");

		if(filePath == null || fileName == null ){
			filePath = "";
			fileName = "";
		}
		
		model.put("MESSAGE", "");
		// Both names must be non-empty. FULL_PATH is what is actually opened; RES_PATH and
		// RES_NAME only gate the check and name the file.
		if(filePath.length() > 0 && fileName.length() > 0){
			File downFile = new File(fullPath);
			if(downFile.exists()){
				request.setAttribute("SRC", downFile);
				// A non-empty downName parameter replaces the stored resource name as the file
				// name sent.
				if(downName == null || downName.equals("")){
					request.setAttribute("FILENAME", new String(fileName.getBytes(), "ISO8859_1"));
				}else{
					request.setAttribute("FILENAME", new String(downName.getBytes(), "ISO8859_1"));
				}
				
				request.setAttribute("CONTENT-TYPE", "application/text");
				viewName = "/SourceDownLoadServlet";
			}else{
				model.put("MESSAGE", "File Not Found");
			}
		}
 		model.put("filePath", filePath);
 		model.put("fileName", fileName);
 		model.put("downName", downName);
		return new ModelAndView(viewName, model);
	}

}
