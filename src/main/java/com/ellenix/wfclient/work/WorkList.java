package com.ellenix.wfclient.work;

import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.express.server.dao.MCommonDAOSingle;
import com.ellenix.site.dao.deploy.DeployDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.jdbc.CacheResultSet;

public class WorkList {
	
  /**
   * 작업 할당 이력 목록
   * @param inHash
   * @return 작업 할당 이력 목록
   * @throws Exception
   */
  public CacheResultSet findByRequestId(HashMap inHash) throws Exception {
		String key = "com.ellenix.wfclient.work.findByRequestId";
		MCommonDAOSingle common = new MCommonDAOSingle();
		return common.executeQuery(key, inHash);
  }
  
  
  /**
   * 나의 작업이력 접근
   * @param inHash
   * @return 나의 작업 이력
   * @throws Exception
   */
  public CacheResultSet findMyWorkHistoryId(HashMap inHash) throws Exception {
		String key = "com.ellenix.wfclient.work.findMyApproval";
		MCommonDAOSingle common = new MCommonDAOSingle();
		return common.executeQuery(key, inHash);
	}
  
  
  /**
   * 결제자IS의 모든 작업 목록 조회
   * @param inHash
   * @return 결제자IS의 모든 작업 목록
   * @throws Exception
   */
	public CacheResultSet findByApproveId(HashMap inHash) throws Exception {
		String key = "com.ellenix.wfclient.work.findByApproveId";
		MCommonDAOSingle common = new MCommonDAOSingle();
		return common.executeQuery(key, inHash);
	}
	
	
	/**
	 * 결제자IS의 모든 작업 개수
	 * @param inHash
	 * @return 모든 작업의 개수
	 * @throws Exception
	 */
	public int findByApproveIdCount(HashMap inHash) throws Exception {
		String key = "com.ellenix.wfclient.work.findByApproveId_Count";
		MCommonDAOSingle common = new MCommonDAOSingle();
		CacheResultSet rs = common.executeQuery(key, inHash);
		// Returns -1 when the count query yields no row, so callers can tell that apart from a
		// real count of 0.
		if (rs.next()) return rs.getInt(1); else return -1;
	}
	
	
	/**
	 * 결제자IS의 승인대기중인 CR 목록
   * @param inHash
   * @return CacheResultSet - 승인대기중인 CR 목록 조회 리스트
   * @throws Exception
   */
	public CacheResultSet findWorkListByCR(HashMap inHash) throws Exception {
    String key = "com.ellenix.wfclient.work.findWorkListByAllCR";
    MCommonDAOSingle common = new MCommonDAOSingle();
    return common.executeQuery(key, inHash);
	}
	
	
	/**
	 * 결제자IS의 배포자가 배포 작업 정보를 수정하지 않고 결제할때 정보 가져오기
	 * @param inHash
	 * @return List - 배포 작업 정보 리스트 (예약된 배포는 배치 상태 반영)
	 * @throws Exception
	 */
	public List findByDeployId(HashMap inHash) throws Exception {
		String key = "com.ellenix.wfclient.work.findByDeployId";
		CacheResultSet crs = null;
		MCommonDAOSingle common = new MCommonDAOSingle();
		crs = common.executeQuery(key, inHash);
		// Copies each row into a map so the STATUS override below can change it before the list is
		// returned.
		ArrayList list = new ArrayList();
		AbstractBatchService deployBatchService = DeployBatchService.getInstance();
		while (crs.next()) {
       Map map = crs.getMap();
       // String.valueOf turns a missing DEPLOY_ID into "null", so the lookup key becomes
       // "DEPLOY_null" instead of an exception being thrown.
       String deployId = String.valueOf(map.get("DEPLOY_ID"));
       // Rows whose deployment has a scheduled batch job take STATUS from that job's live status
       // instead of the queried value; other rows keep the database STATUS. The batch key is
       // "DEPLOY_" plus the id, e.g. id 42 gives "DEPLOY_42".
       if (deployBatchService.isScheduled("DEPLOY_"+deployId)) {
         HashMap deploy = ((DeployTask) deployBatchService.getBatchList().get("DEPLOY_"+deployId)).getStatus();
         String  status = (String)deploy.get("STATUS");
         map.put("STATUS", status);
       }
       list.add(map);
		}
		return list;
	}
	
	
  /**
   * Replaces the change users: the delete and the insert run in one transaction, so a failed
   * insert also rolls back the delete. The exception is rethrown after the rollback, and the DAO
   * is released on every path.
   */
  public void createDeployChgUser(HashMap input) throws Exception {
    DeployDAO dao = new DeployDAO();
    try {
      dao.begin();
      dao.deleteDeployChgUser(input);
      dao.insertDeployChgUser(input);
      dao.commit();
    } catch (Exception e) {
    	dao.rollback();
      throw e;
    } finally {
    	DBHelper.release(dao);
    }
  }
  
  
  /**
   * Same transaction, rollback and release rules as createDeployChgUser, with only the delete
   * step.
   */
  public void deleteDeployChgUser(HashMap input) throws Exception {
    DeployDAO dao = new DeployDAO();
    try {
      dao.begin();
      dao.deleteDeployChgUser(input);
      dao.commit();
    } catch (Exception e) {
    	dao.rollback();
      throw e;
    } finally {
    	DBHelper.release(dao);
    }
  }
  
  
  /**
   * CheckOut In Request 정보를 추출한다.
   * @param inHash
   * @return CheckOutInReq
   * @throws Exception
   */
  public List selectChkOutInReqList(HashMap inHash) throws Exception {
    CacheResultSet crs = null;
    String key = "com.ellenix.wfclient.work.selectChkOutInReqList";
    MCommonDAOSingle common = new MCommonDAOSingle();
    crs = common.executeQuery(key, inHash);    
    return DBHelper.cacheResultSet2List(crs);
  }
	
  
  /**
   * CheckOut In Request 목록의 전체를 구한다.
   * @param inHash:회수해야 할 Request 목록
   * @return String
   * @throws Exception
   */
  public String getReqCount(HashMap inHash) throws Exception {
    CacheResultSet crs = null;
    // Stays "0" when the query returns no row. The CNT column is returned as a string, without
    // parsing.
    String count = "0";
    try {
      String queryKey = "com.ellenix.cfclient.checkoutinreq.CheckOutInReqMgr.getReqListCount";
      crs = DBHelper.findObjs(queryKey, inHash);
      if (crs.next()) {
        count = crs.getString("CNT");
      }
    } catch(Exception e) {
      throw e;
    } finally {
      // Releases the result set even when the query or the read fails.
      DBHelper.release(crs);
    }
    return count;
  }
	
  
  /**
   * 완료된 결재 선가 목록 조회
   * 
   * @param inHash
   * @return List - 완료된 결재 목록
   * @throws Exception
   */
  public List findMyFinishApproveList(HashMap inHash) throws Exception
  {
    String queryKey = "com.ellenix.wfclient.work.findMyFinishApproveList";
    return DBHelper.cacheResultSet2List( DBHelper.findObjs( queryKey, inHash ) ) ;
  }  

  
  /**
   * 결제자IS의 신청하거나 승인해야하는 작업 JOB 목록
   * @param inHash
   * @return List - 신청하거나 승인해야하는 작업 JOB 목록
   * @throws Exception
   */
  public List findByPersonJob(HashMap inHash) throws Exception {
    String queryKey = "com.ellenix.wfclient.work.findByPersonJob";
    return DBHelper.cacheResultSet2List( DBHelper.findObjs( queryKey, inHash ) ) ;
  }
  
  
	/**
	 * 배포 작업 리스트 가져오기
	 * @param input
	 * @return CacheResultSet - 리스트
	 * @throws Exception
	 */
	public CacheResultSet getDeployListsByCondition(HashMap input) throws Exception {
		String key = "com.ellenix.wfclient.work.getDeployListsByCondition";
		MCommonDAOSingle common = new MCommonDAOSingle();
		return common.executeQuery(key, input);
	}

}
