/*
 * Builds zip archives of files or directories from the development repository and prepares them
 * for download. handleRequest decodes the filePath and fileName parameters and resolves a collect
 * name when needed. It then checks that the built path stays under the repository root and asks
 * RemoteFileManager for a zip of one file (downName FILE) or of a directory. When the zip exists,
 * the view becomes /DownLoadServlet, with request attributes SRC, FILENAME and CONTENT-TYPE
 * describing the file. A cmd of downLoad instead serves an archive by bare name from a dated
 * folder. Failures leave download_repo_page with a MESSAGE.
 */
package com.ellenix.cfclient.web.controller;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cfclient.deploy.RemoteFileManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class RepoDownloadController implements Controller {

	public RepoDownloadController() {
	}

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// cmd=downLoad skips everything below and serves an existing archive instead of building
		// one.
		if("downLoad".equals(request.getParameter("cmd"))){
			return downLoad(request,response);
		}

		HashMap model = new HashMap();
		String viewName = "";
		String filePath = request.getParameter("filePath");
		String fileName = request.getParameter("fileName");
		String downName = request.getParameter("downName");
		String collectId = request.getParameter("collectId");
		String bizId = request.getParameter("bizId");
		
		// A non-empty SNAME skips the decoding and collect-name lookup below, and is passed on to
		// the file zip in the model.
		String SNAME = request.getParameter("SNAME");
		
		// If either value is missing, both are blanked. The length check further down then skips
		// the zip step and only download_repo_page is rendered.
		if(filePath == null || fileName == null ){
			filePath = "";
			fileName = "";
		}
		
		RemoteFileManager manager = new RemoteFileManager();
		
		// 开发工作区的变更管理 - 变更集单位的Zip下载
		if(SNAME == null || "".equals(SNAME)){
			if(filePath != null && filePath.length() > 0){
				// Decoded twice, so a value percent-encoded twice comes out plain. For example,
				// %252F becomes %2F after the first pass and / after the second.
				filePath = URLDecoder.decode(filePath,"UTF-8");
				filePath = URLDecoder.decode(filePath,"UTF-8");
			}
			
			if(fileName != null && fileName.length() > 0){
				fileName = URLDecoder.decode(fileName,"UTF-8");
				fileName = URLDecoder.decode(fileName,"UTF-8");
				// Of the parts StringHelper.split returns, the next-to-last one is kept: parts [a,
				// b, c] give b.
				if(fileName.indexOf("/") > -1){
					String[] temp = StringHelper.split(fileName, "/");
					if( temp.length > 1 ){
						fileName = temp[temp.length - 2];
					}
				}
			}
			
			// Directory downloads, and any filePath without a slash (split gives one part, as
			// "abc" does), replace fileName with the collect name looked up by COLLECT_ID.
			if(filePath.split("/").length == 1 || !"FILE".equals(downName)){
				//디렉토리
				model.put("COLLECT_ID", collectId);
				fileName = manager.getCollectName(model);
			}
		}
		
		viewName = "download_repo_page";
		model.put("MESSAGE", "");
		
		if(filePath.length() > 0 && fileName.length() > 0){
			String path = PathHelper.findDevRepRoot();
			try{
				if(downName != null && "FILE".equals(downName)){ // 파일 다운로드
					// The collect id becomes the first directory under the root, and filePath is
					// appended with no separator added. Root /repo, id 12 and filePath /src/A.java
					// give /repo/12/src/A.java.
					String collectPath = path + "/" + collectId + filePath;
					// isUnderRoot refuses a path that resolves outside the root, for example
					// through ../ segments. The exception is caught below, and its message becomes
					// MESSAGE.
					if(!isUnderRoot(path + "/", collectPath)){
						throw new IllegalArgumentException("Invalid filePath");
					}
					model.put("COLLECT_PATH", collectPath);
					model.put("RES_PATH" ,filePath);	// asset path
					model.put("SPATH" , filePath );		// svn path
					model.put("RES_NAME", fileName);	// collect명으로 사용된다.
					model.put("COLLECT_ID", collectId);
					model.put("BIZ_ID", bizId);
					model.put("IS_LOCK","Y");
					// 变更集单位的Zip下载
					model.put("SNAME", SNAME );
					model = manager.repoFilesMakeZipReturnMap(model);
				}else{ // 디렉토리 다운로드
					// Only the part of filePath before its first slash is used, so 12/src/main
					// gives root/12 as COLLECT_PATH.
					String collectPath = path + "/" + (filePath.indexOf("/") > -1 ? filePath.substring(0, filePath.indexOf("/")) : filePath);
					if(!isUnderRoot(path + "/", collectPath)){
						throw new IllegalArgumentException("Invalid filePath");
					}
					// The map is rebuilt here, which drops the COLLECT_ID and MESSAGE entries put
					// earlier before the manager fills it.
					model = new HashMap();
					model.put("COLLECT_PATH", collectPath);
					model.put("RES_NAME", fileName);
					model.put("COLLECT_ID", collectId);
					model.put("BIZ_ID", bizId);
					model = manager.repoDirMakeZipReturnMap(model);
				}
				
				// If the manager returns no FILE_FULL_NAME, nothing is served and MESSAGE stays
				// empty.
				if(model.get("FILE_FULL_NAME") != null){
					File downFile = new File((String)model.get("FILE_FULL_NAME"));
					if(downFile.exists()){
						
						// The manager may supply its own SRC object; otherwise the zip file itself
						// becomes the source.
						if(model.get("SRC") == null){
							request.setAttribute("SRC", downFile);
						}else{
							request.setAttribute("SRC", model.get("SRC"));
						}
						
						// The download name is the part of the zip path after its last slash. The
						// next line re-reads its platform-encoded bytes one by one as ISO-8859-1
						// characters.
						downName = ((String)model.get("FILE_FULL_NAME")).substring(((String)model.get("FILE_FULL_NAME")).lastIndexOf("/") + 1);
						request.setAttribute("FILENAME", new String(downName.getBytes(), "ISO8859_1"));
						request.setAttribute("CONTENT-TYPE", "application/text");
						viewName = "/DownLoadServlet";
					}else{
						model.put("MESSAGE", "File Not Found");
					}
				}
			}catch(Exception ex){
				// Any failure here, including the root checks, ends on download_repo_page with the
				// exception message.
				model.put("MESSAGE", ex.getMessage());
			}
		}
 		// Echoed back for the page. When a file was found, downName now holds the zip file name.
 		model.put("filePath", filePath);
 		model.put("fileName", fileName);
 		model.put("downName", downName);
 		
		return new ModelAndView(viewName, model);
	}
	
	/**
	 * Compares canonical paths, so . and .. segments and symbolic links are resolved before the
	 * check. The trailing separator on prefix stops a sibling such as /repo2 from matching root
	 * /repo.
	 */
	private static boolean isUnderRoot(String root, String target) throws IOException {
		String rootPath = new File(root).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
		return targetPath.equals(rootPath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * FILE_FULL_NAME is only a file name. It is looked up in a folder named after the current date
	 * (yyyyMMdd), under the path stored for keys PATH_INFO and KISC_ZIP_SITE in the code table.
	 */
	public ModelAndView downLoad(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String viewName = "download_repo_page";
		HashMap model = new HashMap();
		
		model.put("MESSAGE", "");
		
		if( request.getParameter("FILE_FULL_NAME") != null ){
			String downName = request.getParameter("FILE_FULL_NAME");
			
			// Any / or \ in the name is refused with Invalid fileName, so the lookup stays inside
			// the dated folder.
			if( downName.indexOf("/") < 0 && downName.indexOf("\\") < 0 ){
				String archiveRoot = CodeServiceUtil.getCodesNames("PATH_INFO", "KISC_ZIP_SITE");
				String thisDate = DateHelper.currentTime("yyyyMMdd");
				archiveRoot += "/"+thisDate;
				
				File downFile = new File(archiveRoot+"/"+downName);
				if(downFile.exists()){
					request.setAttribute("SRC", downFile);
					request.setAttribute("FILENAME", new String(downName.getBytes(), "ISO8859_1"));
					request.setAttribute("CONTENT-TYPE", "application/text");
					viewName = "/DownLoadServlet";
				}else{
					model.put("MESSAGE", "File Not Found");
				}
			}else{
				model.put("MESSAGE", "Invalid fileName");
			}
		}
		return new ModelAndView(viewName, model);
	}
}
