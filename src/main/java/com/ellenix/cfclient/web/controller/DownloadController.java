/*
 * Serves file downloads in two modes. With a filePath parameter the file is resolved under the
 * build-result root; without one, an attachment path is built from request parameters under the
 * attachment root after a permission check. A file that is found is handed to the /DownLoadServlet
 * view through request attributes, and anything else renders download_page with a message.
 * buildLogView records a log view through DeployHistoryDAO and then reuses the same download flow.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cfclient.web.services.IDownLoadService;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.common.server.user.SessionHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class DownloadController extends MultiActionController {

	IDownLoadService service;
	public IDownLoadService getService() {
		return service;
	}
	public void setService(IDownLoadService service) {
		this.service = service;
	}

	/**
	 * 
	 * Default Access Method
	 * 
	 */
	public ModelAndView defalutMethod(HttpServletRequest request,HttpServletResponse response) throws Exception {

		request.setCharacterEncoding("UTF-8");
		HashMap model = new HashMap();

		String viewName;
		String filePath = request.getParameter("filePath");
		String fileName = request.getParameter("fileName");
		String baseDir = PathHelper.findBuildResultRoot();	// a folder given as filePath: the build logs
		
		if(filePath == null || "".equals(filePath)){
			baseDir = PathHelper.findAttachRoot();
			String instId     = request.getParameter("INST_ID");
			String writeDate  = request.getParameter("WRITE_DATE");
			// An 8-character date gets six zeros appended, giving 14 characters before it goes
			// into the attachment path.
			if(writeDate.length()==8) writeDate += "000000";
			String userId     = request.getParameter("USER_ID");
			String kubun      = request.getParameter("KUBUN");
			String attachGroup = request.getParameter("ATTACH_GROUP");
			
			SessionHelper helper = new SessionHelper(request.getSession());

			// The permission check runs only when a service is injected. A refusal throws with
			// message B146 in the session's language instead of rendering a page.
			if(service!=null && !service.isDownLoadable(request, helper, instId, userId, kubun, fileName, model)) { //권한이 없을때
				throw new Exception(MessageHelper.getInstance().getMessage("B146", helper.getLangType()));
			}
			
			// Without ATTACH_GROUP the REQUEST_SITE group is used and KUBUN becomes part of the
			// path; with it, KUBUN is left out.
			if(attachGroup==null){
				filePath = AttachFileHelper.getFilePath("REQUEST_SITE", writeDate, instId, kubun, userId);
			}else{
				filePath = AttachFileHelper.getFilePath(attachGroup, writeDate, instId, userId);
			}
		}
		
		String downName    = request.getParameter("downName");
		
		// Blanking both makes the length test below fail, so download_page renders with an empty
		// MESSAGE.
		if( filePath == null || fileName == null ) {
			filePath = "";
			fileName = "";
		}

		viewName = "download_page";
		model.put("MESSAGE", "");
		if(filePath.length() > 0 && fileName.length() > 0) {
			File downFile = new File(filePath + "/" + fileName);
			// Both checks compare canonical paths. The base check keeps the file under the chosen
			// root, and the filePath check stops a fileName like ../x from leaving filePath.
			if(isWithinDir(new File(baseDir), downFile) && isWithinDir(new File(filePath), downFile) && downFile.exists()){
					request.setAttribute("SRC",      downFile);
				if(downName == null || downName.equals("")) {
					// Re-reads the name's default-charset bytes as ISO-8859-1, so each byte
					// becomes one single-byte character for the servlet to emit.
					request.setAttribute("FILENAME", new String(fileName.getBytes(),"ISO8859_1"));
				} else {
					request.setAttribute("FILENAME", new String(downName.getBytes(),"ISO8859_1"));
				}
				request.setAttribute("CONTENT-TYPE", "application/text");
				viewName = "/DownLoadServlet";
			} else {
				System.out.println(filePath + "/" + fileName + " NOT FOUND..");
				model.put("MESSAGE", "File Not Found");
			}
		}
		model.put("filePath", filePath);
		model.put("fileName", fileName);
		model.put("downName", downName);
		return new ModelAndView(viewName, model);
	}

	private static boolean isWithinDir(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The added separator keeps sibling prefixes out: base /data/logs gives prefix
		// /data/logs/, so /data/logs2/a fails. The base itself also fails, because it lacks the
		// trailing separator.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	
	/**
	 * 
	 * 빌드 로그 뷰
	 * 
	 */
	public ModelAndView buildLogView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		DeployHistoryDAO dao = new DeployHistoryDAO();
		try{
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request,inHash);
			dao.logView(inHash);
		} finally{
			// Closes the DAO even when logView throws; on success the download then runs with the
			// same request.
			dao.close();
		}
		return defalutMethod(request, response);
	}
}
