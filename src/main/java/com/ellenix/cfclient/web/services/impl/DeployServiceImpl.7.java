package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployBatchDAO;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.StringUtil;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.site.dao.deploy.DeployDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl  extends AbstractService implements IDeployService {
	
	private static final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
	
	//Rollback
	public String rollbackProcess(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		DeployBatchDAO deployBatchDAO = null;
		try {
			HttpRequestWrapper req = getWrapper(request);
			String deployId = req.getString("DEPLOY_ID");
			String sysType = req.getString("SYS_TYPE");
			String instId = req.getString("INST_ID");
			String userId = getUserId(request);
			ValidationHelper.validNull(deployId, "DEPLOY_ID is null");
			
			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("SYS_TYPE", sysType);
			inHash.put("INST_ID", instId);
			inHash.put("USER_ID", userId);
			
			deployBatchDAO = new DeployBatchDAO();
			DeployManager manager = new DeployManager();
			if(manager.isDeployBatchServiceInProgress(deployBatchDAO, inHash)) {
				model.put("IS_DEPLOY_BATCH_SERVICE_RUNNING", "Y");
				return null;
			}
			
			String[] selectBackupIds = req.getParameterValues("CHECK_BACKUP_ID");
			String[] selectRelativeResIds = req.getParameterValues("CHECK_RELATIVE_RES_ID");
			String[] selectModuleId = req.getParameterValues("CHECK_MODULE_ID");	//MODULE
			String[] selectBuildId = req.getParameterValues("CHECK_BUILD_ID");		//BUILD
			String[] selectObjectId = req.getParameterValues("CHECK_OBJECT_ID");	//OBJECT
			
			int size = (selectBackupIds != null ? selectBackupIds.length : 0)
					   + (selectRelativeResIds != null ? selectRelativeResIds.length : 0);
			if(size==0) throw new Exception("Can't find selected Resource ID");
			
			String[] resIds = new String[selectBackupIds != null ? selectBackupIds.length : 0];
			String[] connectIds = new String[selectBackupIds != null ? selectBackupIds.length : 0];

			int idx = 0;
			if(selectBackupIds != null) {
				for(String item: selectBackupIds) {
					String splitValues[] = item.split("@");
					/*RES_ID, CONNECT_ID*/
					resIds[idx] 	  = splitValues[0];
					connectIds[idx] 	  = splitValues[1];
					
					idx++;
				}
			}
			inHash.put("RES_IDS", resIds);
			inHash.put("CONNECT_IDS", connectIds);
			
			List resList = new ArrayList();
			for(int i=0; i<resIds.length; i++) {
				HashMap map = new HashMap();
				map.put("RES_ID", resIds[i]);
				map.put("CONNECT_ID", connectIds[i]);
				map.put("IS_RELATIVE", "");
				resList.add(map);
			}
			
			if(selectRelativeResIds != null) {
				for(int i=0;i<selectRelativeResIds.length;i++) {
					String splitValues[] = selectRelativeResIds[i].split("@");
					/*RES_ID, CONNECT_ID, TARGET_IP, TARGET_PATH*/
					HashMap map = new HashMap();
					map.put("RES_ID", StringHelper.evl(splitValues[0], ""));
					map.put("CONNECT_ID", StringHelper.evl(splitValues[1], ""));
					map.put("TARGET_IP", StringHelper.evl(splitValues[2], ""));
					map.put("TARGET_PATH", StringHelper.evl(splitValues[3], ""));
					map.put("IS_RELATIVE", "Y");
					
					resList.add(map);
				}
			}
			inHash.put("RES_LIST", resList);
			
			List moduleList = new ArrayList();
			if(selectModuleId != null) {
				for(int i=0;i<selectModuleId.length;i++) {
					HashMap map = new HashMap();
					map.put("MODULE_ID", selectModuleId[i]);
					moduleList.add(map);
				}
			}
			inHash.put("MODULE_LIST", moduleList);
			
			HashSet objectList = new HashSet();
			if(selectObjectId != null) {
				for(int i=0;i<selectObjectId.length;i++) {
					objectList.add(selectObjectId[i]);
				}
			}
			inHash.put("OBJ_MAP", objectList);
			
			List buildList = new ArrayList();
			if(selectBuildId != null) {
				for(int i=0;i<selectBuildId.length;i++) {
					HashMap map = new HashMap();
					map.put("BUILD_ID", selectBuildId[i]);
					buildList.add(map);
				}
			}
			inHash.put("BUILD_LIST", buildList);
			
			logger.println(128, "====START ROLLBACK TO REMOTE SERVER");
			DeployService.getInstance().executeRollback(inHash);		
			logger.println(128, "====END ROLLBACK TO REMOTE SERVER");
			
			//결과
			if(inHash.get("RESULT")!=null) model.put("ROLLBACK_RESULT", StringHelper.evl(inHash.get("RESULT"), ""));
			
			model.put("DEPLOY_ID", deployId);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
		} catch (Exception e) {
			logger.println(1, "["+this.getClass().toString()+"]"+e.getMessage());
			return e.getMessage();
		} finally {
			ConnectorFactory.getInstance().allConnectorClose(model);
			DBHelper.release(deployBatchDAO);
		}
		return null;
	}
	
	public String executeRollBackBuild(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String deployId = getWrapper(request).getString("DEPLOY_ID");
			String instId = getWrapper(request).getString("INST_ID");
			ValidationHelper.validNull(deployId, "DEPLOY_ID is null");
			ValidationHelper.validNull(instId, "INST_ID is null");
			
			String[] buildIds = getWrapper(request).getParameterValues("CHECK_BUILD_ID");
			List resIdList = new ArrayList();
			List buildIdList = new ArrayList();
			
			if(buildIds != null) {
				for(String buildId: buildIds) {
					buildIdList.add(buildId);
				}
			}
			
			HashMap<String, String> inHash = new HashMap<String, String>();
			inHash.put("DEPLOY_ID", deployId);
			List<HashMap> rollbackSuccessList = DeployService.getInstance().findRollBackSuccessResIdByDeployId(inHash);
			if(rollbackSuccessList instanceof List) {
				for(HashMap map : rollbackSuccessList) {
					resIdList.add(String.valueOf(map.get("RES_ID")));
				}
			}
			
			BuildService.getInstance().executeBuildForRollback(buildIdList, resIdList, getUserId(request), instId);
		} catch (Exception e) {
			logger.println(1, "["+this.getClass().toString()+"]"+e.getMessage());
			return e.getMessage();
		}
		
		return null;
	}
	
	public String getDeployMergeInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		DeployDAO deplyDao = null;
		try {
			deplyDao = new DeployDAO();
			
			String dummyInstId = getWrapper(request).getString("DUMMY_INST_ID", "");
			HashMap inHash = new HashMap();
			inHash.put("DUMMY_INST_ID", dummyInstId);
			HashMap infoMap = deplyDao.selectMutiDummyCR(inHash);
			
			if(infoMap != null ){
				model.put("DEPLOY_TITLE", infoMap.get("DEPLOY_TITLE"));
				model.put("DEPLOY_CNT", infoMap.get("DEPLOY_CNT"));
			} else {
				model.put("DEPLOY_TITLE", "");
				model.put("DEPLOY_CNT", "");
			}
					 
			model.put("USER_ID", getUserId(request));
			model.put("DUMMY_INST_ID", dummyInstId);
			model.put("MENU_ACT_ID", getWrapper(request).getString("MENU_ACT_ID"));
			model.put("SEL_DEPLOY_TITLE", getWrapper(request).getString("SEL_DEPLOY_TITLE"));
			model.put("SEL_DT_FROM", getWrapper(request).getString("SEL_DT_FROM"));
			model.put("SEL_DT_TO", getWrapper(request).getString("SEL_DT_TO"));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			DBHelper.release(deplyDao);
		}
		return null;
	}
	
	public String getDeployMergeMapOpForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			List dataList = null;
			String deploySysType = getWrapper(request).getString("DEPLOY_SYS_TYPE", "");
			String instId = getWrapper(request).getString("DUMMY_INST_ID", "");
			int count = 0;
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", String.valueOf(instId));
			inHash.put("SYS_TYPE", deploySysType);
			dataList =  DeployService.getInstance().findDeployByInstIdNSysType(inHash);
			
			HashMap map = null;
			if(dataList != null) {
				count = dataList.size();
				for(int i=0; i<count; i++) {
					map = (HashMap) dataList.get(i);
					
					map.put("DEPLOY_NAME",StringHelper.evl(map.get("DEPLOY_NAME"),""));
					map.put("EXPECTED_DEPLOY_DT",DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm"));
					map.put("SYS_TYPE_NM",StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type",StringHelper.evl(map.get("SYS_TYPE"),"")),""));
				}
			}
			
			model.put("COUNT", String.valueOf(count));
		 	model.put("DEPLOY_LIST", dataList);
		 	model.put("INST_ID", String.valueOf(instId));
		 	model.put("DEPLOY_SYS_TYPE", String.valueOf(deploySysType));
		 	model.put("USER_ID", getUserId(request));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	
	/****************************************************************************/
	/*****                            Protected Methods			            *****/
	/****************************************************************************/
	/**
	 *<pre>
	 *1. 개요 : 해당 배포의 배포 히스토리 리스트를 가져온다.
	 *</pre>
	 */
	protected void getDeployHistoryList(DeployHistoryDAO historyDAO, HashMap inHash, HashMap model) throws Exception {
		List deployHistoryList = DBHelper.cacheResultSet2List(historyDAO.findObjsWithSuccessCount(inHash));
		model.put("DEPLOY_HISTORY_LIST_SIZE", String.valueOf(deployHistoryList.size()));
		model.put("DEPLOY_HISTORY_LIST", deployHistoryList);
	}
	
	/************************* ↓↓↓ Private Methods ↓↓↓ *************************/
	// Keeps the first row for each key built from the given fields
	private HashMap getUniqueMap(List list, String[] field) {
		HashMap result = new HashMap();
		for(int i=0; list != null && i<list.size(); i++) {
			HashMap temp = (HashMap) list.get(i);
			String key = StringUtil.getKey(temp, field, "@");
			if(result.get(key)==null) result.put(key, temp);
		}
		return result;
	}
	// Adds the object to the group's list once, creating the list when missing
	private void addJobGroup(Map jobMap, String jobGroupName, Object o) {
		ArrayList list = (ArrayList) jobMap.get(jobGroupName);
		if(list == null) {
			list = new ArrayList();
			jobMap.put(jobGroupName, list);
		}
		if(!list.contains(o)) list.add(o);
	}
	/************************* ↕↕↕ Private Methods ↑↑↑ *************************/
}
