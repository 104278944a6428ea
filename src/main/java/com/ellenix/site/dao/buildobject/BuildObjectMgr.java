package com.ellenix.site.dao.buildobject;

import com.ellenix.cf.rt.build.BuildObjectLocDAO;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.rt.run.item.ObjCopyRun;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.site.dao.buildobject.batch.BuildObjectLoadBatchService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * 추가 Object Location 로딩 요청, 로딩 수행, 로딩 결과 저장을 처리하는 Manager
 * 클라이언트가 로딩 요청을 하면 Build Object Load 테이블에 요청 정보를 저장하고 Batch 로딩 요청을 등록한다.
 * 실제 로딩은 executeBuildObjectLoad()에서, 그 결과 저장은 saveBuildObjLoadResult()에서 처리한다.
 */
public class BuildObjectMgr  {

    private Logger buildObjLogger = LogService.getInstance().getLogger("cf.deploy.log");  
    /**
     * This prefix marks every line this manager writes to the shared deploy log.
     */
    private static String loggerPreFix = "<BUILDOBJ> ";

    public Logger getLogger() {
    	return buildObjLogger;
    }
    
    /**
     * 추가 Object Location을 로딩 요청
     * 
     * 로딩 정보가 없으면 상태 B로 등록하고, 상태가 A이면 B로 변경한 후 Batch 로딩 요청을 등록한다.
     * 
     * INPUT
     * 	EXTRA_DEPLOY_LOC_ID : 요청된 추가 Object Location ID
     *  INST_ID				: 요청된 추가 Object가 속한 인스턴스 ID
     *  USER_ID				: 요청된 추가 Object를 로딩 요청한 User ID 
     *  
     * RETURN
     *  없음 (필수 입력값이 없는 경우 에러 발생)
     */
    
    public void requestBuildObjectLoad(HashMap inHash) 
    	throws Exception {
    	getLogger().println(4, loggerPreFix + "*** REQUEST BUILD OBJECT LOAD START ***");
		BuildObjectLoadDAO buildObjLoadDAO = null;
		try {
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String buildObjLocId = StringHelper.evl(inHash.get("EXTRA_DEPLOY_LOC_ID"), "");
			String userId = StringHelper.evl(inHash.get("USER_ID"), "");
			if(StringHelper.isNull(instId)) throw new Exception("INST_ID is null");
			if(StringHelper.isNull(buildObjLocId)) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
			if(StringHelper.isNull(userId)) throw new Exception("USER_ID is null");
			buildObjLoadDAO = new BuildObjectLoadDAO();
			buildObjLoadDAO.begin();
			
			// This writes back the checked value, so the DAO reads the same string that passed the
			// null check.
			inHash.put("EXTRA_DEPLOY_LOC_ID", buildObjLocId);
			HashMap buildObjLoadInfo = DBHelper.cacheResultSet2HashMap(buildObjLoadDAO.findObj(inHash));
			inHash.put("START_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
			// A new record, or one in status A, moves to B and gets a batch request. A record in
			// any other status, such as one already at B, queues nothing, so repeated requests do
			// not stack up.
			if(buildObjLoadInfo == null || buildObjLoadInfo.size() <= 0) {
				inHash.put("STATUS", "B");
				// Build Object Load레코드 등록
				buildObjLoadDAO.insert(inHash);
				// 추가 Object Location일괄 로딩 요청정보를 Batch임시테이블에 생성 (해당 임시테이블에 대한 Polling작업을 통해 실제로 로딩 수행함)
				BuildObjectLoadBatchService.getInstance().insert(inHash);
			} else {
				String status = StringHelper.evl(buildObjLoadInfo.get("STATUS"), "");
				if("A".equals(status)) {
					// Build Object Load레코드 상태값을 B로 업데이트
					inHash.put("STATUS", "B");
					buildObjLoadDAO.update(inHash);
					// 추가 Object Location일괄 로딩 요청정보를 Batch임시테이블에 생성 (해당 임시테이블에 대한 Polling작업을 통해 실제로 로딩 수행함)
					BuildObjectLoadBatchService.getInstance().insert(inHash);
				}
			}
			// The commit also runs when nothing was inserted or updated.
			buildObjLoadDAO.commit();
		} catch (Exception e) {
			DBHelper.rollback(buildObjLoadDAO);
			throw e;
		} finally {
			DBHelper.release(buildObjLoadDAO);
		}
    	getLogger().println(4, loggerPreFix + "*** REQUEST BUILD OBJECT LOAD END ***");
    }
    
    /**
     * 요청된 추가 Object Location 로딩작업을 실제 수행
     * 
     * INPUT
     * 	EXTRA_DEPLOY_LOC_ID : 요청된 추가 Object Location ID
     *  INST_ID				: 요청된 추가 Object가 속한 인스턴스 ID
     *  USER_ID				: 요청된 추가 Object를 로딩 요청한 User ID 
     *  
     * RETURN
     *  RESULT : 수행 결과 (S : 성공, F : 실패)
     *  RETURN_LIST : 로딩된 Object 목록 (성공시)
     *  RESULT_MESSAGE : 실패 메시지 (실패시)
     */
    
    public HashMap executeBuildObjectLoad(HashMap inHash) 
    	throws Exception {
    	
		BuildObjectLocDAO buildObjLocDAO = null;
		HashMap retHash = new HashMap();
		List objList = null;
		try {
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String userId = StringHelper.evl(inHash.get("USER_ID"), "");
			String buildObjLocId = StringHelper.evl(inHash.get("EXTRA_DEPLOY_LOC_ID"), "");
			
			if(StringHelper.isNull(instId)) throw new Exception("INST_ID is null");
			if(StringHelper.isNull(userId)) throw new Exception("USER_ID is null");
			if(StringHelper.isNull(buildObjLocId)) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
			
			buildObjLocDAO = new BuildObjectLocDAO();
	        // ResourceDAO and DeployHistoryDAO share buildObjLocDAO's DB assistant, so releasing
	        // buildObjLocDAO at the end is the only release done.
	        ResourceDAO dao = new ResourceDAO(buildObjLocDAO.getDBAssistant());
			ObjCopyRun objCopy = new ObjCopyRun(buildObjLogger, null, null, null, new DeployHistoryDAO(buildObjLocDAO.getDBAssistant()), inHash);
			CacheResultSet rs = buildObjLocDAO.findObj(inHash);
			// If no location row is found, retHash comes back empty with no RESULT.
			// saveBuildObjLoadResult then takes that as a non-failure and stores an empty RESULT.
			if (rs.next()) {
		        // get source path file list
        		List fileList = dao.findObjsByInstIdnUserId(inHash);
					
				objList = objCopy.getFileCopyToRepo(inHash, rs.getMap(), fileList);
				
				retHash.put("RESULT", "S");
				retHash.put("RETURN_LIST", objList);
			}			
		} catch (Exception e) {
			retHash.put("RESULT", "F");
			retHash.put("RESULT_MESSAGE", e.getMessage());
			return retHash;
		} finally {
			// Release all Server Connector.
			ConnectorFactory.getInstance().allConnectorClose(inHash);
			DBHelper.release(buildObjLocDAO);
		}
		
		return retHash;
    }
    
    /**
     * 추가 Object Location 로딩 결과를 저장
     * 실패 결과이면 실패 상태만 업데이트하고, 성공 결과이면 로딩된 Object를 Mapping 테이블에 등록(이미 있으면 업데이트)한다.
     * 
     * INPUT
     * 	EXTRA_DEPLOY_LOC_ID : 요청된 추가 Object Location ID
     *  INST_ID				: 요청된 추가 Object가 속한 인스턴스 ID
     *  USER_ID				: 요청된 추가 Object를 로딩 요청한 User ID 
     *  
     * RETURN
     *  없음 (저장 중 에러 발생시 실패 상태로 업데이트 후 에러 발생)
     */
    
    public void saveBuildObjLoadResult(HashMap inHash, HashMap resultHashMap) 
    	throws Exception {
		BuildObjectLoadDAO buildObjLoadDAO = null;
		BuildObjectLoadMapDAO buildObjLoadMapDAO = null;
		try {
			String result = StringHelper.evl(resultHashMap.get("RESULT"), "");
			// The failure branch writes on its own DAO with no begin or commit. It ignores any
			// error from that write and returns without throwing, so the caller never sees a
			// failure from here.
			if("F".equals(result)) {
				BuildObjectLoadDAO failUpdateDao = new BuildObjectLoadDAO();
				try {
					inHash.put("UPD_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
					inHash.put("RESULT", "F");
					inHash.put("RESULT_MESSAGE", StringHelper.evl(resultHashMap.get("RESULT_MESSAGE"), ""));
					failUpdateDao.update(inHash);
				} catch (Exception e) {
					return;
				} finally {
					DBHelper.release(failUpdateDao);
				}
				return;
			}
			buildObjLoadDAO = new BuildObjectLoadDAO();
			buildObjLoadDAO.begin();
			buildObjLoadMapDAO = new BuildObjectLoadMapDAO(buildObjLoadDAO.getDBAssistant());
			// Mapping rows removed here are not seen by the findObjs below, so any object loaded
			// again for them takes the insert branch rather than the update branch.
			buildObjLoadMapDAO.deleteByUserId(inHash);
			List buildObjMapList = DBHelper.cacheResultSet2List(buildObjLoadMapDAO.findObjs(inHash));
			ArrayList existObjList = new ArrayList();
			if(buildObjMapList != null) {
				for(int i=0; i<buildObjMapList.size(); i++) {
					HashMap existObjMap = (HashMap)buildObjMapList.get(i);
					// The key joins OBJ_PATH and OBJ_NAME with no separator, so it matches only if
					// line 218 builds its key from the same three fields in the same order.
					String existKey = existObjMap.get("INST_ID") + "@" +
						existObjMap.get("EXTRA_DEPLOY_LOC_ID") + "@" +
						existObjMap.get("OBJ_PATH") + existObjMap.get("OBJ_NAME");
					existObjList.add(existKey);
				}
			}
			List objList = null;
			if(resultHashMap.get("RETURN_LIST") != null) {
				objList = (List)resultHashMap.get("RETURN_LIST");
			}
			// Only RESULT is copied from the load result before the update. STATUS is left as the
			// caller put it in inHash.
			inHash.put("RESULT", StringHelper.evl(resultHashMap.get("RESULT"), ""));			
			buildObjLoadDAO.update(inHash);
			
			if(objList != null)
	            for (int i = 0; i < objList.size(); i++) {
	            	HashMap objMap = (HashMap)objList.get(i);
					
					HashMap objInHash = new HashMap();
					String relativePath = StringHelper.evl(objMap.get("RELATIVE_PATH"), "");
					// This wraps the path in slashes and turns backslashes into forward slashes,
					// so "a\b" becomes "/a/b/" and an empty path becomes "/". With FILE_NAME
					// "x.jar", the key part reads "/a/b/x.jar".
					relativePath = "/" + relativePath + "/";
					relativePath = relativePath.replaceAll("\\\\", "/").replaceAll("//", "/");
					objInHash.put("INST_ID", inHash.get("INST_ID"));
					objInHash.put("USER_ID", inHash.get("USER_ID"));
					objInHash.put("EXTRA_DEPLOY_LOC_ID", inHash.get("EXTRA_DEPLOY_LOC_ID"));
					objInHash.put("OBJ_PATH", relativePath);
					objInHash.put("OBJ_NAME", StringHelper.evl(objMap.get("FILE_NAME"), ""));
					// END_DT comes from the caller's inHash; this method never sets it.
					objInHash.put("UPD_DT", inHash.get("END_DT"));
					String existKey = objInHash.get("INST_ID") + "@" +
						objInHash.get("EXTRA_DEPLOY_LOC_ID") + "@" +
						objInHash.get("OBJ_PATH") + objInHash.get("OBJ_NAME");
					// A match updates the existing mapping row, and any other object gets a new
					// row.
					if(!existObjList.contains(existKey)) {
						buildObjLoadMapDAO.insert(objInHash);
					} else {
						buildObjLoadMapDAO.update(objInHash);
					}
	           }
			
			buildObjLoadDAO.commit();
		} catch (Exception e) {
			DBHelper.rollback(buildObjLoadDAO);
			e.printStackTrace();
			// 에러 상태로 변경해야 함..
			BuildObjectLoadDAO failUpdateDao = new BuildObjectLoadDAO();
			try {
				inHash.put("UPD_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
				inHash.put("RESULT", "F");
				inHash.put("RESULT_MESSAGE", e.getMessage());
				failUpdateDao.update(inHash);
			} catch (Exception e1) {
			} finally {
				DBHelper.release(failUpdateDao);
			}
			throw e;
		} finally {
			DBHelper.release(buildObjLoadDAO);
		}
    }

	/**
	 * Instance와 User ID별 추가 Object Loading List 조회 (Pagination 미지원)
	 * 
	 * INPUT
	 *  SESS_LANG_TYPE : 상태 메시지 언어 (기본값 ko-KR)
	 *  
	 * RETURN
	 *  TOTAL_COUNT	: 전체 데이터 수
	 *  RETURN_LIST : 반환 데이터 목록
	 *  	FORMATTED_START_DT : 로딩 요청 시작 시간 YYYY-MM-DD HH24:MI:SS
	 *  	FORMATTED_END_DT : 로딩 요청 종료 시간 YYYY-MM-DD HH24:MI:SS 
	 *  	STATUS_STRING : 로딩 상태 다국어 스트링 (B : 실행중, A : 로딩 완료)
	 */

	public HashMap findBuildObjLoadListByInstIdNUserId(HashMap inHash) throws Exception {
		HashMap retHash = null;
		BuildObjectLoadDAO buildObjLoadDAO = null;
	
		try {
			buildObjLoadDAO = new BuildObjectLoadDAO();
			String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");
			String queryKey = "com.ellenix.site.dao.buildobject.BuildObjectMgr.findBuildObjLoadListByInstIdNUserId";
			List dataList = DBHelper.cacheResultSet2List(buildObjLoadDAO.executeQuery(queryKey, inHash));
			if(dataList == null) dataList = new ArrayList();
			for(int i=0; i<dataList.size(); i++) {
				HashMap map = (HashMap)dataList.get(i);
				map.put("FORMATTED_START_DT", DateHelper.format(StringHelper.evl(map.get("START_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				map.put("FORMATTED_END_DT", DateHelper.format(StringHelper.evl(map.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				String statusString = "";
				String status = StringHelper.evl(map.get("STATUS"), "");
				String result = StringHelper.evl(map.get("RESULT"), "");
				String loadUserNm = StringHelper.evl(map.get("LOAD_USER_NM"), "");
				String objCnt = StringHelper.evl(map.get("OBJ_CNT"), "0");
				// An empty status shows B129, and a status outside B and A leaves STATUS_STRING
				// empty.
				if(StringHelper.isNull(status)) {
					statusString = MessageHelper.getInstance().getMessage("B129", locale);
				} else if("B".equals(status)) {
					statusString = MessageHelper.getInstance().getMessage("B130", locale) + " (" + loadUserNm + ")";
				} else if("A".equals(status)) {
					if("S".equals(result))
						statusString = objCnt + MessageHelper.getInstance().getMessage("B131", locale) + "<br>(" + map.get("FORMATTED_END_DT") + " " + loadUserNm + ")";
					else
						statusString = MessageHelper.getInstance().getMessage("B132", locale) + " (" + map.get("FORMATTED_START_DT") + " " + loadUserNm + ")";
				}
				map.put("STATUS_STRING", statusString);
			}
			retHash = new HashMap();
			// There is no paging here, so TOTAL_COUNT always equals the size of RETURN_LIST.
			retHash.put("TOTAL_COUNT", new Integer(dataList.size()));
			retHash.put("RETURN_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			DBHelper.release(buildObjLoadDAO);
		}
		
		return retHash;
	}

    /**
	 * 가상 Instance ID에 대한 추가 Object Loading List 조회
     * 
     * INPUT
     *  SESS_LANG_TYPE : 상태 메시지 언어 (기본값 ko-KR)
     *  
     * RETURN
     *  추가 Object Loading 리스트 (findBuildObjLoadListByInstIdNUserId와 같은 형식, 상태 B를 실행중으로 표시)
     */
    
    public HashMap findBuildObjLoadListByDummyInstId(HashMap inHash) throws Exception {
		HashMap retHash = null;
		BuildObjectLoadDAO buildObjLoadDAO = null;
		try {
			buildObjLoadDAO = new BuildObjectLoadDAO();
			String locale = StringHelper.evl(inHash.get("SESS_LANG_TYPE"), "ko-KR");
			String queryKey = "com.ellenix.site.dao.buildobject.BuildObjectMgr.findBuildObjLoadListByDummyInstId";
			List dataList = DBHelper.cacheResultSet2List(buildObjLoadDAO.executeQuery(queryKey, inHash));
			if(dataList == null) dataList = new ArrayList();
			for(int i=0; i<dataList.size(); i++) {
				HashMap map = (HashMap)dataList.get(i);
				map.put("FORMATTED_START_DT", DateHelper.format(StringHelper.evl(map.get("START_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				map.put("FORMATTED_END_DT", DateHelper.format(StringHelper.evl(map.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				String statusString = "";
				String status = StringHelper.evl(map.get("STATUS"), "");
				String result = StringHelper.evl(map.get("RESULT"), "");
				String loadUserNm = StringHelper.evl(map.get("LOAD_USER_NM"), "");
				String objCnt = StringHelper.evl(map.get("OBJ_CNT"), "0");
				if(StringHelper.isNull(status)) {
					statusString = MessageHelper.getInstance().getMessage("B129", locale);
				} else if("B".equals(status)) {
					statusString = MessageHelper.getInstance().getMessage("B130", locale) + " (" + loadUserNm + ")";
				} else if("A".equals(status)) {
					if("S".equals(result))
						statusString = objCnt + MessageHelper.getInstance().getMessage("B131", locale) + "<br>(" + map.get("FORMATTED_END_DT") + " " + loadUserNm + ")";
					else
						statusString = MessageHelper.getInstance().getMessage("B132", locale) + " (" + map.get("FORMATTED_START_DT") + " " + loadUserNm + ")";
				}
				map.put("STATUS_STRING", statusString);
			}
			retHash = new HashMap();
			retHash.put("TOTAL_COUNT", new Integer(dataList.size()));
			retHash.put("RETURN_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			DBHelper.release(buildObjLoadDAO);
		}
		
		return retHash;
    }
    
    /**
     * 지정한 User 아이디로 등록된 추가 Object Location Mapping 삭제
     * 남은 Mapping이 없으면 Build Object Load 정보도 삭제한다.
     * 
     * INPUT
     *  INST_ID : 요청된 추가 Object가 속한 인스턴스 ID
     *  USER_ID	: 요청된 추가 Object를 로딩 요청한 User ID
     *  EXTRA_DEPLOY_LOC_ID : 추가 Object Location ID
     *  
     * RETURN
     *  없음 (필수 입력값이 없는 경우 에러 발생)
     */

    public void deleteBuildObjLoadMapByUserId(HashMap inHash) throws Exception {
    	BuildObjectLoadDAO buildObjLoadDAO = null;
    	BuildObjectLoadMapDAO buildObjLoadMapDAO = null;
        try {
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String userId = StringHelper.evl(inHash.get("USER_ID"), "");
			String buildObjLocId = StringHelper.evl(inHash.get("EXTRA_DEPLOY_LOC_ID"), "");
			if(StringHelper.isNull(instId)) throw new Exception("INST_ID is null");
			if(StringHelper.isNull(userId)) throw new Exception("USER_ID is null");
			if(StringHelper.isNull(buildObjLocId)) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
			// The map delete and the load delete use separate DAOs without begin or commit, so an
			// error after the first delete does not undo it.
			buildObjLoadMapDAO = new BuildObjectLoadMapDAO();
			buildObjLoadMapDAO.deleteByUserId(inHash);
			List dataList = DBHelper.cacheResultSet2List(buildObjLoadMapDAO.findObjs(inHash));
			// The load record is deleted only when the remaining-mapping query on the same inHash
			// returns no rows.
			if(dataList == null || dataList.size() == 0) {
				buildObjLoadDAO = new BuildObjectLoadDAO();
				buildObjLoadDAO.delete(inHash);
			}
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        } finally {
        	DBHelper.release(buildObjLoadMapDAO);
        	DBHelper.release(buildObjLoadDAO);
        }
    }

	/**
	 * 지정한 인스턴스와 추가 Object Location ID로 등록된 추가 Object Location Mapping 삭제
	 * 남은 Mapping이 없으면 Build Object Load 정보도 삭제한다.
	 * 
	 * INPUT
	 *  INST_ID : Instance ID
	 *  EXTRA_DEPLOY_LOC_ID : 지정된 추가 Object Location ID
	 *  
	 * RETURN
	 *  없음 (필수 입력값이 없는 경우 에러 발생)
	 */

    public void deleteBuildObjLoadMapByBuildObjLocId(HashMap inHash) throws Exception {
    	BuildObjectLoadDAO buildObjLoadDAO = null;
    	BuildObjectLoadMapDAO buildObjLoadMapDAO = null;
        try {
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String buildObjLocId = StringHelper.evl(inHash.get("EXTRA_DEPLOY_LOC_ID"), "");
			if(StringHelper.isNull(instId)) throw new Exception("INST_ID is null");
			if(StringHelper.isNull(buildObjLocId)) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
        	buildObjLoadMapDAO = new BuildObjectLoadMapDAO();
			// This uses delete rather than deleteByUserId, so it removes mappings for every user
			// of this instance and location.
			buildObjLoadMapDAO.delete(inHash);
			List dataList = DBHelper.cacheResultSet2List(buildObjLoadMapDAO.findObjs(inHash));
			if(dataList == null || dataList.size() == 0) {
				buildObjLoadDAO = new BuildObjectLoadDAO();
				buildObjLoadDAO.delete(inHash);
			}
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        } finally {
        	DBHelper.release(buildObjLoadMapDAO);
			DBHelper.release(buildObjLoadDAO);
        }
    }

    
    /**
     * 지정한 Instance로 로딩된 추가 Object Mapping List 조회 (Pagination 지원)
     * 
     * INPUT
     *  INST_ID : Instance ID
     *  VIEW_PAGE : 조회 페이지 (기본값 1)
     *  ROW_COUNT : 페이지당 건수 (기본값 20)
     *  
     * RETURN
     *  RETURN_LIST : 반환 데이터 목록
     *  	FORMATTED_UPD_DT : 수정 시간 YYYY-MM-DD HH24:MI:SS 
     */

	public HashMap findBuildObjLoadMapList(HashMap inHash) throws Exception {
		HashMap returnHashMap = null;
		try {
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String key = "com.ellenix.site.dao.buildobject.BuildObjectMgr.findBuildObjLoadMapList";
			// 정렬 순서
			HashMap paramHash = new HashMap();
			// ORDER_BY is passed as a raw SQL fragment and must start with ORDER BY.
			paramHash.put("ORDER_BY", " ORDER BY A.USER_ID,  TARGET_IP, GET_OBJ_PATH, OBJ_PATH, OBJ_NAME");
			paramHash.put("VIEW_PAGE", StringHelper.evl(inHash.get("VIEW_PAGE"), "1"));
			paramHash.put("ROW_COUNT", StringHelper.evl(inHash.get("ROW_COUNT"), "20"));
			// INST_ID is bound as a positional parameter and is an empty string when absent,
			// because it is not checked here.
			returnHashMap = DBHelper.findObjs(key, paramHash, new String[] {instId});
			List dataList = (List)returnHashMap.get("RETURN_LIST");
			for(int i=0; i<dataList.size(); i++) {
				HashMap map = (HashMap)dataList.get(i);
				map.put("FORMATTED_UPD_DT", DateHelper.format(StringHelper.evl(map.get("UPD_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
			}
			returnHashMap.put("RETURN_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return returnHashMap; 
	}

}
