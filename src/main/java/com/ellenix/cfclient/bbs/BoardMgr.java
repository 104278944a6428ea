package com.ellenix.cfclient.bbs;

import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ICFConstants;
import com.ellenix.express.server.helper.MessageHelper;
import com.itplus.common.server.user.SessionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.http.MultipartRequest;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * 게시판 Manager 클래스
 * <pre>
 *
 * 1. 개요 :  
 * 2. 처리내용 : 
 * 
 * doInsert() 메소드는 게시판 작성시 실제 처리를 담당하는 메소드
 * doErase() 메소드는 게시글을 영구삭제하는 메소드
 *            (BBS_CONTENT table에서 delete, 자식글이 있으면 삭제하지 않음)
 * getList()
 * getView()
 * 
 * </pre>
 */
public class BoardMgr {
	protected final Logger log = LogService.getInstance().getLogger("cf.user.log");
	protected final String CONST_REPLY_ST = "AAAAA";

	/**
	 * 게시물 List를 받아온다. 
	 */
	public HashMap getList(HashMap inHash) 
	{
		HashMap returnHash = null;
		
		try {
			
			String bbsId = (String)inHash.get("BBS_ID");
			String key = "com.ellenix.cfclient.bbs.BoardDAO.findListByBbsNo";
			StringBuffer condition = new StringBuffer();
			Object[] oParam = { bbsId };
			//검색조건에 따라서 condition 구문을 추가하여 SQL에 추가한다.
			StringBuffer buffer = new StringBuffer();
			String searchOpt = (String)inHash.get("SEARCH_OPTION");
			// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴을 벗어나지 못하게 한다.
			String searchStr = ((String)inHash.get("SEARCH_STRING")).toUpperCase().replace("'", "''");
 		
			if( "WRITER".equals(searchOpt)) { 
				buffer.append("AND UPPER(B.USER_NM) LIKE '%"+searchStr+"%'");
			}else if( "TITLE".equals(searchOpt)) {
				buffer.append("AND UPPER(A.TITLE) LIKE '%"+searchStr+"%'");
			}else if( "TITLE_CONTENT".equals(searchOpt)) {
				buffer.append("AND ( UPPER(A.TITLE) LIKE '%"+searchStr+"%'");
				buffer.append(" OR UPPER(A.CONTENT) LIKE '%"+searchStr+"%')");
			}
			inHash.put("CONDITION",buffer.toString());	 
			returnHash = DBHelper.findObjs(key, inHash, oParam);
		}
		catch (Exception e) {
			log.print(1,e.getMessage());
		}
		return returnHash;
	}
	
	/**
	 * 게시판 글 등록/수정 처리 (첨부파일 포함)
     * @param req MultipartRequest
     * @return boolean
     */
     public boolean doInsert(MultipartRequest req) throws Exception {
     	QueryHelper qHelper = null; 
     	boolean inserting = false;
    	
		try{		
			qHelper = new QueryHelper();
			qHelper.begin();
			log.println("********************getParameter**********************");
			SessionHelper helper = new SessionHelper(req.getSession());
			String bbsId = req.getString("BBS_ID","");
			String bbsNo = req.getString("BBS_NO","");		//BBS_NO=> 글등록시 null
			String bbsType = req.getString("BBS_TYPE","");
			String title = req.getString("TITLE","");
			String content = req.getString("CONTENT","");
			String parBbsNo = req.getString("PAR_BBS_NO",""); 	//부모 번호
			String parReplySt = req.getString("PAR_REPLYST",""); //부모 답글순서
			String myReplySt = req.getString("MY_REPLYST",""); 	//답답글에 붙을 Reply_st 값
			String viewOrder = req.getString("VIEW_ORDER","0");
			String popupYn = req.getString("POPUP_YN","N");
			String startDate = req.getString("START_DATE","").replaceAll("-","");
			String endDate = req.getString("END_DATE","").replaceAll("-","");
			String boardType = req.getString("BOARD_TYPE",""); 		//게시판별 유형 LOPR:작업자게시판,1,3 UAUSER:1,4, UADMIN:1,5, SIC:1,2
			String boardTypeSub = req.getString("BOARD_TYPE_SUB",""); 	//게시판별 유형 세부 SIC:갑지,을지로 나누기 위함, 
			System.out.println("******************boardType*********: "+boardType);
			System.out.println("******************boardTypeSub*********: "+boardTypeSub);
			
			HashMap inHash = new HashMap();
			inHash.put("BBS_ID",bbsId);
			inHash.put("BBS_TYPE",bbsType);
			inHash.put("TITLE",title);
			inHash.put("CONTENT",content);
			inHash.put("PAR_BBS_NO",parBbsNo);
			inHash.put("WRITER",helper.getUserId());
			inHash.put("WRITE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
			inHash.put("DEP_ID",helper.getDeptId());
			inHash.put("VIEW_ORDER",viewOrder);
			inHash.put("POPUP_YN",popupYn);
			inHash.put("START_DATE",startDate);
			inHash.put("END_DATE",endDate);
			inHash.put("BOARD_TYPE",boardType);
			inHash.put("BOARD_TYPE_SUB",boardTypeSub);
		
			BoardDAO boardDAO = new BoardDAO();			
			BoardAttachDAO boardAttachDAO = new BoardAttachDAO();
			
			//Reply_st값 지정로직
			String replySt="";
			if("".equals(parBbsNo))	{  		//부모글인 경우 => AAAAA(CONST_REPLY_ST)로 처리하고 BBS_NO는 max BBS_NO로 세팅 ?
				replySt = CONST_REPLY_ST;
			}else{							//답글인 경우 => 			
				if("".equals(myReplySt)){	//처음 들어작 답글 
					int pos=parReplySt.indexOf("A");
					String likeReplySt =parReplySt.substring(pos+1);	//Like 로 할 답글, (AAAAA인경우 AA)
					inHash.put("LIKE_REPLYST",likeReplySt);
					inHash.put("PAR_REPLYST",parReplySt);
					
					String maxReplySt = boardDAO.getPeplySt(qHelper, inHash);	//기존 자식제의 Replyst구함 .
					if (maxReplySt==null || maxReplySt.length()==0) 					//해당글을 처음 답글단 경우 parRepltSt 그대로 사용
						maxReplySt = parReplySt;
					
					char nextReplySt = maxReplySt.charAt(pos);	//max reply값의 증가 시키고
					nextReplySt++;
					replySt = parReplySt.substring(0,pos)+nextReplySt+likeReplySt;  //현재 올라온 답글에 붙일 새로운 순번(부모릴 Replyst 에 nextReplyst추가)
						
				}else{//답답글
					replySt = myReplySt;
				}
			}
			inHash.put("REPLYST",replySt);
			if("".equals(bbsNo))  	//BBS_NO=> 글등록시 Null, 	 수정시 기존 게시물의 번호
				bbsNo = String.valueOf(boardDAO.getNextBbsNo(qHelper));
			inHash.put("BBS_NO",bbsNo);
			
			/* 게시물 등록 */
			if("".equals(parBbsNo)) 	//부모글인경우 => par_bbs_no 는 없어야 하며 bbs_no가 par_bbs_no임.
				inHash.put("PAR_BBS_NO",bbsNo);
				
			/* attach file */	
			checkAttach(req,bbsNo,helper.getUserId().toString(),inHash,"BBS_ATTACH","BBS_SITE");
			
			if(boardDAO.insertUpdate(qHelper, inHash) > 0){			
				/* 첨부파일 저장 */					
				boardAttachDAO.insertByBbsNo(qHelper, inHash);
				qHelper.commit();
				inserting = true;
			}			
		}catch(Exception e){
			if(qHelper != null) {
				try { qHelper.rollback(); } 
				catch (Exception e1) { log.print(1,e1.getMessage()); }
			}			
			log.print(1,e.getMessage());
			throw e;
		}finally{
			DBHelper.release(qHelper);
		}
		return inserting;
	}

	/**
	 * 게시물 영구삭제 - 
	 * delete a value in BBS_CON/BBS_ATTACH table with transaction processing
	 * @param inHash HashMap
	 * @return 
	 * @throws Exception
	 */
	public boolean doErase(HashMap inHash) throws Exception {
		QueryHelper qHelper = null;
		boolean deleting = false;
		try 
		{	qHelper = new QueryHelper();
			qHelper.begin();
			BoardDAO boardDAO = new BoardDAO();
			BoardAttachDAO boardAttachDAO = new BoardAttachDAO();
			
			int existChild = boardDAO.checkBbsByParBbsNo(qHelper, inHash); 			
			if(existChild > 0) {
				throw new ServletException(MessageHelper.getInstance().getMessage("B158",ICFConstants.LOCALE));
			}
			
			if(boardDAO.delete(qHelper, inHash) > 0) {
				boardAttachDAO.delete(qHelper, inHash);				
				qHelper.commit();
				deleting = true;
			} 
		} catch (Exception e) {			
			if(qHelper != null) {
				try { qHelper.rollback(); } 
				catch (Exception e1) { log.print(1,e1.getMessage()); }
			}
			log.print(1,e.getMessage());
			throw e;
		} finally {
			DBHelper.release(qHelper);
		}
		return deleting;
	}	
	
	/**
	 * select a value in BBS_CO/BBS_ATTACH table and return to View Pag
	 * @param inHash HashMap
	 * @return 
	 */
	public HashMap getView(HashMap inHash){
		QueryHelper qHelper = null;	
		HashMap returnHash = new HashMap();
		try {	
			qHelper = new QueryHelper();
			BoardDAO boardDAO = new BoardDAO();	
			BoardAttachDAO boardAttachDAO = new BoardAttachDAO();	

			returnHash.put("BBS_CONTENT_MAP", boardDAO.select(qHelper, inHash));
			returnHash.put("BBS_ATTACH_LIST", boardAttachDAO.select(qHelper, inHash));
						
		} catch (Exception e) {
			log.print(1,e.toString());
			returnHash = null;
		} finally {
			DBHelper.release(qHelper);
		}
		return returnHash;
	}	 	
	
	/**
	 * Board 징조 첨부화일 검사 처리
	 * @param req MultipartRequest
	 * @param bbsNo String
	 * @param userId String
	 * @param inHashMap HashMap
	 * @param attachFormFileName String
	 * @param filePathGroupId String
	 * @throws IOException
	 * @throws Exception
	 */
	protected void checkAttach(MultipartRequest req, String bbsNo, String userId, HashMap inHashMap,
								String attachFormFileName, String filePathGroupId) throws IOException, Exception {
		if(req.getAttach(attachFormFileName)==null && (req.getString(attachFormFileName+"_OLD")==null)) {	//첨부파일이 없을때 HashMap reset
			System.out.println("checkAttch : protected2");
			inHashMap.put("BBS_NO", bbsNo);
			inHashMap.put("WRITER", userId);
			inHashMap.put(attachFormFileName, new ArrayList());
		}else if(req.getAttach(attachFormFileName)!=null || (req.getString(attachFormFileName+"_OLD")!=null)){//새로 첨부를 선택한 경우.			
			System.out.println("checkAttch : protected1");
			String [] saveFileName	= AttachFileHelper.saveFiles(req, filePathGroupId, attachFormFileName, bbsNo, userId);
			String [] REQUEST_ATTACH_OLD 	= req.getParameterValues(attachFormFileName+"_OLD");
			String [] WRITER	 = req.getParameterValues("WRITER");//요것이 실제 파일이 저장된 값들을 반영한값
			String [] WRITE_DATE = req.getParameterValues("WRITE_DATE");
			this.checkAttach (	inHashMap, req, bbsNo, WRITER,
								WRITE_DATE, saveFileName, REQUEST_ATTACH_OLD ,attachFormFileName);
		}
	}
	
	private void checkAttach(HashMap inHashMap, HttpRequestWrapper req, String bbsNo,String [] WRITER, 
			String [] WRITE_DATE,String [] saveFileName,String [] REQUEST_ATTACH_OLD ,String attachFormFileName)throws Exception 
	{
		//HttpServletRequest req incoding 처리에 따른 값재지정
		saveFileName = req.getParameterValues(attachFormFileName);//제거된 파일들이 빠질려면 이코드가 필요함.
		
		if(saveFileName!=null&&saveFileName.length>0) {
			System.out.println("checkAttch : private1");
			String FileSeparator ="\\";
			if(saveFileName[0].indexOf("/")>-1) FileSeparator = "/";
			for(int y=0; y<saveFileName.length;y++) {//첨부된 파일을 path를 제외한 값만 넣어준다.
				if(saveFileName[y].length()>0) {
					int index=0;
					if((index=saveFileName[y].lastIndexOf(FileSeparator))>-1) saveFileName[y]=saveFileName[y].substring(index+1);
				}
			}
		}
		
		if(WRITER!=null&&WRITER.length>0){
			ArrayList attachList = new ArrayList();
			for(int k=0; k<WRITER.length; k++){
				HashMap attachMap = new HashMap();			
				attachMap.put("WRITER", WRITER[k]);				
				attachMap.put("BBS_NO", bbsNo);
				if(saveFileName!=null&&saveFileName.length>0&&saveFileName[k].length()>0){ //apply new files
					attachMap.put(attachFormFileName, StringHelper.evl(saveFileName[k],""));
					attachMap.put("WRITE_DATE",DateHelper.currentTime("yyyyMMddHHmmss"));
				}
				else if(REQUEST_ATTACH_OLD!=null && REQUEST_ATTACH_OLD.length>k){//add previous files
					attachMap.put(attachFormFileName, StringHelper.evl(REQUEST_ATTACH_OLD[k],""));
					attachMap.put("WRITE_DATE",WRITE_DATE[k]);
				}else continue;
				attachList.add(attachMap); 
			}
		
			inHashMap.put("BBS_NO", bbsNo);
			inHashMap.put("WRITER", WRITER[0]);
			inHashMap.put("WRITE_DATE",WRITE_DATE[0]);
			inHashMap.put(attachFormFileName,attachList);
			System.out.println("checkAttch : private End");
		}
		else{
			System.out.println("checkAttch : private2");
		}
		
	}
	
	  public List getPopupList()
	  {
	    List returnList = null;
	    try {
	      String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.findPopupList";
	      returnList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, new HashMap()));
	    } catch (Exception e) { this.log.print(1, e.getMessage()); }
	    return returnList;
	  }
}
