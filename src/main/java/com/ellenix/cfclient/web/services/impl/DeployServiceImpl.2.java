package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.build.BuildObjectLocDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.itplus.common.server.ClassFactory;
import com.itplus.common.server.user.IOffDutyHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * Service that fills the model for the deploy creation form.
 */
public class DeployServiceImpl extends AbstractService implements IDeployService {

	// Builds the data model for the deploy form: it collects resources, relative resources,
	// objects, modules and builds for an instance, then fills the model with them.
	protected void getBuildFormInfo(boolean isForOp, HashMap paramMap, HashMap inHash, HashMap model) throws Exception {


		DeployManager deployMgr = new DeployManager();

		String dummyInstYn = StringHelper.nvl((String)paramMap.get("DUMMY_INST_YN"),"N");
		String deployId = (String)paramMap.get("DEPLOY_ID");
		if (deployId == null || deployId.equals("")) {
			deployId = StringHelper.nvl((String)paramMap.get("DEPLOY_ID"),"");
			inHash.put("DEPLOY_ID",deployId);
		}

		String instId = StringHelper.nvl((String)paramMap.get("INST_ID"),"");
		String sysType = StringHelper.nvl((String)paramMap.get("SYS_TYPE"),"R");

		inHash.put("ONLY_MY",paramMap.get("ONLY_MY"));
		inHash.put("INST_ID", instId);
		inHash.put("DUMMY_INST_ID",instId);//사업인스턴스ID : for Dummy
		inHash.put("SYS_TYPE",sysType);
		inHash.put("USER_ID", paramMap.get("USER_ID"));

		String deployerId =(String)paramMap.get("deployerId");

		if(!"".equals(deployId)) {
			HashMap deployDetailMap = DeployService.getInstance().findDeployByPrimaryKey(paramMap);
			// For an existing deploy, later queries use the deploy's INST_ID. DUMMY_INST_ID and
			// the model's INST_ID keep the request value.
			inHash.put("INST_ID", deployDetailMap.get("INST_ID"));
			deployDetailMap.put("DEPLOY_DESC"
					, StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"), ""));
			// Deployer precedence is the request's deployerId, then the deploy's UPD_ID, then
			// USER_ID.
			if(deployerId ==null && deployDetailMap.get("UPD_ID")!=null){ //DEPLOY작업중 상태로 만든 배포자가 바뀐경우
				deployerId = deployDetailMap.get("UPD_ID").toString();
			}
			deployDetailMap.put("SCHEDULE_TYPE_NAME"
					, deployDetailMap.get("SCHEDULE_TYPE")==null ?"":StringHelper.evl(PropertyService.getInstance().getProperty("cf.schedule.type", deployDetailMap.get("SCHEDULE_TYPE").toString()), ""));
			deployDetailMap.put("DEPLOY_DESC"
					, StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"), ""));
			if(deployDetailMap.get("EXPECTED_DEPLOY_DT")!=null){
				String expectedDeployDt = deployDetailMap.get("EXPECTED_DEPLOY_DT").toString();
				// EXPECTED_DEPLOY_DT must hold at least 12 characters, laid out as yyyyMMddHHmm.
				// Characters 0-8 become a dashed day, 8-10 the hour and 10-12 the minute. A
				// shorter value throws StringIndexOutOfBoundsException.
				String expectedDeployDay = expectedDeployDt.substring(0,4)+"-"+expectedDeployDt.substring(4,6)+"-"+expectedDeployDt.substring(6,8);
				String expectedDeployHour  = expectedDeployDt.substring(8,10);
				String expectedDeployMinute  = expectedDeployDt.substring(10,12);

				model.put("EXPECTED_DAY",expectedDeployDay);
				model.put("EXPECTED_HOUR",expectedDeployHour);
				model.put("EXPECTED_MINUTE",expectedDeployMinute);
			}


			model.put("DEPLOY_MAP",deployDetailMap);


		}
		/* deployer */
		if(deployerId==null) deployerId= (String)paramMap.get("USER_ID");
		// With handler type 2, the deployer is replaced by the agent returned for that user when
		// one exists. deployerId must then parse as a number, or the BigDecimal constructor
		// throws.
		IOffDutyHandler hdr = ClassFactory.getInstance().getOffDutyHandler();
		if(hdr.getType()==2) {
			Object temp = hdr.getAgentByOffUserId(new BigDecimal(deployerId));
			if(temp!=null) {
				deployerId = temp.toString();
			}
		}
		UserDAO dao = new UserDAO();
		HashMap param = new HashMap();
		param.put("USER_ID", deployerId);
		HashMap deploerInfo = dao.findUserInfoByID(param);

		model.put("UPD_ID",deployerId);
		// This assumes findUserInfoByID returns a map for the deployer.
		model.put("UPD_NM",deploerInfo.get("USER_NM"));

		//배포Map
		List deployResMapList=null;
		if("Y".equals(dummyInstYn)) {
			deployResMapList = DeployService.getInstance().findDeployableCreateFormByDummyInstId(inHash);
		} else {
			deployResMapList = DeployService.getInstance().findDeployableCreateFormByInstId(inHash);
		}

		if (deployResMapList == null)
			deployResMapList = new ArrayList();


		//배포Obj
		List deployObjMapList = DeployService.getInstance().findDeployableObjCreateFormByInstId(inHash);

		if (deployObjMapList == null)
			deployObjMapList = new ArrayList();

		List resConnInfoList = new ArrayList();


		// Resource Group List (Same Res List)
		List deployResMapGroupList = new ArrayList();
		HashMap resGroupKeyMap = new HashMap();

		StringBuffer sbDeployedUpperVersion = new StringBuffer();

		String[] resIds = new String[deployResMapList.size()];
		for (int i = 0; i < deployResMapList.size(); i++) {
			HashMap map = (HashMap)deployResMapList.get(i);
			map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
			map.put("CONNECT_TYPE",
					StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"),"")),"<b>N/A</b>"));
			map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"), ""));
			map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
			resIds[i] = map.get("RES_ID").toString();
			String key = "";
			if(map.get("TARGET_IP") != null && map.get("DEV_VERSION_ID") != null) {
				key = map.get("RES_ID")
					+ "@"
					+ map.get("TARGET_IP")
					+ "@"
					+ map.get("TARGET_PATH")
					+ "@"
					+ map.get("VERSION_ID")
					+ "@"
					+ map.get("DEV_VERSION_ID");
				if(map.get("THIS_DEPLOYED_VERSION_ID") == null){

					// In the operator view, rows never deployed in this deploy are disabled.
					// Otherwise they stay enabled.
					if(isForOp)
						map.put("DISABLED", "disabled");
					else
						map.put("DISABLED", "");
				} else {

					map.put("DISABLED", "");
				}


			}

			// deployed upper version check
			if((map.get("VERSION_ID") != null) && (map.get("DEPLOYED_VERSION_ID") != null)){
				// This is a numeric comparison, so version 10 ranks above 9. Non-integer values
				// throw NumberFormatException.
				int versionId 			= Integer.parseInt((map.get("VERSION_ID")).toString());
				int deployedVersionId   = Integer.parseInt((map.get("DEPLOYED_VERSION_ID")).toString());

				if(deployedVersionId > versionId){
					// "\\n" appends a backslash and an n, not a line break.
					sbDeployedUpperVersion.append("[" + map.get("RES_ID") + "] " + map.get("RES_PATH") + map.get("RES_NAME")+ "\\n");
					map.put("IS_UPPER_VERSION_DEPLOYED", "Y");
				}
			}

			// Resource Group List ( 같은 RES_ID끼리 하나의 그룹으로 )

			Object connectInfo = map.get("BIZ_LOC_ID");
			if(!resConnInfoList.contains(connectInfo)) {
				resConnInfoList.add(connectInfo);
			}

			// Rows are grouped by RES_ID, and the first row of a group becomes MASTER.
			// resGroupKeyMap maps RES_ID to the group's index, so ids A, B, A give two groups,
			// with A at index 0 holding two rows.
			String resGroupKey =map.get("RES_ID").toString();
			if(resGroupKeyMap.containsKey(resGroupKey)) {
				map.put("CONNECT_INFO_KEY", connectInfo);
				Integer resIndex = (Integer)resGroupKeyMap.get(resGroupKey);
				HashMap resGroupMap = (HashMap)deployResMapGroupList.get(resIndex.intValue());
				List resGroupList = (List)resGroupMap.get("LIST");
				resGroupList.add(map);

			} else {
				map.put("CONNECT_INFO_KEY", connectInfo);
				List newResGroupList = new ArrayList();
				newResGroupList.add(map);

				HashMap newResGroupMap = new HashMap();
				newResGroupMap.put("LIST", newResGroupList);
				newResGroupMap.put("MASTER", map);

				deployResMapGroupList.add(newResGroupMap);
				resGroupKeyMap.put(resGroupKey, new Integer(deployResMapGroupList.size()-1));
			}


			setResInfo(isForOp,map);
		}
		// Only the resources gathered so far get sorted. Later loops append their BIZ_LOC_ID
		// values unsorted. Elements must be non-null and mutually Comparable, or the sort throws.
		Collections.sort(resConnInfoList);
		// CHECK_RES_ID must be set before the relative resource query, which reads it from inHash.
		// It holds only the deploy resource ids, duplicates included.
		inHash.put("CHECK_RES_ID", resIds);


		/*
		 * 부가 배포 자원
		 * */

		List deployRelResMapGroupList = new ArrayList();
		HashMap relResGroupKeyMap = new HashMap();
		List relativeResList = deployMgr.findAddRelativeResListByInstId(inHash);
		if(relativeResList ==null) relativeResList = new ArrayList();

		for (int i = 0,n=relativeResList.size(); i < n; i++) {
			HashMap map = (HashMap)relativeResList.get(i);
			map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
			map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"), ""));
			map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
			String key = "";
			if(map.get("TARGET_IP") != null && map.get("DEV_VERSION_ID") != null) {
				key = map.get("RES_ID")
					+ "@"
					+ map.get("TARGET_IP")
					+ "@"
					+ map.get("TARGET_PATH")
					+ "@"
					+ map.get("VERSION_ID")
					+ "@"
					+ map.get("DEV_VERSION_ID");
				if(map.get("THIS_DEPLOYED_VERSION_ID") == null){
					if(isForOp)
						map.put("DISABLED", "disabled");
					else
						map.put("DISABLED", "");
				} else {
					map.put("DISABLED", "");
				}


			}

			// Resource Group List ( 같은 RES_ID끼리 하나의 그룹으로 )

			Object connectInfo = map.get("BIZ_LOC_ID");
			if(!resConnInfoList.contains(connectInfo)) {
				resConnInfoList.add(connectInfo);
			}

			String resGroupKey =map.get("RES_ID").toString();
			if(relResGroupKeyMap.containsKey(resGroupKey)) {
				map.put("CONNECT_INFO_KEY", connectInfo);
				Integer relResIndex = (Integer)relResGroupKeyMap.get(resGroupKey);
				HashMap relResGroupMap = (HashMap)deployRelResMapGroupList.get(relResIndex.intValue());
				List relResGroupList = (List)relResGroupMap.get("LIST");
				relResGroupList.add(map);

			} else {
				map.put("CONNECT_INFO_KEY", connectInfo);
				List newRelResGroupList = new ArrayList();
				newRelResGroupList.add(map);

				HashMap newRelResGroupMap = new HashMap();
				newRelResGroupMap.put("LIST", newRelResGroupList);
				newRelResGroupMap.put("MASTER", map);

				deployRelResMapGroupList.add(newRelResGroupMap);
				relResGroupKeyMap.put(resGroupKey, new Integer(deployRelResMapGroupList.size()-1));
			}

			setResInfo(isForOp, map);
		}
		/*
		 *  END -- 부가자원
		 * */

		// Module Deploy에 필요한 자원 ID 목록 (배포자원 + 부가자원)

		List allResIdList = new ArrayList();
		if(deployResMapList != null && deployResMapList.size() > 0) {
			HashMap map;
			String resId;

			for(int i = 0; i < deployResMapList.size(); i++) {
				map = (HashMap)deployResMapList.get(i);
				resId = StringHelper.evl(map.get("RES_ID"), "");
				if(!StringHelper.isNull(resId) && !allResIdList.contains(resId)) {
					allResIdList.add(resId);
				}
			}
		}

		if(relativeResList != null && relativeResList.size() > 0) {
			HashMap map;
			String resId;

			for(int i = 0; i < relativeResList.size(); i++) {
				map = (HashMap)relativeResList.get(i);
				resId = StringHelper.evl(map.get("RES_ID"), "");
				if(!StringHelper.isNull(resId) && !allResIdList.contains(resId)) {
					allResIdList.add(resId);
				}
			}
		}

		String[] allResIds = (String[])allResIdList.toArray(new String[allResIdList.size()]);
		HashMap moduleInfoGetHash = new HashMap();
		// The union of ids goes into a copy, so inHash keeps the deploy-only CHECK_RES_ID for
		// findObjsByDeployId and the build queries below.
		moduleInfoGetHash.putAll(inHash);
		moduleInfoGetHash.put("CHECK_RES_ID", allResIds);

		// Module 정보
		BuildObjectLocDAO buildObjLocDAO = new BuildObjectLocDAO();
		List moduleList = null;
		List moduleDeployList = null;
		// Module lookups run only when at least one resource id exists. Otherwise both module
		// lists stay empty.
		if(allResIds != null && allResIds.length > 0) {
			moduleList = CFAppInit.getModuleMgr().getModuleInfoWithAddDeployByInstIdResIds(buildObjLocDAO, moduleInfoGetHash);
			moduleDeployList = CFAppInit.getModuleMgr().getModuleDeployInfoByInstIdResIds(buildObjLocDAO, moduleInfoGetHash);
		}
		if(moduleList == null) moduleList = new ArrayList();
		if(moduleDeployList == null) moduleDeployList = new ArrayList();

		// 배포Obj
		for(int i = 0; i < deployObjMapList.size(); i++) {
			HashMap map = (HashMap)deployObjMapList.get(i);
			Object connectInfo = map.get("BIZ_LOC_ID");
			if(!resConnInfoList.contains(connectInfo)) {
				resConnInfoList.add(connectInfo);
			}
			map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
			map.put("CONNECT_TYPE",
					StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"),"")),"<b>N/A</b>"));

			/**
			 * Target 패스 + 관련패스 + Obj 패스 + Obj 이름
			 */
			map.put("TARGET_FULLPATH",
					(StringHelper.evl(map.get("TARGET_PATH"), "")
							+ StringHelper.evl(map.get("DEPLOY_RELATIVE_PATH"), "")
							+ StringHelper.evl(map.get("OBJ_PATH"), "")
							+ StringHelper.evl(map.get("OBJ_NAME"), ""))
						.replaceAll("\\\\", "/")
						.replaceAll("//", "/")
						.trim()
			);
			String key = "";
			if(map.get("TARGET_IP") != null) {
				key = map.get("EXTRA_DEPLOY_LOC_ID")
					+ "@"
					+ map.get("CONNECT_ID")
					+ "@"
					+ map.get("TARGET_FULLPATH");
				if(map.get("THIS_TARGET_PATH") == null){

					if(isForOp)
						map.put("DISABLED", "disabled");
					else
						map.put("DISABLED", "");
				} else {
					map.put("DISABLED", "");
				}
			}
		}
		// 배포Obj Copy Info
		List copyObjList = DBHelper.cacheResultSet2List(buildObjLocDAO.findObjsByDeployId(inHash));
		// The DAO is closed only after the module lookups and findObjsByDeployId have used it. The
		// result set is turned into a list before the close.
		buildObjLocDAO.close();
		model.put("OBJ_COPY_LIST", copyObjList);

		// 배포Obj Copy Info
		for(int i = 0; i < copyObjList.size(); i++) {
			Map map = (Map)copyObjList.get(i);
			Object connectInfo = map.get("BIZ_LOC_ID");
			if(!resConnInfoList.contains(connectInfo)) {
				resConnInfoList.add(connectInfo);
			}
		}

		//빌드Map
		List buildListByInstId=null;


		if("Y".equals(dummyInstYn)) {
			buildListByInstId = BuildService.getInstance().findBuildListByDummyInstId(inHash); //build list
		} else {
			// ONLY_SELECTED comes from inHash as the caller filled it, not from paramMap.
			if("Y".equals(inHash.get("ONLY_SELECTED"))) {
				buildListByInstId = BuildService.getInstance().findBuildListByDeployId(inHash); //build list
			} else {
				buildListByInstId = BuildService.getInstance().findBuildListByInstId(inHash); //build list
			}
		}

		// Only non-empty CODE values count as buildable job groups.
		HashMap[] jobGroupBuild = CodeServiceUtil.findCodeList("JOB_GROUP_BUILD");


		ArrayList buildJobList = new ArrayList();
		if((jobGroupBuild!=null)&& (jobGroupBuild.length>0)){
			for(int i=0; i<jobGroupBuild.length;i++){
				String jobGroupCd = StringHelper.evl(jobGroupBuild[i].get("CODE"),"");
				if(!StringHelper.isNull(jobGroupCd)){
					buildJobList.add(jobGroupCd);
				}
			}
		}



		HashSet distinctScript = new HashSet();
		ArrayList afterbuildListByInstId = new ArrayList();


		// i advances only when the current entry is kept in place
		for(int i = 0; i < buildListByInstId.size(); ) {
			HashMap map = (HashMap)buildListByInstId.get(i);

			Object connectInfo = map.get("BIZ_LOC_ID");

			if(!resConnInfoList.contains(connectInfo)) {
				resConnInfoList.add(connectInfo);
			}
			String callYN = StringHelper.evl(map.get("CALL_YN"), "N"); // 해당 대상이 직접 호출 대상인지?
			String jobGroup = StringHelper.evl(map.get("JOB_GROUP"), "");
			String distinctYN = StringHelper.evl(map.get("DISTINCT_YN"), "");
			String key = StringHelper.evl(map.get("TARGET_IP"), "")
					+ "@"
					+ StringHelper.evl(map.get("BUILD_LOC"), "");
			// A missing CALL_YN counts as "N", so such entries are dropped.
			if ("N".equals(callYN)) {  // 직접호출 아닌대상은 Delete
				buildListByInstId.remove( i );
				continue;
			}
			if( distinctScript.contains( key ) ) { // 이미 나왔던 대상은 Delete
				buildListByInstId.remove( i );
				continue;
			}
			if ("Y".equals(distinctYN)) {
				distinctScript.add( key );
			}

			map.put("JOB_GROUP_NM", StringHelper.nvl( CodeServiceUtil.findCode("ALL_JOB_GROUP", jobGroup), ""));
			map.put("CONNECT_TYPE_NM",
					PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"),"")));

			map.get("BUILD_ID").toString();


			//================================================================================
			//BEFORE CHECK, 담당구분처리
			//================================================================================

			//import job : disable
			if(!buildJobList.contains(jobGroup)) {
				// Job groups outside JOB_GROUP_BUILD are always disabled, whatever isForOp is.
				map.put("DISABLED", "disabled");
			} else {

				// IS_BEFORE is read here before line 464 overwrites it with a fallback. Swapping
				// these steps would make every buildable row look enabled.
				if(map.get("IS_BEFORE") == null) {
					if(isForOp)
						map.put("DISABLED", "disabled");
					else
						map.put("DISABLED", "");
				} else {
					map.put("DISABLED", "");
				}
			}
			// IS_BEFORE falls back to BEFORE_YN, then to "Y".
			map.put("IS_BEFORE", StringHelper.evl(map.get("IS_BEFORE"), StringHelper.evl(map.get("BEFORE_YN"),"Y")) );
			map.put("BUILD_TYPE_NAME", PropertyService.getInstance().getProperty("cf.build.type",StringHelper.evl(map.get("BUILD_TYPE"),"S")));
			// AFTER_IM_JOB_GROUP 대상은 목록 뒤로 보낸다
			if(CodeServiceUtil.findCode("AFTER_IM_JOB_GROUP", jobGroup) != null) {
				afterbuildListByInstId.add(map);
				buildListByInstId.remove(i);
				continue;
			}
			++i;
		}
		buildListByInstId.addAll( afterbuildListByInstId );

		// This counts the list after filtering and reordering.
		int buildFileListsize=buildListByInstId.size();

		Collection codeModels = CodeServiceUtil.getCodeList("IS_BEFORE");
		model.put("IS_BEFORE", codeModels);

		// DEPLOY RESERVE
		String defaultScheduleType = CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOY_DEFAULT_SCHEDULE_TYPE", "");
		model.put("DEPLOY_DEFAULT_SCHEDULE_TYPE", defaultScheduleType);


		if("R".equals(defaultScheduleType)) {
			HashMap[] deployReserveTimeMap = CodeServiceUtil.findCodeList("DEPLOY_RESERVE_TIME");
			if(deployReserveTimeMap != null && deployReserveTimeMap.length > 0) {
				HashMap map;
				// The option string starts with a "----;" placeholder, then each CODE plus ";".
				// For example, codes 0900 and 1800 give "----;0900;1800;". The text string follows
				// the same pattern with CODE_VALUE.
				String hourRVal = "----;";
				String hourRText = "----;";
				String hourRTmp = "";
				boolean okRTime = false;
				for(HashMap m : deployReserveTimeMap) {
					map = m;
					okRTime = true;
					hourRTmp =map.get("CODE").toString();
					hourRVal +=(hourRTmp )+";";


					hourRTmp =map.get("CODE_VALUE").toString();
					hourRText +=(hourRTmp )+";";


				}
				if(okRTime){
					model.put("HOUR_MINUTE_RESERVE_VALUE", hourRVal);
					model.put("HOUR_MINUTE_RESERVE_TEXT", hourRText);
				}
			}
		}

		// Hour Option Values
		String hourVal = "--;";
		String hourTmp = "";
		for(int i = 0; i < 24; i++) {
			hourTmp =new Integer(i).toString();
			if(i<10){
				hourTmp = "0"+hourTmp;
			}
			hourVal += (hourTmp )+";";
		}
		// Minute Option Values
		String minuteVal = "--;";
		String minuteTmp = "";
		for(int i = 0; i < 60; i++) {
			minuteTmp =new Integer(i).toString();
			if(i<10){
				minuteTmp = "0"+minuteTmp;
			}
			minuteVal +=(minuteTmp) +";";
		}

		// 배포서버가 등록되지 않은 수집 이름 목록
		String collectNameNotHaveBizLoc = "";
		// Only "N" runs this lookup. Any other value that is not "Y" still takes the non-dummy
		// queries above, but leaves COLLECT_NAMES empty.
		if("N".equals(dummyInstYn)) {
			List targetList = DeployService.getInstance().findCollectNamesNotHaveTargetServer(inHash);
			int size1=targetList.size();
			for(int i=0;i<size1;i++) {
				if(i>0) {
					collectNameNotHaveBizLoc +=",";
				}

				// Names are comma-joined with no trailing comma.
				collectNameNotHaveBizLoc +=((HashMap)targetList.get(i)).get("COLLECT_NAME");


			}
		}
		model.put("COLLECT_NAMES", collectNameNotHaveBizLoc);

		boolean isUpgentOrEmergency = isUrgentOrEmergency(null, inHash);

		// 업무시간 배포 제한 체크
		boolean isWorkingTimeDeployRestricted = false;
		String workingTimeFrom = "";
		String workingTimeTo = "";

		// Urgent or emergency deploys skip the working-time check. WORKING_TIME_FROM and
		// WORKING_TIME_TO are put in the model only when the deploy is restricted, converted from
		// HHmmss to HH:mm.
		if(!isUpgentOrEmergency) { // 긴급건, 긴급배포는 패스
			isWorkingTimeDeployRestricted = deployMgr.checkWorkingTimeDeployRestricted(inHash);
			if(isWorkingTimeDeployRestricted) {
				workingTimeFrom = StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_FROM"), "");
				workingTimeTo = StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_TO"), "");

				model.put("WORKING_TIME_FROM", DateHelper.format(workingTimeFrom, "HHmmss", "HH:mm"));
				model.put("WORKING_TIME_TO", DateHelper.format(workingTimeTo, "HHmmss", "HH:mm"));
				model.put("IS_WORKING_TIME_DEPLOY_RESTRICTED", "Y");
			}
		}

		// This is the request's instId, not the INST_ID read from the deploy record.
		model.put("DEPLOY_ID", deployId);
		model.put("INST_ID", instId);
		model.put("DUMMY_INST_YN", dummyInstYn);
		model.put("SYS_TYPE", sysType);
		model.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", sysType), ""));
		model.put("RESERVE_DEPLOY_WD", CodeServiceUtil.findCode("CF_OPTIONS", "RESERVE_DEPLOY_WD", ""));

		model.put("HOUR_VALUE", hourVal);
		model.put("MINUTE_VALUE", minuteVal);

		model.put("DEPLOY_MAP_LIST_SIZE", String.valueOf(deployResMapList.size()));
		model.put("DEPLOY_MAP_LIST", deployResMapList);
		model.put("RES_CONNECTION_INFO_LIST_SIZE", String.valueOf(resConnInfoList.size()));
		model.put("RES_CONNECTION_INFO_LIST", resConnInfoList);

		model.put("DEPLOY_MAP_GROUP_LIST_SIZE", String.valueOf(deployResMapGroupList.size()));
		model.put("DEPLOY_MAP_GROUP_LIST", deployResMapGroupList);

		model.put("RELATIVE_DEPLOY_MAP_GROUP_LIST_SIZE", String.valueOf(deployRelResMapGroupList.size()));
		model.put("RELATIVE_DEPLOY_MAP_GROUP_LIST", deployRelResMapGroupList);

		model.put("DEPLOY_RELATIVE_RES_LIST_SIZE", String.valueOf(relativeResList.size()));
		model.put("DEPLOY_RELATIVE_RES_LIST", relativeResList);

		model.put("MAKE_MODULE_LIST_SIZE", String.valueOf(moduleList.size()));
		model.put("MAKE_MODULE_LIST", moduleList);
		model.put("DEPLOY_MODULE_LIST_SIZE", String.valueOf(moduleDeployList.size()));
		model.put("DEPLOY_MODULE_LIST", moduleDeployList);

		model.put("OBJ_MAP_LIST_SIZE", String.valueOf(deployObjMapList.size()));
		model.put("OBJ_MAP_LIST", deployObjMapList);

		model.put("BUILD_LIST_SIZE",String.valueOf(buildFileListsize));
		model.put("BUILD_LIST",buildListByInstId);

		// The flag and the message list are set only when some resource's deployed version exceeds
		// its VERSION_ID.
		if(sbDeployedUpperVersion.length() > 0){
			model.put("IS_UPPER_VERSION_DEPLOYED", "Y");
			model.put("DPLOYED_UPPER_VERSION", sbDeployedUpperVersion.toString());
		}

	}

}
