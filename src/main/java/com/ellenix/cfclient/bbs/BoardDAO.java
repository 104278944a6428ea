package com.ellenix.cfclient.bbs;

import com.ellenix.cf.util.DBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

/**
 * 게시판 DAO
 * <pre>
 *
 * 1. 개요 :  
 * 2. 처리내용 : 게시판의 저장, 삭제, 조회 처리
 * </pre>
 */

public class BoardDAO{

	/**
	 * 같은 글에 답글이 있으면 다음 reply_st값을 세팅해 주기 위해 기존 reply_st값이 있는지를 확인하는 메소드
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return
	 * @throws Exception
	 */
	public String getPeplySt(QueryHelper qHelper, HashMap inputHash) throws Exception 
	{
		ResultSet rs = null;
		String temp = ""; 
		
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.getPeplySt";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			if(!rs.next()) return temp;
			temp = rs.getString(1);
			
		}catch(SQLException sqle){
			throw sqle;
		}catch(Exception e){
			throw e; 
		}finally{
			DBHelper.release(rs);
		}
		return temp;
	}
	
	/**
	 * 입력할 게시물의 BBS_NO를 얻기 위한 메소드
	 * @param qHelper QueryHelper
	 * @return
	 * @throws Exception
	 */
	public int getNextBbsNo(QueryHelper qHelper) throws Exception 
	{
		ResultSet rs = null;
		int NextBbsNo = 0; 
		
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.getNextBbsNo";
			String sql = QueryService.getInstance().getSQL(queryKey);
			rs = qHelper.executeQuery(sql);
			if(!rs.next()||rs.getInt(1)<=1) {
				NextBbsNo = 1;
			}else{
				NextBbsNo = rs.getInt(1);
			}
		}catch(SQLException sqle){
			throw sqle;
		}catch(Exception e){
			throw e; 
		}finally{
			DBHelper.release(rs);
		}
		return NextBbsNo;
	}	
	
	/**
	 * 삭제하려는 게시물에 대한 자식글 존재여부, FK-Constraint 처리
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return
	 * @throws Exception
	 */
	public int checkBbsByParBbsNo(QueryHelper qHelper, HashMap inputHash) throws Exception 
	{
		ResultSet rs = null;
		int existChild = 0;
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.checkBbsByParBbsNo";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			if(!rs.next()) return existChild;
			existChild = rs.getInt(1);
			
		}catch(SQLException sqle){
			throw sqle;
		}catch(Exception e){
			throw e; 
		}finally{
			DBHelper.release(rs);
		}
		return existChild;
	}	
	
	/**
	 * 기존 글의 수정작업을 위해 기존 게시물이 있는지 확인하는 메소드
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return
	 * @throws Exception
	 */
	public int insertUpdate(QueryHelper qHelper, HashMap inputHash) throws Exception 
	{
		ResultSet rs = null;
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.select";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			if(rs.next())	return update(qHelper, inputHash);
			else			return insert(qHelper, inputHash);
			
		}catch(SQLException sqle){
			throw sqle;
		}catch(Exception e){
			throw e; 
		}finally{
			DBHelper.release(rs);
		}
	}

	
	/**
	 * 게시물 등록
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return 
	 * @throws Exception
	 */
	public int insert(QueryHelper qHelper ,HashMap inputHash) throws Exception
	{
		String queryKey = ""; 			
		String sql = "";
		Object[] param = null;
		
		queryKey = "com.ellenix.cfclient.bbs.BoardDAO.insert";
		sql = QueryService.getInstance().getSQL(queryKey);
		param = DBAssistant.createParam(queryKey, inputHash);
		return qHelper.executeUpdate(sql, param);
	}
	
	/**
	 * 게시물 수정
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return int
	 * @throws Exception
	 */
	public int update(QueryHelper qHelper ,HashMap inputHash) throws Exception
	{
		String queryKey = ""; 			
		String sql = "";
		Object[] param = null;
		queryKey = "com.ellenix.cfclient.bbs.BoardDAO.update";

		sql = QueryService.getInstance().getSQL(queryKey);
		param = DBAssistant.createParam(queryKey, inputHash);
		return qHelper.executeUpdate(sql, param);
	}

		
	/**
	 * 게시물 삭제
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @return int
	 * @throws Exception
	 */
	public int delete(QueryHelper qHelper ,HashMap inputHash) throws Exception 
	{
		String queryKey = ""; 			
		String sql = "";
		Object[] param = null;
		queryKey = "com.ellenix.cfclient.bbs.BoardDAO.delete";
		sql = QueryService.getInstance().getSQL(queryKey);
		param = DBAssistant.createParam(queryKey, inputHash);
		return qHelper.executeUpdate(sql, param);
	}	
		
	/**
	 * 게시물 VIEWING
	 * @param qHelper QueryHelper
	 * @param inputHash HashMap
	 * @throws Exception
	 * @return HashMap
	 */
	public HashMap select(QueryHelper qHelper, HashMap inputHash) throws Exception 
	{
		ResultSet rs = null;
			
		try{
			String queryKey = "com.ellenix.cfclient.bbs.BoardDAO.select";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inputHash);
			rs = qHelper.executeQuery(sql, param);
			CacheResultSet crset = new CacheResultSet(rs);
			return DBHelper.cacheResultSet2HashMap(crset);
		}catch(Exception e)	{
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
