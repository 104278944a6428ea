package com.ellenix.site.dao.wfline;

import com.ellenix.cf.rt.common.CFCommonDAO;

import java.math.BigDecimal;
import java.util.HashMap;

import jspeed.base.query.DBAssistant;

/**
 * 
 * <pre>
 * 1. 개요 : 다음결재자 맵핑정보
 * 2. 처리내용 :
 * </pre>
 */
public class NextApprUserDAO extends CFCommonDAO {

	/**
	 * @param dba
	 * @throws Exception
	 */
	public NextApprUserDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * <pre>
	 * 1. 개요 : 다음결재자 등록
	 * 2. 처리내용 :
	 * </pre>
	 * 
	 * @method insert
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public int insert(HashMap param) throws Exception {
		// NEXT_USER_ID must hold a String array. Null returns 0 and leaves earlier rows in place.
		String[] nextIds = (String[])param.get("NEXT_USER_ID");
		if(nextIds == null)
			return 0;
		
		//기등록정보를 삭제한다.
		super.executeUpdate("com.ellenix.site.dao.NextApprUserDAO.deleteByWriter", param);
		
		// Each id must parse as a number, and param is overwritten so NEXT_USER_ID ends holding
		// the last BigDecimal. An empty array still deletes the earlier rows and returns 0.
		for(int i=0; nextIds!=null && i<nextIds.length; i++) {
			param.put("NEXT_USER_ID", new BigDecimal(nextIds[i]));
			super.addBatch("com.ellenix.site.dao.NextApprUserDAO.insert", param, nextIds.length);
		}
		
		return nextIds.length;
	}

	/**
	 * <pre>
	 * 1. 개요 : 다음결재자 업무진행자아이디 수정
	 * 2. 처리내용 : 결재채번된다음 다음결재자에 대한 업무진행자아이디를 수정한다.
	 * </pre>
	 * 
	 * @method updateNextWorkId
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public int updateNextWorkId(HashMap param) throws Exception {
		return super.executeUpdate("com.ellenix.site.dao.NextApprUserDAO.updateNextWorkId", param);
	}
	
}
