package com.ellenix.cfclient.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class DeployConfMgr {

	protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
	
	public void loadDeployConfFromDbtoHashMap() throws Exception{
		DeployConfBatchThreadManager.getInstance().loadBatchThreadFromDatabase();
	}
	
	/**
	 * Deploy Conf 의 기본정보를 가지고 온다.
	 * 조회 중 에러가 발생하면 로그를 남기고 null을 반환한다.
	 * @param inHash 
	 * @param DEPLOY_CONF_ID 배포 설정 ID
	 * @return HashMap 배포 설정 기본 정보<br>
	 * 		   DEPLOY_CONF_ID : 배포 설정 ID<br>
	 * 		   ACTIVE_YN : 배치 배포 ON/OFF(Y/N)<br>
	 * 		   SERVICE_NAME : 배포 설정 이름<br>
	 * 		   INTERVAL_TIME : 배치 배포 주기(분)<br>
	 * 		   LAST_BATCH_TIME : 최종 배치배포 시간(yyyyMMddhhmmss)<br>
	 * 		   NEXT_DEPLOY_TIME : 다음 배포 시간(yyyyMMddhhmmss)<br>
	 * 		   NO_DEPLOY_IN_WORKTIME : 근무시간 OFF(Y/N)<br>
	 */
	public HashMap findDeployConfInfo(HashMap inHash) throws Exception {
		
		HashMap returnHash = null;
		
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.findDeployConfInfo";
			returnHash = DBHelper.cacheResultSet2HashMap(DBHelper.findObjs(queryKey, inHash));			
		}catch(Exception e){
			logger.print(1, e.getMessage());
		}
		return returnHash;
	}
	
	/**
	 * DEPLOY_CONF_ID에 해당하는 배포 collect 항목을 가지고 온다.
	 * 즉 배포 할 대상을 가지고 온다.
	 * 조회 중 에러가 발생하면 로그를 남기고 null을 반환한다.
	 * @param inHash 배포 설정 아이디(DEPLOY_CONF_ID)
	 * @return List COLLECT_ID<br>
	 * 		          COLLECT_NAME	
	 */
	public List getCollectListByDeployConfId(HashMap inHash) throws Exception{
		
		List returnList = null;
		
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.getCollectListByDeployConfId";
			returnList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, inHash));
		}catch(Exception e){	
			logger.print(1, e.getMessage());
		}
		
		return returnList;	
	}
	
	/**
	 * 배포 or 빌도할 수 있는 collect 항목을 가지고 온다.
	 * 조회 중 에러가 발생하면 로그를 남기고 null을 반환한다.
	 * @return List COLLECT_ID<br>
	 * 		          COLLECT_NAME	
	 */
	public List getAvailableCollectList(HashMap inHash) throws Exception{
		
		List returnList = null;
		
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.getAvailableCollectList";
			returnList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, inHash));
		}catch(Exception e){	
			logger.print(1, e.getMessage());
		}
		
		return returnList;
		
	}

	/**
	 * 선택 배포 설정 정보를 저장한다.
	 * @param model 배포 설정 입력 정보<br>
     * 		   DEPLOY_CONF_ID : 배포 설정 ID<br>
     * 		   SERVICE_NAME : 배포 설정 이름<br>
     * 		   INTERVAL_TIME : 배치 배포 주기(분)<br>
     * 		   NO_DEPLOY_IN_WORKTIME : 근무시간 OFF(Y/N)<br>
     * 		   COLLECT_ID_LIST : 배포 할 COLLECT_ID 목록<br>
	 * @throws Exception 데이타베이스 금지적인 에러 발생(쓰기실패)
	 */
	public void saveDeployConf(HashMap model) throws Exception{
		
		CFCommonDAO commonDAO = null;
		
		try{
			// 배포설정 저장(Create or Modify)
			commonDAO = new CFCommonDAO();
			commonDAO.begin();
			insertUpdateDeployConf(commonDAO, model);
			deleteInsertDeployConfCollectMap(commonDAO, model);
			DeployConfBatchThreadManager.getInstance().insertUpdateBatchThread(model);
			commonDAO.commit();
		}catch(Exception e){
			e.printStackTrace();
			commonDAO.rollback();
			throw e;
		}finally{
			DBHelper.release(commonDAO);
		}
	}
	
	public void insertUpdateDeployConf(CommonDAO dao, HashMap model) throws Exception{		
		String deployConfId = (String)model.get(DeployConfConstants.DEPLOY_CONF_ID);
		
		if(StringHelper.isNull(deployConfId)){ 
			//NEW
			int nextDeloyConfId =-1;
			
			CacheResultSet crs = null;
			
			try{
				crs = dao.executeQuery("com.ellenix.cfclient.deploy.conf.selectNextDeployConfId");
				
				if(crs.next())
					nextDeloyConfId = crs.getInt(DeployConfConstants.DEPLOY_CONF_ID);
				
			}finally{
				DBHelper.release(crs);
			}
			
			model.put(DeployConfConstants.DEPLOY_CONF_ID, String.valueOf(nextDeloyConfId));
			
			if(dao.executeUpdate("com.ellenix.cfclient.deploy.conf.insertDeployConf", model) == 0)
				throw new Exception("Can't insert new Deploy Conf");
		}else
		{
			//OLD
			ValidationHelper.validNull(deployConfId, "Can't find Deploy Conf Id");
			
			if(dao.executeUpdate("com.ellenix.cfclient.deploy.conf.updateDeployConf", model) == 0)
				throw new Exception("Can't update Deploy Conf");
		}
	}
		
	public void deleteInsertDeployConfCollectMap(CommonDAO dao, HashMap model) throws Exception{		
		// 배포 DEPLOY_CONF_ID에 COLLECT_ID_LIST<List>를 등록한다.
		String deployConfId = (String)model.get(DeployConfConstants.DEPLOY_CONF_ID);
		ArrayList colIdList = (ArrayList)model.get("COLLECT_ID_LIST");
		int size = colIdList.size();
		
		deleteDeployConfCollectMap(dao,model);
		
		for(int i = 0; i < size;i++){
			HashMap info =(HashMap)colIdList.get(i);
			info.put(DeployConfConstants.DEPLOY_CONF_ID, deployConfId);
			try{
			dao.executeUpdate("com.ellenix.cfclient.deploy.conf.insertCollectMap", info);
			}catch(SQLException e){
				if(e.getErrorCode()==1){
					logger.print(1, "[DEPLOY_CONF_MNAGER]already exist deployConf collect map. will skip and continue. ==> "+
							DeployConfConstants.DEPLOY_CONF_ID+": "+info.get(DeployConfConstants.DEPLOY_CONF_ID)+", COLLECT_ID :"+info.get("COLLECT_ID") );
				}else{
					throw new Exception("Can't insert Deploy Conf Collect Map");
				}
			}
		}
	}
	
	/**
	 * DEPLOY_CONF를 삭제한다.
	 * 삭제 할  DEPLOY_CONF _ID정보를 받는다.
	 * 
	 * @param model
	 * @throws Exception
	 */
	public void deleteDeployConf(HashMap model)throws Exception{
		// 배포설정 메인 정보 삭제한다.
		CFCommonDAO commonDAO = null;
				
		try{
			commonDAO = new CFCommonDAO();
			commonDAO.begin();
			deleteDeployConf(commonDAO, model);
			deleteDeployConfCollectMap(commonDAO, model);
			DeployConfBatchThreadManager.getInstance().deleteBatchThread(model);
			commonDAO.commit();
		}catch(Exception e){
			e.printStackTrace();
			commonDAO.rollback();
			throw e;
		}finally{
			DBHelper.release(commonDAO);
		}	
	}
	
	public void deleteDeployConf(CommonDAO dao, HashMap model)throws Exception{		
		dao.executeUpdate("com.ellenix.cfclient.deploy.conf.deleteDeployConf", model);
		
	}
	
	public void deleteDeployConfCollectMap(CommonDAO dao, HashMap model)throws Exception{		
		dao.executeUpdate("com.ellenix.cfclient.deploy.conf.deleteAllCollectMap", model);
	}
	
	

	//PORTLET 용
	/**
	 * 배치 로그 정보를 구해온다.
	 * @param inHash 검색 조건
	 * 	       STATUS : 상태(C:성공, E:실패, NOT:상태 없음)<br>
	 *         DT_FROM : 검색시작 일자(yyyy-MM-dd)<br>
	 *         DT_TO : 검색종료 일자(yyyy-MM-dd)<br>
	 * @return List 배치 로그 정보
	 * 		           DEPLOY_CONF_ID : 배포 설정 아이디<br>
	 * 		           SERVICE_NAME : 배포 설정 이름<br>
	 * 		           COLLECT_ID : 수집 그룹 아이디<br>
	 * 	       	   BATCH_START_DT : 배포 시작 일시(yyyyMMddHHmmss)<br>
     * 		   	   STATUS : 상태(C:완료, E:실패)<br>
     * 		   	   ERR_TYPE : Resource 에러 종류<br>
     * 		   	   ERR_MESSAGE : Resource 에러 유형<br>
	 * @throws Exception
	 */
	public List getDeployLogList(HashMap inHash) throws Exception {
		// 배치로그정보를 가져온다.
		String key = "com.ellenix.cfclient.deploy.conf.getDeployLogList";
		
		StringBuffer where = new StringBuffer();
		HashMap dynamic = new HashMap();  
		// 배포 상태별
		// COMPLETE(C), FAILED(E), CANCEL(D), PROGRESS(P)
		// 조건 값은 작은따옴표를 이스케이프하여 SQL에 붙인다.
		if("NOT".equals((String)inHash.get("STATUS"))){
			where.append("\n AND A.STATUS IS NULL ");
		}else if(!StringHelper.isNull((String)inHash.get("STATUS"))){
			where.append("\n  AND A.STATUS = '"+inHash.get("STATUS").toString().replace("'", "''")+"' ");
		}
		
		// 배포 시작 일시
		if(!StringHelper.isNull((String)inHash.get("DT_FROM"))){
			where.append("\n AND A.BATCH_START_DT >= '"+inHash.get("DT_FROM").toString().replaceAll("-", "").replace("'", "''")+"'||'000000' ");
			if(!StringHelper.isNull((String)inHash.get("DT_TO")))
				where.append("\n  AND A.BATCH_START_DT <= '"+inHash.get("DT_TO").toString().replaceAll("-", "").replace("'", "''")+"'||'999999' ");
		}
		
		dynamic.put("WHERE", where.toString());

		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, QueryService.getInstance().getSQL(key, dynamic), inHash));
	}

	//POP-UP 용
	/**
	 * 배치 로그 중 배포기본 정보를 구해온다.
	 * @param inHash 검색조건
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return HashMap S_ID:  배포 ID<br>
     *                   R_ID: 릴리즈 ID<br>
     *                   BATCH_START_DT: 배치 배포 시작일시(yyyyMMddHHmmss)<br>
     *                   BATCH_END_DT: 배치 배포 종료일시(yyyyMMddHHmmss)<br>
     *                   STATUS: 배포 결과(C:완료, P:진행중, E:실패, D:취소)<br>
     *                   SERVICE_NAME: 배포이름<br>
	 * @throws Exception
	 */
	public HashMap getDeployInfo(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
		
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployInfo";
		return DBHelper.cacheResultSet2HashMap(DBHelper.findObjs(key, inHash));
	}

	/**
	 * 배치 로그 중 배포 프로젝트 정보를 구해온다.
	 * @param inHash 검색조건<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List S_ID:  경영포털 ID(APP Version ID)<br>
     *              SERVICE_NAME: 배포이름<br>
     *              BATCH_START_DT: 배치배포 시작 일시(yyyyMMddHHmmss)<br>
     *              BATCH_END_DT: 배치 배포 종료일시(yyyyMMddHHmmss)<br>
     *              STATUS: 배포 결과(C:완료, P:진행중, E:실패, D:취소)<br>
	 */
	public List getProjectList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
		
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getProjectList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
	}

	/**
	 * 배치 로그 중 배포 서버 정보를 구해온다.
	 * @param inHash 검색조건<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List SERVER_ID: 서버명<br>
     *              SERVER_IP: 서버 IP<br>
     *              BATCH_START_DT: 배치 배포 시작일시(yyyyMMddhhmmss)<br>
     *              BATCH_END_DT: 배치배포 종료일시(yyyyMMddhhmmss)<br>
     *              STATUS: 배포결과(C:완료, P:진행중, E:실패, D:취소)<br>
     *              COL_CNT: 배포된 자원수<br>
     *              CONNECT_ID: 아카이브 쓰기 가능성(D:가능, C:불가능)<br>
	 */
	public List getDeployInfoList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
		
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployInfoList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
	}

	/**
	 * 배치 로그 중 단위(배포, 서버, 프로젝트)별 대상 Object 정보를 구해온다.
	 * @param inHash 검색조건<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List<br>
     *              RES_ID: 자원명<br>
     *              STATUS: 배포결과(C:완료, P:진행중, E:실패, D:취소)<br>
	 * @throws Exception
	 */
	public List getDeployExtObjectList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
		
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployExtObjectList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
		
	}

	/**
	 * @param inHash 검색조건<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List<br>
     *              LAST_RES_DT: 배포자원생성일시(yyyyMMddHHmmss)<br>
	 *              RES_NAME: 자원명<br>
	 */
	public List getDeployModuleList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
		
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployModuleList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
	}

	/**
	 * @param inHash 검색조건<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List<br>
     *              LAST_RES_DT: 배포자원생성일시(yyyyMMddHHmmss)<br>
     *              EXT_FILE_NM Deploy 적용자원명<br>
	 * @throws Exception
	 */
	public List getDeployResList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
				
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployResList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
	}

	/**
	 * 배치 배포가 남긴 백업 목록을 조회한다.
	 * @param inHash 검색조건 :<br>
	 * 		   DEPLOY_CONF_ID : 배치 배포 ID(DEPLOY_CONF_ID)<br>
	 *         BATCH_START_DT : 배치 배포 시작일시(yyyyMMddHHmmss)<br>
	 * @return List<br>
     *              LAST_RES_DT: 배포자원생성일시(yyyyMMddHHmmss)<br>
	 *              RES_NAME: 자원명<br>
	 * @throws Exception
	 */
	public List getDeployBackupList(HashMap inHash) throws Exception {
		ValidationHelper.validNull(inHash.get("DEPLOY_CONF_ID"), "DEPLOY_CONF_ID is null.");
		ValidationHelper.validNull(inHash.get("BATCH_START_DT"), "BATCH_START_DT is null.");
				
		String key = "com.ellenix.cfclient.deploy.conf.batchlog.getDeployBackupList";
		return DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
	}
	
	public List getDeployConfMonitorList() throws Exception {
		try{
			String queryKey = "com.ellenix.cfclient.deploy.conf.getDeployConfMonitorList";			 
			List confMonitorList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, null));
			if(confMonitorList==null)   confMonitorList = new ArrayList();
			return confMonitorList;			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
}
