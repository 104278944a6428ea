package com.ellenix.site.dao.wfengine;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;

public class WfEngineDAO extends CommonDAO {

	/**
	 * Instantiates a new wf engine dao.
	 * @throws Exception the exception
	 */
	public WfEngineDAO() throws Exception{}
	
	/**
	 * Instantiates a new wf engine dao.
	 * @param dba the dba
	 * @throws Exception the exception
	 */
	public WfEngineDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
	
	/**
	 * 등록해제된 하위업무(보조업무)가 소속된 업무진행정보를 정리한다.
	 * @param input
	 * @return
	 * @throws Exception
	 */
	public int updateReturnedSubWorkId(HashMap input) throws Exception{
		// The method name differs from the registered query id, updateReturnedSubInstance, so
		// search by the id when tracing the SQL. It runs through executeRepeatUpdate.
		String queryId = "com.ellenix.site.dao.WfEngineDAO.updateReturnedSubInstance";
		
		return executeRepeatUpdate(queryId, input);
	}
	 
}
