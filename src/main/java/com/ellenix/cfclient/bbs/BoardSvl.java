/*
 * Routes board requests by the MODE parameter: list and write screens go straight to a JSP, while
 * INSERT and DELETE first run through BoardMgr in its own transaction and then forward. Every
 * forward target passes through boardPage, so NEXT_URL can only name a page under
 * /changeflow/bbs/. Any exception in a handler is shown through /changeflow/error.jsp by a JSP
 * page context and is not passed on to the container.
 */
package com.ellenix.cfclient.bbs;

import com.ellenix.cf.util.CodeServiceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.http.MultipartRequest;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

/**
 * 게시판 Servlet
 *
 * <pre>
 * 
 * 1. 개요 : 
 * 2. 처리내용 : nextURL 을 가지고온다.처리
 * </pre>
 */ 
	public class BoardSvl  extends BaseSvl {
	
	/**
	 * Shared by all handlers; parameter dumps are logged at level 128 and failures at level 1.
	 */
	protected final Logger log = LogService.getInstance().getLogger("cf.user.log");
	@Override
	public void process(HttpServletRequest req , HttpServletResponse res) throws IOException,ServletException {

		// A missing MODE becomes "", so the equals chain cannot throw and falls through to the
		// default forward.
		String mode = req.getParameter("MODE");		
		if(mode == null) mode = "";
		if(mode.equals("LIST"))	{ forwardingNextUrl(req,res);		//bbsList.jsp
		} else if((mode.equals("WRITE")))	{ forwardingNextUrl(req,res);//bbsWrite.jsp
		} else if((mode.equals("INSERT")))	{ doInsert(req,res);		//bbsWrite.jsp 
		} else if((mode.equals("DELETE")))	{ doErase(req,res);			//bbsList.jsp
		} else												forwardingNextUrl(req,res);
	}

	/**
	 * NEXT_URL only as a page of the board folder; any other path (or none) gives the board list.
	 */
	private static String boardPage(String url) {
		// Only the part before the first "?" is checked, so a query string is kept but cannot
		// change the path. For example, "/changeflow/bbs/bbsView.jsp?BBS_NO=3" is returned whole
		// and "/changeflow/admin/x.jsp" becomes bbsList.jsp. Null, or "?a=1", gives an empty path
		// and so the list page.
		String path = url == null ? "" : url.split("\\?")[0];
		return path.startsWith("/changeflow/bbs/") && path.indexOf("..") < 0 ? url : "/changeflow/bbs/bbsList.jsp";
	}

	/**
	 * NEXT_URL 로 포워딩
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */	
	private void forwardingNextUrl(HttpServletRequest request, HttpServletResponse response){
		try {
			HttpRequestWrapper req = new HttpRequestWrapper(request);
			// Falls back to the list page when NEXT_URL is absent.
			String NEXT_URL = req.getString("NEXT_URL","/changeflow/bbs/bbsList.jsp");	//초기화면에서 취소나 등록버튼 처리
						
			log.println(128, "Board.Svl.getList()====parameter list display start");
			Enumeration enumm = req.getParameterNames();
			while(enumm.hasMoreElements()){
				String key = (String)enumm.nextElement();
				log.println(128, key + " : " + req.getParameter(key));
			}
			log.println(128, "Board.Svl.getList()====parameter list display end");
					
			forwardJsp(request, response, boardPage(NEXT_URL));
			
		} catch(Exception e) {
			// The page context sends the exception to error.jsp; if that also fails, both
			// exceptions are logged, and the context is released in every case.
			PageContext pageContext = JspFactory.getDefaultFactory().
							getPageContext( this, request, response, "/changeflow/error.jsp", true, 8192, true);	
			try { pageContext.handlePageException (e); } catch(Exception ex){ log.println(1, "Board.Svl.forwardingNextUrl() error page failed : " + e + " / " + ex); } finally { JspFactory.getDefaultFactory().releasePageContext(pageContext); }
		}		
	}
/**
 * 게시물 DB Insert
 * @param request HttpServletRequest
 * @param response HttpServletResponse
 */

	private void doInsert(HttpServletRequest request, HttpServletResponse response){
		try {
			// The option value is in megabytes; the default "50" gives 50*1024*1024 = 52428800
			// bytes as the upload limit.
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS","BOARD_UPLOAD_SIZE","50"))*1024*1024;
			// The multipart body must be parsed here, before BoardMgr reads form fields or
			// attachments from it.
			MultipartRequest req = new MultipartRequest(request,uploadFileSize);
			
			BoardMgr boardMgr = new BoardMgr();
			
		 
			// True only when the post row was inserted or updated and the transaction committed;
			// false reaches the error page through the ServletException below.
			if(boardMgr.doInsert(req)){
				String NEXT_URL = req.getParameter("NEXT_URL");	
				if(NEXT_URL == null) NEXT_URL = "/changeflow/bbs/bbsList.jsp";
				// Starting with "?" makes length() greater than 1 after the first pair, so "&"
				// goes before each later pair, for example "?BBS_ID=1&TITLE=a+b".
				StringBuffer nextParam = new StringBuffer("?");
				
				log.println(128, "Board.Svl.doInsert()====parameter list display start");
				Enumeration enumm = req.getParameterNames();
				while(enumm.hasMoreElements()){
					String key = (String)enumm.nextElement();
					log.println(128, key + " : " + req.getParameter(key));
					if(nextParam.length()>1)
						nextParam.append("&");
					
					// Values are encoded with the request's character encoding, or UTF-8 if none
					// is set; a null value becomes the text "null".
					nextParam.append(key+"="+URLEncoder.encode(String.valueOf(req.getParameter(key)), request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding()));
				}
				log.println(128, "Board.Svl.doInsert()====parameter list display end");
				
				NEXT_URL += nextParam.toString();
				// Forwards the underlying servlet request, with the submitted fields repeated in
				// the query string.
				forwardJsp(req.getHttpServletRequest(), response, boardPage(NEXT_URL));
			} else {
				throw new ServletException("Board insert failed");
			}
		}catch(Exception e) {
			PageContext pageContext = JspFactory.getDefaultFactory().
							getPageContext(this, request, response, "/changeflow/error.jsp", true, 8192, true);
			try { pageContext.handlePageException (e); } catch(Exception ex){ log.println(1, "Board.Svl.doInsert() error page failed : " + e + " / " + ex); } finally { JspFactory.getDefaultFactory().releasePageContext(pageContext); }
		}		
	}


	/**
	 * 게시물 영구삭제
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	private void doErase(HttpServletRequest request, HttpServletResponse response){
		try {
			HttpRequestWrapper req = new HttpRequestWrapper(request);
			String NEXT_URL = req.getString("NEXT_URL","/changeflow/bbs/bbsList.jsp");
			String bbsNo = req.getString("BBS_NO","");
			
			HashMap inHash = new HashMap();			
			// Only BBS_NO is passed on; BoardMgr.doErase throws if child posts exist and returns
			// false when no post row was deleted.
			inHash.put("BBS_NO", bbsNo);
			BoardMgr boardMgr = new BoardMgr();
			if(boardMgr.doErase(inHash)){
				forwardJsp(request, response, boardPage(NEXT_URL));
			} else {
				throw new ServletException("Board erase failed");
			}
		} catch(Exception e) {
			PageContext pageContext = JspFactory.getDefaultFactory().
					getPageContext(this, request, response, "/changeflow/error.jsp", true, 8192, true);
			try { pageContext.handlePageException (e); } catch(Exception ex){ log.println(1, "Board.Svl.doErase() error page failed : " + e + " / " + ex); } finally { JspFactory.getDefaultFactory().releasePageContext(pageContext); }
		}
	}
}
