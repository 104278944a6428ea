package com.ellenix.cfclient.web.services.impl;
import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.util.PropertyServiceUtil;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService{
	public String getDeployOpWorkManualForm(HttpServletRequest request, HttpServletResponse response, HashMap model){
		try {
				
			//이전 페이지에서 전달된 파라미터값들 받기
			String instId = getWrapper(request).getString("INST_ID", "");
			String sysType = getWrapper(request).getString("SYS_TYPE", "");
			String deployId = getWrapper(request).getString("DEPLOY_ID","");
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", instId);
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("SYS_TYPE", sysType);
			
			//DeployPK로부터 배포정보를 가져온다.
			HashMap deployDetailMap = DeployService.getInstance().findDeployByPrimaryKey(inHash);
			
			
			//배포그룹에 있는 서버정보를 가져온다.
			List deployResMapList = DeployService.getInstance().findDeployableOpFormByInstId(inHash);
			int deployResMapListSize = deployResMapList.size();
			for( int i=0; i< deployResMapListSize; i++ ){
				HashMap map = (HashMap)deployResMapList.get(i);
//					체크표시인 경우
					if(map.get("TARGET_IP") != null && map.get("TARGET_PATH") != null && map.get("DEV_VERSION_ID") != null){
						if(map.get("IS_SELECT") != null && "Y".equals(map.get("IS_SELECT").toString())){
							map.put("IS_CHECKED", "checked");
						}else{
							map.put("IS_CHECKED", "");
						}
					}
					map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"),"<b>N/A</b>"));
					// The looked-up connect type label falls back to the bold N/A marker.
					map.put("CONNECT_TYPE", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"), "")),"<b>N/A</b>"));
					map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"),""));
					map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"),""));
			}
			
			List deployObjMapList = DeployService.getInstance().findDeployableObjOpFormByDeployId(inHash);
			int deployObjMapListSize = deployObjMapList.size();
			for( int i=0; i< deployObjMapListSize; i++ ){
				HashMap map = (HashMap)deployObjMapList.get(i);
//					체크표시인 경우
					if(map.get("CONNECT_ID") != null && map.get("TARGET_PATH") != null && map.get("EXTRA_DEPLOY_LOC_ID") != null){
						if(map.get("IS_SELECT") != null && "Y".equals(map.get("IS_SELECT").toString())){
							map.put("IS_CHECKED", "checked");
						}else{
							map.put("IS_CHECKED", "");
						}
					}
					map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"),"<b>N/A</b>"));
					map.put("CONNECT_TYPE", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"), "")),"<b>N/A</b>"));
					map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"),""));
					map.put("TARGET_FULLPATH", StringHelper.evl(map.get("TARGET_FULLPATH"),""));
			}
			
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("ORDER_BY", " " + "ORDER BY" + " " + "START_DT" + " " + "DESC");
			
			String key = "cf.deploy.DeployResultDAO.findObjs1";
			//해당 배포의 배포결과 조회	
			HashMap returnHash = DBHelper.findObjs(key, inHash, new Object[]{deployId});
			// The query result must contain TOTAL_COUNT, or toString throws.
			int totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			List deployResultList = (List)returnHash.get("RETURN_LIST");
			
			for( int i=0; i< deployResultList.size(); i++ ){
				HashMap map = (HashMap)deployResultList.get(i);
				map.put("SCHEDULE_TYPE",PropertyService.getInstance().getProperty("cf.schedule.type",StringHelper.evl(map.get("SCHEDULE_TYPE"), "")));
				// Every result row needs both START_DT and END_DT.
				map.put("START_DATE", DateHelper.format(map.get("START_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				map.put("END_DATE", DateHelper.format(map.get("END_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				map.put("RESULT",PropertyService.getInstance().getProperty("cf.success.type",StringHelper.evl(map.get("RESULT"), "")));
			}
			
			
			
			//해당 배포에 사전빌드정보와 빌드명령어들 가져오기...
			List savedDeployBuildMapList = DeployService.getInstance().findDeployHook(inHash);
			int buildFileListSize = savedDeployBuildMapList.size();
			for(int i=0; i<buildFileListSize; i++) {
				HashMap map = (HashMap)savedDeployBuildMapList.get(i);
				// BUILD_ID and IS_BEFORE must be present on every hook row.
				String buildId =  map.get("BUILD_ID").toString();
				// A missing BUILD_TYPE is treated as "S", and only those rows get their build
				// parameters.
				if(StringHelper.evl(map.get("BUILD_TYPE"), "S").equals("S")) {
					//해당 빌드Id에 해당하는 빌드변수들 가져온다.
					List buildParamList = BuildService.getInstance().findBuildParam(buildId);
					map.put("BUILD_PARAM_LIST", buildParamList);
				}
				map.put("BUILD_TYPE_NAME",PropertyService.getInstance().getProperty("cf.build.type",StringHelper.evl(map.get("BUILD_TYPE"), "S")));
				map.put("IS_BEFORE_NAME",CodeServiceUtil.findCode("IS_BEFORE",map.get("IS_BEFORE").toString()));
			}
			//배포일시가 예약되지 않은 경우에는 예약시간과 스케쥴타입을 기본값으로 사용.
			if(deployDetailMap.get("START_DT")==null){
				// Copy the raw EXPECTED_DEPLOY_DT before it is reformatted below. END_DT then
				// falls back to START_DT, so these two steps must keep this order.
				deployDetailMap.put("START_DT", deployDetailMap.get("EXPECTED_DEPLOY_DT"));
			}
			if(deployDetailMap.get("END_DT")==null){
				deployDetailMap.put("END_DT", deployDetailMap.get("START_DT"));
			}
			if(deployDetailMap.get("SCHEDULE_TYPE")==null){
				deployDetailMap.put("SCHEDULE_TYPE", "I");
			}
			//조작내용이 없는 경우
			if(deployDetailMap.get("OP_DESC")==null){
				deployDetailMap.put("OP_DESC","");
			}
			
			//예약 배포 일시를 포맷한다.
			deployDetailMap.put("EXPECTED_DEPLOY_DT", DateHelper.format(deployDetailMap.get("EXPECTED_DEPLOY_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString());
			deployDetailMap.put("DEPLOY_DESC",  StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"),"").replaceAll("\r\n", "<br>"));
			deployDetailMap.put("OP_DESC", StringHelper.evl(deployDetailMap.get("OP_DESC"),""));
			
			//스케쥴타입이 R일 경우 예약배포기간을 표시한다.
			deployDetailMap.put("DISPLAY", deployDetailMap.get("SCHEDULE_TYPE").toString().equals("R") ? "block":"none");
	
	    	//해당 배포시작 날자, 시작 시, 분
	    	String startDt = deployDetailMap.get("START_DT").toString();
	    	String startDay = DateHelper.format(startDt,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString().substring(0,10);
	    	String startHour = startDt.substring(8,10);
	    	String startMinute = startDt.substring(10,12);
	    	
	    	//해당 배포종료 날자, 종료 시, 분
	    	String endDt = deployDetailMap.get("END_DT").toString();
	    	String endDay = DateHelper.format(endDt ,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString().substring(0,10);
	    	String endHour = endDt.substring(8,10);
	    	String endMinute = endDt.substring(10,12);
	    	
			List backupList = DeployService.getInstance().findBackupByDeployId(inHash);
	    	//백업리스트 사이즈
	    	int backupListSize =backupList.size();
			
	    	//		 배포batch
	    	AbstractBatchService batchService = new DeployBatchService();
	    	HashMap batchMap = new HashMap();
	    	
	    	//batch로 예약되어있는 배포가 있으면 그리고 이번에 요청된 배포일 경우
			if(batchService.isScheduled("DEPLOY_"+deployId))
			{
				// The scheduled entry is cast to DeployTask. Its status map is then annotated in
				// place and becomes BATCH_MAP.
				batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_"+deployId)).getStatus();
	    		//해당 배포가 현재 batch로 돌리려고 했던 배포인 경우
				batchMap.put("IS_SCHEDULE", "Y");
	    		String batchStatus = (String)batchMap.get("STATUS");
	    		// When scheduled, STATUS_NAME goes on batchMap. When not scheduled, it goes on
	    		// deployDetailMap.
	    		batchMap.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status",batchStatus),""));
		    		//배포일시를 포맷한다.
			    	if("A".equals(batchStatus)){
				    	batchMap.put("START_DT", DateHelper.format(deployDetailMap.get("START_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString());
				    	batchMap.put("END_DT", DateHelper.format(deployDetailMap.get("END_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString());
			    	}
			}
			else{
				batchMap.put("IS_SCHEDULE", "N");

				String batchStatus = StringHelper.evl(deployDetailMap.get("STATUS"), "");
				deployDetailMap.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status",batchStatus),""));
				//배포일시를 포맷한다.
		    	if("A".equals(batchStatus)){
			    	deployDetailMap.put("START_DT", DateHelper.format(StringHelper.evl(deployDetailMap.get("START_DT"),""),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
			    	deployDetailMap.put("END_DT", DateHelper.format(StringHelper.evl(deployDetailMap.get("END_DT"),""),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
			    }
				
			}
			
			
			//시간 사이의 구분자로 ';'를 넣어 시간 값들을 만든다.
			String hourVal = "";
			String hourTmp = "";
			// Produces "00;01;...;23;", zero-padded and with a trailing separator.
			for ( int i = 0; i< 24 ;i++ ){
				hourTmp = new Integer(i).toString();
				if(i<10) {
					hourTmp = "0"+hourTmp;
				}
				hourVal = hourVal+hourTmp+";";
			}
			//분사이의 구분자도 ';'넣어준다.
			String minuteVal = "";
			String minuteTmp = "";
			// Produces "00;01;...;59;" in the same form.
			for ( int i = 0; i< 60 ;i++ ){
				minuteTmp = new Integer(i).toString();
				if(i<10) {
					minuteTmp = "0"+minuteTmp;
				}
				minuteVal = minuteVal+minuteTmp+";";
			}
			
			
			
			//리스트에다 세팅
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("DEPLOY_ID", deployId);
			model.put("BACKUP_LIST_SIZE", String.valueOf(backupListSize));
			model.put("DEPLOY_DETAIL",deployDetailMap);
			model.put("BATCH_MAP",batchMap);
			model.put("DEPLOY_RES_LIST",deployResMapList);
			model.put("DEPLOY_RES_LIST_SIZE",String.valueOf(deployResMapListSize));
			model.put("DEPLOY_OBJ_LIST",deployObjMapList);
			model.put("DEPLOY_OBJ_LIST_SIZE",String.valueOf(deployObjMapListSize));
			model.put("BUILD_LIST_SIZE", String.valueOf(buildFileListSize));
			model.put("BUILD_LIST",savedDeployBuildMapList);
			
			model.put("DEPLOY_RESULT_LIST", deployResultList);
			model.put("START_DAY",startDay);
			model.put("START_HOUR",startHour);
			model.put("START_MINUTE",startMinute);
			model.put("HOUR_VALUE",hourVal);
			model.put("MINUTE_VALUE",minuteVal);
			model.put("END_DAY",endDay);
			model.put("END_HOUR",endHour);
			model.put("END_MINUTE",endMinute);
			//deployService에 공통으로 쓰는 값들
			model.put("DEPLOY_ID",deployId);
			model.put("INST_ID",instId);
			model.put("SYS_TYPE", sysType);
			model.put("SYS_TYPE_NM",
					StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", sysType), ""));
			
		}catch (Exception ex){
			ex.printStackTrace();
			return ex.getMessage();
		}
		return null;
	}

	public String getBackupList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			DeployManager deployMgr = new DeployManager();
			
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
			
			// DEPLOY_ID is required, and every lookup below is keyed by it.
			ValidationHelper.validNull((String)inHash.get("DEPLOY_ID"), "DEPLOY_ID is null");
			
			//해당 배포아이디에서 백업정보 가져오기... 
			List<HashMap> backupList = DeployService.getInstance().findBackupByDeployId(inHash);
			// Null lists become empty so the loops below need no further checks.
			if(backupList == null) backupList = new ArrayList();
			
			List relativeResList = deployMgr.findAddRelativeResListByDeployId(inHash);
			if(relativeResList == null) relativeResList = new ArrayList();
			
			//백업과 추가서버의 리소스 아이디를 모은다.
			String[] arResIds = null;
			List resIdList = new ArrayList();
			
			// Merge RES_IDs from backups and related resources in first-seen order without
			// duplicates. A missing RES_ID becomes an empty entry.
			for(int i=0;i<backupList.size();i++){
				HashMap map = (HashMap)backupList.get(i);
				String resId = StringHelper.evl(map.get("RES_ID"),"");
				if(!resIdList.contains(resId)){
					resIdList.add(resId);
				}
			}
			
			for(int i=0;i<relativeResList.size();i++){
				HashMap map = (HashMap)relativeResList.get(i);
				String resId = StringHelper.evl(map.get("RES_ID"),"");
				if(!resIdList.contains(resId)){
					resIdList.add(resId);
				}
			}
			
			arResIds = (String[])resIdList.toArray(new String[resIdList.size()]);
			inHash.put("CHECK_RES_ID", arResIds);
			
			List moduleList = null;
			// arResIds is never null here. Module info is fetched only when at least one resource
			// id exists.
			if (arResIds != null && arResIds.length >0){
				moduleList = CFAppInit.getModuleMgr().getModuleInfoWithAddDeployByDeployId(inHash);
			}
			
			if(moduleList==null) moduleList = new ArrayList();
			
			List moduleDeployList = DeployService.getInstance().findModuleBackupByDeployId(inHash);
			if(moduleDeployList==null) moduleDeployList = new ArrayList();
			
			List<HashMap> buildScriptList = BuildService.getInstance().findBuildListByDeployIdNResId(inHash); 
			if(buildScriptList==null) buildScriptList = new ArrayList();
			
			//빌드 잡그룹 코드.
			HashMap[] jobGroupBuild = CodeServiceUtil.findCodeList("JOB_GROUP_BUILD");
			ArrayList buildJobList = new ArrayList();
			
			// Codes with an empty CODE are not added, so rows whose JOB_GROUP is empty are always
			// filtered out below.
			if(jobGroupBuild != null && jobGroupBuild.length>0){
				for(int i=0;i<jobGroupBuild.length;i++){
					String jobGroupCd = StringHelper.evl(jobGroupBuild[i].get("CODE"),"");
					if(!StringHelper.isNull(jobGroupCd)){
						buildJobList.add(jobGroupCd);
					}
				}
			}			
			
			//script list 중복서버 제거 처리 
			HashMap buildDistinctY = new HashMap();
			
			// First pass: register every key that has a DISTINCT_YN=Y row with the value "",
			// meaning no row kept yet.
			for(int i=0;i<buildScriptList.size();i++){
				HashMap map = (HashMap)buildScriptList.get(i);
				String distinctYN = StringHelper.evl(map.get("DISTINCT_YN"),"");
				if("Y".equals(distinctYN)){
					String key = StringHelper.evl(map.get("TARGET_IP"),"")+"@"+StringHelper.evl(map.get("BUILD_LOC"),"");
					buildDistinctY.put(key, "");
				}
			}
			
			// Walk backwards so that remove(i) only shifts rows already visited. For each
			// TARGET_IP@BUILD_LOC key marked in buildDistinctY, the first surviving row met from
			// the end (the highest index) sets the mark to "Y" and every earlier row with that key
			// is dropped. Rows with DISTINCT_YN other than Y are also deduplicated when any row
			// shares their key. Rows removed by the job group or CALL_YN filter do not claim the
			// key.
			for(int i=buildScriptList.size()-1;i>=0;i--){
				HashMap map = (HashMap)buildScriptList.get(i);
				String callYN = StringHelper.evl(map.get("CALL_YN"),"N");
				String jobGroup = StringHelper.evl(map.get("JOB_GROUP"),"");
				
				String key = StringHelper.evl(map.get("TARGET_IP"),"")+"@"+StringHelper.evl(map.get("BUILD_LOC"),"");
				
				//빌드 잡그룹에 없는 것 제외, 실행여부 N 제외
				if(!buildJobList.contains(jobGroup) || "N".equals(callYN)){
					buildScriptList.remove(i);
				//중복서버/위치에 대해 첫번째꺼만 처리
				}else if(buildDistinctY.containsKey(key) && "Y".equals(StringHelper.evl(buildDistinctY.get(key),""))){
					buildScriptList.remove(i);
				}else{
					if(buildDistinctY.containsKey(key)){
						buildDistinctY.put(key, "Y");
					}
					map.put("JOB_GROUP_NM", CodeServiceUtil.getCodesNames("ALL_JOB_GROUP", StringHelper.evl(map.get("JOB_GROUP"),"")));
					map.put("BUILD_TYPE_NM", PropertyServiceUtil.getPropertyName("cf.build.type", String.valueOf(map.get("BUILD_TYPE"))));
				}
			}
			
			int rollBackYCnt = 0;
			
			for(HashMap map : backupList){
				String isRollBack = StringHelper.evl(map.get("IS_ROLLBACK"),"");
				// IS_ROLLBACK is compared without regard to case.
				if("Y".equalsIgnoreCase(isRollBack)){
					rollBackYCnt++;
				}
			}
			
			
			// 오브젝트 백업 건에 대하여 리스트 출력 처리
			List objBackupList = DeployService.getInstance().findObjBackupByDeployId(inHash);
			int objBackupListSize = objBackupList != null ? objBackupList.size() : 0;
			for( int i=0; i< objBackupListSize; i++ ){
				HashMap map = (HashMap)objBackupList.get(i);
				map.put("CONNECT_TYPE", PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"), "")));
				map.put("IS_ROLLBACK", StringHelper.evl(map.get("IS_ROLLBACK"),""));
			}
			// All request parameters, plus the CHECK_RES_ID array, are copied into the model. The
			// keys put afterwards override any of the same name.
			model.putAll(inHash);
			model.put("OBJ_LIST_SIZE", String.valueOf(objBackupListSize));
			model.put("OBJ_BACKUP_LIST", objBackupList);
			
			// 복사 오브젝트 백업 건에 대하여 리스트 출력 처리
			List copyObjBackupList = DeployService.getInstance().findCopyObjBackupByDeployId(inHash);
			int copyObjBackupListSize = copyObjBackupList != null ? copyObjBackupList.size() : 0;
			for( int i=0; i< copyObjBackupListSize; i++ ){
				HashMap map = (HashMap)copyObjBackupList.get(i);
				map.put("CONNECT_TYPE", PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"), "")));
				map.put("IS_ROLLBACK", StringHelper.evl(map.get("IS_ROLLBACK"),""));
			}
			model.put("COPY_OBJ_BACKUP_LIST", copyObjBackupList);
			model.put("ROLLBACK_Y_CNT",rollBackYCnt);
			model.put("BACKUP_LIST", backupList);
			model.put("RELATIVE_RES_LIST", relativeResList);
			model.put("MODULE_LIST", moduleList);
			model.put("MODULE_DEPLOY_LIST", moduleDeployList);
			
			model.put("SCRIPT_LIST", buildScriptList);
			
			model.put("ROLLBACK_RESULT", getWrapper(request).getString("ROLLBACK_RESULT", ""));
				
		}catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

}
