package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.dao.MCommonDAO;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;

/**
 * 프로젝트 Mapping 관리자
 * 
 */
public class ProjectMappingManager {
	
	/**
	 * 프로젝트 매핑 리스트
	 * 
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet getProjectMappingList() throws Exception {
		// The DAO is closed before the caller reads the result, so callers only iterate the
		// returned CacheResultSet.
		ProcjectMappingDAO pdao = new ProcjectMappingDAO();
		
		try {
			return pdao.getProjectMappingList();
		} catch (Exception e) {
			throw e;
		}
		finally{
			pdao.close();
		}
	}
	
	/**
	 * 프로젝트 매핑 리스트
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet getProjectMappingList(HashMap param) throws Exception {
		// Each query method opens its own MCommonDAO and always closes it, even when the query
		// throws.
		MCommonDAO dao = new MCommonDAO();
		
		try {		
			String key = "com.ellenix.cfclient.actions.project.mapping.getProjectMappingList";
			return dao.executeQuery(key, param);
		} catch (Exception e) {
			throw e;
		}
		finally{
			dao.close();
		}
	}
	
	/**
	 * 프로젝트 매핑 정보 검색
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet searchProjectMappingList(HashMap param) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		
		try {		
			String key = "com.ellenix.cfclient.actions.project.mapping.searchProjectMappingList";
			return dao.executeQuery(key, param);
		} catch (Exception e) {
			throw e;
		}
		finally{
			dao.close();
		}
	}
	
	/**
	 * 프로젝트 정보 조회
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet selectProjectInfo(HashMap param) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		
		try {		
			String key = "com.ellenix.cfclient.actions.project.mapping.selectProjectInfo";
			return dao.executeQuery(key, param);
		} catch (Exception e) {
			throw e;
		}
		finally{
			dao.close();
		}
	}
	
	/**
	 * 매핑 정보 조회
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet selectCollectMapppingInfo(HashMap param) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		
		try {		
			String key = "com.ellenix.cfclient.actions.project.mapping.searchProjectMappingInfo";
			return dao.executeQuery(key, param);
		} catch (Exception e) {
			throw e;
		}
		finally{
			dao.close();
		}
	}
	
	/**
	 * 전체 Collect 정보 리스트.
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet getCollectInfoList(HashMap param) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		
		try {		
			String key = "com.ellenix.cfclient.actions.project.mapping.getCollectInfoList";
			return dao.executeQuery(key, param);
		} catch (Exception e) {
			throw e;
		}
		finally{
			dao.close();
		}
	}
	
	/**
	 * 프로젝트에 Collect를 매핑한다.
	 * 
	 * @param param
	 * @param dataList
	 * @throws Exception
	 */
	public void createProjectMapping(HashMap param, List dataList) throws Exception {
		// The project insert and all mapping inserts share one transaction, so any failure also
		// rolls back the project row.
		MCommonDAO dao = new MCommonDAO();
		try {
			dao.begin();
			
			String key = "com.ellenix.cfclient.actions.project.mapping.insertProject";
			// The project row is inserted before its mappings. A null dataList creates the project
			// with no Collects.
			dao.insert(key, param);
			
			if(dataList != null ){
				int paramSeq = 1;
			    int returnSeq = 1;				
				for(int i=0; i<dataList.size(); i++){
					HashMap dParam = (HashMap)dataList.get(i);
					
					// Rows marked IDU "D" are skipped. Every other row, whatever its flag, is
					// inserted as a new mapping.
					if (!"D".equals(dParam.get("IDU"))) {
						// The project name from the form overrides any PJT_NAME in the grid row.
						dParam.put("PJT_NAME", param.get("PJT_NAME"));
						
						//프로젝트 매핑 정보 생성
						String key1 = "com.ellenix.cfclient.actions.project.mapping.insertProjectCollectMap";
						dao.insert(key1, dParam);
					}
				}
			}
			dao.commit();
		}catch (Exception e) {
			dao.rollback();			
			throw e;
		} finally{
			dao.close();
		}
	}

	/**
	 * 프로젝트와 Mapping 정보를 수정한다.
	 * 
	 * @param param
	 * @param dataList
	 * @throws Exception
	 */
	public void modifyProjectMapping(HashMap param, List dataList) throws Exception {
		// Mappings are replaced, not merged: all existing ones are deleted, then every row not
		// marked "D" is reinserted, then the project row is updated, all in one transaction.
		MCommonDAO dao = new MCommonDAO();
		try {
			dao.begin();
			
			//Mapping 정보 삭제
			String key0 = "com.ellenix.cfclient.actions.project.mapping.deleteMappingMap";
			dao.executeUpdate(key0, param);
			
			if(dataList != null ){
				int paramSeq = 1;
			    int returnSeq = 1;				
				for(int i=0; i<dataList.size(); i++){
					HashMap dParam = (HashMap)dataList.get(i);
					
					if (!"D".equals(dParam.get("IDU"))) {
						//기본 경로에 대한 입력값을 처리한다.
						String relPath = (String)dParam.get("REL_PATH");
						// Strips one leading and one trailing slash but keeps a lone "/", so
						// "/src/main/" becomes "src/main".
						if(!relPath.equals("/")){
							if(relPath.startsWith("/"))
								relPath = relPath.substring(1);
						}
						if(!relPath.equals("/")){
							if(relPath.endsWith("/"))
								relPath = relPath.substring(0, relPath.length()-1);
						}
						
						dParam.put("REL_PATH", relPath);
						dParam.put("PJT_NAME", param.get("PJT_NAME"));
						
						//프로젝트와 Collection 매핑정보
						String key1 = "com.ellenix.cfclient.actions.project.mapping.insertProjectCollectMap";
						dao.insert(key1, dParam);
					}
				}
			}
			
			//프로젝트 정보 수정
			String key = "com.ellenix.cfclient.actions.project.mapping.modifyProject";
			dao.executeUpdate(key, param);
			
			dao.commit();
		}catch (Exception e) {
			dao.rollback();			
			throw e;
		} finally{
			dao.close();
		}
	}
	
	/**
	 * 프로젝트와 Mapping 정보를 삭제한다.
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void deleteProcessMapping(HashMap param) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		try {
			dao.begin();
			
			//Mapping 정보 삭제
			String key = "com.ellenix.cfclient.actions.project.mapping.deleteMappingMap";
			// Mappings are deleted before the project row they belong to. Both deletes commit or
			// roll back together.
			dao.delete(key, param);
			
			//프로젝트 정보 삭제
			String key2 = "com.ellenix.cfclient.actions.project.mapping.deleteProject";
			dao.delete(key2, param);
			
			dao.commit();
		}catch (Exception e) {
			dao.rollback();			
			throw e;
		} finally{
			dao.close();
		}
	}
	
}
