package com.ellenix.cfclient.web.services.impl;
import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.HashMapArrayCompare;
import com.ellenix.cf.util.StringUtil;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.site.dao.deploy.DeployDAO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService {

	protected void getBuildLastResult(HttpServletRequest request, DeployHistoryDAO historyDAO, String deployId, String instId, String sysType, String userId, HashMap inHash, HashMap model) throws Exception{
		List deployedResList = null;
		if(!"".equals(deployId))
			deployedResList = DBHelper.cacheResultSet2List(historyDAO.findLastFileDeployResult(inHash));

		String[] keyFields = new String[]{"RES_ID", "BIZ_LOC_ID"};

		HashMap deployedResKeyMap = new HashMap();
		if(deployedResList != null && deployedResList.size() > 0){			
			for(int i=0; i < deployedResList.size(); i++){
				HashMap deployedRes = (HashMap)deployedResList.get(i);
				String key = StringUtil.getKey(deployedRes, keyFields, "@");
				deployedResKeyMap.put(key, new Integer(i));
			}			
		}


		List lastResBuildResultList = null;
		HashMap lastResBuildResultKey = new HashMap();
		if(!"".equals(deployId)){			
			HashMap lastResBuildInHash =  new HashMap();
			lastResBuildInHash.put("DEPLOY_ID", deployId);
			lastResBuildInHash.put("INST_ID", instId);
			lastResBuildInHash.put("SYS_TYPE", sysType);

			lastResBuildResultList = DBHelper.cacheResultSet2List(historyDAO.findLastResBuildResult(lastResBuildInHash));

			StringUtil.split(lastResBuildResultKey, lastResBuildResultList, keyFields, "@");

		}				

		StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "LANG_CD"), "ko-KR");

		List resList = (List)model.get("DEPLOY_MAP_LIST");	
		List relativeResList = (List)model.get("DEPLOY_RELATIVE_RES_LIST");

		int lastResDeployResultSize = 0;
		List lastResDeployResultList = new ArrayList();
		if(resList != null)
			lastResDeployResultList.addAll(resList);
		LinkedHashMap resJobGroupColList = new LinkedHashMap();
		if(lastResBuildResultKey.size() > 0 || deployedResKeyMap.size() > 0){
			for(int i=0; i < lastResDeployResultList.size(); i++){
				HashMap lastDeployRes = (HashMap)lastResDeployResultList.get(i);
				StringHelper.evl(lastDeployRes.get("RES_PATH"), "");
				String key = StringUtil.getKey(lastDeployRes, keyFields, "@");
				String isSuccess = null;				

				if(deployedResKeyMap.containsKey(key)){
					Integer index = (Integer)deployedResKeyMap.get(key);
					HashMap deployedRes = (HashMap)deployedResList.get(index);
					isSuccess = StringHelper.evl(deployedRes.get("DEPLOY_RESULT"), "");
					lastDeployRes.put("DEPLOY_END_DT", DateHelper.format(StringHelper.evl(deployedRes.get("DEPLOY_END_DT"),""), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss"));
					lastDeployRes.put("DEPLOY_RESULT", StringHelper.evl(deployedRes.get("DEPLOY_RESULT"), ""));
					lastDeployRes.put("RESULT_MESSAGE", StringHelper.evl(deployedRes.get("RESULT_MESSAGE"), ""));
					lastDeployRes.put("IS_ROLLBACK", StringHelper.evl(deployedRes.get("IS_ROLLBACK"), ""));
					lastDeployRes.put("LOG_LOC", StringHelper.evl(deployedRes.get("LOG_LOC"), ""));
				}

				if(lastResBuildResultKey.containsKey(key)){

					List resResultList = (List)lastResBuildResultKey.get(key);    			

					for(int k=0; k < resResultList.size(); k++){
						HashMap lastResBuildResult = (HashMap)resResultList.get(k);
						String colName = (String)lastResBuildResult.get("JOB_GROUP");
						if(colName != null){    			
							String jobkey = colName + "." + lastResBuildResult.get("BUILD_ID");    		
							addJobGroup(resJobGroupColList, colName, lastResBuildResult.get("BUILD_ID"));
							if(!"S".equals(lastResBuildResult.get("JOB_GROUP_RESULT")))
	    						isSuccess = "F";
							lastDeployRes.put(jobkey + "_RESULT", StringHelper.evl(lastResBuildResult.get("JOB_GROUP_RESULT"),""));
							lastDeployRes.put(jobkey + "_BUILD_LOG_LOC", StringHelper.evl(lastResBuildResult.get("JOB_GROUP_BUILD_LOG_LOC"),""));
							lastDeployRes.put(jobkey + "_END_DT", DateHelper.format(StringHelper.evl(lastResBuildResult.get("JOB_GROUP_END_DT"), ""), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss"));
							lastDeployRes.put(jobkey + "_IS_ROLLBACK", StringHelper.evl(lastResBuildResult.get("IS_ROLLBACK"),""));		
						}else{
							isSuccess = "F";
						}

						if(!StringHelper.isNull(StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), ""))){
							//Batch 배포결과 삽입
							String isDeploy = StringHelper.evl(lastResBuildResult.get("IS_DEPLOY"),"");
							lastDeployRes.put("BATCH_DEPLOY_RESULT", StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", isDeploy), ""));
							String batchDeployDt = StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), "");
							lastDeployRes.put("BATCH_DEPLOY_DT", DateHelper.format(batchDeployDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
						}
					}    			
				}			
				lastDeployRes.put("IS_SUCCESS", StringHelper.evl(isSuccess,""));
				addExtraField4Display(false, lastDeployRes);
			}
		}


		int lastRelResDeployResultSize = 0;
		List lastRelResDeployResultList = new ArrayList();
		if(relativeResList != null)
			lastRelResDeployResultList.addAll(relativeResList);

		if(deployedResKeyMap.size() > 0 || lastResBuildResultKey.size() > 0){
			for(int i=0; i < lastRelResDeployResultList.size(); i++){
				HashMap lastDeployRelativeRes = (HashMap)lastRelResDeployResultList.get(i);
				String key = StringUtil.getKey(lastDeployRelativeRes, keyFields, "@");		
				String isSuccess = "S";
				if(lastResBuildResultKey.containsKey(key)){
					List resResultList = (List)lastResBuildResultKey.get(key);    			
					for(int k=0; k < resResultList.size(); k++){
						HashMap lastResBuildResult = (HashMap)resResultList.get(k);
						String colName = (String)lastResBuildResult.get("JOB_GROUP") + "." + lastResBuildResult.get("BUILD_ID");
						addJobGroup(resJobGroupColList, colName, lastResBuildResult.get("BUILD_ID"));    		
						lastDeployRelativeRes.put(colName + "_RESULT", StringHelper.evl(lastResBuildResult.get("JOB_GROUP_RESULT"),""));    		    		
						lastDeployRelativeRes.put(colName + "_BUILD_LOG_LOC", StringHelper.evl(lastResBuildResult.get("JOB_GROUP_BUILD_LOG_LOC"), ""));
						lastDeployRelativeRes.put(colName + "_IS_ROLLBACK", StringHelper.evl(lastResBuildResult.get("IS_ROLLBACK"),""));
						lastDeployRelativeRes.put(colName + "_END_DT", DateHelper.format(StringHelper.evl(lastResBuildResult.get("JOB_GROUP_END_DT"),""), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss"));
						if(!"S".equals(lastResBuildResult.get("JOB_GROUP_RESULT")))
    						isSuccess = "F";
						String confirmResult = StringHelper.evl(lastResBuildResult.get("RESULT"),"");
						lastDeployRelativeRes.put("CONFIRM_RESULT", confirmResult);
						
						if(!StringHelper.isNull(StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), ""))){
							String isDeploy = StringHelper.evl(lastResBuildResult.get("IS_DEPLOY"),"");
							lastDeployRelativeRes.put("BATCH_DEPLOY_RESULT", isDeploy);
							String batchDeployDt = StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), "");
							lastDeployRelativeRes.put("BATCH_DEPLOY_DT", DateHelper.format(batchDeployDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
						}
					}    			
				}
				lastDeployRelativeRes.put("IS_SUCCESS", StringHelper.evl(isSuccess,""));
				addExtraField4Display(true, lastDeployRelativeRes);
			}
		}
		lastRelResDeployResultSize = lastRelResDeployResultList.size();
		List lastModuleResultList = new ArrayList();

		if(!"".equals(deployId)){			
			String[] moduleField = new String[]{"MODULE_ID"};
			HashMap lastModuleBuildInHash = getUniqueMap((List)model.get("DEPLOY_MODULE_LIST"), moduleField);
			lastModuleBuildInHash.putAll(getUniqueMap((List)model.get("MAKE_MODULE_LIST"), moduleField));
			
			
			
			CacheResultSet buildRs = historyDAO.findLastModuleBuildResult(inHash);
			CacheResultSet deployRs = historyDAO.findLastModuleDeployResult(inHash);
			
			while(buildRs.next()){
				
				HashMap map = (HashMap)lastModuleBuildInHash.get(buildRs.getString("MODULE_ID"));
				if(map==null){
					continue;
				}
				ArrayList list = (ArrayList)map.get("JOB_LIST");
				if(list==null){
					list=new ArrayList();
					map.put("JOB_LIST",list);
				}
				
				list.add(buildRs.getMap());
				
			}

			while(deployRs.next()){
				HashMap map = (HashMap)lastModuleBuildInHash.get(deployRs.getString("MODULE_ID"));
				if(map==null){
					continue;
				}
				ArrayList list = (ArrayList)map.get("JOB_LIST");
				if(list==null){
					list=new ArrayList();
					map.put("JOB_LIST",list);
				}
				
				list.add(deployRs.getMap());
			}
			
			lastModuleResultList.addAll(lastModuleBuildInHash.values());
		}

		List objResultList = DBHelper.cacheResultSet2List(historyDAO.findLastObjectCopyResult(inHash));
		model.put("LAST_OBJ_COPY_RESULT_LIST", objResultList);
		model.put("LAST_OBJ_COPY_RESULT_LIST_SIZE", objResultList.size());

		model.put("LAST_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastResDeployResultList.size()));
		//반영일시 기준으로 Sort
		Collections.sort(lastResDeployResultList, new HashMapArrayCompare("DEPLOY_END_DT"));
		model.put("LAST_RES_DEPLOY_RESULT_LIST", lastResDeployResultList);
		model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastRelResDeployResultSize));
		model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST", lastRelResDeployResultList);		
		model.put("LAST_MODULE_RESULT_LIST_SIZE", String.valueOf(lastModuleResultList.size()));
		model.put("LAST_MODULE_RESULT_LIST", lastModuleResultList);

		model.put("RES_JOB_GROUP_COL_LIST_SIZE", resJobGroupColList != null ?String.valueOf(resJobGroupColList.size()):"0");
		model.put("RES_JOB_GROUP_COL_LIST", resJobGroupColList);	

		setSourceViewSmartClientInfo(request, userId, model);
	}
	
	protected void setSourceViewSmartClientInfo(HttpServletRequest request, String userId, HashMap model) {
		String CFSMIP = request.getServerName();
		String CFSMPORT = ""+request.getServerPort();  
		String url = WebHelper.getUrl(request);
		String classIdSourceViewer = url+"/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.SourceViewer";
		String service = url+"/services/ITPWebService";
		String lang = CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");		
		String sessionId = url +"/" + getSession(request).getId();		
		model.put("CLASS_ID_SOURCEVIEWER", classIdSourceViewer);
		model.put("SERVICE", service);
		model.put("URL", url);
		model.put("CFSMIP", CFSMIP);
		model.put("CFSMPORT", CFSMPORT);
		model.put("LANG", lang);
		model.put("USER_ID", userId);
		model.put("SESSION_ID", sessionId);
		model.put("RESOURCE_DOWNLOAD_ACTIONS", "com.ellenix.cf.actions.file.FileContentGetAction");
	}	

	public  String getInterimDeployBuildForm(HttpServletRequest request, HttpServletResponse response, HashMap model){
		com.ellenix.cf.rt.deploy.DeployDAO deployDAO = null;
		DeployHistoryDAO historyDAO = null;
		try{

			deployDAO  = new com.ellenix.cf.rt.deploy.DeployDAO();

			historyDAO  = new DeployHistoryDAO(deployDAO.getDBAssistant());
			DeployManager deployMgr = new DeployManager();

			HttpRequestWrapper req = getWrapper(request);

			String instId = req.getString("INST_ID");
			String sysType = req.getString("SYS_TYPE", "S");
			String deployId = req.getParameter("DEPLOY_ID");
			String tabNo = req.getString("TAB_NO", "0");
			String userId = null;
			if(!StringHelper.isNull(req.getString("VIEW_USER_ID"))){
				userId = req.getString("VIEW_USER_ID");
			}else{
				userId = getUserId(request);
			}

			HashMap inHash = new HashMap();

			inHash.put("INST_ID", String.valueOf(instId));
			inHash.put("USER_ID", userId);
			inHash.put("SYS_TYPE", sysType);
			
			// reuse the user's existing interim deploy for this instance and system type
			if(StringHelper.isNull(deployId)){
				List existInterimDeployList = DBHelper.cacheResultSet2List(deployMgr.findByInstId(inHash));
				if(existInterimDeployList != null && existInterimDeployList.size() > 0){
					for(int i=0; i < existInterimDeployList.size(); i++){
						HashMap map = (HashMap)existInterimDeployList.get(i);
						if("T".equals(StringHelper.evl(map.get("DEPLOY_GB"), "")) && sysType.equals(StringHelper.evl(map.get("SYS_TYPE"), "")) && userId.equals(map.get("CRE_ID").toString())){
							deployId = (StringHelper.evl(map.get("DEPLOY_ID"), ""));
							inHash.put("DEPLOY_ID", deployId);
							break;
						}
					}
				}
			}
			if(StringHelper.isNull(deployId)){
				try {
					deployId = String.valueOf(deployDAO.getMaxId("cf.deploy.getMaxId", "DEPLOY_ID"));

					HashMap deployInfoInHash = new HashMap();
					deployInfoInHash.put("DEPLOY_ID", deployId);
					deployInfoInHash.put("DEPLOY_GB", "T");
					deployInfoInHash.put("SCHEDULE_TYPE", "I");
					deployInfoInHash.put("INST_ID", instId);
					deployInfoInHash.put("DEPLOY_NAME", instId);
					deployInfoInHash.put("SYS_TYPE", sysType);
					deployInfoInHash.put("MANUAL_YN", "N");
					deployInfoInHash.put("CRE_ID", getUserId(request));
					deployInfoInHash.put("CRE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));

					deployDAO.insert(deployInfoInHash);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			getBuildFormInfo(false, request, response, inHash, model);

			getBuildLastResult(request, historyDAO, deployId, instId, sysType, userId, inHash, model);

			getDeployHistoryList(historyDAO, inHash, model);

			AbstractBatchService batchService = new DeployBatchService();
			if(batchService.isScheduled("DEPLOY_" + deployId)){
				HashMap batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
				String batchStatus = StringHelper.evl(batchMap.get("STATUS"), "");
				if(!"".equals(batchStatus)){
					if(!"A".equals(batchStatus))
						model.put("NOW_DEPLOYING", "Y");
				}

				model.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus),""));
			}

			if(deployMgr.existDeployBatchServiceByInstIdNSysType(inHash)){
				model.put("EXIST_DEPLOY_BATCH_RES", "1");
			} else {
				model.put("EXIST_DEPLOY_BATCH_RES", "0");
			}
			List deployBatchConfirmList = deployMgr.getDeployBatchConfirmByDeployIdForInterim(inHash);
			if(deployBatchConfirmList != null && deployBatchConfirmList.size() > 0){
				model.put("DEPLOY_BATCH_CONFIRM_YN", "Y");
				List nextBatchDeployDtList = new DeployConfMgr().getDeployConfMonitorList();
				if(nextBatchDeployDtList != null && nextBatchDeployDtList.size() > 0){
					for(int i=0; i < nextBatchDeployDtList.size(); i++){
						HashMap map = (HashMap)nextBatchDeployDtList.get(i);							
						if(sysType.equals(StringHelper.evl(map.get("SYS_TYPE"),""))){							
							String nextBatchDeployDt = StringHelper.evl(map.get("NEXT_DEPLOY_SCHEDULE_TIME"),"");
							if(!StringHelper.isNull(nextBatchDeployDt)){
								model.put("NEXT_BATCH_DEPLOY_DT", nextBatchDeployDt);
								break;
							}
						}
					}
				}					
			}

			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
			model.put("DEPLOY_ID", deployId);
			model.put("TAB_NO", tabNo);

			model.put("TAB_0_DISPLAY", "0".equals(tabNo) ? "block" : "none");
			model.put("TAB_1_DISPLAY", "1".equals(tabNo) ? "block" : "none");
			model.put("TAB_2_DISPLAY", "2".equals(tabNo) ? "block" : "none");

			model.put("TAB_0_GIF", "0".equals(tabNo) ? "_on" : "");
			model.put("TAB_1_GIF", "1".equals(tabNo) ? "_on" : "");
			model.put("TAB_2_GIF", "2".equals(tabNo) ? "_on" : "");

			model.put("DIV_HEIGHT_1", getWrapper(request).getString("DIV_HEIGHT_1",""));
			model.put("DIV_HEIGHT_2", getWrapper(request).getString("DIV_HEIGHT_2",""));
			model.put("DIV_HEIGHT_3", getWrapper(request).getString("DIV_HEIGHT_3",""));
			model.put("DIV_HEIGHT_4", getWrapper(request).getString("DIV_HEIGHT_4",""));
			model.put("DIV_HEIGHT_5", getWrapper(request).getString("DIV_HEIGHT_5",""));
			model.put("DIV_HEIGHT_6", getWrapper(request).getString("DIV_HEIGHT_6",""));
			model.put("DIV_HEIGHT_7", getWrapper(request).getString("DIV_HEIGHT_7",""));
			
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}finally{
			DBHelper.release(deployDAO);
		}
		return null;
	}
	
}
