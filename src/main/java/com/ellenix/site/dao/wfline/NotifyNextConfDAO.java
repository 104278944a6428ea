package com.ellenix.site.dao.wfline;

import com.ellenix.cf.rt.common.CFCommonDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * 
 * <pre>
 * 1. 개요 : 통보대상 맵핑정보 
 * 2. 처리내용 :
 * </pre>
 */
public class NotifyNextConfDAO extends CFCommonDAO {

	/**
	 * Instantiates a new notify next conf dao.
	 *
	 * @throws Exception the exception
	 */
	public NotifyNextConfDAO() throws Exception{
		super();
	}
	
	/**
	 * Instantiates a new notify next conf dao.
	 *
	 * @param dba the dba
	 * @throws Exception the exception
	 */
	public NotifyNextConfDAO(DBAssistant dba) throws Exception{
		super(dba);
	}
	
	/**
	 * <pre>
	 * 1. 개요 : 통보대상 추가
	 * 2. 처리내용 :
	 * </pre>
	 * @param param the param
	 * @return the int
	 * @throws Exception the exception
	 * @method insert
	 */
	public int insert(HashMap param, ArrayList kubuns) throws Exception{
		//기 업무프로세스에 대한 통보대상맵핑정보를 삭제한다. 
		executeUpdate("com.ellenix.site.dao.wfline.NotifyNextConfDAO.deleteByProc", param);
		
		int idx = 0;
		// The delete above has already run, so a null list throws after old mappings were deleted,
		// and an empty list leaves none.
		for(int i=0; i<kubuns.size(); i++) {
			Map info = (Map)kubuns.get(i);
			
			//추가할 통보정보를 셋팅하고 통보대상맵핑정보테이블에 추가한다.
			param.putAll(info);
			// putAll merges into the shared param, so a key set by an earlier entry stays for
			// later entries that lack it.
			executeRepeatUpdate("com.ellenix.site.dao.wfline.NotifyNextConfDAO.insert", param);
		}
		
		// Returns the number of entries given, not a row count from the database.
		return kubuns.size();
	}
	
	/**
	 * <pre>
	 * 1. 개요 : 업무프로세스에 대한 통보대상맵핑정보를 조회한다.
	 * 2. 처리내용 :
	 * </pre>
	 * @param param the param
	 * @return the cache result set
	 * @throws Exception the exception
	 * @method findByProcId
	 */
	public CacheResultSet findByProcId(HashMap param) throws Exception{
		return executeQuery("com.ellenix.site.dao.wfline.NotifyNextConfDAO.findByProcId", param);
	}
	
	/**
	 * <pre>
	 * 1. 개요 : 업무프로세스단계구분에 대한 통보대상맵핑정보를 조회한다.
	 * 2. 처리내용 :
	 * </pre>
	 * @param param the param
	 * @return the cache result set
	 * @throws Exception the exception
	 * @method findByProcIdStepType
	 */
	public CacheResultSet findByProcIdStepType(HashMap param) throws Exception{
		return executeQuery("com.ellenix.site.dao.wfline.NotifyNextConfDAO.findByProcIdStepType", param);
	}
	
}
