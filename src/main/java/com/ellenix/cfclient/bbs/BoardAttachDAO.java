package com.ellenix.cfclient.bbs;

import com.ellenix.cf.util.DBHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

/**
 * 게시판 첨부파일 DAO
 * <pre>
 *
 * 1. 개요 :  
 * 2. 처리내용 : 첨부파일의 저장, 삭제, 조회 처리
 * </pre>
 */

public class BoardAttachDAO{
	
	public BoardAttachDAO() throws Exception {		
	}
	
	/**
	 * 답글달때 그 전 첨부파일 삭제후에 insert함.
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * @throws Exception
	 * @return int
	 */
	public int insertByBbsNo(QueryHelper qHelper, HashMap inHashMap) throws Exception {
		this.delete(qHelper,inHashMap);
		ArrayList bbsAttachList =(ArrayList) inHashMap.get("BBS_ATTACH");
		if(bbsAttachList == null) return -1;
		int attachSize = bbsAttachList.size();
		HashMap attachMap = null;
		
		for(int i=0; i<attachSize; i++) {
			attachMap = (HashMap)bbsAttachList.get(i);
			this.insert(qHelper ,attachMap);
		}
		return attachSize;
	}

	/**
	 * 게시물 등록
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * @throws Exception
	 * @return int
	 */
	public int insert(QueryHelper qHelper ,HashMap inHashMap) throws Exception
	{
		try{
			String queryKey = ""; 			
			String sql = "";
			Object[] param = null;
			
			queryKey = "com.ellenix.cfclient.bbs.BoardAttachDAO.insert";
			sql = QueryService.getInstance().getSQL(queryKey);
			param = DBAssistant.createParam(queryKey, inHashMap);
			return qHelper.executeUpdate(sql, param);			
		}catch(Exception e)	{
			throw e;
		}
	}
		
	/**
	 * 게시물 삭제 - 게시물 전체 삭제, 답글 삭제에서 공통 사용
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * @throws Exception
	 * @return int
	 */
	public int delete(QueryHelper qHelper, HashMap inHashMap) throws Exception {	
		String queryKey = "com.ellenix.cfclient.bbs.BoardAttachDAO.delete";		
		String sql = QueryService.getInstance().getSQL(queryKey);
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);
		return qHelper.executeUpdate(sql, param);
	}
	
	/**
	 * 게시물 리스트 학독
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return List
	 * @throws Exception
	 */
	public List select(QueryHelper qHelper, HashMap inputHash) throws Exception 
	{
		ResultSet rs = null;	
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardAttachDAO.select";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			CacheResultSet crset = new CacheResultSet(rs);
			return DBHelper.cacheResultSet2List(crset);	
		}catch(Exception e) {
			throw e;	
		}finally{
			try{	
				if (rs != null)	rs.close();
			}catch(Exception ee){
				throw ee;
			}
		}
	}
}
