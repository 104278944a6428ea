package com.ellenix.cfclient.web.services.impl;
import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.MultipartRequest;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService {

	public String modifyDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS", "WF_UPLOAD_SIZE", "50")) * 1024 * 1024;
			MultipartRequest req = new MultipartRequest(request, uploadFileSize);

			HashMap inHash = new HashMap();
			String deployId = req.getString("DEPLOY_ID", "");
			inHash.put("DEPLOY_ID", deployId);
			String status = req.getString("STATUS", "");
			String startDt = req.getString("START_DT", "");
			String endDt = req.getString("END_DT", "");
			String result = req.getString("RESULT", "");
			String opDesc = req.getString("OP_DESC", "");
			inHash.put("STATUS", status);
			inHash.put("START_DT", startDt);
			inHash.put("END_DT", endDt);
			inHash.put("RESULT", result);
			inHash.put("OP_DESC", opDesc);
			inHash.put("DEPLOY_GB", "C"); // client에서 등록, 수정된 Deploy의 경우 "C"

			/*
			 * Deploy Module 처리
			 */
			setParam4DeploySave(req, inHash, model);

			/*
			 * Attach File 정보 등록
			 */
			Object userId = super.getUserId(request);
			String prefix = "DEPLOY_ATTACH";
			String[] realFilePath = AttachFileHelper.saveFiles(req, "REQUEST_SITE", prefix + "_NEW", req.getParameter("INST_ID"), prefix, userId + "");
			String[] dbFilePath = checkAttach(req, prefix, realFilePath);
			inHash.put(prefix, dbFilePath);

			/*
			 * Deploy Modify
			 */
			DeployService.getInstance().modifyDeploy(inHash);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	public String deleteDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String instId = getWrapper(request).getString("INST_ID");
			if (instId == null) {
				instId = getWrapper(request).getString("DUMMY_INST_ID", "");
			}
			String[] selectDeployId = getWrapper(request).getParameterValues("CHECK_DEPLOY_ID");
			if (selectDeployId == null || selectDeployId.length <= 0 || instId.length() <= 0) {
				return null;
			}
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", String.valueOf(instId));
			inHash.put("USER_ID", getUserId(request));
			inHash.put("CHECK_DEPLOY_ID", selectDeployId);

			/*
			 * Deploy Delete of the selected deploys by instance and writer
			 */
			DeployService.getInstance().deleteDeployByInstIdNWriter(inHash);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * 하나의 배포에 대응되는 Detail & Script resource & object List
	 */
	public String getDeployByInstance(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String dummyInstYn = getWrapper(request).getString("DUMMY_INST_YN", "N");
			String deployId = getWrapper(request).getString("DEPLOY_ID", "");
			String instId = getWrapper(request).getString("INST_ID", "");
			String sysType = getWrapper(request).getString("SYS_TYPE", "");
			ValidationHelper.validNull(deployId, "Select Deploy Id is null");

			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("INST_ID", instId);
			inHash.put("DUMMY_INST_ID", instId);
			inHash.put("SYS_TYPE", sysType);

			/*
			 * deploy detail
			 */
			HashMap deployDetailMap = DeployService.getInstance().findDeployByPrimaryKey(inHash);
			deployDetailMap.put("EXPECTED_DEPLOY_DT", DateHelper.format(deployDetailMap.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
			deployDetailMap.put("DEPLOY_DESC", StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"), "").replaceAll("\r\n", "<br>"));
			deployDetailMap.put("UPD_NM", StringHelper.evl(deployDetailMap.get("UPD_NM"), ""));
			deployDetailMap.put("SCHEDULE_TYPE", deployDetailMap.get("SCHEDULE_TYPE") == null ? "" : StringHelper.evl(PropertyService.getInstance().getProperty("cf.schedule.type", deployDetailMap.get("SCHEDULE_TYPE").toString()), ""));
			deployDetailMap.put("OP_DESC", StringHelper.evl(deployDetailMap.get("OP_DESC"), "").replaceAll("\r\n", "<br>"));
			/*
			 * Batch 가동여부
			 */
			AbstractBatchService batchService = new DeployBatchService();
			if (batchService.isScheduled("DEPLOY_" + deployId)) {
				HashMap batchMap = ((DeployTask) batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
				String batchStatus = (String) batchMap.get("STATUS");
				deployDetailMap.put("BATCH_STATUS", PropertyService.getInstance().getProperty("cf.status", batchStatus));
			} else {
				String batchStatus = StringHelper.evl(deployDetailMap.get("STATUS"), "");
				deployDetailMap.put("BATCH_STATUS", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus), ""));
			}

			/*
			 * deploy resource List
			 */
			List deployResMapList = null;
			if ("Y".equals(dummyInstYn)) {
				deployResMapList = DeployService.getInstance().findDeployableCreateFormByDummyInstId(inHash);
			} else {
				deployResMapList = DeployService.getInstance().findDeployableCreateFormByInstId(inHash);
			}
			if (deployResMapList == null)
				deployResMapList = new ArrayList();

			/*
			 * selected deploy resource List
			 */
			List saveddeployResMapList = null;
			if ("Y".equals(dummyInstYn)) {
				saveddeployResMapList = DeployService.getInstance().findDeployableModifyFormByDummyInstId(inHash);
			} else {
				saveddeployResMapList = DeployService.getInstance().findDeployableModifyFormByInstId(inHash);
			}
			if (saveddeployResMapList == null)
				saveddeployResMapList = new ArrayList();

			/*
			 * deploy report List
			 */
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("ORDER_BY", " ORDER BY START_DT DESC");
			String queryKey = "cf.deploy.DeployResultDAO.findObjs1"; // execute
																		// History
			HashMap historyReturnHash = DBHelper.findObjs(queryKey, inHash, new Object[] { deployId });
			/*
			 * deploy modify main list
			 */
			int totalCount = StringHelper.parseInt(historyReturnHash.get("TOTAL_COUNT").toString());
			List deployResultList = (List) historyReturnHash.get("RETURN_LIST");
			int size = saveddeployResMapList.size();
			HashMap savedCheck = new HashMap();
			for (int i = 0; i < size; i++) {
				HashMap returnHash = (HashMap) saveddeployResMapList.get(i);
				String key = returnHash.get("RES_ID") + "@" + returnHash.get("TARGET_IP") + "@" + returnHash.get("TARGET_PATH") + "@" + returnHash.get("VERSION_ID") + "@" + returnHash.get("DEV_VERSION_ID");
				savedCheck.put(key, key);
			}
			/*
			 * saved batch job script list
			 */
			List savedDeployBuildMapList = DeployService.getInstance().findDeployHook(inHash);

			int buildFileListSize = savedDeployBuildMapList.size();
			for (int i = 0; i < deployResMapList.size(); i++) {
				HashMap map = (HashMap) deployResMapList.get(i);
				map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
				map.put("CONNECT_TYPE", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(map.get("CONNECT_TYPE"), "")), "<b>N/A</b>"));
				map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"), ""));
				map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
				String key = "";
				if (map.get("TARGET_IP") != null && map.get("TARGET_PATH") != null && map.get("DEV_VERSION_ID") != null) {
					key = map.get("RES_ID") + "@" + map.get("TARGET_IP") + "@" + map.get("TARGET_PATH") + "@" + map.get("VERSION_ID") + "@" + map.get("DEV_VERSION_ID");
					map.put("IS_RESOURCE", "Y");

					if (savedCheck.containsKey(key)) {
						map.put("IS_CHECKED", "Y");
					}
				}
			}

			/*
			 * deploy object List
			 */
			List deployObjMapList = DeployService.getInstance().findDeployableObjCreateFormByInstId(inHash);
			if (deployObjMapList == null)
				deployObjMapList = new ArrayList();

			/*
			 * selected deploy object List
			 */
			List saveddeployObjMapList = DeployService.getInstance().findDeployableObjModifyFormByDeployId(inHash);
			if (saveddeployObjMapList == null)
				saveddeployObjMapList = new ArrayList();

			/*
			 * deploy object modify main list
			 */
			int objSize = saveddeployObjMapList.size();
			HashMap savedObjCheck = new HashMap();
			for (int i = 0; i < objSize; i++) {
				HashMap returnHash = (HashMap) saveddeployObjMapList.get(i);
				String key = returnHash.get("EXTRA_DEPLOY_LOC_ID") + "@" + returnHash.get("CONNECT_ID") + "@" + returnHash.get("TARGET_PATH");
				savedObjCheck.put(key, key);
			}

			for (int i = 0; i < deployObjMapList.size(); i++) {
				HashMap map = (HashMap) deployObjMapList.get(i);
				map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
				map.put("CONNECT_TYPE", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(map.get("CONNECT_TYPE"), "")), "<b>N/A</b>"));
				map.put("TARGET_FULLPATH", (StringHelper.evl(map.get("TARGET_PATH"), "") + StringHelper.evl(map.get("DEPLOY_RELATIVE_PATH"), "") + StringHelper.evl(map.get("OBJ_PATH"), "") + StringHelper.evl(map.get("OBJ_NAME"), "")).replaceAll("\\\\", "/").replaceAll("//", "/").trim());

				String key = "";
				if (map.get("TARGET_IP") != null && map.get("TARGET_FULLPATH") != null) {
					key = map.get("EXTRA_DEPLOY_LOC_ID") + "@" + map.get("CONNECT_ID") + "@" + map.get("TARGET_FULLPATH");
					if (savedObjCheck.containsKey(key)) {
						map.put("IS_CHECKED", "Y");
					}
				}
			}

			/*
			 * deploy hook list: before/after name, build params, selection and build type name
			 */
			for (int i = 0; i < buildFileListSize; i++) {
				HashMap map = (HashMap) savedDeployBuildMapList.get(i);
				// buildId 값 추출
				String buildId = map.get("BUILD_ID").toString();
				map.put("IS_BEFORE_NAME", CodeServiceUtil.findCode("IS_BEFORE", map.get("IS_BEFORE").toString()));

				if ("S".equals(map.get("BUILD_TYPE"))) {
					// build param 조회
					List buildParamList = BuildService.getInstance().findBuildParam(buildId);
					map.put("BUILD_PARAM_LIST", buildParamList);
				}
				map.put("IS_SELECT", "checked");
				map.put("BUILD_TYPE_NAME", PropertyService.getInstance().getProperty("cf.build.type", StringHelper.evl(map.get("BUILD_TYPE"), "S")));
			}

			/*
			 * deploy history
			 */
			for (int i = 0; i < deployResultList.size(); i++) {
				HashMap map = (HashMap) deployResultList.get(i);
				map.put("SCHEDULE_TYPE", PropertyService.getInstance().getProperty("cf.schedule.type", StringHelper.evl(map.get("SCHEDULE_TYPE"), "")));
				map.put("START_DATE", DateHelper.format(map.get("START_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				map.put("END_DATE", DateHelper.format(map.get("END_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				map.put("RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(map.get("RESULT"), "")));
			}
			setPagingParameter(viewPage, rowCount, totalCount, model);

			/*
			 * set model
			 */
			model.put("DEPLOY_DETAIL_MAP", deployDetailMap);
			model.put("BUILD_LIST_SIZE", String.valueOf(buildFileListSize));
			model.put("DEPLOY_MAP_LIST_SIZE", String.valueOf(deployResMapList.size()));
			model.put("OBJ_MAP_LIST_SIZE", String.valueOf(deployObjMapList.size()));
			model.put("DEPLOY_MAP_LIST", deployResMapList);
			model.put("OBJ_MAP_LIST", deployObjMapList);
			model.put("SAVED_DEPLOY_LIST", savedDeployBuildMapList);
			model.put("DEPLOY_RESULT_LIST", deployResultList);
			model.put("DEPLOY_ID", deployId);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
			model.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", sysType), ""));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/*
	 * 배포 history 레포트
	 */
	public String getDeployHistory(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		DeployHistoryDAO dao = null;
		try {
			dao = new DeployHistoryDAO();
			String deployId = getWrapper(request).getString("DEPLOY_ID", "");
			String startDt = getWrapper(request).getString("START_DT", "");
			ValidationHelper.validNull(deployId, "Select Deploy Id is null");
			ValidationHelper.validNull(startDt, "Can't find start date");

			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("START_DT", startDt);

			/*
			 * deploy Result
			 */
			HashMap deployResultMap = DeployService.getInstance().findDeployResult(inHash);
			deployResultMap.put("SCHEDULE_TYPE", PropertyService.getInstance().getProperty("cf.schedule.type", StringHelper.evl(deployResultMap.get("SCHEDULE_TYPE"), "")));
			deployResultMap.put("START_DT", DateHelper.format(StringHelper.evl(deployResultMap.get("START_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
			deployResultMap.put("END_DT", DateHelper.format(StringHelper.evl(deployResultMap.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));

			/*
			 * deploy Resource History
			 */
			List deployResHistory = DBHelper.cacheResultSet2List(dao.findDeployResHistory(inHash));
			/*
			 * deploy Object History
			 */
			List deployObjHistory = DBHelper.cacheResultSet2List(dao.findDeployObjHistory(inHash));
			/*
			 * Build Script Log
			 */
			List deployHookLog = DBHelper.cacheResultSet2List(dao.findDeployScriptHistory(inHash));

			/*
			 * Module Log
			 */
			List deployModuleLog = DBHelper.cacheResultSet2List(dao.findDeployModuleHistory(inHash));

			/*
			 * set model
			 */
			model.put("DEPLOY_MAP", deployResultMap);
			model.put("HISTORY_SIZE", String.valueOf(deployResHistory.size()));
			model.put("HISTORY_LIST", deployResHistory);
			model.put("OBJ_HISTORY_SIZE", String.valueOf(deployObjHistory.size()));
			model.put("OBJ_HISTORY_LIST", deployObjHistory);
			model.put("MODULE_HISTORY_SIZE", String.valueOf(deployModuleLog.size()));
			model.put("MODULE_HISTORY_LIST", deployModuleLog);
			model.put("LOG_SIZE", String.valueOf(deployHookLog.size()));
			model.put("LOG_LIST", deployHookLog);
			model.put("DEPLOY_ID", deployId);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			DBHelper.release(dao);
		}
		return null;
	}



	/*
	 * deploy lists of the user (writer / not writer) taken from request attributes
	 */
	public String getDeployMapForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			List listWithoutWriter = (List) getWrapper(request).getAttribute("USER_DEPLOY_NOT_WRITER");
			List listWriter = (List) getWrapper(request).getAttribute("USER_DEPLOY_WRITER");
			int count1 = 0;
			int count2 = 0;
			if (listWithoutWriter != null) {
				count1 = listWithoutWriter.size();
				for (int i = 0; i < listWithoutWriter.size(); i++) {
					HashMap map = (HashMap) listWithoutWriter.get(i);
					map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
					map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
					map.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));
				}
			}
			if (listWriter != null) {
				count2 = listWriter.size();
				for (int i = 0; i < listWriter.size(); i++) {
					HashMap map = (HashMap) listWriter.get(i);
					map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
					map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
					map.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));
				}
			}

			String instId = getWrapper(request).getString("INST_ID", "");
			String deploySysType = getWrapper(request).getString("DEPLOY_SYS_TYPE", "R");
			String formName = getWrapper(request).getString("formName", "");
			String userId = getUserId(request);

			model.put("INST_ID", String.valueOf(instId));
			model.put("DEPLOY_SYS_TYPE", deploySysType);
			model.put("USER_ID", userId);
			model.put("FORM_NAME", formName);
			model.put("DEPLOY_LIST_NOT_WRITER", listWithoutWriter);
			model.put("DEPLOY_LIST", listWriter);
			model.put("COUNT1", String.valueOf(count1));
			model.put("COUNT2", String.valueOf(count2));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * deploy list of the dummy instance
	 */
	public String getDeployMergeMapForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String instId = getWrapper(request).getString("DUMMY_INST_ID");
			HashMap inHashMap = new HashMap();
			inHashMap.put("INST_ID", instId);
			List listWriter = DeployService.getInstance().findDeployByInstId(inHashMap);
			int count1 = 0;
			int count2 = 0;
			if (listWriter != null) {
				count2 = listWriter.size();
				for (int i = 0; i < listWriter.size(); i++) {
					HashMap map = (HashMap) listWriter.get(i);
					map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
					map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
					map.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));
				}
			}
			String formName = getWrapper(request).getString("formName", "");
			String userId = getUserId(request);
			model.put("INST_ID", instId);
			model.put("USER_ID", userId);
			model.put("FORM_NAME", formName);
			model.put("DEPLOY_LIST", listWriter);
			model.put("COUNT2", String.valueOf(count2));
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

}
