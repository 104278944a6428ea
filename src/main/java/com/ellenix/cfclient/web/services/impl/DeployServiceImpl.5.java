package com.ellenix.cfclient.web.services.impl;
import com.ellenix.cf.rt.deploy.DeployBatchDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService{

	public String deployOpWork(HttpServletRequest request
			, HttpServletResponse response, HashMap model) {
		DeployBatchDAO deployBatchDAO = null;

		try {
			HttpRequestWrapper req = getWrapper(request);
			String dummyInstYn 		= req.getString("DUMMY_INST_YN", "N");
			String instId 			= req.getString("INST_ID", "");
			String sysType 			= req.getString("SYS_TYPE", "");
			String deployId 		= req.getString("DEPLOY_ID", "");

			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
			inHash.put("DUMMY_INST_ID", instId);
			
			//배치정보에 포함된 리소스,모듈,빌드,복사 목록을 담기위해 기존배치 조회후 수정
			HashMap deployDetailMap = DeployService.getInstance().findDeployByPrimaryKey(inHash);

			String opDesc 			= req.getString("OP_DESC", "");
			String isDeploy 		= req.getString("IS_DEPLOY", "Y");
			String scheduleType 	= req.getString("SCHEDULE_TYPE", "I");
			String startDay 		= req.getString("startDay", "");
			String startHour 		= req.getString("startHour", "");
			String startMinute 		= req.getString("startMinute", "");
			
			String startDt = null;
			String currentDt = DateHelper.currentTime("yyyyMMddHHmmss");
			if("I".equals(scheduleType)){
				startDt = currentDt;
			}else{
				startDt = startDay.replaceAll("-","") + startHour + startMinute + "00";
			}
			
			String userId = this.getUserId(request);

			deployDetailMap.put("DEPLOY_ID",		deployId);
			deployDetailMap.put("STATUS",			deployDetailMap.get("STATUS"));
			deployDetailMap.put("OP_DESC",			opDesc);
			deployDetailMap.put("SCHEDULE_TYPE",	scheduleType);
			deployDetailMap.put("START_DT",			startDt);
			deployDetailMap.put("UPD_ID",			userId);
			deployDetailMap.put("USER_ID", 			userId);
			deployDetailMap.put("IS_DEPLOY",		isDeploy);
			deployDetailMap.put("IS_ROLLBACK",		this.getWrapper(request).getString("IS_ROLLBACK", ""));
			String expectDt = deployDetailMap.get("EXPECTED_DEPLOY_DT").toString().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
			if(expectDt.length() < 14){
				expectDt += "00";
			}
			deployDetailMap.put("EXPECTED_DEPLOY_DT",	expectDt);

			String[] resIds	= req.getParameterValues("checkedResId");
			String[] deployObjs	= req.getParameterValues("checkedObj");
			String[] relativeResId 		= req.getParameterValues("checkedRelativeResId");
			String[] moduleId		= req.getParameterValues("checkedModuleId");
			String[] moduleDeployId	= req.getParameterValues("checkedDeployModuleId");
			String[] buildIds		= req.getParameterValues("checkedBuildId");
			String[] deployCopyObjs = req.getParameterValues("checkedCopyObj");
			
			ArrayList resIdList = new ArrayList();
			ArrayList resList = new ArrayList();
			
			if(resIds!=null && resIds.length>0) {
				for(int i=0; i<resIds.length; i++) {
					String[] splitValue = resIds[i].split("@");
					HashMap resMap = new HashMap();
					resMap.put("RES_ID", splitValue[0]);
					resMap.put("TARGET_IP", splitValue[1]);
					resMap.put("TARGET_PATH", splitValue[2]);
					if(splitValue.length > 3) {
					    resMap.put("VERSION_ID", splitValue[3]);
					    resMap.put("DEV_VERSION_ID", splitValue[4]);
					}
					resMap.put("IS_RELATIVE", "");
					resIdList.add(splitValue[0]);
					resList.add(resMap);
				}
			}
			
			if(relativeResId!=null && relativeResId.length>0) {
				for(int i=0; i<relativeResId.length; i++) {
					String[] splitValue = relativeResId[i].split("@");
					HashMap resMap = new HashMap();
					resMap.put("RES_ID", splitValue[0]);
					resMap.put("TARGET_IP", splitValue[1]);
					resMap.put("TARGET_PATH", splitValue[2]);
					if(splitValue.length > 3) {
					    resMap.put("VERSION_ID", splitValue[3]);
					    resMap.put("DEV_VERSION_ID", splitValue[4]);
					}
					resMap.put("IS_RELATIVE", "Y");
					resIdList.add(splitValue[0]);
					resList.add(resMap);
				}
			}
			
			int deploySize = resList.size();
			String[] checkedResId			= new String[deploySize];
			String[] checkedTargetIp		= new String[deploySize];
			String[] checkedTargetPath		= new String[deploySize];
			String[] checkedVersionId		= new String[deploySize];
			String[] checkedDevVersionId	= new String[deploySize];
			String[] checkedIsRelative		= new String[deploySize];	
            for(int i=0; i<deploySize; i++) {
            	HashMap resMap = (HashMap)resList.get(i);
				checkedResId[i]			= StringHelper.evl(resMap.get("RES_ID"),"");
				checkedTargetIp[i]		= StringHelper.evl(resMap.get("TARGET_IP"),"");
				checkedTargetPath[i]	= StringHelper.evl(resMap.get("TARGET_PATH"),"");
				checkedVersionId[i]		= StringHelper.evl(resMap.get("VERSION_ID"),"");
				checkedDevVersionId[i]	= StringHelper.evl(resMap.get("DEV_VERSION_ID"),"");
				checkedIsRelative[i]	= StringHelper.evl(resMap.get("IS_RELATIVE"),"");
			}

            deployDetailMap.put("CHECKED_RES_ID"			, checkedResId);
            deployDetailMap.put("CHECKED_TARGET_IP"			, checkedTargetIp);
            deployDetailMap.put("CHECKED_TARGET_PATH"		, checkedTargetPath);
            deployDetailMap.put("CHECKED_VERSION_ID"		, checkedVersionId);
            deployDetailMap.put("CHECKED_DEV_VERSION_ID"	, checkedDevVersionId);
            deployDetailMap.put("CHECKED_IS_RELATIVE"		, checkedIsRelative);
            deployDetailMap.put("CHECKED_SQLCOMP"			, new String[deploySize]);

            //모듈리스트 생성
            ArrayList moduleList = new ArrayList();
            if(moduleId!=null && moduleId.length>0) {
            	for(int i=0; i<moduleId.length; i++) {
            		String[] splitValue = moduleId[i].split("@");
            		HashMap moduleMap = new HashMap();
            		moduleMap.put("MODULE_ID",	splitValue[0]);
            		moduleList.add(moduleMap);
            	}
            }
            deployDetailMap.put("MODULE_LIST", moduleList);
            
            //모듈배포장소리스트 생성
            ArrayList moduleDeployList = new ArrayList();
            if(moduleDeployId!=null && moduleDeployId.length>0) {
            	for(int i=0; i<moduleDeployId.length; i++) {
            		String[] splitValue = moduleDeployId[i].split("@");
            		HashMap moduleMap = new HashMap();
            		moduleMap.put("MODULE_ID",	splitValue[0]);
            		moduleMap.put("CONNECT_ID",	splitValue[1]);
            		moduleMap.put("DEPLOY_PATH",splitValue[2]);
            		moduleDeployList.add(moduleMap);
            	}
            }
            deployDetailMap.put("MODULE_DEPLOY_LIST", moduleDeployList);
            
            if(deployObjs != null && deployObjs.length > 0) {
				int deployObjSize = deployObjs.length;
				String[] objBuildObjLocId	 = new String[deployObjSize];
				String[] objTargetIp		 = new String[deployObjSize];
				String[] objTargetPath		 = new String[deployObjSize];
				String[] objFromPath		 = new String[deployObjSize];			
	            for(int i=0; i<deployObjSize; i++) {
					String[] splitValue = deployObjs[i].split("@");
					objBuildObjLocId[i] = splitValue[0];
					objTargetIp[i]		= splitValue[1];
					objTargetPath[i]	= splitValue[2];
					objFromPath[i]		= splitValue[3];
				}
	            deployDetailMap.put("CHECKED_OBJ_EXTRA_DEPLOY_LOC_ID" 	, objBuildObjLocId);
	            deployDetailMap.put("CHECKED_OBJ_CONNECT_ID"    		, objTargetIp);
	            deployDetailMap.put("CHECKED_OBJ_TARGET_PATH"    		, objTargetPath);
	            deployDetailMap.put("CHECKED_OBJ_FROM_PATH"    			, objFromPath);
			}
            
            if(buildIds != null) {
            	int buildListSize = buildIds.length;
            	List buildList = new ArrayList();
            	for(int i=0; i<buildListSize; i++) {
					String[] splitValue = buildIds[i].split("@");
					HashMap buildMap = new HashMap();
					buildMap.put("BUILD_ID"		, splitValue[0]);
					buildMap.put("IS_BEFORE"	, splitValue[1]);
					buildList.add(buildMap);
				}
            	deployDetailMap.put("BUILD_LIST", buildList);
            };

            int objCopySize = deployCopyObjs!=null ? deployCopyObjs.length : 0;
			List objCopyMapList = new ArrayList();
            for(int i=0; i<objCopySize; i++) {
				String[] splitValue = deployCopyObjs[i].split("@");
				String objBuildObjLocId = splitValue[0];
				String objTargetIp		= splitValue[1];
				String objTargetPath	= splitValue[2];

				HashMap saveHash = new HashMap();
				saveHash.put("EXTRA_DEPLOY_LOC_ID"	, objBuildObjLocId);
				saveHash.put("CONNECT_ID"			, objTargetIp);
				saveHash.put("TARGET_PATH"			, objTargetPath);

				objCopyMapList.add(saveHash);
			}
            deployDetailMap.put("OBJ_COPY_DATA", objCopyMapList);
            
            if("Y".equals(dummyInstYn)) {
            	deployDetailMap.put("DUMMY_INST_YN", "Y");
            	deployDetailMap.put("DUMMY_INST_ID", instId);		
            }
            deployDetailMap.put("IS_AFTER_COMPLETE", request.getParameter("IS_AFTER_COMPLETE"));
            DeployService.getInstance().executeDeploy(true, deployDetailMap);
            
            model.put("DEPLOY_ID",			deployId);
            model.put("INST_ID",			instId);
            model.put("SYS_TYPE",			sysType);
            model.put("DUMMY_INST_YN",		dummyInstYn);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			DBHelper.release(deployBatchDAO);
		}
		return null;
	}	
	
}
