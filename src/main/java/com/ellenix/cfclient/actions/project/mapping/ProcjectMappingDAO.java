package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.db.CommonDAO;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * 하나의 프로젝트 아래 여러개의 Collect가 매핑될 수 있다.
 * 프로젝트와 Collect Mapping에 대한 DAO 객체이다.
 * 즉 <프로젝트 정보>와 <Collect정보> 테이블에 대한 접근 객체이다.
 * 
 */
public class ProcjectMappingDAO extends CommonDAO {
	/**
	 * Runs with no parameters, so every row the query id yields is returned.
	 */
	public ProcjectMappingDAO()
	throws Exception {	
	}
	
	public ProcjectMappingDAO(DBAssistant dba)
	throws Exception{
		super(dba);
	}
	
	
	/**
	 * 등록된 전체 Mapping 정보를 가져온다.
	 * 
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet getProjectMappingList() throws Exception {
		String queryId = "com.ellenix.wfclient.work.getAllProjectList";
		return executeQuery(queryId);
	}
	
}
