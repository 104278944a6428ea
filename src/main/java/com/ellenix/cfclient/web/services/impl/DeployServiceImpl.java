package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.AttachFileHelper;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.services.ConfigService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.dao.CommonDAO;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.http.MultipartRequest;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService
{
	private static final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
	
	
	public boolean isUrgentOrEmergency(CommonDAO commonDAO, HashMap inHash) throws Exception
	{
		return false;
	}
	
	public String getScheduleTypeList(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			List list = ConfigService.getInstance().getScheduleTypeList();				
			model.put("SCHEDULE_LIST", list);				
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public String getStatusList(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			List list = ConfigService.getInstance().getStatusList();				
			model.put("STATUS_LIST", list);				
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	/**
	 * Puts the merge deploy search conditions (date range defaults to the last 7 days) into the model.
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	public String getMergeDeployList(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			String today		= DateHelper.currentTime("yyyy-MM-dd");
			String fromday    = DateHelper.format(DateHelper.addDate(new Date(), -7), "yyyy-MM-dd");
			String from = getWrapper(request).getString("SEL_DT_FROM", fromday);
			String to = getWrapper(request).getString("SEL_DT_TO", today);
			String title = getWrapper(request).getString("SEL_DEPLOY_TITLE", "");
			model.put("SEL_DT_FROM", from);
			model.put("SEL_DT_TO", to);
			model.put("SEL_DEPLOY_TITLE", title);
			model.put("MENU_ACT_ID", getWrapper(request).getString("MENU_ACT_ID"));
			model.put("USER_ID", getUserId(request));

			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	public String getDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			DeployManager deployManager = new DeployManager();			
			HttpRequestWrapper req = getWrapper(request);
			String deployId      = req.getString("DEPLOY_ID", "");
			String sysType       = req.getString("SYS_TYPE", "");
			String instId        = req.getString("INST_ID", "");
			String dummyInstYn   = req.getString("DUMMY_INST_YN", "N");
			String tabNo         = req.getString("TAB_NO", "0");
			
			ValidationHelper.validNull(deployId, "Select Deploy Id is null");
			getDeployOpWorkForm(request, response, model); 
			model.put("TAB_NO", tabNo); 
			model.put("TAB_0_DISPLAY", "0".equals(tabNo) ? "block" : "none");
			model.put("TAB_1_DISPLAY", "1".equals(tabNo) ? "block" : "none");
			model.put("TAB_2_DISPLAY", "2".equals(tabNo) ? "block" : "none");
			model.put("TAB_3_DISPLAY", "3".equals(tabNo) ? "block" : "none");
			model.put("TAB_0_GIF", "0".equals(tabNo) ? "_on" : "");
			model.put("TAB_1_GIF", "1".equals(tabNo) ? "_on" : "");
			model.put("TAB_2_GIF", "2".equals(tabNo) ? "_on" : "");
			model.put("TAB_3_GIF", "3".equals(tabNo) ? "_on" : "");
		     
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	public String getCreateFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		HashMap inHash = new HashMap();
		try {
			inHash.put("USER_ID", getUserId(request));
			getBuildFormInfo(false, request, response, inHash, model);
			HashMap checkInHash = new HashMap();
			checkInHash.put("INST_ID", inHash.get("INST_ID"));
			checkInHash.put("SYS_TYPE", "S");
			model.put("LOGIN_USER_ID", getUserId(request));
			model.put("LOGIN_USER_NM", getHelper(request).getUserName());
			model.put("cmd", request.getParameter("cmd"));
			model.put("DEPLOYER_SELECT_YN", CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOYER_SELECT_YN"));
			model.put("DEPLOYER_NULL_YN", CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOYER_NULL_YN"));
			// project info together with the current date
			HashMap projectInfo = DeployService.getInstance().getProjectInfoNCurrentDate(inHash);
			model.put("PROJECT_INFO", projectInfo);
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public void createDeploy(DBAssistant db, HashMap reqMap, HashMap model) throws Exception
	{
		try {
			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_GB", "C");

			setParam4DeploySave(reqMap, inHash, model);
			String prefix = "DEPLOY_ATTACH";
			String[] realFilePath = new String[0];
			String[] dbFilePath = new String[0];
			inHash.put(prefix, dbFilePath);
			DeployService.getInstance().getDeployManager().createDeploy(db, inHash);
			
			model.putAll(inHash);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void modifyDeploy(DBAssistant db, HashMap reqMap, HashMap model) throws Exception
	{
		try {
			HashMap inHash = new HashMap();
			String deployId = (String) reqMap.get("DEPLOY_ID");
			inHash.put("DEPLOY_ID", deployId);
			String status = (String) reqMap.get("STATUS");
			String startDt  = (String) reqMap.get("START_DT");
			String endDt    = (String) reqMap.get("END_DT");
			String result   = (String) reqMap.get("RESULT");
			String opDesc   = (String) reqMap.get("OP_DESC");
			inHash.put("STATUS", status);
			inHash.put("START_DT", startDt);
			inHash.put("END_DT", endDt);
			inHash.put("RESULT", result);
			inHash.put("OP_DESC", opDesc);
			inHash.put("DEPLOY_GB", "C");
			setParam4DeploySave(reqMap, inHash, model);
			String prefix = "DEPLOY_ATTACH";
			String[] realFilePath = new String[0];
			String[] dbFilePath = new String[0];
			inHash.put(prefix, dbFilePath);
			DeployService.getInstance().getDeployManager().modifyDeploy(db, inHash);
			model.putAll(inHash);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public String createDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS", "WF_UPLOAD_SIZE", "50")) * 1024 * 1024;
			MultipartRequest req = new MultipartRequest(request, uploadFileSize);
			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_GB", "C");

			setParam4DeploySave(req, inHash, model);
			Object userId = super.getUserId(request);
			String prefix = "DEPLOY_ATTACH";
			String[] realFilePath = AttachFileHelper.saveFiles(req,
					"REQUEST_SITE", prefix + "_NEW", req.getParameter("INST_ID"),
					prefix, userId + "");

			String[] dbFilePath = checkAttach(req, prefix, realFilePath );

			inHash.put(prefix, dbFilePath);
			
			DeployService.getInstance().createDeploy(inHash);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	protected void setParam4DeploySave(HttpRequestWrapper req, HashMap inHash,
			HashMap model) throws Exception
	{
		HashMap reqMap = new HashMap();
		WebHelper.req2HashMap(req, reqMap);
		if (req.getParameterValues("checkedResId") != null) {
			reqMap.put("checkedResId", req.getParameterValues("checkedResId"));
		}
		if (req.getParameterValues("checkedObj") != null) {
			reqMap.put("checkedObj", req.getParameterValues("checkedObj"));
		}
		if (req.getParameterValues("checkedObj") != null) {
			reqMap.put("checkedObj", req.getParameterValues("checkedObj"));
		}
		if (req.getParameterValues("checkedCopyObj") != null) {
			reqMap.put("checkedCopyObj", req.getParameterValues("checkedCopyObj"));
		}
		if (req.getParameterValues("checkedBuildId") != null) {
			reqMap.put("checkedBuildId", req.getParameterValues("checkedBuildId"));
		}
		if (req.getParameterValues("checkedRelativeResId") != null) {
			reqMap.put("checkedRelativeResId",
					req.getParameterValues("checkedRelativeResId"));
		}
		if (req.getParameterValues("checkedModuleId") != null) {
			reqMap.put("checkedModuleId",
					req.getParameterValues("checkedModuleId"));
		}
		reqMap.put("checkedDeployModuleId", 
				req.getParameterValues("checkedDeployModuleId"));
		reqMap.put("USER_ID", getUserId(req));
		setParam4DeploySave(reqMap, inHash, model);
	}

	protected void setParam4DeploySave(HashMap reqMap, HashMap inHash,
			HashMap model) throws Exception
	{
		String instId = StringHelper.evl(reqMap.get("INST_ID"), "");
		String sysType = StringHelper.evl(reqMap.get("SYS_TYPE"), "R");
		String manualYN = StringHelper.evl(reqMap.get("MANUAL_YN"), "N");
		String scheduleType = StringHelper.evl(reqMap.get("SCHEDULE_TYPE"), "I");
		
		String deployName = StringHelper.evl(reqMap.get("DEPLOY_NAME"), "");
		String deployDesc = StringHelper.evl(reqMap.get("DEPLOY_DESC"), "");
		String updId = StringHelper.evl(reqMap.get("UPD_ID"), "");
		
		String expectedDeployDay = StringHelper.evl(reqMap.get("expectedDeployDay"), "");
		String expectedDeployHour = StringHelper.evl(reqMap.get("expectedDeployHour"), "");
		String expectedDeployMinute = StringHelper.evl(reqMap.get("expectedDeployMinute"), "");
		String expectedDeployDt = expectedDeployDay.replaceAll("-", "") + expectedDeployHour + expectedDeployMinute + "00";
		String userId = reqMap.get("USER_ID").toString();
		String groupYN = StringHelper.evl(reqMap.get("GROUP_YN"), "N");
		
		model.put("SYS_TYPE", sysType);
		// immediate deploy uses the current time
		if("I".equals(scheduleType)) {
			expectedDeployDt = DateHelper.currentTime("yyyyMMddHHmmss");
		}
		inHash.put("DEPLOY_NAME", deployName);
		inHash.put("DEPLOY_DESC", deployDesc);
		inHash.put("INST_ID", instId);
		inHash.put("EXPECTED_DEPLOY_DT", expectedDeployDt);
		inHash.put("CRE_ID", userId);
		inHash.put("UPD_ID", updId);		
		inHash.put("USER_ID", userId);
		inHash.put("SYS_TYPE", sysType);
		inHash.put("MANUAL_YN", manualYN);
		inHash.put("SCHEDULE_TYPE", scheduleType);
		inHash.put("GROUP_YN", groupYN);
		
		String[] resIds = (String[]) reqMap.get("checkedResId");
		String[] deployObjs = (String[]) reqMap.get("checkedObj");
		String[] deployCopyObjs = (String[]) reqMap.get("checkedCopyObj");
		String[] buildIds = (String[]) reqMap.get("checkedBuildId");
		String[] checkedRelativeResId = (String[]) reqMap
				.get("checkedRelativeResId");
		
		String[] checkedModuleId = (String[])reqMap.get("checkedModuleId");
		String[] checkedDeployModuleId = (String[])reqMap.get("checkedDeployModuleId");
		
		HashMap  inMapHash = new HashMap();
		inMapHash.put("INST_ID", inHash.get("INST_ID"));
		inMapHash.put("RES_IDS", resIds);
		
		ArrayList  resIdList = new ArrayList();
		ArrayList  resList  = new ArrayList();
		if(resIds != null && resIds.length > 0){
			for(int i=0; i < resIds.length; i++){
				String[] splitValue = resIds[i].split("@");
			    HashMap  resMap = new HashMap();
			    resMap.put("RES_ID", splitValue[0]);
			    resMap.put("TARGET_IP", splitValue[1]);
			    resMap.put("TARGET_PATH", splitValue[2]);
			    resMap.put("VERSION_ID", splitValue[3]);
			    resMap.put("DEV_VERSION_ID", splitValue[4]);
			    resMap.put("BIZ_LOC_ID", splitValue[5]);
			    resMap.put("IS_RELATIVE", "");
			    // sql deploy flag
			    resMap.put("IS_SQLCOMP", StringHelper.evl(reqMap.get("IS_SQLCOMP_" + splitValue[0]), "N"));
			    
			    resIdList.add(splitValue[0]);
			    resList.add(resMap);
			}
		}
		/*
		 * relative resources
		 */
		if(checkedRelativeResId != null && checkedRelativeResId.length > 0){
			for(int i=0; i < checkedRelativeResId.length; i++){
				String[] splitValue = checkedRelativeResId[i].split("@");
			    HashMap  resMap = new HashMap();
			    resMap.put("RES_ID", splitValue[0]);
			    resMap.put("TARGET_IP", splitValue[1]);
			    resMap.put("TARGET_PATH", splitValue[2]);
			    resMap.put("VERSION_ID", splitValue[3]);
			    resMap.put("DEV_VERSION_ID", splitValue[4]);
			    resMap.put("BIZ_LOC_ID", splitValue[5]);
			    resMap.put("IS_RELATIVE", "Y");
			    
			    resIdList.add(splitValue[0]);
			    resList.add(resMap);				
			}
			
		}
		inHash.put("DATA", resList);
		
		int objSize = (deployObjs != null) ? deployObjs.length : 0;
		List objMapList = new ArrayList();
		for (int i = 0; i < objSize; i++) {
			String[] splitValue = deployObjs[i].split("@");
			String objBuildObjLocId = splitValue[0];
			String objTargetIp = splitValue[1];
			String objTargetPath = splitValue[2];
			String objFromPath = splitValue[3];
			
			HashMap saveHash = new HashMap();
			saveHash.put("EXTRA_DEPLOY_LOC_ID", objBuildObjLocId);
			saveHash.put("CONNECT_ID", objTargetIp);
			saveHash.put("TARGET_PATH", objTargetPath);
			saveHash.put("FROM_PATH", objFromPath);		
			
			objMapList.add(saveHash);
		}
		//---------------------------- obj 배포 타겟 부분 
		inHash.put("OBJ_DATA", objMapList);
		
		int objCopySize = (deployCopyObjs != null) ? deployCopyObjs.length : 0;
		List objCopyMapList = new ArrayList();
		for (int i = 0; i < objCopySize; i++) {
			String[] splitValue = deployCopyObjs[i].split("@");
			String objBuildObjLocId = splitValue[0];
			String objTargetIp = splitValue[1];
			String objTargetPath = splitValue[2];
			
			HashMap saveHash = new HashMap();
			saveHash.put("EXTRA_DEPLOY_LOC_ID", objBuildObjLocId);
			saveHash.put("CONNECT_ID", objTargetIp);
			saveHash.put("TARGET_PATH", objTargetPath);
			
			objCopyMapList.add(saveHash);
		}
		//---------------------------- obj copy 배포 타겟 부분 
		inHash.put("OBJ_COPY_DATA", objCopyMapList);
		/*
		 * 모듈ID Setting
		 */
		ArrayList moduleList = new ArrayList();
		if(checkedModuleId != null && checkedModuleId.length > 0){
			for(int i=0; i < checkedModuleId.length; i++){
				String[] splitValue = checkedModuleId[i].split("@");	     	 			
			    HashMap  moduleMap = new HashMap();
			    moduleMap.put("MODULE_ID", splitValue[0]);
			    moduleList.add(moduleMap);
			}
		}
		ArrayList moduleDeployList = new ArrayList();
		if(checkedDeployModuleId != null && checkedDeployModuleId.length > 0)
		{
			for(int i=0; i < checkedDeployModuleId.length; i++)
			{
				String[] splitValue = checkedDeployModuleId[i].split("@");	     	 			
			    HashMap  moduleMap = new HashMap();
			    moduleMap.put("MODULE_ID", splitValue[0]);
			    moduleMap.put("CONNECT_ID", splitValue[1]);
			    moduleMap.put("DEPLOY_PATH", splitValue[2]);			    
			    moduleDeployList.add(moduleMap);				
			}
		}
		inHash.put("MODULE_LIST", moduleList);
		inHash.put("MODULE_DEPLOY_LIST", moduleDeployList);
			
		if (buildIds != null) {
			int buildListSize = buildIds.length;
			String[] checkedBuildId = new String[buildListSize];
			String[] checkedIsBefore = new String[buildListSize];
			HashMap buildHash = null;
			List buildList = new ArrayList();
			for (int i = 0; i < buildListSize; i++) {
				String[] splitValue = buildIds[i].split("@");
				checkedBuildId[i] = (String) splitValue[0];
				checkedIsBefore[i] = (String) splitValue[1];
				buildHash = new HashMap();
				buildHash.put("BUILD_ID", checkedBuildId[i]);
				buildHash.put("IS_BEFORE", checkedIsBefore[i]);
				buildList.add(buildHash);
			}
			inHash.put("BUILD_LIST", buildList);
		}
	}

	public String getModifyFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		return getModifyFormInfo(false, request, response, new HashMap(), model);
	}

	public String getModifyFormInfo(boolean isForOp, HttpServletRequest request, HttpServletResponse response, HashMap inHash, HashMap model)
	{
		try {
			HttpRequestWrapper req = getWrapper(request);
			String deployId      = req.getString("DEPLOY_ID", "");
			ValidationHelper.validNull(deployId, "Select Deploy Id is null");
			
			model.put("cmd", req.getParameter("cmd"));
			model.put("DEPLOYER_SELECT_YN", CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOYER_SELECT_YN"));
			model.put("DEPLOYER_NULL_YN", CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOYER_NULL_YN"));
			inHash.put("USER_ID", getUserId(request));
			getBuildFormInfo(isForOp, request, response, inHash, model);
			
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	public void getBuildFormInfo(HashMap paramMap, HashMap model)
		throws Exception
	{
		ValidationHelper.validNull(paramMap.get("INST_ID"), "INST_ID can't not null");
		ValidationHelper.validNull(paramMap.get("USER_ID"), "USER_ID can't not null");
		
		getBuildFormInfo(false, paramMap , new HashMap(), model);
	}
	
	protected void getBuildFormInfo(boolean isForOp, HttpServletRequest request, HttpServletResponse response, HashMap inHash, HashMap model)
		throws Exception
	{
		HttpRequestWrapper req = getWrapper(request);

		HashMap paramMap = new HashMap();
		paramMap.putAll(inHash);
		inHash.putAll(paramMap);
		
		WebHelper.req2HashMap(request, paramMap);
		WebHelper.req2HashMap(request, inHash);
		getBuildFormInfo(isForOp, paramMap, inHash, model);
	}
	
	protected void setResInfo(boolean isForOp, HashMap info)
	{
	}
	
}
