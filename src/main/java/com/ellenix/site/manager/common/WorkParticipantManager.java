package com.ellenix.site.manager.common;

import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.site.dao.common.WorkParticipantDAO;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;

public class WorkParticipantManager {
	
	/**
	 * 부업무(하위업무) 참여자 정보 조회
	 * @param input
	 * @return
	 */
	public List getParticipantId(HashMap input) throws Exception {
		CacheResultSet rs = null;
		WorkParticipantDAO dao = new WorkParticipantDAO();
		List list = null;
		
		try {
		 
			rs = dao.getParticipantId(input);
			list = DBHelper.cacheResultSet2List(rs);
		} catch(Exception e) {
			throw e;
		} finally {
			if(rs != null) DBHelper.release(rs);
			if(dao != null) DBHelper.release(dao);
		}
		
		return list;
	}
	
	/**
	 * 업무참여자 정보 변경 업무 : 업무관리 / 업무상세조회 / 하위업무 리스트
	 * @param input
	 * @return
	 */
	public int updateParticipantId(HashMap input) throws Exception {
		WorkParticipantDAO dao = new WorkParticipantDAO();
		int cnt = 0;
		
		try {
			dao.begin();
			
			//하위업무의 업무진행자아이디 변경처리를 한다.
			String workId = (String)input.get("WORK_ID");
			// A null WORK_ID throws here, inside the try, so the transaction is rolled back and
			// the exception rethrown. Ids are comma separated, and split drops trailing empty
			// entries.
			String[] workArray = workId.split(",");
			
			for(int i = 0; i < workArray.length; i++ ) {
				// input is mutated: WORK_ID is left holding the last id, not the original list.
				input.put("WORK_ID", workArray[i]);
				cnt = dao.updateParticipantId(input);
			}
			
			dao.commit();
			
			
		} catch(Exception e) {
			dao.rollback();
			throw e;
		} finally {
			if(dao != null) DBHelper.release(dao);
		}
		
		return cnt;
	}
	
	/**
	 * 업무 참여자 정보 변경 업무 : 업무관리 / 업무상세조회 / 업무이력관리  
	 * @param input
	 * @return
	 * @throws Exception
	 */
	public int updateParticipantId1(HashMap input) throws Exception { 
		WorkParticipantDAO dao = new WorkParticipantDAO();
		int cnt = 0;
		
		try {
			dao.begin();
			
			//하위업무의 업무진행자아이디 변경처리를 한다.
			String workId = (String)input.get("WORK_ID");
			// Same splitting and rollback rules as updateParticipantId, but each id goes through
			// updateParticipantId1.
			String[] workArray = workId.split(",");
			
			for(int i = 0; i < workArray.length; i++ ) {
				input.put("WORK_ID", workArray[i]);
				cnt = dao.updateParticipantId1(input);
			}
			dao.commit();
			
			
		} catch(Exception e) {
			dao.rollback();
			throw e;
		} finally { 
			if(dao != null) DBHelper.release(dao);
		}
		
		return cnt;
	}
}
