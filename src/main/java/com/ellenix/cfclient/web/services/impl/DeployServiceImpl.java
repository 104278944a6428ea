/*
 * Serves the deploy pages of a web client. Each request method reads servlet parameters through
 * the inherited wrapper, calls DeployService, DeployManager, BuildService or DAOs, and fills a
 * HashMap model for the view. The String-returning request methods give null when they finish and
 * the caught exception's message otherwise. getBuildFormInfo is the shared core that gathers
 * deployable resources, relative resources, objects, modules and builds for an instance, and the
 * create, modify, operator and interim build forms all run it. setParam4DeploySave turns
 * '@'-joined checkbox values into the lists that saves pass to DeployService.
 */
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
import com.ellenix.cf.rt.build.BuildObjectLocDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.itplus.common.server.ClassFactory;
import com.itplus.common.server.user.IOffDutyHandler;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import jspeed.base.property.PropertyService;
import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.auth.AuthHelper;
import com.itplus.wf.work.WorkService;
import com.ellenix.cf.rt.deploy.DeployBatchDAO;
import com.ellenix.cfclient.util.PropertyServiceUtil;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.util.StringUtil;
import com.ellenix.site.dao.deploy.DeployDAO;
import com.ellenix.cf.util.HashMapArrayCompare;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import java.util.LinkedHashMap;
import jspeed.base.jdbc.CacheResultSet;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.web.services.BizService;
import java.util.Enumeration;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.express.server.helper.MessageHelper;

/**
 * The only field is the static logger, so an instance holds no request state between calls.
 * getWrapper, getUserId, getHelper, getSession, checkAttach and setPagingParameter are not
 * declared here and are inherited. Several screens read a scheduled DeployTask's live status from
 * DeployBatchService under the key "DEPLOY_" plus the deploy id.
 */
public class DeployServiceImpl extends AbstractService implements IDeployService
{
	/**
	 * Shared logger named cf.error.trace. Only rollbackProcess and executeRollBackBuild write to
	 * it; the other methods print stack traces instead.
	 */
	private static final Logger logger = LogService.getInstance().getLogger("cf.error.trace");
	
	
	/**
	 * Returns false for every input, including the null DAO that getBuildFormInfo passes. The
	 * working-time restriction check there therefore always runs, unless a subclass overrides this
	 * method.
	 */
	public boolean isUrgentOrEmergency(CommonDAO commonDAO, HashMap inHash) throws Exception
	{
		return false;
	}
	
	/**
	 * Reads no request values. ConfigService's schedule type list goes into the model under
	 * SCHEDULE_LIST, and any failure is printed and returned as its message.
	 */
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

	/**
	 * Same shape as getScheduleTypeList, but for ConfigService's status list under STATUS_LIST.
	 */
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
			// Both defaults are computed on every call, even when the request supplies its own
			// values. fromday is the current date moved back seven days by DateHelper.addDate, and
			// it is formatted as yyyy-MM-dd like today.
			String today		= DateHelper.currentTime("yyyy-MM-dd");
			String fromday    = DateHelper.format(DateHelper.addDate(new Date(), -7), "yyyy-MM-dd");
			// Request values win over the defaults. They are copied to the model without any
			// format check, so a hand-typed range reaches the view exactly as typed.
			String from = getWrapper(request).getString("SEL_DT_FROM", fromday);
			String to = getWrapper(request).getString("SEL_DT_TO", today);
			String title = getWrapper(request).getString("SEL_DEPLOY_TITLE", "");
			model.put("SEL_DT_FROM", from);
			model.put("SEL_DT_TO", to);
			model.put("SEL_DEPLOY_TITLE", title);
			// MENU_ACT_ID is read without a default value. USER_ID is the logged-in user from
			// getUserId, not a request field.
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
			
			// DEPLOY_ID must be present, and the validation message becomes the return value. The
			// rest of the screen is built by getDeployOpWorkForm, and its error string is passed
			// back untouched.
			ValidationHelper.validNull(deployId, "Select Deploy Id is null");
			String errMsg = getDeployOpWorkForm(request, response, model);
			if (errMsg != null) return errMsg;
			// getDeployOpWorkForm already wrote these tab keys from the same TAB_NO parameter and
			// the same "0" default, so rewriting them here produces identical values.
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
		// inHash starts with only USER_ID. The request overload of getBuildFormInfo then copies
		// the request parameters into it and adds INST_ID, DUMMY_INST_ID, SYS_TYPE, ONLY_MY and
		// CHECK_RES_ID, and the project-info lookup below receives all of that.
		HashMap inHash = new HashMap();
		try {
			inHash.put("USER_ID", getUserId(request));
			// isForOp is false, so resource, relative-resource and object rows never get the
			// operator-view "disabled" flag. Only build rows whose job group is outside
			// JOB_GROUP_BUILD are disabled.
			getBuildFormInfo(false, request, response, inHash, model);
			HashMap checkInHash = new HashMap();
			checkInHash.put("INST_ID", inHash.get("INST_ID"));
			checkInHash.put("SYS_TYPE", "S");
			// The login user is stored separately from UPD_ID. getBuildFormInfo set UPD_ID to the
			// resolved deployer, which may be an agent or a different user.
			model.put("LOGIN_USER_ID", getUserId(request));
			model.put("LOGIN_USER_NM", getHelper(request).getUserName());
			model.put("cmd", request.getParameter("cmd"));
			// Both deployer options are raw CF_OPTIONS code values passed to the view. Nothing in
			// this class reads them back.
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

	/**
	 * Saves a new client deploy through the caller's DBAssistant, so the database handle comes
	 * from outside. reqMap must already hold plain values plus String[] checkbox arrays, and
	 * USER_ID must be non-null because setParam4DeploySave calls toString on it. No files are
	 * stored here, and DEPLOY_ATTACH is an empty array. After the manager call, every entry left
	 * in inHash is copied into the model. Exceptions are printed and rethrown, not turned into a
	 * message.
	 */
	public void createDeploy(DBAssistant db, HashMap reqMap, HashMap model) throws Exception
	{
		try {
			HashMap inHash = new HashMap();
			// DEPLOY_GB "C" marks a deploy saved from this client. The interim build paths in this
			// class use "T" instead.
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

	/**
	 * Follows the same flow as the DBAssistant createDeploy. It first copies STATUS, START_DT,
	 * END_DT, RESULT and OP_DESC from reqMap with no defaults, so a missing key is stored as null.
	 * The servlet modifyDeploy uses the empty string in that case.
	 */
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
	
	/**
	 * Servlet save of a new deploy. The request is parsed as multipart, uploaded files are saved
	 * through AttachFileHelper, and the stored paths go to DeployService under DEPLOY_ATTACH
	 * together with everything setParam4DeploySave collected.
	 */
	public String createDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			// WF_UPLOAD_SIZE is in megabytes and defaults to 50, which gives 52,428,800 bytes. The
			// product is an int, so a code value of 2048 or more overflows. A non-numeric value
			// throws NumberFormatException before the request is read.
			int uploadFileSize = Integer.parseInt(CodeServiceUtil.findCode("CF_OPTIONS", "WF_UPLOAD_SIZE", "50")) * 1024 * 1024;
			MultipartRequest req = new MultipartRequest(request, uploadFileSize);
			HashMap inHash = new HashMap();
			inHash.put("DEPLOY_GB", "C");

			// setParam4DeploySave receives the MultipartRequest through its HttpRequestWrapper
			// overload, so the save fields come from the same parsed request as the files.
			setParam4DeploySave(req, inHash, model);
			Object userId = super.getUserId(request);
			String prefix = "DEPLOY_ATTACH";
			// saveFiles runs before the deploy is created. If the later createDeploy call throws,
			// nothing in this method undoes what saveFiles did.
			String[] realFilePath = AttachFileHelper.saveFiles(req,
					"REQUEST_SITE", prefix + "_NEW", req.getParameter("INST_ID"),
					prefix, userId + "");

			// checkAttach is inherited, and its result is what gets stored under DEPLOY_ATTACH,
			// not the raw saved paths.
			String[] dbFilePath = checkAttach(req, prefix, realFilePath );

			inHash.put(prefix, dbFilePath);
			
			DeployService.getInstance().createDeploy(inHash);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Adapts a request for the map overload. It snapshots the parameters into reqMap, replaces
	 * each checkbox field with its full String[] value so that the map overload's casts succeed,
	 * and adds the caller's user id.
	 */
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
		// Unlike the keys above, checkedDeployModuleId is always put. It holds null when the field
		// was not sent, and the map overload checks for null before using it.
		reqMap.put("checkedDeployModuleId", 
				req.getParameterValues("checkedDeployModuleId"));
		// getUserId's value replaces any USER_ID parameter copied by req2HashMap, so the posted
		// form cannot choose the creator.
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
		// The expected time is the day's digits followed by the hour, the minute and "00" seconds,
		// so an hour of "09" and a minute of "30" end it with "093000". Empty parts simply shorten
		// the string. This matters only when the schedule type is not "I", because "I" replaces
		// the value below.
		String expectedDeployDt = expectedDeployDay.replaceAll("-", "") + expectedDeployHour + expectedDeployMinute + "00";
		// USER_ID is required. A missing value throws NullPointerException before anything is put
		// into inHash or the model.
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
		// CRE_ID and USER_ID both take the caller's id, while UPD_ID is the deployer chosen on the
		// form. An absent UPD_ID is stored as the empty string.
		inHash.put("CRE_ID", userId);
		inHash.put("UPD_ID", updId);		
		inHash.put("USER_ID", userId);
		inHash.put("SYS_TYPE", sysType);
		inHash.put("MANUAL_YN", manualYN);
		inHash.put("SCHEDULE_TYPE", scheduleType);
		inHash.put("GROUP_YN", groupYN);
		// The two process ids are copied without defaults, so they stay null when they are absent.
		inHash.put("REF_PROCESS_ID", reqMap.get("REF_PROCESS_ID"));
		inHash.put("RLS_PROCESS_ID", reqMap.get("RLS_PROCESS_ID"));
		
		// Each checkbox key must map to a String[] or be absent; any other value type throws
		// ClassCastException here. The servlet adapter overwrites these keys with arrays whenever
		// the field was sent.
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
				// A resource value must hold six '@' parts in this order: RES_ID, TARGET_IP,
				// TARGET_PATH, VERSION_ID, DEV_VERSION_ID and BIZ_LOC_ID, for example
				// "7@ip@/app@3@2@5". String.split drops trailing empty parts, so a value whose
				// last fields are empty has too few parts and throws
				// ArrayIndexOutOfBoundsException.
				String[] splitValue = resIds[i].split("@");
			    HashMap  resMap = new HashMap();
			    resMap.put("RES_ID", splitValue[0]);
			    resMap.put("TARGET_IP", splitValue[1]);
			    resMap.put("TARGET_PATH", splitValue[2]);
			    resMap.put("VERSION_ID", splitValue[3]);
			    resMap.put("DEV_VERSION_ID", splitValue[4]);
			    resMap.put("BIZ_LOC_ID", splitValue[5]);
			    // Direct rows carry an empty IS_RELATIVE and an IS_SQLCOMP flag read from the
			    // per-resource field IS_SQLCOMP_<RES_ID>, which defaults to N. Relative rows below
			    // get IS_RELATIVE Y and no IS_SQLCOMP key.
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
				// Relative values use the same six-part layout and follow the same split rule as
				// direct ones.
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
		// DATA lists the direct resources first and the relative ones after them, each in posted
		// order. A resource posted twice appears twice.
		inHash.put("DATA", resList);
		
		int objSize = (deployObjs != null) ? deployObjs.length : 0;
		List objMapList = new ArrayList();
		for (int i = 0; i < objSize; i++) {
			// Object values need four parts: EXTRA_DEPLOY_LOC_ID, the connect id, TARGET_PATH and
			// FROM_PATH. The second part is stored as CONNECT_ID, even though its local variable
			// is called objTargetIp.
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
			// Copy-object values need only three parts and carry no FROM_PATH.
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
				// Only the text before the first '@' becomes MODULE_ID. A value with no '@' is
				// taken whole.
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
				// Module deploy values need three parts: MODULE_ID, CONNECT_ID and DEPLOY_PATH. A
				// shorter value throws.
				String[] splitValue = checkedDeployModuleId[i].split("@");	     	 			
			    HashMap  moduleMap = new HashMap();
			    moduleMap.put("MODULE_ID", splitValue[0]);
			    moduleMap.put("CONNECT_ID", splitValue[1]);
			    moduleMap.put("DEPLOY_PATH", splitValue[2]);			    
			    moduleDeployList.add(moduleMap);				
			}
		}
		// Both module keys are always present, as empty lists when nothing was checked. BUILD_LIST
		// below is set only when checkedBuildId exists, so a missing key and an empty selection
		// are told apart.
		inHash.put("MODULE_LIST", moduleList);
		inHash.put("MODULE_DEPLOY_LIST", moduleDeployList);
			
		if (buildIds != null) {
			int buildListSize = buildIds.length;
			String[] checkedBuildId = new String[buildListSize];
			String[] checkedIsBefore = new String[buildListSize];
			HashMap buildHash = null;
			List buildList = new ArrayList();
			for (int i = 0; i < buildListSize; i++) {
				// Each build value is BUILD_ID@IS_BEFORE, so "12@Y" gives BUILD_ID 12 and
				// IS_BEFORE Y. A value with no '@' throws.
				String[] splitValue = buildIds[i].split("@");
				checkedBuildId[i] = splitValue[0];
				checkedIsBefore[i] = splitValue[1];
				buildHash = new HashMap();
				buildHash.put("BUILD_ID", checkedBuildId[i]);
				buildHash.put("IS_BEFORE", checkedIsBefore[i]);
				buildList.add(buildHash);
			}
			inHash.put("BUILD_LIST", buildList);
		}
	}

	/**
	 * Plain modify form with operator flags off and a fresh inHash. This method sets no
	 * ONLY_SELECTED, so unless the request sends one, the build list comes from the instance
	 * rather than from the deploy.
	 */
	public String getModifyFormInfo(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		return getModifyFormInfo(false, request, response, new HashMap(), model);
	}

	/**
	 * Shared by the modify form and the operator work form. The caller's inHash is kept and
	 * extended, so entries such as ONLY_SELECTED reach getBuildFormInfo. cmd and the two deployer
	 * options are written to the model before the heavy lookup, so they stay there even if that
	 * lookup fails.
	 */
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
	
	/**
	 * Entry point for callers without a servlet request. paramMap supplies every parameter and a
	 * fresh map becomes inHash. INST_ID and USER_ID are checked first, and the operator view is
	 * off.
	 */
	public void getBuildFormInfo(HashMap paramMap, HashMap model)
		throws Exception
	{
		ValidationHelper.validNull(paramMap.get("INST_ID"), "INST_ID can't not null");
		ValidationHelper.validNull(paramMap.get("USER_ID"), "USER_ID can't not null");
		
		getBuildFormInfo(false, paramMap , new HashMap(), model);
	}
	
	/**
	 * Request overload. paramMap starts as a copy of the caller's inHash, and then both maps
	 * receive the request parameters. getBuildFormInfo reads parameters from paramMap and writes
	 * its query keys into the caller's own inHash, which the caller can inspect afterwards.
	 */
	protected void getBuildFormInfo(boolean isForOp, HttpServletRequest request, HttpServletResponse response, HashMap inHash, HashMap model)
		throws Exception
	{
		HttpRequestWrapper req = getWrapper(request);

		HashMap paramMap = new HashMap();
		paramMap.putAll(inHash);
		inHash.putAll(paramMap);
		
		// Whatever req2HashMap adds is written after the caller's entries. On a shared key, the
		// request value therefore wins in both maps.
		WebHelper.req2HashMap(request, paramMap);
		WebHelper.req2HashMap(request, inHash);
		getBuildFormInfo(isForOp, paramMap, inHash, model);
	}
	
	/**
	 * Has an empty body here. getBuildFormInfo calls it for every direct and relative resource row
	 * after DISABLED and CONNECT_INFO_KEY are set, so a subclass can adjust each row at that
	 * point.
	 */
	protected void setResInfo(boolean isForOp, HashMap info)
	{
	}

	/**
	 * Service that fills the model for the deploy creation form.
	 */

	// Builds the data model for the deploy form: it collects resources, relative resources,
	// objects, modules and builds for an instance, then fills the model with them.
	protected void getBuildFormInfo(boolean isForOp, HashMap paramMap, HashMap inHash, HashMap model) throws Exception {


		// deployMgr serves the relative-resource lookup and the working-time check further down.
		DeployManager deployMgr = new DeployManager();

		// DUMMY_INST_YN chooses between the dummy and the normal queries for resources and builds.
		// Only "Y" selects the dummy ones.
		String dummyInstYn = StringHelper.nvl((String)paramMap.get("DUMMY_INST_YN"),"N");
		String deployId = (String)paramMap.get("DEPLOY_ID");
		// After this block deployId is never null. A missing or empty DEPLOY_ID becomes the empty
		// string both locally and in inHash, and that empty value marks a new deploy below.
		if (deployId == null || deployId.equals("")) {
			deployId = StringHelper.nvl((String)paramMap.get("DEPLOY_ID"),"");
			inHash.put("DEPLOY_ID",deployId);
		}

		// instId defaults to empty and sysType to R. Both go into inHash for the queries and are
		// echoed unchanged to the model at the end.
		String instId = StringHelper.nvl((String)paramMap.get("INST_ID"),"");
		String sysType = StringHelper.nvl((String)paramMap.get("SYS_TYPE"),"R");

		inHash.put("ONLY_MY",paramMap.get("ONLY_MY"));
		inHash.put("INST_ID", instId);
		inHash.put("DUMMY_INST_ID",instId);//사업인스턴스ID : for Dummy
		inHash.put("SYS_TYPE",sysType);
		inHash.put("USER_ID", paramMap.get("USER_ID"));

		// deployerId comes from the request field deployerId and stays null when it is absent,
		// which lets the fallbacks below apply.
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
			// SCHEDULE_TYPE_NAME is the cf.schedule.type label for the stored code. It is empty
			// when the code is missing or has no label.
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


			// DEPLOY_MAP is the loaded record itself, enriched in place. getDeployOpWorkForm later
			// reads it back from the model and keeps changing it.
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
		// The deployer's name comes from a new UserDAO query keyed by the resolved deployer id,
		// which may be the agent's id.
		UserDAO dao = new UserDAO();
		HashMap param = new HashMap();
		param.put("USER_ID", deployerId);
		HashMap deploerInfo = dao.findUserInfoByID(param);

		// UPD_ID in the model is the resolved deployer: the request value, the stored UPD_ID, the
		// current user, or an agent. It need not equal the deploy record's own UPD_ID.
		model.put("UPD_ID",deployerId);
		// This assumes findUserInfoByID returns a map for the deployer.
		model.put("UPD_NM",deploerInfo.get("USER_NM"));

		//배포Map
		List deployResMapList=null;
		// Deployable resources come from the dummy-instance query only when DUMMY_INST_YN is "Y".
		// Both queries receive inHash with INST_ID and DUMMY_INST_ID set above.
		if("Y".equals(dummyInstYn)) {
			deployResMapList = DeployService.getInstance().findDeployableCreateFormByDummyInstId(inHash);
		} else {
			deployResMapList = DeployService.getInstance().findDeployableCreateFormByInstId(inHash);
		}

		// A null result becomes an empty list, so every loop and size below works on an empty
		// form.
		if (deployResMapList == null)
			deployResMapList = new ArrayList();


		//배포Obj
		List deployObjMapList = DeployService.getInstance().findDeployableObjCreateFormByInstId(inHash);

		// Objects use one query whatever the dummy flag is, and a null result becomes an empty
		// list.
		if (deployObjMapList == null)
			deployObjMapList = new ArrayList();

		// Collects the distinct BIZ_LOC_ID values of resources, relative resources, objects, copy
		// objects and builds, in first-seen order.
		List resConnInfoList = new ArrayList();


		// Resource Group List (Same Res List)
		List deployResMapGroupList = new ArrayList();
		// resGroupKeyMap maps a RES_ID to the index of its group in deployResMapGroupList.
		HashMap resGroupKeyMap = new HashMap();

		// sbDeployedUpperVersion gathers one line for each resource whose deployed version is
		// higher than its VERSION_ID.
		StringBuffer sbDeployedUpperVersion = new StringBuffer();

		// resIds has one slot per row, so a RES_ID that appears on several rows is listed several
		// times.
		String[] resIds = new String[deployResMapList.size()];
		for (int i = 0; i < deployResMapList.size(); i++) {
			HashMap map = (HashMap)deployResMapList.get(i);
			map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
			// CONNECT_TYPE is replaced by its cf.connect.type label, or by the bold N/A marker
			// when the code is empty or has no label.
			map.put("CONNECT_TYPE",
					StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"),"")),"<b>N/A</b>"));
			map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"), ""));
			map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
			// RES_ID must be present on every row. A null value throws NullPointerException, and
			// the calling form returns that message.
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
					// The row flag marks this resource for the view. The combined message and a
					// form-level flag go into the model at the end.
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
				// CONNECT_INFO_KEY is set on every row to its BIZ_LOC_ID, whether the row joins an
				// existing group or starts a new one.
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
		// A null result becomes an empty list, so the loop below and the size in the model both
		// work.
		List relativeResList = deployMgr.findAddRelativeResListByInstId(inHash);
		if(relativeResList ==null) relativeResList = new ArrayList();

		// Relative rows get the same defaults, DISABLED rule and grouping as direct rows. Their
		// CONNECT_TYPE is not relabelled, and no upper-version check runs for them.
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

			// Relative rows are grouped through their own key map, so a RES_ID present in both
			// lists forms one group in each.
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
		// allResIdList is the union of direct and relative RES_IDs, without duplicates or empty
		// ids, in first-seen order. Direct ids 5, 5, 7 and relative ids 7, 9 give 5, 7, 9.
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
			// Both module lookups share buildObjLocDAO and read CHECK_RES_ID from the copied map,
			// so modules of relative resources are included.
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
			// Objects get the same N/A defaults and connect-type label as resources. Their
			// TARGET_FULLPATH, built next, joins the target path, the relative path, the object
			// path and the object name.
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
			// In TARGET_FULLPATH each backslash became '/', and each "//" pair was then collapsed
			// once. "/app/" + "/lib/" + "x.jar" gives "/app/lib/x.jar", while a run of three
			// slashes still leaves two.
			String key = "";
			if(map.get("TARGET_IP") != null) {
				key = map.get("EXTRA_DEPLOY_LOC_ID")
					+ "@"
					+ map.get("CONNECT_ID")
					+ "@"
					+ map.get("TARGET_FULLPATH");
				// An object counts as part of this deploy when THIS_TARGET_PATH is set. Otherwise
				// it is disabled, but only in the operator view.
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
		// OBJ_COPY_LIST holds the rows unchanged. Only their BIZ_LOC_ID feeds the connection list.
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


		// The build list comes from the dummy query when DUMMY_INST_YN is "Y". Otherwise
		// ONLY_SELECTED picks between the builds saved on this deploy and all builds of the
		// instance.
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


		// buildJobList holds the buildable job group codes. Builds in other groups are still
		// listed, but disabled.
		ArrayList buildJobList = new ArrayList();
		if((jobGroupBuild!=null)&& (jobGroupBuild.length>0)){
			for(int i=0; i<jobGroupBuild.length;i++){
				String jobGroupCd = StringHelper.evl(jobGroupBuild[i].get("CODE"),"");
				if(!StringHelper.isNull(jobGroupCd)){
					buildJobList.add(jobGroupCd);
				}
			}
		}



		// distinctScript holds the TARGET_IP@BUILD_LOC keys of kept rows whose DISTINCT_YN is "Y".
		// The walk goes forward, so the first such row stays and any later row with the same key
		// is dropped, whatever its own DISTINCT_YN is: rows A(Y), B(N), C(Y) on one key keep only
		// A. A key first seen on a row without "Y" is not registered.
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

			// JOB_GROUP_NM is the group's name from the ALL_JOB_GROUP codes, or empty when there
			// is none.
			map.put("JOB_GROUP_NM", StringHelper.nvl( CodeServiceUtil.findCode("ALL_JOB_GROUP", jobGroup), ""));
			map.put("CONNECT_TYPE_NM",
					PropertyService.getInstance().getProperty("cf.connect.type",StringHelper.evl(map.get("CONNECT_TYPE"),"")));

			// BUILD_ID must be present on every kept row. The call throws NullPointerException
			// otherwise, and the whole form fails.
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
			// BUILD_TYPE_NAME is the cf.build.type label, with a missing type treated as S.
			map.put("BUILD_TYPE_NAME", PropertyService.getInstance().getProperty("cf.build.type",StringHelper.evl(map.get("BUILD_TYPE"),"S")));
			// AFTER_IM_JOB_GROUP 대상은 목록 뒤로 보낸다
			if(CodeServiceUtil.findCode("AFTER_IM_JOB_GROUP", jobGroup) != null) {
				// Rows whose job group is listed under AFTER_IM_JOB_GROUP are fully processed and
				// then moved behind all other rows, keeping their order. Groups X, Y, X with only
				// Y listed end up as X, X, Y.
				afterbuildListByInstId.add(map);
				buildListByInstId.remove(i);
				continue;
			}
			++i;
		}
		buildListByInstId.addAll( afterbuildListByInstId );

		// This counts the list after filtering and reordering.
		int buildFileListsize=buildListByInstId.size();

		// IS_BEFORE in the model is the code list for the before/after selector. It is separate
		// from the per-row IS_BEFORE values set above.
		Collection codeModels = CodeServiceUtil.getCodeList("IS_BEFORE");
		model.put("IS_BEFORE", codeModels);

		// DEPLOY RESERVE
		String defaultScheduleType = CodeServiceUtil.findCode("CF_OPTIONS", "DEPLOY_DEFAULT_SCHEDULE_TYPE", "");
		model.put("DEPLOY_DEFAULT_SCHEDULE_TYPE", defaultScheduleType);


		// Reserve-time options are built only when the default schedule type is R and
		// DEPLOY_RESERVE_TIME has codes. Otherwise the two HOUR_MINUTE_RESERVE keys are absent
		// from the model.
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
					// CODE and CODE_VALUE must both be set on every reserve-time code, or toString
					// throws.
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
		// HOUR_VALUE is "--;" followed by 00 to 23, each ending in ';', so it reads
		// "--;00;01;...;23;".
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
		// MINUTE_VALUE follows the same pattern for 00 to 59.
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
			// findCollectNamesNotHaveTargetServer must return a list, since size is called on it
			// without a null check.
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

		// The DAO argument is null. The version of isUrgentOrEmergency in this class ignores both
		// arguments.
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

				// Both times are CF_OPTIONS values in HHmmss, so "090000" shows as "09:00".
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
		// SYS_TYPE_NM is the cf.system.type label of the system type, or empty when there is none.
		model.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", sysType), ""));
		// RESERVE_DEPLOY_WD is passed to the view as stored, and it is empty when the code is not
		// defined.
		model.put("RESERVE_DEPLOY_WD", CodeServiceUtil.findCode("CF_OPTIONS", "RESERVE_DEPLOY_WD", ""));

		model.put("HOUR_VALUE", hourVal);
		model.put("MINUTE_VALUE", minuteVal);

		// Every size goes into the model as a String, next to its list.
		model.put("DEPLOY_MAP_LIST_SIZE", String.valueOf(deployResMapList.size()));
		model.put("DEPLOY_MAP_LIST", deployResMapList);
		// RES_CONNECTION_INFO_LIST now holds the connection ids from all five sources: resources,
		// relative resources, objects, copy objects and builds.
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


	/**
	 * Servlet update of a deploy. It runs the same multipart, attachment and setParam4DeploySave
	 * steps as createDeploy, and adds the operator fields STATUS, START_DT, END_DT, RESULT and
	 * OP_DESC, each defaulting to the empty string. DEPLOY_ID defaults to empty and is not
	 * validated here.
	 */
	public String modifyDeploy(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			// Uses the same megabyte limit as createDeploy, with the same int overflow for code
			// values of 2048 or more.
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

	/**
	 * Deletes the checked deploys of one instance. INST_ID falls back to DUMMY_INST_ID only when
	 * INST_ID is null. When no deploy is checked or the instance is empty, the method returns null
	 * without deleting anything, which is the same value a successful delete returns.
	 */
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
			// CHECK_DEPLOY_ID carries the raw checkbox values, one deploy id each, along with the
			// instance and the current user.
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
		// Builds the read-only detail page. It covers the deploy record with its live or stored
		// batch status, all deployable resources and objects (marked IS_CHECKED when saved on this
		// deploy), the saved build hooks with their parameters, and one page of execution history.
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
			// EXPECTED_DEPLOY_DT must be present. It is shown as yyyy-MM-dd HH:mm, without
			// seconds.
			deployDetailMap.put("EXPECTED_DEPLOY_DT", DateHelper.format(deployDetailMap.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
			// Only CRLF pairs become <br>. OP_DESC gets the same treatment below.
			deployDetailMap.put("DEPLOY_DESC", StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"), "").replaceAll("\r\n", "<br>"));
			deployDetailMap.put("UPD_NM", StringHelper.evl(deployDetailMap.get("UPD_NM"), ""));
			// SCHEDULE_TYPE is overwritten with its label, so the raw code is no longer in the
			// detail map.
			deployDetailMap.put("SCHEDULE_TYPE", deployDetailMap.get("SCHEDULE_TYPE") == null ? "" : StringHelper.evl(PropertyService.getInstance().getProperty("cf.schedule.type", deployDetailMap.get("SCHEDULE_TYPE").toString()), ""));
			deployDetailMap.put("OP_DESC", StringHelper.evl(deployDetailMap.get("OP_DESC"), "").replaceAll("\r\n", "<br>"));
			/*
			 * Batch 가동여부
			 */
			AbstractBatchService batchService = new DeployBatchService();
			// A scheduled task's live STATUS wins over the stored one. Both are shown through
			// their cf.status labels.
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
			// The saved resources use the modify-form queries, chosen by the same dummy flag as
			// the deployable ones.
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
			// Paging defaults to page 1 with 10 rows. Both values go to the history query as
			// strings.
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
			// TOTAL_COUNT must be in the query result. RETURN_LIST holds the executions on the
			// current page.
			List deployResultList = (List) historyReturnHash.get("RETURN_LIST");
			int size = saveddeployResMapList.size();
			// savedCheck is a set of RES_ID@TARGET_IP@TARGET_PATH@VERSION_ID@DEV_VERSION_ID keys
			// from the saved rows. String concatenation turns a null part into the text "null".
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

			// findDeployHook must return a list, since its size is taken without a null check.
			int buildFileListSize = savedDeployBuildMapList.size();
			for (int i = 0; i < deployResMapList.size(); i++) {
				HashMap map = (HashMap) deployResMapList.get(i);
				map.put("TARGET_IP", StringHelper.evl(map.get("TARGET_IP"), "<b>N/A</b>"));
				map.put("CONNECT_TYPE", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(map.get("CONNECT_TYPE"), "")), "<b>N/A</b>"));
				map.put("TARGET_PATH", StringHelper.evl(map.get("TARGET_PATH"), ""));
				map.put("DEV_VERSION_ID", StringHelper.evl(map.get("DEV_VERSION_ID"), ""));
				String key = "";
				// A deployable row gets IS_RESOURCE only when its key parts are non-null after the
				// defaults above. A match with a saved key then sets IS_CHECKED. A row whose
				// TARGET_IP was replaced by the N/A marker builds a different key from a saved row
				// whose TARGET_IP was null.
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
			// Saved objects are keyed by EXTRA_DEPLOY_LOC_ID@CONNECT_ID@TARGET_PATH.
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
					// The deployable key ends with the joined TARGET_FULLPATH, so a row is checked
					// only when that full path equals the saved TARGET_PATH.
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
				// IS_BEFORE must be set on each hook row, and its display name comes from the
				// IS_BEFORE codes.
				map.put("IS_BEFORE_NAME", CodeServiceUtil.findCode("IS_BEFORE", map.get("IS_BEFORE").toString()));

				// Only rows whose BUILD_TYPE is exactly S get their parameters. A missing type
				// gets none here, yet its BUILD_TYPE_NAME below falls back to the S label.
				if ("S".equals(map.get("BUILD_TYPE"))) {
					// build param 조회
					List buildParamList = BuildService.getInstance().findBuildParam(buildId);
					map.put("BUILD_PARAM_LIST", buildParamList);
				}
				// Every saved hook is shown pre-selected.
				map.put("IS_SELECT", "checked");
				map.put("BUILD_TYPE_NAME", PropertyService.getInstance().getProperty("cf.build.type", StringHelper.evl(map.get("BUILD_TYPE"), "S")));
			}

			/*
			 * deploy history
			 */
			for (int i = 0; i < deployResultList.size(); i++) {
				HashMap map = (HashMap) deployResultList.get(i);
				map.put("SCHEDULE_TYPE", PropertyService.getInstance().getProperty("cf.schedule.type", StringHelper.evl(map.get("SCHEDULE_TYPE"), "")));
				// START_DT and END_DT must both be present on every history row.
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
		// Shows one execution of a deploy, identified by DEPLOY_ID and START_DT. It loads the
		// result summary and the resource, object, script and module histories. The DAO is created
		// inside the try and released in finally, including on failure.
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
			// SCHEDULE_TYPE is replaced by its label, and both dates are reformatted with seconds.
			// A missing date is passed to the formatter as an empty string.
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
		// Formats two deploy lists that an earlier step left as the request attributes
		// USER_DEPLOY_NOT_WRITER and USER_DEPLOY_WRITER. Each row needs EXPECTED_DEPLOY_DT. A
		// missing attribute leaves its list null in the model and its count at 0. COUNT1 belongs
		// to the not-writer list and COUNT2 to the writer list.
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
			// DEPLOY_SYS_TYPE defaults to R and formName to empty, and both are echoed for the
			// view.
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
		// Lists the deploys of a dummy instance by querying DUMMY_INST_ID as INST_ID. Only COUNT2
		// is put, in the same slot getDeployMapForm uses for its writer list.
		try {
			// DUMMY_INST_ID is read without a default, and the value goes both into the query and
			// into the model.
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

	/**
	 * Returns null on success and the exception message on failure, so a non-null result means an
	 * error. The model may already be partly filled by then.
	 */
	public String getDeployMapOpForm(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			HttpRequestWrapper req = getWrapper(request);
			List dataList = (List)req.getAttribute("USER_DEPLOY");
			String deploySysType = req.getString("DEPLOY_SYS_TYPE", "");	
			// The instance comes from WorkService's current instance, not from an INST_ID
			// parameter. It is echoed to the model as a string.
			int instId = WorkService.getInstance().getCurrentInstId(request);
			// A list already set as the USER_DEPLOY request attribute is used as is. The query
			// runs only when that attribute is absent.
			if (dataList == null) {
				HashMap inHash = new HashMap();
				inHash.put("INST_ID", String.valueOf(instId));			
				inHash.put("SYS_TYPE", deploySysType);
				inHash.put("USER_ID", super.getUserId(request));
				// ONLY_MY is passed to the query as the raw parameter value.
				inHash.put("ONLY_MY", req.getParameter("ONLY_MY"));
				dataList = DeployService.getInstance().findDeployByInstIdNSysType(inHash);
			}
			int count = 0;
			if (dataList != null) {
				count = dataList.size();
				for (int i=0; i<count; i++) {
						
					HashMap map = (HashMap)dataList.get(i);
					map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
					// Rows are changed in place. A row without EXPECTED_DEPLOY_DT throws, and the
					// whole form fails.
					map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
					map.put("SYS_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));
				}
			}
			// When no list is found, COUNT is "0" and DEPLOY_LIST is null.
			model.put("COUNT", String.valueOf(count));
			model.put("DEPLOY_LIST", dataList);
			model.put("INST_ID", String.valueOf(instId));
			model.put("DEPLOY_SYS_TYPE", String.valueOf(deploySysType));
			model.put("USER_ID", getUserId(request));
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * Operator list of client deploys for one instance and system type. Non-group rows of the
	 * instance go to DEPLOY_LIST, counted in COUNT. Group rows fetched under the parent instance
	 * go to DEPLOY_GROUP_LIST, counted in PAR_COUNT. Every kept row gets a BATCH_STATUS label and
	 * a formatted time.
	 */
	public String getDeployMapOpView(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			// SYS_TYPE defaults to "R". Only rows with DEPLOY_GB "C" and exactly this SYS_TYPE are
			// kept.
			String sysType = getWrapper(request).getString("SYS_TYPE", "R");		
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			inHash.put("SYS_TYPE", sysType);
			List dataList = DeployService.getInstance().findDeployByInstIdNSysType(inHash);			
			ArrayList copyDataList = new ArrayList();
			// copyDataGroupList collects the group rows. DEPLOY_LIST and DEPLOY_GROUP_LIST are
			// always lists, possibly empty.
			ArrayList copyDataGroupList = new ArrayList(); 
			int count = 0;
			if(dataList != null){				
				for(int i=0; i<dataList.size(); i++){				
					HashMap map = (HashMap)dataList.get(i);
					if("C".equals((String)map.get("DEPLOY_GB"))){
						if(sysType.equals((String)map.get("SYS_TYPE"))){
							map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
							// DEPLOY_ID must be present on every kept row, or toString throws.
							String deployId = map.get("DEPLOY_ID").toString();
							AbstractBatchService batchService = new DeployBatchService();
							String batchStatus = "";
							// A scheduled task's live STATUS is shown instead of the stored row
							// status.
							if (batchService.isScheduled("DEPLOY_" + deployId)) {
								HashMap batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
								batchStatus = (String)batchMap.get("STATUS");
								batchStatus = PropertyService.getInstance().getProperty("cf.status", batchStatus);
							} else {
								batchStatus = StringHelper.evl(map.get("STATUS"), "");
								batchStatus = StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus), "");
							}
							map.put("BATCH_STATUS", batchStatus);
							// EXPECTED_DEPLOY_DT must be present on every kept row, and it is
							// shown without seconds.
							map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
							map.put("SYS_TYPE_NM",  StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));						
							
							// Group rows are formatted but left out here. DEPLOY_GROUP_LIST is
							// filled only from the parent-instance query below.
							if(!"Y".equals(map.get("GROUP_YN"))){
								copyDataList.add(map);
								count++;
							}
						}
					}			
				}
			}
			
			// Reuses the same INST_ID and SYS_TYPE filter to fetch rows under the parent instance.
			List childDataList = DeployService.getInstance().findDeployByParInstIdNSysType(inHash);
			// parCount counts the group rows found under the parent instance and is reported as
			// PAR_COUNT.
			int parCount = 0;
			if(childDataList != null){				
				for(int i=0; i<childDataList.size(); i++){				
					HashMap map = (HashMap)childDataList.get(i);
					if("C".equals((String)map.get("DEPLOY_GB"))){
						if(sysType.equals((String)map.get("SYS_TYPE"))){
							// Unlike the first loop, a row with no GROUP_YN throws here, and the
							// whole view returns the exception message.
							if("Y".equals(map.get("GROUP_YN").toString())){
								map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
								String deployId = map.get("DEPLOY_ID").toString();
								AbstractBatchService batchService = new DeployBatchService();
								String batchStatus = "";
								if (batchService.isScheduled("DEPLOY_" + deployId)) {
									HashMap batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
									batchStatus = (String)batchMap.get("STATUS");
									batchStatus = PropertyService.getInstance().getProperty("cf.status", batchStatus);
								} else {
									batchStatus = StringHelper.evl(map.get("STATUS"), "");
									batchStatus = StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus), "");
								}
								map.put("BATCH_STATUS", batchStatus);
								map.put("EXPECTED_DEPLOY_DT", DateHelper.format(map.get("EXPECTED_DEPLOY_DT").toString(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
								map.put("SYS_TYPE_NM",  StringHelper.nvl(PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"), "")), ""));
								
								copyDataGroupList.add(map);
								parCount++;
							}							
						}
					}			
				}
			}
			
			
			String userId = getUserId(request);			
			
			model.put("DEPLOY_LIST", copyDataList);
			model.put("DEPLOY_GROUP_LIST", copyDataGroupList);
			model.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			model.put("USER_ID", userId);
			model.put("COUNT", String.valueOf(count));
			model.put("PAR_COUNT", String.valueOf(parCount));
			// DEPLOY_STEP_YN is echoed from the request with a default of N.
			model.put("DEPLOY_STEP_YN", getWrapper(request).getString("DEPLOY_STEP_YN", "N")); 
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * INST_ID, the user id and DEPLOY_ID must each parse as a BigDecimal, and a missing or
	 * non-numeric value throws. Unlike the form methods, this logs the exception and rethrows it.
	 */
	public boolean isRealDeploy(HttpServletRequest request, HttpServletResponse response) throws Exception {		
		try {
			String instId = request.getParameter("INST_ID");
			HashMap inHash = new HashMap();  
			// inHash is used only to read DEPLOY_ID. The instance comes straight from the
			// parameter, so a missing INST_ID makes the BigDecimal constructor throw
			// NullPointerException.
			WebHelper.req2HashMap(request, inHash);
			
			AuthHelper helper = new AuthHelper(
					new BigDecimal(instId), new BigDecimal(super.getUserId(request)));
			return helper.canRealDeploy(new BigDecimal((String)inHash.get("DEPLOY_ID")));			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}			
	}
	
	/**
	 * Takes the same inputs and handles errors the same way as isRealDeploy, but checks the
	 * staging permission.
	 */
	public boolean isStagDeploy(HttpServletRequest request, HttpServletResponse response) throws Exception {		
		try {			
			String instId = request.getParameter("INST_ID");
			HashMap inHash = new HashMap();  
			WebHelper.req2HashMap(request, inHash);								
			AuthHelper helper = new AuthHelper(
					new BigDecimal(instId), new BigDecimal(super.getUserId(request)));
			return helper.canStagDeploy(new BigDecimal((String)inHash.get("DEPLOY_ID")));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}			
	}
	
	/**
	 * Operator work form for one deploy. It reuses getModifyFormInfo in operator mode to fill the
	 * model, reads DEPLOY_MAP back as the detail map, fills defaults and splits the start time for
	 * the editors. It also adds the backup count and batch status, the history and last results
	 * when the deploy has run before, the smart-client keys and the tab flags.
	 */
	public String getDeployOpWorkForm(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			new DeployManager();
			HttpRequestWrapper req = getWrapper(request);
			String tabNo = req.getString("TAB_NO", "0");
			String deployId = req.getString("DEPLOY_ID", "");
			
			HashMap inHash = new HashMap();
			// ONLY_SELECTED "Y" makes getBuildFormInfo list only the builds saved on this deploy.
			inHash.put("ONLY_SELECTED", "Y");
			 // The returned error string is ignored. If the call failed before DEPLOY_MAP was set,
			 // or DEPLOY_ID was empty, the next lookup yields null, the null check below throws
			 // NullPointerException, and that message is returned.
			 getModifyFormInfo(true, request, response, inHash, model); //배포정보 얻어오기	
			 HashMap deployDetailMap = (HashMap)model.get("DEPLOY_MAP");
			if(deployDetailMap.get("START_DT") == null){
				// This must stay before EXPECTED_DEPLOY_DT is reformatted below, because START_DT
				// is later read as a raw yyyyMMddHHmmss value.
				deployDetailMap.put("START_DT", deployDetailMap.get("EXPECTED_DEPLOY_DT"));
			}
			// A missing SCHEDULE_TYPE becomes I, and a missing OP_DESC becomes empty.
			if(deployDetailMap.get("SCHEDULE_TYPE") == null){
				deployDetailMap.put("SCHEDULE_TYPE", "I");
			}
			if(deployDetailMap.get("OP_DESC") == null){
				deployDetailMap.put("OP_DESC", "");
			}
			// From here on, EXPECTED_DEPLOY_DT in the record is the display form with seconds,
			// while START_DT keeps the raw digits.
			deployDetailMap.put("EXPECTED_DEPLOY_DT", DateHelper.format(StringHelper.evl(deployDetailMap.get("EXPECTED_DEPLOY_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss").toString());
			// Only CRLF pairs become <br>; a lone LF is left unchanged.
			deployDetailMap.put("DEPLOY_DESC", StringHelper.evl(deployDetailMap.get("DEPLOY_DESC"), "").replaceAll("\r\n", "<br>"));
			deployDetailMap.put("OP_DESC", StringHelper.evl(deployDetailMap.get("OP_DESC"), ""));
			// The schedule panel shows only for SCHEDULE_TYPE "R". A missing type was defaulted to
			// "I" above, so it stays hidden.
			deployDetailMap.put("DISPLAY", deployDetailMap.get("SCHEDULE_TYPE").toString().equals("R") ? "block" : "none");
			String startDt = deployDetailMap.get("START_DT").toString();
			// The formatted value begins with yyyy-MM-dd, so its first 10 characters are the day
			// alone.
			String startDay = DateHelper.format(startDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss").toString().substring(0, 10);
			// Hour and minute come from fixed positions of the raw value. If characters 8 to 11
			// are "1430", the hour is "14" and the minute is "30". A START_DT shorter than 12
			// characters throws, and the method returns the message.
			String startHour = startDt.substring(8, 10);
			String startMinute = startDt.substring(10, 12);
			
			// A null backup list counts as 0 backups.
			List backupList = DeployService.getInstance().findBackupByDeployId(inHash);
			int backupListSize = backupList != null ? backupList.size() : 0;
			
			AbstractBatchService batchService = new DeployBatchService();
			HashMap batchMap = new HashMap();
			// A scheduled task's live status takes precedence over the stored one. The extra
			// fields are written into the map from getStatus and exposed as BATCH_MAP. The
			// "DEPLOY_" + id key must match how tasks are scheduled.
			if (batchService.isScheduled("DEPLOY_" + deployId)) {
				batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
				// IS_ROLLBACK is copied from the live task status into the record.
				deployDetailMap.put("IS_ROLLBACK", batchMap.get("IS_ROLLBACK")); 
				batchMap.put("IS_SCHEDULE", "Y");
				String batchStatus = (String)batchMap.get("STATUS");
				batchMap.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus), ""));
				if ("A".equals(batchStatus)) {
					batchMap.put("START_DT_VIEW", DateHelper.format(StringHelper.evl(deployDetailMap.get("START_DT"), "") , "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss").toString());
					batchMap.put("END_DT_VIEW", DateHelper.format(StringHelper.evl(deployDetailMap.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss").toString());
				} 
				batchStatus = StringHelper.nvl(batchStatus, "");
				// Any status other than empty or "A" counts as a deployment in progress.
				if (!"".equals(batchStatus) && !"A".equals(batchStatus)) {
					model.put("NOW_DEPLOYING", "Y");  //배포중입니다 메시지 띄우기
				}
			} else {  
				// With no scheduled task, the status comes from the stored row and defaults to
				// "C". Its name and view dates go into DEPLOY_DETAIL, not BATCH_MAP.
				batchMap.put("IS_SCHEDULE", "N");
				String batchStatus = StringHelper.evl(deployDetailMap.get("STATUS"), "C");
				
				deployDetailMap.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus), ""));
				if ("A".equals(batchStatus)) {
					deployDetailMap.put("START_DT_VIEW", DateHelper.format(StringHelper.evl(deployDetailMap.get("START_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
					deployDetailMap.put("END_DT_VIEW", DateHelper.format(StringHelper.evl(deployDetailMap.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				}
			}
			
			// History and the last build result load only once a deployment has started. The DAO
			// is closed even when loading fails.
			if(deployDetailMap.get("LAST_DEPLOY_START_DT") != null){
				DeployHistoryDAO historyDAO = new DeployHistoryDAO();
				try {
					
					getDeployHistoryList(historyDAO, inHash, model); //배포 이력 리스트
					
					// The last-result lookup takes INST_ID and SYS_TYPE from the request, with
					// SYS_TYPE defaulting to R.
					String instId = req.getString("INST_ID", "");
					String sysType = req.getString("SYS_TYPE", "R");
					String userId = getUserId(request);
					getBuildLastResult(request, historyDAO, deployId, instId, sysType, userId, inHash, model); //빌드배포상태 정보
					
				} finally {
					historyDAO.close();
				}
				
			}
			
			model.put("BACKUP_LIST_SIZE", String.valueOf(backupListSize));
			model.put("DEPLOY_DETAIL", deployDetailMap);
			model.put("BATCH_MAP", batchMap);
			model.put("START_DAY", startDay);
			model.put("START_HOUR", startHour);
			model.put("START_MINUTE",startMinute);
			// Adds the smart-client keys, and also sets USER_ID to the current user.
			setSourceViewSmartClientInfo(request, getUserId(request), model); //소스검색정보 얻어오기
			model.put("DEPLOY_ID", deployId);
			model.put("TAB_NO", tabNo);
			// A TAB_NO outside 0 to 3 hides every tab and marks none "_on".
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


	/**
	 * Starts an operator deploy run. It loads the stored deploy, overwrites the run fields from
	 * the form (OP_DESC, schedule, start time, deployer, IS_DEPLOY and IS_ROLLBACK), rebuilds the
	 * checked resources, modules, objects, builds and copies from the posted checkboxes, and
	 * passes the whole record to executeDeploy with true as its first argument.
	 */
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
			// inHash carries every request parameter, so findDeployByPrimaryKey receives DEPLOY_ID
			// straight from the form.
			WebHelper.req2HashMap(request, inHash);
			inHash.put("DUMMY_INST_ID", instId);
			
			//배치정보에 포함된 리소스,모듈,빌드,복사 목록을 담기위해 기존배치 조회후 수정
			HashMap deployDetailMap = DeployService.getInstance().findDeployByPrimaryKey(inHash);

			String opDesc 			= req.getString("OP_DESC", "");
			// IS_DEPLOY defaults to Y and SCHEDULE_TYPE to I.
			String isDeploy 		= req.getString("IS_DEPLOY", "Y");
			String scheduleType 	= req.getString("SCHEDULE_TYPE", "I");
			String startDay 		= req.getString("startDay", "");
			String startHour 		= req.getString("startHour", "");
			String startMinute 		= req.getString("startMinute", "");
			
			String startDt = null;
			String currentDt = DateHelper.currentTime("yyyyMMddHHmmss");
			// An immediate run starts now. Otherwise the start is the day without dashes plus the
			// hour, the minute and "00", so hour "14" and minute "30" end it with "143000".
			if("I".equals(scheduleType)){
				startDt = currentDt;
			}else{
				startDt = startDay.replaceAll("-","") + startHour + startMinute + "00";
			}
			
			// UPD_ID and USER_ID both become the operator who starts the run.
			String userId = this.getUserId(request);

			deployDetailMap.put("DEPLOY_ID",		deployId);
			// STATUS is written back unchanged from the stored record.
			deployDetailMap.put("STATUS",			deployDetailMap.get("STATUS"));
			deployDetailMap.put("OP_DESC",			opDesc);
			deployDetailMap.put("SCHEDULE_TYPE",	scheduleType);
			deployDetailMap.put("START_DT",			startDt);
			deployDetailMap.put("UPD_ID",			userId);
			deployDetailMap.put("USER_ID", 			userId);
			deployDetailMap.put("IS_DEPLOY",		isDeploy);
			// IS_ROLLBACK defaults to empty.
			deployDetailMap.put("IS_ROLLBACK",		this.getWrapper(request).getString("IS_ROLLBACK", ""));
			// EXPECTED_DEPLOY_DT must exist. Dashes, colons and spaces are stripped, and a result
			// shorter than 14 characters gets "00" appended once. A stored "yyyy-MM-dd HH:mm" form
			// thus gives 12 digits and then 14, while a 14-digit value passes unchanged.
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
			
			// Resource values here need only three parts. VERSION_ID and DEV_VERSION_ID are read
			// when more parts exist, so a value with exactly four parts throws at the fifth.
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
			
			// The resource maps are flattened into parallel arrays indexed alike, direct rows
			// first. CHECKED_SQLCOMP is an array of nulls with the same length.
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
            // Module values use only the text before the first '@'.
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
            
            // The object arrays are put only when objects were checked, so the CHECKED_OBJ keys
            // are absent otherwise. Each value needs four parts.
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
            
            // BUILD_LIST is put only when checkedBuildId was posted. Otherwise whatever the loaded
            // record holds under that key stays.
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

            // Copy objects need three parts each. OBJ_COPY_DATA is always put, and it is empty
            // when none were checked.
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
            
            // Dummy runs also carry DUMMY_INST_YN and the dummy id. For other runs these two keys
            // are not added here.
            if("Y".equals(dummyInstYn)) {
            	deployDetailMap.put("DUMMY_INST_YN", "Y");
            	deployDetailMap.put("DUMMY_INST_ID", instId);		
            }
            deployDetailMap.put("IS_AFTER_COMPLETE", request.getParameter("IS_AFTER_COMPLETE"));
            // The whole enriched record is the argument, so every column of the stored deploy
            // reaches executeDeploy next to the form values.
            DeployService.getInstance().executeDeploy(true, deployDetailMap);
            
            // The model only echoes the identifiers needed by the next page.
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

	/**
	 * Manual operator form. It loads the deploy, its op-form resources and objects (with
	 * IS_CHECKED taken from IS_SELECT), one page of results, the saved hooks with parameters, the
	 * split start and end times, the backup count, the batch status, and the hour and minute
	 * option strings.
	 */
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
			// findDeployableOpFormByInstId must return a list, since its size is taken without a
			// null check. The object list below follows the same rule.
			int deployResMapListSize = deployResMapList.size();
			for( int i=0; i< deployResMapListSize; i++ ){
				HashMap map = (HashMap)deployResMapList.get(i);
//					체크표시인 경우
					if(map.get("TARGET_IP") != null && map.get("TARGET_PATH") != null && map.get("DEV_VERSION_ID") != null){
						// Only rows with an IP, a path and a dev version get IS_CHECKED. IS_SELECT
						// "Y" gives "checked", and anything else gives empty.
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
			// Result pages default to page 1 with 10 rows, as on the detail page.
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			// The ORDER_BY text is " ORDER BY START_DT DESC", the same clause that
			// getDeployByInstance uses.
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
			// findDeployHook must return a list here too.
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
	    	// START_DT and END_DT must each have at least 12 characters, because the day, hour and
	    	// minute are cut at fixed positions.
	    	String startDay = DateHelper.format(startDt,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString().substring(0,10);
	    	String startHour = startDt.substring(8,10);
	    	String startMinute = startDt.substring(10,12);
	    	
	    	//해당 배포종료 날자, 종료 시, 분
	    	String endDt = deployDetailMap.get("END_DT").toString();
	    	String endDay = DateHelper.format(endDt ,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss").toString().substring(0,10);
	    	String endHour = endDt.substring(8,10);
	    	String endMinute = endDt.substring(10,12);
	    	
			// Unlike getDeployOpWorkForm, this method calls size on the backup list directly, so a
			// null list throws.
			List backupList = DeployService.getInstance().findBackupByDeployId(inHash);
	    	//백업리스트 사이즈
	    	int backupListSize =backupList.size();
			
	    	//		 배포batch
	    	AbstractBatchService batchService = new DeployBatchService();
	    	// batchMap starts empty and gains IS_SCHEDULE in either branch.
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
				    	// With a live status of "A", the batch map gets START_DT and END_DT in
				    	// display form.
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
			    	// START_DT and END_DT in the record are reformatted only after startDt and
			    	// endDt were read as raw digits above, so the fixed-position cuts still work.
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
			// The resource and object lists carry the IS_CHECKED values and display defaults set
			// above.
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
			// deployMgr is used only for the relative resources of this deploy.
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
				HashMap map = backupList.get(i);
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
			
			// Module backups and build scripts are looked up with the same inHash, which now
			// carries CHECK_RES_ID.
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
				HashMap map = buildScriptList.get(i);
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
				HashMap map = buildScriptList.get(i);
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
					// JOB_GROUP_NM comes from getCodesNames on ALL_JOB_GROUP, and BUILD_TYPE_NM
					// from the property name helper. String.valueOf turns a missing BUILD_TYPE
					// into the text "null" before that lookup.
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
			// ROLLBACK_Y_CNT is put as an Integer, unlike the string sizes elsewhere.
			model.put("ROLLBACK_Y_CNT",rollBackYCnt);
			model.put("BACKUP_LIST", backupList);
			model.put("RELATIVE_RES_LIST", relativeResList);
			model.put("MODULE_LIST", moduleList);
			model.put("MODULE_DEPLOY_LIST", moduleDeployList);
			
			model.put("SCRIPT_LIST", buildScriptList);
			
			// ROLLBACK_RESULT echoes the request value, and it is empty when absent.
			model.put("ROLLBACK_RESULT", getWrapper(request).getString("ROLLBACK_RESULT", ""));
				
		}catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	
	
	//Rollback
	public String rollbackProcess(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// Rolls back selected backups of a deploy. It refuses to run while the deploy batch
		// service is in progress, then builds RES_IDS, CONNECT_IDS, RES_LIST, MODULE_LIST, OBJ_MAP
		// and BUILD_LIST from the checked values and calls executeRollback. Errors are logged
		// rather than printed, and connectors are closed on every exit.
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
			// While the batch service is running, only IS_DEPLOY_BATCH_SERVICE_RUNNING goes into
			// the model and null is returned. The finally block still closes connectors and
			// releases the DAO.
			if(manager.isDeployBatchServiceInProgress(deployBatchDAO, inHash)) {
				model.put("IS_DEPLOY_BATCH_SERVICE_RUNNING", "Y");
				return null;
			}
			
			String[] selectBackupIds = req.getParameterValues("CHECK_BACKUP_ID");
			String[] selectRelativeResIds = req.getParameterValues("CHECK_RELATIVE_RES_ID");
			String[] selectModuleId = req.getParameterValues("CHECK_MODULE_ID");	//MODULE
			String[] selectBuildId = req.getParameterValues("CHECK_BUILD_ID");		//BUILD
			String[] selectObjectId = req.getParameterValues("CHECK_OBJECT_ID");	//OBJECT
			
			// At least one backup or relative resource must be checked. Checking only modules,
			// builds or objects is rejected with an exception.
			int size = (selectBackupIds != null ? selectBackupIds.length : 0)
					   + (selectRelativeResIds != null ? selectRelativeResIds.length : 0);
			if(size==0) throw new Exception("Can't find selected Resource ID");
			
			String[] resIds = new String[selectBackupIds != null ? selectBackupIds.length : 0];
			String[] connectIds = new String[selectBackupIds != null ? selectBackupIds.length : 0];

			int idx = 0;
			if(selectBackupIds != null) {
				for(String item: selectBackupIds) {
					// Backup values are RES_ID@CONNECT_ID. Extra parts are ignored, and fewer than
					// two parts throw.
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
					// Relative values need four parts: RES_ID, CONNECT_ID, TARGET_IP and
					// TARGET_PATH. Split parts are never null, so only the part count matters, and
					// fewer than four parts throw.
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
			
			// Object ids go into a HashSet, so duplicates collapse and their order is lost.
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
			
			// ROLLBACK_RESULT was copied above only if executeRollback left a RESULT in inHash.
			model.put("DEPLOY_ID", deployId);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
		} catch (Exception e) {
			// The message goes to the cf.error.trace logger with the class name, and no stack
			// trace is printed.
			logger.println(1, "["+this.getClass().toString()+"]"+e.getMessage());
			return e.getMessage();
		} finally {
			// Runs on every exit, including the early return when the batch service is busy.
			ConnectorFactory.getInstance().allConnectorClose(model);
			DBHelper.release(deployBatchDAO);
		}
		return null;
	}
	
	/**
	 * Re-runs the checked builds for a rollback. The resource ids are those whose rollback
	 * succeeded on this deploy, each turned into a string. DEPLOY_ID and INST_ID are both
	 * required.
	 */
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
			// instanceof is false for null, so a null result leaves resIdList empty.
			if(rollbackSuccessList instanceof List) {
				for(HashMap map : rollbackSuccessList) {
					// String.valueOf turns a missing RES_ID into the text "null".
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
	
	/**
	 * Header data for a merged deploy view. The title and count come from selectMutiDummyCR for
	 * the dummy instance, or are empty strings when no row comes back. The search filters are
	 * echoed from the request, and the DAO is released in finally.
	 */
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
	
	/**
	 * Works like getDeployMapOpForm, but the instance is DUMMY_INST_ID from the request, and
	 * neither USER_ID nor ONLY_MY goes into the query.
	 */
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
		// The DAO belongs to the caller, which opens and closes it.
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
			// A null list gives an empty map.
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


	protected void getBuildLastResult(HttpServletRequest request, DeployHistoryDAO historyDAO, String deployId, String instId, String sysType, String userId, HashMap inHash, HashMap model) throws Exception{
		// Adds the last deploy and build results to the resource, relative-resource and module
		// lists that getBuildFormInfo left in the model, so it must run after that method on the
		// same model. Rows are matched on their RES_ID and BIZ_LOC_ID fields, and per-build
		// columns are added under keys such as <JOB_GROUP>.<BUILD_ID>_RESULT.
		List deployedResList = null;
		if(!"".equals(deployId))
			deployedResList = DBHelper.cacheResultSet2List(historyDAO.findLastFileDeployResult(inHash));

		String[] keyFields = new String[]{"RES_ID", "BIZ_LOC_ID"};

		HashMap deployedResKeyMap = new HashMap();
		if(deployedResList != null && deployedResList.size() > 0){			
			for(int i=0; i < deployedResList.size(); i++){
				HashMap deployedRes = (HashMap)deployedResList.get(i);
				String key = StringUtil.getKey(deployedRes, keyFields, "@");
				// When a key appears on several deployed rows, the last row's index wins.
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

			// StringUtil.split fills lastResBuildResultKey, and the loop below reads each entry as
			// a List of build rows.
			StringUtil.split(lastResBuildResultKey, lastResBuildResultList, keyFields, "@");

		}				

		StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "LANG_CD"), "ko-KR");

		// These are the same row maps held in the model, so fields added below also show up in
		// DEPLOY_MAP_LIST and DEPLOY_RELATIVE_RES_LIST.
		List resList = (List)model.get("DEPLOY_MAP_LIST");	
		List relativeResList = (List)model.get("DEPLOY_RELATIVE_RES_LIST");

		int lastResDeployResultSize = 0;
		List lastResDeployResultList = new ArrayList();
		if(resList != null)
			lastResDeployResultList.addAll(resList);
		LinkedHashMap resJobGroupColList = new LinkedHashMap();
		// Without any deployed or build results, the rows are left as they are, with no
		// IS_SUCCESS.
		if(lastResBuildResultKey.size() > 0 || deployedResKeyMap.size() > 0){
			for(int i=0; i < lastResDeployResultList.size(); i++){
				HashMap lastDeployRes = (HashMap)lastResDeployResultList.get(i);
				StringHelper.evl(lastDeployRes.get("RES_PATH"), "");
				String key = StringUtil.getKey(lastDeployRes, keyFields, "@");
				String isSuccess = null;				

				if(deployedResKeyMap.containsKey(key)){
					Integer index = (Integer)deployedResKeyMap.get(key);
					HashMap deployedRes = (HashMap)deployedResList.get(index);
					// isSuccess starts as the file deploy result. Any build row whose
					// JOB_GROUP_RESULT is not "S", or that has no JOB_GROUP, forces it to F.
					isSuccess = StringHelper.evl(deployedRes.get("DEPLOY_RESULT"), "");
					// Deploy end times here are read as yyyyMMddHHmmssSSS, with milliseconds.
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
							// The batch deploy result and time are set only when the build row has
							// a DEPLOY_DT, and a later row overwrites an earlier one's values.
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
				// Relative rows start from "S" rather than from a deploy result, because only
				// build results are matched for them.
				String isSuccess = "S";
				if(lastResBuildResultKey.containsKey(key)){
					List resResultList = (List)lastResBuildResultKey.get(key);    			
					for(int k=0; k < resResultList.size(); k++){
						HashMap lastResBuildResult = (HashMap)resResultList.get(k);
						// Here the column name already includes the BUILD_ID, so addJobGroup files
						// these under "JOB_GROUP.BUILD_ID" rather than under the bare job group. A
						// null JOB_GROUP gives the prefix "null.".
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
							// Unlike direct rows, relative rows store the batch result as the raw
							// IS_DEPLOY code, not as its label.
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
			// Module maps come from the model lists, keyed by MODULE_ID. An entry from
			// MAKE_MODULE_LIST replaces one from DEPLOY_MODULE_LIST with the same key.
			HashMap lastModuleBuildInHash = getUniqueMap((List)model.get("DEPLOY_MODULE_LIST"), moduleField);
			lastModuleBuildInHash.putAll(getUniqueMap((List)model.get("MAKE_MODULE_LIST"), moduleField));
			
			
			
			CacheResultSet buildRs = historyDAO.findLastModuleBuildResult(inHash);
			CacheResultSet deployRs = historyDAO.findLastModuleDeployResult(inHash);
			
			while(buildRs.next()){
				
				// Result rows for modules that are not on this form are skipped.
				HashMap map = (HashMap)lastModuleBuildInHash.get(buildRs.getString("MODULE_ID"));
				if(map==null){
					continue;
				}
				ArrayList list = (ArrayList)map.get("JOB_LIST");
				if(list==null){
					list=new ArrayList();
					map.put("JOB_LIST",list);
				}
				
				// Build rows are appended first and deploy rows after them, all into one JOB_LIST
				// on the model's module map.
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
			
			// The module result order follows HashMap iteration and is not fixed.
			lastModuleResultList.addAll(lastModuleBuildInHash.values());
		}

		List objResultList = DBHelper.cacheResultSet2List(historyDAO.findLastObjectCopyResult(inHash));
		model.put("LAST_OBJ_COPY_RESULT_LIST", objResultList);
		// This size is put as an Integer, while the other sizes are strings.
		model.put("LAST_OBJ_COPY_RESULT_LIST_SIZE", objResultList.size());

		model.put("LAST_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastResDeployResultList.size()));
		//반영일시 기준으로 Sort
		Collections.sort(lastResDeployResultList, new HashMapArrayCompare("DEPLOY_END_DT"));
		// The copy was sorted just above with HashMapArrayCompare on DEPLOY_END_DT.
		// DEPLOY_MAP_LIST in the model keeps its own order, because only the copy was sorted.
		model.put("LAST_RES_DEPLOY_RESULT_LIST", lastResDeployResultList);
		model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastRelResDeployResultSize));
		model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST", lastRelResDeployResultList);		
		model.put("LAST_MODULE_RESULT_LIST_SIZE", String.valueOf(lastModuleResultList.size()));
		model.put("LAST_MODULE_RESULT_LIST", lastModuleResultList);

		model.put("RES_JOB_GROUP_COL_LIST_SIZE", resJobGroupColList != null ?String.valueOf(resJobGroupColList.size()):"0");
		model.put("RES_JOB_GROUP_COL_LIST", resJobGroupColList);	

		setSourceViewSmartClientInfo(request, userId, model);
	}
	
	/**
	 * Puts the keys the smart-client source viewer needs: server name and port, the application
	 * URL from WebHelper, the viewer class id and web service paths under that URL, the
	 * CF_SMART_CLIENT LANG code, and a SESSION_ID made of the URL, "/" and the HTTP session id.
	 */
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

	/**
	 * Interim build form. It finds the user's existing interim ("T") deploy for the instance and
	 * system type, or inserts a new one. It then runs getBuildFormInfo, getBuildLastResult and
	 * getDeployHistoryList on the same model, and adds the batch status, batch confirm state, next
	 * batch time and layout values.
	 */
	public  String getInterimDeployBuildForm(HttpServletRequest request, HttpServletResponse response, HashMap model){
		com.ellenix.cf.rt.deploy.DeployDAO deployDAO = null;
		DeployHistoryDAO historyDAO = null;
		try{

			deployDAO  = new com.ellenix.cf.rt.deploy.DeployDAO();

			// historyDAO runs on deployDAO's DBAssistant, and only deployDAO is released in
			// finally.
			historyDAO  = new DeployHistoryDAO(deployDAO.getDBAssistant());
			DeployManager deployMgr = new DeployManager();

			HttpRequestWrapper req = getWrapper(request);

			String instId = req.getString("INST_ID");
			String sysType = req.getString("SYS_TYPE", "S");
			String deployId = req.getParameter("DEPLOY_ID");
			String tabNo = req.getString("TAB_NO", "0");
			String userId = null;
			// A non-empty VIEW_USER_ID replaces the current user for the interim deploy lookup and
			// the queries below.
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
				// findByInstId returns a result set, which is turned into a list of maps here.
				List existInterimDeployList = DBHelper.cacheResultSet2List(deployMgr.findByInstId(inHash));
				if(existInterimDeployList != null && existInterimDeployList.size() > 0){
					for(int i=0; i < existInterimDeployList.size(); i++){
						HashMap map = (HashMap)existInterimDeployList.get(i);
						// A reused deploy must be "T", must match the system type, and must have
						// been created by this user id. CRE_ID must be present on every row that
						// passes the first two tests, or toString throws.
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
					// The new id comes from the cf.deploy.getMaxId query. The row is created with
					// CRE_ID set to the logged-in user, even when VIEW_USER_ID chose another user
					// for the lookup.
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
					throw e;
				}
			}

			// getBuildFormInfo must run first, because getBuildLastResult reads the lists it
			// leaves in the model.
			getBuildFormInfo(false, request, response, inHash, model);

			getBuildLastResult(request, historyDAO, deployId, instId, sysType, userId, inHash, model);

			getDeployHistoryList(historyDAO, inHash, model);

			AbstractBatchService batchService = new DeployBatchService();
			// NOW_DEPLOYING is set for any non-empty live status other than "A". STATUS_NAME is
			// set for any scheduled task.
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
			// When this deploy has batch confirmations, the first monitor row for the same system
			// type with a non-empty next time supplies NEXT_BATCH_DEPLOY_DT.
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

			// Only tabs 0 to 2 exist on this form, so any other TAB_NO hides all three.
			model.put("TAB_0_DISPLAY", "0".equals(tabNo) ? "block" : "none");
			model.put("TAB_1_DISPLAY", "1".equals(tabNo) ? "block" : "none");
			model.put("TAB_2_DISPLAY", "2".equals(tabNo) ? "block" : "none");

			model.put("TAB_0_GIF", "0".equals(tabNo) ? "_on" : "");
			model.put("TAB_1_GIF", "1".equals(tabNo) ? "_on" : "");
			model.put("TAB_2_GIF", "2".equals(tabNo) ? "_on" : "");

			// The DIV_HEIGHT values are echoed unchanged, and each is empty when absent.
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


	protected void addExtraField4Display(boolean isRelatedRsc, HashMap lastDeployRes) throws Exception {

		String collectId = StringHelper.evl(lastDeployRes.get("COLLECT_ID"), "");
		// The table-in date fields are added only for collect ids listed under code group
		// TBL_IN_DT_COLLECT_ID.
		if (CodeServiceUtil.findCode("TBL_IN_DT_COLLECT_ID", collectId) != null) {
			lastDeployRes.put("IS_TBL_IN_DT", "Y");
			// COL3 is stored as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm:ss.
			lastDeployRes.put("TBL_IN_DT_FORMAT", DateHelper.format(StringHelper.evl(lastDeployRes.get("COL3"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
		}
		
	}
	
	/**
	 * Deletes the checked relative resources and returns null on success or the exception message
	 * on failure. Nothing is deleted when no ids are checked.
	 */
	public String deleteRelateRes(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		String[] checkedRelativeResId = request.getParameterValues("checkedRelativeResId");
		HashMap inHash = new HashMap();
		try {
			WebHelper.req2HashMap(request, inHash);
			if (checkedRelativeResId != null && checkedRelativeResId.length > 0) {
				
				HashSet resKeyList = new HashSet();
				ArrayList resList = new ArrayList();
		
				for (int i = 0; i < checkedRelativeResId.length; i++) {
					String[] splitValue = checkedRelativeResId[i].split("@");
					// The de-duplication key is RES_ID@TARGET_IP@TARGET_PATH, so a repeated key
					// keeps the version ids of its first occurrence. Each value needs at least
					// five '@' parts. String.split drops trailing empty parts, so "a@b@c@@" yields
					// three parts and throws, and the error message is returned.
					String key = new StringBuilder(splitValue[0]).append("@").append(splitValue[1]).append("@").append(splitValue[2]).toString();
					if (!resKeyList.contains(key)) {
						HashMap resMap = new HashMap();
						resMap.put("RES_ID", splitValue[0]);
						resMap.put("TARGET_IP", splitValue[1]);
						resMap.put("TARGET_PATH", splitValue[2]);
						resMap.put("VERSION_ID", splitValue[3]);
						resMap.put("DEV_VERSION_ID", splitValue[4]);
						resMap.put("IS_RELATIVE", "Y");
						resKeyList.add(key);
						resList.add(resMap);
					}
				}
				// Deletion runs only when at least one value was checked. The whole request map
				// goes along with the de-duplicated list.
				DeployService.getInstance().deleteRelateRes(inHash, resList);
			}	
		}catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Runs an interim build. It creates the interim deploy row when no DEPLOY_ID was posted, adds
	 * the form selections through setParam4DeploySave, and stores compile orders and resource
	 * meta. It then updates the deploy and calls executeDeploy with false as its first argument.
	 */
	public String interimDeployBuild(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		com.ellenix.cf.rt.deploy.DeployDAO deployDAO = null;
		DeployBatchDAO deployBatchDAO = null;
		
		try {
			HttpRequestWrapper req = getWrapper(request);
			String deployId = req.getString("DEPLOY_ID", "");
			String instId = req.getString("INST_ID");
			String sysType = req.getString("SYS_TYPE", "S");
	
			String userId = this.getUserId(request);
			String tabNo = req.getString("TAB_NO", "0");

			// INST_ID and the user are required, and both checks run before any row is created.
			if (StringHelper.isNull(instId)) throw new Exception("Can't find Instance ID");
			if (StringHelper.isNull(userId)) throw new Exception("Can't find User ID");
			
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
	
			// These are put after req2HashMap, so they override any DEPLOY_GB or DEPLOY_ID sent in
			// the request.
			inHash.put("DEPLOY_GB", "T");
			
			// This one timestamp becomes CRE_DT of a newly created row.
			String currentDateTime = DateHelper.currentTime("yyyyMMddHHmmss");
			
			// A deploy row is inserted only when no DEPLOY_ID was posted. Its id comes from the
			// cf.deploy.getMaxId query.
			if(StringHelper.isNull(deployId)) {
				deployDAO = new com.ellenix.cf.rt.deploy.DeployDAO();

				deployId = String.valueOf(deployDAO.getMaxId("cf.deploy.getMaxId", "DEPLOY_ID"));
				inHash.put("DEPLOY_ID", deployId);
				inHash.put("CRE_ID", userId);
				inHash.put("CRE_DT", currentDateTime);

				// The new row is inserted from the whole request map plus DEPLOY_GB, DEPLOY_ID,
				// CRE_ID and CRE_DT.
				deployDAO.insert(inHash);
			} else {
				inHash.put("DEPLOY_ID", deployId);
			}

			setParam4DeploySave(req, inHash, model);
			
			// 컴파일 오더 세팅
			{
				Enumeration enm = req.getParameterNames();
				if (enm != null) {
					List compileOrderList = new ArrayList();
					for (; enm.hasMoreElements();) {
						String key = enm.nextElement().toString();
						if (!key.startsWith("COMPILE_ORDER_")) continue;
						
						// The text after the last underscore is the resource id, so
						// "COMPILE_ORDER_1234" gives 1234. A name ending in "_" gives an empty id
						// and is skipped.
						String resId = key.substring(key.lastIndexOf("_")+1);
						String compileOrder = req.getString(key);
						if (!StringHelper.isNull(resId)) {
							HashMap updateMap = new HashMap();
							updateMap.put("RES_ID", resId);
							updateMap.put("COMPILE_ORDER", compileOrder);
							
							compileOrderList.add(updateMap);
						}
					}
					// This runs even when no COMPILE_ORDER_ fields were posted, with an empty
					// list.
					CFAppInit.getResourceManager().updateResCompileOrder(compileOrderList);
				}
			}
			// 리소스 메타정보 업데이트
			executeResourceMetaUpdate(req);			
			
			// Compile orders and resource meta are written first. Any exception before this point
			// stops the build before modifyDeploy and executeDeploy run.
			DeployService.getInstance().modifyDeploy(inHash);

		    DeployService.getInstance().executeDeploy(false, inHash);
		    
		
			model.put("DEPLOY_ID", deployId);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
			model.put("TAB_NO", tabNo);
			model.put("DIV_HEIGHT_1", req.getString("DIV_HEIGHT_1", ""));
			model.put("DIV_HEIGHT_2", req.getString("DIV_HEIGHT_2", ""));
			model.put("DIV_HEIGHT_3", req.getString("DIV_HEIGHT_3", ""));
			model.put("DIV_HEIGHT_4", req.getString("DIV_HEIGHT_4", ""));
			model.put("DIV_HEIGHT_5", req.getString("DIV_HEIGHT_5", ""));
			model.put("DIV_HEIGHT_6", req.getString("DIV_HEIGHT_6", ""));
			model.put("DIV_HEIGHT_7", req.getString("DIV_HEIGHT_7", ""));

		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			// deployDAO is set only when a new deploy row was created.
			DBHelper.release(deployDAO);
			DBHelper.release(deployBatchDAO);
		}
		return null;
	}

	/**
	 * Saves every request field starting with "COL" as resource meta, keyed by the resource id in
	 * the field name.
	 */
	protected void executeResourceMetaUpdate(HttpRequestWrapper req) throws Exception {
		Enumeration enm = req.getParameterNames();
		if (enm != null) {
			List tblInDtList = new ArrayList();
			HashSet colNames = new HashSet();
			for (; enm.hasMoreElements();) {
				String key = enm.nextElement().toString();
				if (!key.startsWith("COL")) continue;
				
				// Names are read as <column>_<resId>, split at the last underscore, so "COL3_1234"
				// gives column COL3 and resource 1234. A name with no underscore makes
				// substring(0, -1) throw.
				int idx = key.lastIndexOf("_");
				String colName = key.substring(0, idx);
				// The column is collected even when the resource id is empty, so updateResMeta can
				// get a column with no row for it.
				colNames.add(colName);
				String resId = key.substring(idx+1);
				
				String val = req.getString(key, "");
				// Undoes the display format built in addExtraField4Display: "yyyy-MM-dd HH:mm:ss"
				// becomes "yyyyMMddHHmmss" before it is stored.
				val = val.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "").trim();
				if (!StringHelper.isNull(resId)) {
					HashMap updateMap = new HashMap();
					updateMap.put("RES_ID", resId);
					updateMap.put(colName, val);
					
					// Each map carries one column, so a resource with several COL fields adds
					// several maps.
					tblInDtList.add(updateMap);
				}
			}
			
			// The column array follows HashSet iteration order, which is not fixed.
			String[] colArr = new String[colNames.size()];
			colNames.toArray(colArr);
			
			// updateResMeta is called even when no COL field was sent, with an empty list and an
			// empty array.
			CFAppInit.getResourceManager().updateResMeta(tblInDtList, colArr);
		}
	}
	
	/**
	 * Confirms an interim build. Checked resources, relative resources and modules become rows
	 * with RESULT "S". The build confirm, plus an optional batch confirm, are written in one
	 * CFCommonDAO transaction.
	 */
	public String interimDeployBuildConfirm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		String deployId;

		CFCommonDAO commonDAO = null;
		
		try {
			String instId = this.getWrapper(request).getString("INST_ID", "");
			String sysType = this.getWrapper(request).getString("SYS_TYPE", "");
			deployId = this.getWrapper(request).getString("DEPLOY_ID", "");
			String userId = this.getUserId(request);

			String[] checkedConfirmResId = getWrapper(request).getParameterValues("checkedConfirmResId");
			String[] checkedConfirmRelativeResId = getWrapper(request).getParameterValues("checkedConfirmRelativeResId");
			String[] checkedConfirmModuleId = getWrapper(request).getParameterValues("checkedConfirmModuleId");
			
			String tabNo = this.getWrapper(request).getString("TAB_NO", "0");
			
			// DEPLOY_ID, SYS_TYPE and the user are required. INST_ID is not checked and may be
			// empty.
			if (StringHelper.isNull(deployId)) throw new Exception("Can't find Deploy ID");
			if (StringHelper.isNull(sysType)) throw new Exception("Can't find System Type");
			if (StringHelper.isNull(userId)) throw new Exception("Can't find User ID");

			List resList = new ArrayList();
			
			if (checkedConfirmResId != null && checkedConfirmResId.length > 0) {
				for (int i = 0; i < checkedConfirmResId.length; i++) {
					// Only the first three '@' parts are used, and each value needs at least that
					// many. Unlike deleteRelateRes, duplicates are not removed.
					String[] splitValue = checkedConfirmResId[i].split("@");

					String resId = splitValue[0];
					String targetIp = splitValue[1];
					String targetPath = splitValue[2];
					if (!StringHelper.isNull(resId)) {
						HashMap confirmMap = new HashMap();
						confirmMap.put("RES_ID", resId);
						confirmMap.put("TARGET_IP", targetIp);
						confirmMap.put("TARGET_PATH", targetPath);
						confirmMap.put("RESULT", "S");
						resList.add(confirmMap);
					}
				}
			}
			
			// Relative resources go into the same list as the checked resources, each marked
			// RESULT "S".
			if (checkedConfirmRelativeResId != null && checkedConfirmRelativeResId.length > 0) {
				for (int i = 0; i < checkedConfirmRelativeResId.length; i++) {
					String[] splitValue = checkedConfirmRelativeResId[i].split("@");

					String resId = splitValue[0];
					String targetIp = splitValue[1];
					String targetPath = splitValue[2];
					if (!StringHelper.isNull(resId)) {
						HashMap confirmMap = new HashMap();
						confirmMap.put("RES_ID", resId);
						confirmMap.put("TARGET_IP", targetIp);
						confirmMap.put("TARGET_PATH", targetPath);
						confirmMap.put("RESULT", "S");
						resList.add(confirmMap);
					}
				}
			}
			
			List moduleList = new ArrayList();
			
			if (checkedConfirmModuleId != null && checkedConfirmModuleId.length > 0) {
				for (int i = 0; i < checkedConfirmModuleId.length; i++) {
					// Module values are taken whole, without splitting on '@'.
					String moduleId = checkedConfirmModuleId[i];
					if (!StringHelper.isNull(moduleId)) {
						HashMap confirmMap = new HashMap();
						confirmMap.put("MODULE_ID", moduleId);
						confirmMap.put("RESULT", "S");
						moduleList.add(confirmMap);
					}
					
				}
			}
			
			// The transaction begins only after all input is parsed. A malformed value throws
			// before any database work.
			commonDAO = new CFCommonDAO();
			commonDAO.begin();

			HashMap inHash = new HashMap();
			inHash.put("INST_ID", instId);
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("SYS_TYPE", sysType);
			inHash.put("USER_ID", userId);
			inHash.put("RES_LIST", resList);
			inHash.put("MODULE_LIST", moduleList);
			DeployManager deployMgr = new DeployManager();
			// The build confirm and the batch confirm share one transaction and are rolled back
			// together on failure.
			deployMgr.updateDeployBuildConfirm(commonDAO, inHash);

			// The batch confirm check receives only the instance, the system type and the deploy
			// id.
			HashMap confirmBatchInHash = new HashMap();
			confirmBatchInHash.put("INST_ID", instId);
			confirmBatchInHash.put("SYS_TYPE", sysType);
			confirmBatchInHash.put("DEPLOY_ID", deployId);
			
			// A batch confirm row is added only once checkDeployConfirmComplete reports the deploy
			// as complete.
			if(deployMgr.checkDeployConfirmComplete(commonDAO, confirmBatchInHash)) {
				deployMgr.insertDeployBatchConfirm(commonDAO, confirmBatchInHash);
			}
			
			model.put("DEPLOY_ID", deployId);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
			model.put("TAB_NO", tabNo);
			model.put("DIV_HEIGHT_1", getWrapper(request).getString("DIV_HEIGHT_1", ""));
			model.put("DIV_HEIGHT_2", getWrapper(request).getString("DIV_HEIGHT_2", ""));
			model.put("DIV_HEIGHT_3", getWrapper(request).getString("DIV_HEIGHT_3", ""));
			model.put("DIV_HEIGHT_4", getWrapper(request).getString("DIV_HEIGHT_4", ""));
			model.put("DIV_HEIGHT_5", getWrapper(request).getString("DIV_HEIGHT_5", ""));
			model.put("DIV_HEIGHT_6", getWrapper(request).getString("DIV_HEIGHT_6", ""));
			model.put("DIV_HEIGHT_7", getWrapper(request).getString("DIV_HEIGHT_7", ""));

			// Commit is the last step, so a commit failure still returns its message even though
			// the model is already filled.
			commonDAO.commit();
		} catch (Exception e) {
			// commonDAO may still be null here when the failure came before it was created.
			DBHelper.rollback(commonDAO);
			
			e.printStackTrace();
			return e.getMessage();
		} finally {
			DBHelper.release(commonDAO);
		}
		return null;
	}
	
	/**
	 * Add-relative-resource dialog. It echoes INST_ID and FUNC_NM and lists the businesses
	 * BizService returns for the user id. That list must not be null, because its size is taken
	 * directly.
	 */
	public String getAddRelativeResForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String instId = this.getWrapper(request).getString("INST_ID", "");
			String funcNm = this.getWrapper(request).getString("FUNC_NM", "");
			String userId = this.getUserId(request);
			
			List bizList = BizService.getInstance().findAllBizList(userId);
			
			model.put("INST_ID", instId);
			model.put("FUNC_NM", funcNm);
			// The size is stored as a String, like the other model values.
			model.put("BIZ_LIST_SIZE", String.valueOf(bizList.size()));
			model.put("BIZ_LIST", bizList);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Builds the same model as getAddRelativeResForm, but for the add-deploy-module dialog.
	 */
	public String getAddDeployModuleForm(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String instId = this.getWrapper(request).getString("INST_ID", "");
			String funcNm = this.getWrapper(request).getString("FUNC_NM", "");
			String userId = this.getUserId(request);
			
			List bizList = BizService.getInstance().findAllBizList(userId);
			
			model.put("INST_ID", instId);
			model.put("FUNC_NM", funcNm);
			model.put("BIZ_LIST_SIZE", String.valueOf(bizList.size()));
			model.put("BIZ_LIST", bizList);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	public String getExtraDeployHistory(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			// Paging defaults to page 1 with 10 rows, and both are passed on as strings.
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			// DEPLOY_ID is read without a default, and ORDER_BY is the empty string.
			String deployId = this.getWrapper(request).getString("DEPLOY_ID");
			
			HashMap inHash = new HashMap();
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("DEPLOY_ID", deployId);
			inHash.put("ORDER_BY", "");

			CacheResultSet rs = new DeployManager().findDeployObjHistory(inHash);
			List dataList = new ArrayList();
			while(rs.next()) {
				Map map = rs.getMap();
				// RESULT is replaced by its cf.success.type label.
				map.put("RESULT", PropertyService.getInstance().getProperty("cf.success.type",StringHelper.evl(map.get("RESULT"), "")));
				// START_DT is kept, and a display copy is added as START_DATE.
				map.put("START_DATE", DateHelper.format(StringHelper.evl(map.get("START_DT"),""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				dataList.add(map);
			}
		
			model.put("EXTRA_DEPLOY_HISTORY_LIST", dataList);
			model.put("DEPLOY_ID", deployId);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Builds the model for the interim deploy confirmation screen. It covers the direct and relative
	 * resources, the modules, the build jobs, their last build and deploy results, and the deploy
	 * history.
	 */
	
	
	/**
	 * Fills model and returns null on success. On any exception it returns the exception's
	 * message, and model may then be only partly filled.
	 */
	@Override
	// 중간 확정(배포) 
	public String getInterimDeployBuildView(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			// deployMgr serves every interim lookup below except findByInstId, which uses a
			// separate DeployManager.
			DeployManager deployMgr = new DeployManager();
			getWrapper(request).getString("PROJECT_NO", "");
			// INST_ID has no default. String.valueOf turns a missing value into the text "null" in
			// inHash, while the model gets the raw value at the end.
			String instId = getWrapper(request).getString("INST_ID");
			String sysType = getWrapper(request).getString("SYS_TYPE", "S");
			String userId = "";
			String deployId = "";
			String tabNo = getWrapper(request).getString("TAB_NO", "1");
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", String.valueOf(instId));
			inHash.put("SYS_TYPE", sysType);
			
			// The first row with DEPLOY_GB "T" supplies DEPLOY_ID, and its CRE_ID is passed as
			// USER_ID. Later rows are ignored.
			List existInterimDeployList = DBHelper.cacheResultSet2List(new DeployManager().findByInstId(inHash));
			if(existInterimDeployList != null && existInterimDeployList.size() > 0) {
				for(int i=0;i<existInterimDeployList.size();i++) {
					HashMap map = (HashMap)existInterimDeployList.get(i);
					String deployGb = StringHelper.evl(map.get("DEPLOY_GB"), "");
					if("T".equals(deployGb)) {
						deployId = StringHelper.evl(map.get("DEPLOY_ID"), "");
						userId = StringHelper.evl(map.get("CRE_ID"), "");
						
						inHash.put("DEPLOY_ID", deployId);
						inHash.put("USER_ID", userId);
						break;
					}
				}
			}
			
			// Without a "T" row there is nothing to show. The exception message is returned to the
			// caller in place of a view.
			if(StringHelper.isNull(deployId)) {
				throw new Exception("Build result is not exists");
			}
			
			// A null result becomes an empty list, so resSize is 0 and resIds is empty.
			List resList = DBHelper.cacheResultSet2List(deployMgr.findDeployableCreateViewByInstIdWithNotCheckInRes(inHash));
			if(resList == null) resList = new ArrayList();
			int resSize = resList.size();
			String [] resIds = new String[resSize];
			
			HashMap resHash = null;
			for(int i=0;i<resSize;i++) {
				resHash = (HashMap)resList.get(i);
				// RES_ID must be present on every row. A null value throws here and ends the whole
				// view with the exception message.
				resIds[i] = resHash.get("RES_ID").toString();
				String versionId = StringHelper.evl(resHash.get("VERSION_ID"), "");
				String devVersionId = StringHelper.evl(resHash.get("DEV_VERSION_ID"), "");
				// If either version id is missing, both are replaced from the LAST_ columns, so
				// the pair always comes from the same source.
				if(StringHelper.isNull(versionId) || StringHelper.isNull(devVersionId)) {
					resHash.put("VERSION_ID", StringHelper.evl(resHash.get("LAST_VERSION_ID"), ""));
					resHash.put("DEV_VERSION_ID", StringHelper.evl(resHash.get("LAST_DEV_VERSION_ID"), ""));					
				}
			}
			// CHECK_RES_ID in inHash holds only the direct resources. The build list and the later
			// queries depend on this, which is why the union built below goes into a separate map.
			inHash.put("CHECK_RES_ID", resIds);
			
			// The relative resources are found through the CHECK_RES_ID just set, which holds the
			// direct ids only.
			List relativeResList = deployMgr.findAddRelativeResListByInstId(inHash);
			if(relativeResList == null) relativeResList = new ArrayList();
			int relativeResSize = relativeResList.size();

			// MODULE INFO를 가져오기 위한 RES ID 를 리스트에 담는다.
			List allResIdList = new ArrayList();
			if(resList != null && resList.size() > 0) {
				for(int i=0;i<resList.size();i++) {
					HashMap map = (HashMap)resList.get(i);
					String resId = StringHelper.evl(map.get("RES_ID"), "");
					if(!StringHelper.isNull(resId) && !allResIdList.contains(resId)) {
						allResIdList.add(resId);
					}
				}
			}
			
			if(relativeResList != null && relativeResList.size() > 0) {
				for(int i=0;i<relativeResList.size();i++) {
					HashMap map = (HashMap)relativeResList.get(i);
					String resId = StringHelper.evl(map.get("RES_ID"), "");
					if(!StringHelper.isNull(resId) && !allResIdList.contains(resId)) {
						allResIdList.add(resId);
					}
				}
			}
			
			String [] allResIds = (String [])allResIdList.toArray(new String[allResIdList.size()]);
			
			HashMap moduleInfoGetHash = new HashMap();
			// This is a shallow copy. Putting a new CHECK_RES_ID array here leaves the array held
			// by inHash untouched.
			moduleInfoGetHash.putAll(inHash); // 기존 inHash 는 수정하면 안됨.
			moduleInfoGetHash.put("CHECK_RES_ID", allResIds);
			
			int moduleSize = 0;
			List moduleList = null;
			// The module lookup runs only when there is at least one resource id. Otherwise
			// moduleList stays null and its reported size is 0.
			if(allResIds != null && allResIds.length > 0) {
				// This overload takes only the copied map and no DAO, unlike the one
				// getBuildFormInfo calls.
				moduleList = CFAppInit.getModuleMgr().getModuleInfoWithAddDeployByInstIdResIds(moduleInfoGetHash);
				moduleSize = moduleList.size();
			}
			
			
			// Only non-empty codes are kept as job groups that may be built.
			HashMap[] jobGroupBuild =  CodeServiceUtil.findCodeList("JOB_GROUP_BUILD");
			
			ArrayList buildJobList = new ArrayList();
			
			if(jobGroupBuild != null && jobGroupBuild.length > 0) {
				for(int i=0;i<jobGroupBuild.length;i++) {
					String jobGroupCd = StringHelper.evl(jobGroupBuild[i].get("CODE"), "");
					if(!StringHelper.isNull(jobGroupCd)) {
						buildJobList.add(jobGroupCd);
					}
				}
			}
			
			int buildFileListSize = 0;
			List buildListByResId = null;
			// With no direct resources the build list stays null and buildFileListSize stays 0, so
			// the parameter loop below does not run.
			if(resIds != null && resIds.length > 0) {
				// Builds are found by resource id through the web-layer BuildService, which is
				// named in full here.
				buildListByResId = com.ellenix.cf.web.services.BuildService.getInstance().findBuildListByResId(inHash);
				buildFileListSize = buildListByResId.size();
				
				// Collects the TARGET_IP@BUILD_LOC keys of distinct builds. The value "" means no
				// row for that key has been kept yet.
				HashMap buildDistinctY = new HashMap();
				
				for(int i=0;i<buildFileListSize;i++) {
					HashMap buildMap = (HashMap)buildListByResId.get(i);
					String distinctYN = StringHelper.evl(buildMap.get("DISTINCT_YN"), "");
					
					if("Y".equals(distinctYN)) {
						String key = StringHelper.evl(buildMap.get("TARGET_IP"), "") + "@" + StringHelper.evl(buildMap.get("BUILD_LOC"), "");
						buildDistinctY.put(key, "");
					}
				}
				
				// Walk backwards so that remove(i) never shifts a row not yet visited. Rows with
				// CALL_YN "N" (or missing) are dropped. For a TARGET_IP@BUILD_LOC key that has a
				// DISTINCT_YN "Y" row, the first row kept in this backward walk marks the key "Y",
				// and every earlier row with the same key is then dropped. Example: rows 0, 1 and
				// 2 share a key and all have CALL_YN "Y". Row 2 is kept and rows 1 and 0 are
				// removed.
				for(int i=buildFileListSize-1;i>=0;i--) {
					HashMap buildMap = (HashMap)buildListByResId.get(i);
					String callYN = StringHelper.evl(buildMap.get("CALL_YN"), "N");
					String jobGroup = StringHelper.evl(buildMap.get("JOB_GROUP"), "");
					String key = StringHelper.evl(buildMap.get("TARGET_IP"), "") + "@" + StringHelper.evl(buildMap.get("BUILD_LOC"), "");
					if("N".equals(callYN) || (buildDistinctY.containsKey(key) && "Y".equals(StringHelper.evl(buildDistinctY.get(key), "")))) {
						buildListByResId.remove(i);
						continue;
					} else {
						if(buildDistinctY.containsKey(key)) {
							buildDistinctY.put(key, "Y");
						}
					}
					
					// Job groups not listed in JOB_GROUP_BUILD are still shown, but marked
					// disabled.
					if(!buildJobList.contains(jobGroup)) {
						buildMap.put("DISABLED", "disabled");
					}	
					
					// JOB_GROUP_NM uses the JOB_GROUP code group here, while getBuildFormInfo uses
					// ALL_JOB_GROUP.
					buildMap.put("JOB_GROUP_NM", StringHelper.nvl(CodeServiceUtil.findCode("JOB_GROUP", jobGroup), ""));
					buildMap.put("CONNECT_TYPE_NM", PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(buildMap.get("CONNECT_TYPE"), "")));
					
				}
				// The size is refreshed after the removals; the loop below and BUILD_LIST_SIZE
				// both rely on it.
				buildFileListSize = buildListByResId.size();
			}
			
			for(int i=0;i<buildFileListSize;i++) {
				HashMap map = (HashMap)buildListByResId.get(i);
				// BUILD_ID must be present on every kept build row.
				String buildId = map.get("BUILD_ID").toString();
				List buildParamList = BuildService.getInstance().findBuildParam(buildId);
				map.put("PARAM_LIST", buildParamList);
				// inHash is reused here, so after this loop it carries the last build's BUILD_ID
				// into every later query that receives inHash.
				inHash.put("BUILD_ID", buildId);
				HashMap buildLogCount = BuildService.getInstance().findBuildLogCountByInstId(inHash);
				map.put("BUILD_RESULT_COUNT", buildLogCount.get("BUILD_RESULT_COUNT"));
			}
			
			// BUILD_JOB_RES codes are collected without skipping empty ones, unlike
			// JOB_GROUP_BUILD above. An empty code therefore lets a column with an empty JOB_GROUP
			// survive the filter, and the result loops then skip it.
			HashMap [] tempBuildJobRes = CodeServiceUtil.findCodeList("BUILD_JOB_RES");
			List buildJobRes = new ArrayList();
			if(tempBuildJobRes != null && tempBuildJobRes.length > 0) {
				for(int i=0;i<tempBuildJobRes.length;i++) {
					String jobGroup = StringHelper.evl(tempBuildJobRes[i].get("CODE"), "");
					if(!buildJobRes.contains(jobGroup)) {
						buildJobRes.add(jobGroup);
					}
				}
			}
			
			// The module column list is copied before the resource list is filtered. Both then
			// start from the same job groups and are pruned separately, against BUILD_JOB_RES and
			// BUILD_JOB_MODULE. Removing from one list does not affect the other.
			List resJobGroupColList = new BuildManager().findJobGroupByInstIdNSysType(inHash);
			List moduleJobGroupColList = null;
			if(resJobGroupColList != null) {
				moduleJobGroupColList = new ArrayList();
				moduleJobGroupColList.addAll(resJobGroupColList);
			}
			
			if(resJobGroupColList != null && resJobGroupColList.size() > 0) {
				for(int i=resJobGroupColList.size()-1;i>=0;i--) {
					HashMap resJobGroupCol = (HashMap)resJobGroupColList.get(i);
					String jobGroup = StringHelper.evl(resJobGroupCol.get("JOB_GROUP"), "");
					if(!buildJobRes.contains(jobGroup)) {
						resJobGroupColList.remove(i);
					}
				}
			}
			
			HashMap [] tempBuildJobModule = CodeServiceUtil.findCodeList("BUILD_JOB_MODULE");
			List buildJobModule = new ArrayList();
			if(tempBuildJobModule != null && tempBuildJobModule.length > 0) {
				for(int i=0;i<tempBuildJobModule.length;i++) {
					String jobGroup = StringHelper.evl(tempBuildJobModule[i].get("CODE"), "");
					if(!buildJobModule.contains(jobGroup)) {
						buildJobModule.add(jobGroup);
					}
				}
			}
			
			if(moduleJobGroupColList != null && moduleJobGroupColList.size() > 0) {
				for(int i=moduleJobGroupColList.size()-1;i>=0;i--) {
					HashMap moduleJobGroupCol = (HashMap)moduleJobGroupColList.get(i);
					String jobGroup = StringHelper.evl(moduleJobGroupCol.get("JOB_GROUP"), "");
					if(!buildJobModule.contains(jobGroup)) {
						moduleJobGroupColList.remove(i);
					}
				}
			}
			
			List deployedResList = null;
			if(!"".equals(deployId)) {
				// Last file deploy results are read whenever a deploy id exists, and one always
				// exists here because an empty id threw above.
				deployedResList = DBHelper.cacheResultSet2List(deployMgr.findLastFileDeployResult(inHash));
			}
			HashMap deployedResKeyMap = new HashMap();
			HashMap deployedRes;
			
			if(deployedResList != null && deployedResList.size() > 0) {
				for(int i=0;i<deployedResList.size();i++) {
					deployedRes = (HashMap)deployedResList.get(i);
					String resId = StringHelper.evl(deployedRes.get("RES_ID"), "");
					String targetIp = StringHelper.evl(deployedRes.get("TARGET_IP"), "");
					String targetPath = StringHelper.evl(deployedRes.get("TARGET_PATH"), "");
					// When several rows share the same RES_ID@TARGET_IP@TARGET_PATH key, the later
					// row's index overwrites the earlier one's, so the last row wins.
					String key = resId + "@" + targetIp + "@" + targetPath;
					deployedResKeyMap.put(key, new Integer(i));
				}
			}
			
			List lastResBuildResultList = null;
			if(!"".equals(deployId)) {
				HashMap lastResBuildInHash = new HashMap();
				lastResBuildInHash.put("DEPLOY_ID", deployId);
				lastResBuildInHash.put("INST_ID", instId);
				lastResBuildInHash.put("SYS_TYPE", sysType);
				// COLUMN_LIST passes the filtered resource job group columns to the query.
				lastResBuildInHash.put("COLUMN_LIST", resJobGroupColList);
				lastResBuildResultList = deployMgr.findLastResBuildResult(lastResBuildInHash);
			}

			if(lastResBuildResultList == null) lastResBuildResultList = new ArrayList();
			
			HashMap lastResBuildResult;
			HashMap lastResBuildResultKey = new HashMap();
			
			for(int i=0;i<lastResBuildResultList.size();i++) {
				lastResBuildResult = (HashMap)lastResBuildResultList.get(i);
				String resId = StringHelper.evl(lastResBuildResult.get("RES_ID"), "");
				String targetIp = StringHelper.evl(lastResBuildResult.get("TARGET_IP"), "");
				String targetPath = StringHelper.evl(lastResBuildResult.get("TARGET_PATH"), "");
				String key = resId + "@" + targetIp + "@" + targetPath;
				// For build results too, a repeated key keeps the last row's index.
				lastResBuildResultKey.put(key, new Integer(i));
			}
			
			HashMap lastDeployRes;

			String locale = StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "LANG_CD"), "ko-KR");
			
			int lastResDeployResultSize = 0;
			
			List lastResDeployResultList = new ArrayList();
			// This is a copy of the list, not of its rows. The values put into these maps below
			// also appear in DEPLOY_RES_LIST, because both lists hold the same HashMap objects.
			lastResDeployResultList.addAll(resList);
			
			// If neither lookup map has entries, the rows pass through unchanged, with no
			// IS_SUCCESS and no extra display fields.
			if(deployedResKeyMap.size() > 0 || lastResBuildResultKey.size() > 0) {
				boolean isRelatedRsc = false;
				for(int i=0;i<lastResDeployResultList.size();i++) {
					lastDeployRes = (HashMap)lastResDeployResultList.get(i);
					String resId = StringHelper.evl(lastDeployRes.get("RES_ID"), "");
					String targetIp = StringHelper.evl(lastDeployRes.get("TARGET_IP"), "");
					String targetPath = StringHelper.evl(lastDeployRes.get("TARGET_PATH"), "");
					String key = resId + "@" + targetIp + "@" + targetPath;
					String prevBuildDt = null;
					String isSuccess = null;
					
					if(deployedResKeyMap.containsKey(key)) {
						Integer index = (Integer)deployedResKeyMap.get(key);
						deployedRes = (HashMap)deployedResList.get(index);
						isSuccess = StringHelper.evl(deployedRes.get("DEPLOY_RESULT"), "");
						// Here DEPLOY_END_DT is read as yyyyMMddHHmmss, while getBuildLastResult
						// reads it with milliseconds.
						lastDeployRes.put("DEPLOY_END_DT", DateHelper.format(StringHelper.evl(deployedRes.get("DEPLOY_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
						lastDeployRes.put("DEPLOY_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(deployedRes.get("DEPLOY_RESULT"), "")));
						lastDeployRes.put("RESULT_MESSAGE", StringHelper.evl(deployedRes.get("RESULT_MESSAGE"), ""));
						prevBuildDt = StringHelper.evl(deployedRes.get("DEPLOY_END_DT"), "");
					}
					
					if(lastResBuildResultKey.containsKey(key)) {
						// When a build result exists, the deploy end time set above is discarded,
						// so ordering is judged only among the build columns. The deploy result
						// still seeds isSuccess.
						prevBuildDt = null;
						Integer index = (Integer)lastResBuildResultKey.get(key);
						lastResBuildResult = (HashMap)lastResBuildResultList.get(index);
						
						if(resJobGroupColList != null && resJobGroupColList.size() > 0) {
							for(int j=0;j<resJobGroupColList.size();j++) {
								HashMap colMap = (HashMap)resJobGroupColList.get(j);
								String colName = StringHelper.evl(colMap.get("JOB_GROUP"), "");
								
								if(!StringHelper.isNull(colName)) {
									// For direct resources a build result can replace isSuccess
									// only when the file deploy result was "S". With no deploy
									// result, isSuccess stays null here, unlike the relative and
									// module loops. Once the value is anything other than "S",
									// only the forced "F" below changes it.
									if(isSuccess != null && "S".equals(isSuccess)) {
										String jobResult = StringHelper.evl(lastResBuildResult.get(colName+"_RESULT"), "");
										if(!"".equals(jobResult)) {
											isSuccess = jobResult;
										}
									}
									
									// Job group columns are checked in list order. The first
									// column's END_DT seeds prevBuildDt. Each later column with an
									// END_DT must not end before the previous one; if it does,
									// IS_SUCCESS is forced to "F" and that column's values are not
									// copied. Both values are fixed-width yyyyMMddHHmmss strings,
									// so numeric order is time order. A value that is not numeric
									// makes Long.parseLong throw, and the whole view then returns
									// the exception message.
									if(prevBuildDt == null) {
										prevBuildDt = StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), "");
									}
									if(prevBuildDt != null && prevBuildDt.length() > 0 && !StringHelper.isNull(StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), ""))) {
										long lPrevBuildDt = Long.parseLong(prevBuildDt);
										long lCurBuildDt = Long.parseLong(StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), ""));
										if(lCurBuildDt >= lPrevBuildDt) {
											lastDeployRes.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastResBuildResult.get(colName+"_RESULT"), "")));
											lastDeployRes.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastResBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
											lastDeployRes.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
										} else {
											isSuccess = "F";
										}
										prevBuildDt = StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), "");
									} else {
										lastDeployRes.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastResBuildResult.get(colName+"_RESULT"), "")));
										lastDeployRes.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastResBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
										lastDeployRes.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastResBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
									}
								}
							}
						}
						
						
						// CONFIRM_RESULT is set only for an "S" result. Its text is message B137
						// in the language from CF_OPTIONS LANG_CD, which defaults to ko-KR.
						String confirmResult = StringHelper.evl(lastResBuildResult.get("RESULT"), "");
						if("S".equals(confirmResult)) {
							lastDeployRes.put("CONFIRM_RESULT", StringHelper.evl(MessageHelper.getInstance().getMessage("B137", locale), ""));
						}
						
						// The batch deploy result is shown only when DEPLOY_DT is at or after
						// prevBuildDt, which is the last non-empty column end time that was
						// checked.
						if(!StringHelper.isNull(prevBuildDt) && !StringHelper.isNull(StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), ""))) {
							long lBatchDeployDt = Long.parseLong(StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), ""));
							long lPrevBuildDt = Long.parseLong(prevBuildDt);
							if(lBatchDeployDt >= lPrevBuildDt) {
								String isDeploy = StringHelper.evl(lastResBuildResult.get("IS_DEPLOY"), "");
								lastDeployRes.put("BATCH_DEPLOY_RESULT", StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", isDeploy) , ""));
								String batchDeployDt = StringHelper.evl(lastResBuildResult.get("DEPLOY_DT"), "");
								lastDeployRes.put("BATCH_DEPLOY_DT", DateHelper.format(batchDeployDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
							}
						}
					}
					
					// IS_SUCCESS keeps the raw code. Only the per-column results are mapped
					// through cf.success.type.
					lastDeployRes.put("IS_SUCCESS", StringHelper.evl(isSuccess, ""));
					
					// isRelatedRsc is false for direct resources and true in the relative loop
					// below.
					addExtraField4Display(isRelatedRsc, lastDeployRes);
				}
			}
			lastResDeployResultSize = lastResDeployResultList.size();
			
			int lastRelResDeployResultSize = 0;
			List lastRelResDeployResultList = new ArrayList();
			lastRelResDeployResultList.addAll(relativeResList);
			
			if(deployedResKeyMap.size() > 0 || lastResBuildResultKey.size() > 0) {
				boolean isRelatedRsc = true;
				for(int i=0;i<lastRelResDeployResultList.size();i++) {
					HashMap lastDeployRelativeRes;
					lastDeployRelativeRes = (HashMap)lastRelResDeployResultList.get(i);
					
					String resId = StringHelper.evl(lastDeployRelativeRes.get("RES_ID"), "");
					String targetIp = StringHelper.evl(lastDeployRelativeRes.get("TARGET_IP"), "");
					String targetPath = StringHelper.evl(lastDeployRelativeRes.get("TARGET_PATH"), "");
					String key = resId + "@" + targetIp + "@" + targetPath;
					String prevBuildDt = null;
					String isSuccess = null;
					
					// Relative resources are matched only against build results. The file deploy
					// results are not consulted for them.
					if(lastResBuildResultKey.containsKey(key)) {
						Integer index = (Integer)lastResBuildResultKey.get(key);
						HashMap lastRelativeResBuildResult = (HashMap)lastResBuildResultList.get(index);
						
						if(resJobGroupColList != null && resJobGroupColList.size() > 0) {
							for(int j=0;j<resJobGroupColList.size();j++) {
								HashMap colMap = (HashMap)resJobGroupColList.get(j);
								String colName = StringHelper.evl(colMap.get("JOB_GROUP"), "");
								
								if(!StringHelper.isNull(colName)) {
									// Unlike the direct-resource loop, a null isSuccess also takes
									// the first non-empty column result.
									if(isSuccess == null || "S".equals(isSuccess)) {
										String jobResult = StringHelper.evl(lastRelativeResBuildResult.get(colName+"_RESULT"), "");
										if(!"".equals(jobResult)) {
											isSuccess = jobResult;
										}
									}
									
									if(prevBuildDt == null) {
										prevBuildDt = StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), "");
									}
									if(prevBuildDt != null && prevBuildDt.length() > 0 && !StringHelper.isNull(StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), ""))) {
										long lPrevBuildDt = Long.parseLong(prevBuildDt);
										long lCurBuildDt = Long.parseLong(StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), ""));
										if(lCurBuildDt >= lPrevBuildDt) {
											lastDeployRelativeRes.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastRelativeResBuildResult.get(colName+"_RESULT"), "")));
											lastDeployRelativeRes.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastRelativeResBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
											lastDeployRelativeRes.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
										} else {
											isSuccess = "F";
										}
										prevBuildDt = StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), "");
									} else {
										lastDeployRelativeRes.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastRelativeResBuildResult.get(colName+"_RESULT"), "")));
										lastDeployRelativeRes.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastRelativeResBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
										lastDeployRelativeRes.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastRelativeResBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
									}
								}
							}
						}
						
						String confirmResult = StringHelper.evl(lastRelativeResBuildResult.get("RESULT"), "");
						if("S".equals(confirmResult)) {
							lastDeployRelativeRes.put("CONFIRM_RESULT", StringHelper.evl(MessageHelper.getInstance().getMessage("B137", locale), ""));
						}
						
						if(!StringHelper.isNull(prevBuildDt) && !StringHelper.isNull(StringHelper.evl(lastRelativeResBuildResult.get("DEPLOY_DT"), ""))) {
							long lBatchDeployDt = Long.parseLong(StringHelper.evl(lastRelativeResBuildResult.get("DEPLOY_DT"), ""));
							long lPrevBuildDt = Long.parseLong(prevBuildDt);
							if(lBatchDeployDt >= lPrevBuildDt) {
								String isDeploy = StringHelper.evl(lastRelativeResBuildResult.get("IS_DEPLOY"), "");
								lastDeployRelativeRes.put("BATCH_DEPLOY_RESULT", StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", isDeploy) , ""));
								String batchDeployDt = StringHelper.evl(lastRelativeResBuildResult.get("DEPLOY_DT"), "");
								lastDeployRelativeRes.put("BATCH_DEPLOY_DT", DateHelper.format(batchDeployDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
							}
						}
					}
					
					lastDeployRelativeRes.put("IS_SUCCESS", StringHelper.evl(isSuccess, ""));
					
					
					addExtraField4Display(isRelatedRsc, lastDeployRelativeRes);
				}
			}
			lastRelResDeployResultSize = lastRelResDeployResultList.size();

			
			int lastModuleDeployResultSize = 0;
			
			List lastModuleBuildResultList = null;
			if(!"".equals(deployId)) {
				HashMap lastModuleBuildInHash = new HashMap();
				lastModuleBuildInHash.put("DEPLOY_ID", deployId);
				lastModuleBuildInHash.put("INST_ID", instId);
				lastModuleBuildInHash.put("SYS_TYPE", sysType);
				// Module results use the module column list, filtered against BUILD_JOB_MODULE.
				lastModuleBuildInHash.put("COLUMN_LIST", moduleJobGroupColList);
				lastModuleBuildResultList = deployMgr.findLastModuleBuildResult(lastModuleBuildInHash);
			}
			if(lastModuleBuildResultList == null) lastModuleBuildResultList = new ArrayList();
			
			HashMap lastModuleBuildResult;
			HashMap lastModuleBuildResultKey = new HashMap();
			
			for(int i=0;i<lastModuleBuildResultList.size();i++) {
				lastModuleBuildResult = (HashMap)lastModuleBuildResultList.get(i);
				String key = StringHelper.evl(lastModuleBuildResult.get("MODULE_ID"), "");
				// A repeated MODULE_ID keeps the last row's index.
				lastModuleBuildResultKey.put(key, new Integer(i));
			}
			
			HashMap lastDeployModule;
			
			List lastModuleDeployResultList = new ArrayList();
			// The module result list shares the module row maps, so fields added below also appear
			// in DEPLOY_MODULE_LIST.
			if(moduleList != null) {
				lastModuleDeployResultList.addAll(moduleList);
			}
			// Modules are keyed by MODULE_ID alone. Without any build results the module rows are
			// left unchanged.
			if(lastModuleBuildResultKey.size() > 0) {
				for(int i=0;i<lastModuleDeployResultList.size();i++) {
					lastDeployModule = (HashMap)lastModuleDeployResultList.get(i);
					
					// MODULE_ID must be present on every module row, or toString throws.
					String moduleId = lastDeployModule.get("MODULE_ID").toString();
					
					String prevBuildDt = null;
					String isSuccess = null;
					
					if(lastModuleBuildResultKey.containsKey(moduleId)) {
						Integer index = (Integer)lastModuleBuildResultKey.get(moduleId);
						
						lastModuleBuildResult = (HashMap)lastModuleBuildResultList.get(index);
						
						if(moduleJobGroupColList != null && moduleJobGroupColList.size() > 0) {
							for(int j=0;j<moduleJobGroupColList.size();j++) {
								HashMap colMap = (HashMap)moduleJobGroupColList.get(j);
								
								String colName = StringHelper.evl(colMap.get("JOB_GROUP"), "");
								
								if(!StringHelper.isNull(colName)) {
									if(isSuccess == null || "S".equals(isSuccess)) {
										String jobResult = StringHelper.evl(lastModuleBuildResult.get(colName+"_RESULT"), "");
										if(!"".equals(jobResult)) {
											isSuccess = jobResult;
										}
									}
									
									if(prevBuildDt == null) {
										prevBuildDt = StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), "");
									}
									if(prevBuildDt != null && prevBuildDt.length() > 0 && !StringHelper.isNull(StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), ""))) {
										long lPrevBuildDt = Long.parseLong(prevBuildDt);
										long lCurBuildDt = Long.parseLong(StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), ""));
										if(lCurBuildDt >= lPrevBuildDt) {
											lastDeployModule.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastModuleBuildResult.get(colName+"_RESULT"), "")));
											lastDeployModule.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastModuleBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
											lastDeployModule.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
										} else {
											isSuccess = "F";
										}
										prevBuildDt = StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), "");
									} else {
										lastDeployModule.put(colName+"_RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(lastModuleBuildResult.get(colName+"_RESULT"), "")));
										lastDeployModule.put(colName+"_BUILD_LOG_LOC", StringHelper.evl(lastModuleBuildResult.get(colName+"_BUILD_LOG_LOC"), ""));
										lastDeployModule.put(colName+"_END_DT", DateHelper.format(StringHelper.evl(lastModuleBuildResult.get(colName+"_END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
									}
								}
							}
						}
						
						String confirmResult = StringHelper.evl(lastModuleBuildResult.get("RESULT"), "");
						if("S".equals(confirmResult)) {
							lastDeployModule.put("CONFIRM_RESULT", StringHelper.evl(MessageHelper.getInstance().getMessage("B137", locale), ""));
						}
						
						String makeYN = StringHelper.evl(lastModuleBuildResult.get("MAKE_YN"), "");
						// MAKE_YN is copied from the build result, and it is empty when missing.
						lastDeployModule.put("MAKE_YN", StringHelper.evl(makeYN, ""));
						
						if(!StringHelper.isNull(prevBuildDt) && !StringHelper.isNull(StringHelper.evl(lastModuleBuildResult.get("DEPLOY_DT"), ""))) {
							long lBatchDeployDt = Long.parseLong(StringHelper.evl(lastModuleBuildResult.get("DEPLOY_DT"), ""));
							long lPrevBuildDt = Long.parseLong(prevBuildDt);
							if(lBatchDeployDt >= lPrevBuildDt) {
								String isDeploy = StringHelper.evl(lastModuleBuildResult.get("IS_DEPLOY"), "");
								lastDeployModule.put("BATCH_DEPLOY_RESULT", StringHelper.evl(PropertyService.getInstance().getProperty("cf.success.type", isDeploy) , ""));
								String batchDeployDt = StringHelper.evl(lastModuleBuildResult.get("DEPLOY_DT"), "");
								lastDeployModule.put("BATCH_DEPLOY_DT", DateHelper.format(batchDeployDt, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
							}
						}
					}
					
					lastDeployModule.put("IS_SUCCESS", StringHelper.evl(isSuccess, ""));
				}
			}
			lastModuleDeployResultSize = lastModuleDeployResultList.size();
			
			
			// viewPage and rowCount default to 1 and 20 and are passed to the history query and to
			// the paging setup.
			int viewPage  = getWrapper(request).getInt("viewPage", 1) ; // 현재 페이지인덱스
			int rowCount  = getWrapper(request).getInt("rowCount", 20) ; 	 // 페이지당 행 수
			
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("ORDER_BY", " ORDER BY START_DT DESC");
			
			String key = "cf.deploy.DeployResultDAO.findObjsWithSuccessCount";
			// The history page is read with the whole inHash, whose paging and order keys were
			// just set.
			List deployHistoryList = DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
			int deployHistorySize = deployHistoryList.size();
			
			for(int i=0;i<deployHistoryList.size();i++) {
				HashMap map = (HashMap)deployHistoryList.get(i);
				map.put("SCHEDULE_TYPE", PropertyService.getInstance().getProperty("cf.schedule.type", StringHelper.evl(map.get("SCHEDULE_TYPE"), "")));
				// Formatted times go to FORMAT_START_DT and FORMAT_END_DT, leaving the raw values
				// in place. SCHEDULE_TYPE and RESULT are replaced by their labels.
				map.put("FORMAT_START_DT", DateHelper.format(StringHelper.evl(map.get("START_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				map.put("FORMAT_END_DT", DateHelper.format(StringHelper.evl(map.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				
				map.put("RESULT", PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(map.get("RESULT"), "")));
			}
			
			AbstractBatchService batchService = new DeployBatchService();
			// The scheduled task is looked up under "DEPLOY_" plus the deploy id. NOW_DEPLOYING is
			// set only for a non-empty status other than "A", while STATUS_NAME is set for any
			// scheduled task.
			if(batchService.isScheduled("DEPLOY_"+deployId)) {
				HashMap batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_"+deployId)).getStatus();
				String batchStatus = StringHelper.evl(batchMap.get("STATUS"), "");
				if(!"".equals(batchStatus) && !"A".equals(batchStatus)) {
					model.put("NOW_DEPLOYING", "Y");
				}
				model.put("STATUS_NAME", StringHelper.evl(PropertyService.getInstance().getProperty("cf.status", batchStatus),""));
			}
			
			if(deployMgr.existDeployBatchServiceByInstIdNSysType(inHash)) {
				model.put("EXIST_DEPLOY_BATCH_RES", "1");
			} else {
				model.put("EXIST_DEPLOY_BATCH_RES", "0");
			}
			
			// SMART CLIENT ==================================
			String CFSMIP = request.getServerName();
			String CFSMPORT = ""+request.getServerPort();
			
			// WEB서버용
			String url = WebHelper.getUrl(request);
			String classIdSourceViewer = url + "/changeflow/smartclient/CFSmartClient.DLL#CFSmartClient.SourceViewer";
			String service  = url + "/services/ITPWebService";
			String lang = CodeServiceUtil.findCode("CF_SMART_CLIENT", "LANG");
			
			// 세션 저장
			String sessionId = url+"/"+getSession(request).getId();
			
			model.put("CLASS_ID_SOURCEVIEWER", classIdSourceViewer);
			model.put("SERVICE", service);
			model.put("URL", url);
			model.put("CFSMIP", CFSMIP);
			model.put("CFSMPORT", CFSMPORT);
			model.put("LANG", lang);
			model.put("USER_ID", getUserId(request));
			model.put("SESSION_ID",sessionId);
			
			
			model.put("RESOURCE_DOWNLOAD_ACTIONS", "com.ellenix.cf.actions.file.FileContentGetAction");
			
			List deployBatchConfirmList = deployMgr.getDeployBatchConfirmByDeployIdForInterim(inHash);
			if(deployBatchConfirmList != null && deployBatchConfirmList.size() > 0) {
				model.put("DEPLOY_BATCH_CONFIRM_YN", "Y");
				
				DeployConfMgr deployConfMgr = new DeployConfMgr();
				List nextBatchDeployDtList = deployConfMgr.getDeployConfMonitorList();
				// Only the first schedule row for this SYS_TYPE with a non-empty next time is
				// used.
				if(nextBatchDeployDtList != null && nextBatchDeployDtList.size() > 0) {
					for(int i=0;i<nextBatchDeployDtList.size();i++) {
						HashMap map = (HashMap)nextBatchDeployDtList.get(i);
						if(sysType.equals(StringHelper.evl(map.get("SYS_TYPE"), ""))) {
							String nextBatchDeployDt = StringHelper.evl(map.get("NEXT_DEPLOY_SCHEDULE_TIME"), "");
							if(!StringHelper.isNull(nextBatchDeployDt)) {
								model.put("NEXT_BATCH_DEPLOY_DT", nextBatchDeployDt);
								break;
							}
						}
					}
				}
			}
			
			// These sizes were taken before the lists were filled in. BUILD_LIST_SIZE is the size
			// after filtering.
			model.put("DEPLOY_RES_LIST_SIZE", String.valueOf(resSize));
			model.put("DEPLOY_RES_LIST", resList);
			model.put("DEPLOY_RELATIVE_RES_LIST_SIZE", String.valueOf(relativeResSize));
			model.put("DEPLOY_RELATIVE_RES_LIST", relativeResList);
			model.put("DEPLOY_MODULE_LIST_SIZE", String.valueOf(moduleSize));
			model.put("DEPLOY_MODULE_LIST", moduleList);
			model.put("BUILD_LIST_SIZE", String.valueOf(buildFileListSize));
			model.put("BUILD_LIST", buildListByResId);
			model.put("LAST_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastResDeployResultSize));
			model.put("LAST_RES_DEPLOY_RESULT_LIST", lastResDeployResultList);
			model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastRelResDeployResultSize));
			model.put("LAST_RELATIVE_RES_DEPLOY_RESULT_LIST", lastRelResDeployResultList);
			model.put("LAST_MODULE_DEPLOY_RESULT_LIST_SIZE", String.valueOf(lastModuleDeployResultSize));
			model.put("LAST_MODULE_DEPLOY_RESULT_LIST", lastModuleDeployResultList);
			model.put("DEPLOY_HISTORY_LIST_SIZE", String.valueOf(deployHistorySize));
			model.put("DEPLOY_HISTORY_LIST", deployHistoryList);
			model.put("INST_ID", instId);
			model.put("SYS_TYPE", sysType);
			model.put("DEPLOY_ID", deployId);
			model.put("TAB_NO", tabNo);
			
			// Only tab numbers 0 to 2 are shown. Any other TAB_NO hides all three tabs.
			model.put("TAB_0_DISPLAY", "0".equals(tabNo) ? "block" : "none");
			model.put("TAB_1_DISPLAY", "1".equals(tabNo) ? "block" : "none");
			model.put("TAB_2_DISPLAY", "2".equals(tabNo) ? "block" : "none");
			model.put("TAB_0_GIF", "0".equals(tabNo) ? "_on" : "");
			model.put("TAB_1_GIF", "1".equals(tabNo) ? "_on" : "");
			model.put("TAB_2_GIF", "2".equals(tabNo) ? "_on" : "");
			
			// A null column list is reported with size "0", while the list key holds null.
			model.put("RES_JOB_GROUP_COL_LIST_SIZE", resJobGroupColList != null ? String.valueOf(resJobGroupColList.size()) : "0");
			model.put("RES_JOB_GROUP_COL_LIST", resJobGroupColList);
			model.put("MODULE_JOB_GROUP_COL_LIST_SIZE", moduleJobGroupColList != null ? String.valueOf(moduleJobGroupColList.size()) : "0");
			model.put("MODULE_JOB_GROUP_COL_LIST", moduleJobGroupColList);
			
			model.put("DIV_HEIGHT_1", getWrapper(request).getString("DIV_HEIGHT_1", ""));
			model.put("DIV_HEIGHT_2", getWrapper(request).getString("DIV_HEIGHT_2", ""));
			model.put("DIV_HEIGHT_3", getWrapper(request).getString("DIV_HEIGHT_3", ""));
			model.put("DIV_HEIGHT_4", getWrapper(request).getString("DIV_HEIGHT_4", ""));
			model.put("DIV_HEIGHT_5", getWrapper(request).getString("DIV_HEIGHT_5", ""));
			model.put("DIV_HEIGHT_6", getWrapper(request).getString("DIV_HEIGHT_6", ""));
			model.put("DIV_HEIGHT_7", getWrapper(request).getString("DIV_HEIGHT_7", ""));
			
			setPagingParameter(viewPage, rowCount, deployHistorySize, model);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}


	/**  배포 실행 취소 처리 
	 */
	public String cancelDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		// Returns null on success, or the exception message on failure.
		try
		{
			// DEPLOY_ID is read raw, with no check, and handed straight to cancelDeployRun.
			DeployService.getInstance().cancelDeployRun( request.getParameter( "DEPLOY_ID" ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 그룹 배포 폼정보를 얻음
	 */
	public String getCreateGroupFormInfo( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			HashMap map = DeployService.getInstance().getDeployManager().findDeployGroupByDeployGroupId( inHash );
			
			// An empty map stands in for a missing group, so the later lookups and
			// DEPLOY_GROUP_MAP never see null.
			if(map == null)
				map = new HashMap();
			
			// Builds "--;00;01;...;23;" with a trailing ';'.
			String hourVal = "--;" ; //시 선택 목록 ("--" 다음 00~23, ';' 구분)
			String hourTmp = "";
			for(int i=0; i < 24; i++)
			{
				hourTmp = new Integer(i).toString();
				if(i < 10) hourTmp = "0" + hourTmp;
				hourVal += hourTmp + ";";
			}
			
			// Builds "--;00;...;59;" in the same format.
			String minuteVal = "--;" ;			
			String minuteTmp = "";
			for(int i=0; i < 60; i++)
			{
				minuteTmp = new Integer(i).toString();
				if(i < 10) minuteTmp = "0" + minuteTmp;
				minuteVal += minuteTmp + ";";
			}

			// DEFAULT_DT is always present, but DEFAULT_HOUR and DEFAULT_MIN exist only for "R"
			// schedules.
			model.put("DEFAULT_DT", "");

			String expectedDeployDt = (String)map.get("EXPECTED_DEPLOY_DT");
			// Only reserved ("R") schedules fill the defaults. The stored value needs at least 12
			// characters: characters 0-7 give the date, 8-9 the hour and 10-11 the minute. A
			// shorter value throws, and the exception message is returned.
			if("R".equals((String)map.get("SCHEDULE_TYPE")) && expectedDeployDt != null){
				model.put("DEFAULT_DT", expectedDeployDt.substring(0, 8));
				model.put("DEFAULT_HOUR", expectedDeployDt.substring(8, 10));
				model.put("DEFAULT_MIN", expectedDeployDt.substring(10, 12));
			}

			model.put("HOUR_VALUE", hourVal);
			model.put("MINUTE_VALUE", minuteVal);
			
			model.put("DEPLOY_GROUP_MAP", map);
			
			model.put("USER_ID", getUserId(request));
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}
	
	
	/**
	 * 그룹 배포 처리 
	 */
	public String createGroupDeploy( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			// Every deploy of the group is run in list order.
			List deployGroupList = DeployService.getInstance().getDeployManager().findDeployListByDeployGroupId( inHash );
			
			if(deployGroupList != null)
			{
			
				// The raw list is cast to List<HashMap>, so each element must be a HashMap.
				for(HashMap map : (List<HashMap>)deployGroupList )
				{
					try
					{
						// Each deploy map is marked IS_DEPLOY = "Y" before it is passed to
						// executeDeploy.
						map.put( "IS_DEPLOY" , "Y" );
						DeployService.getInstance().executeDeploy(false, map);
					}
					catch ( Exception e )
					{
						// If any single deploy fails, every deploy in the group is cancelled,
						// including ones not yet reached in the loop, and the loop stops. A
						// missing DEPLOY_ID throws here and the exception reaches the outer catch.
						for(HashMap cancelMap : (List<HashMap>)deployGroupList )
						{
							DeployService.getInstance().cancelDeployRun( cancelMap.get( "DEPLOY_ID" ).toString() );
						}
						e.printStackTrace();
						break;
					}
				}
			}
			
			// Rebuilds the form model after deploying. Any error string it returns is ignored
			// here.
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 그룹 배포 실행 취소 처리 
	 */
	public String cancelGroupDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			// Cancels each deploy of the group in turn. A failure stops the loop, so later deploys
			// stay uncancelled, and the message is returned without rebuilding the form.
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			List deployGroupList = DeployService.getInstance().getDeployManager().findDeployListByDeployGroupId( inHash );
			
			if(deployGroupList != null)
			{
			
				for(HashMap map : (List<HashMap>)deployGroupList )
				{
					// DEPLOY_ID must be present on each row, or toString throws.
					DeployService.getInstance().cancelDeployRun( map.get( "DEPLOY_ID" ).toString() );
				}
			}
			
			// The form is rebuilt after cancelling, and its error string is ignored.
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	
	/**
	 * 통합 배포 처리 
	 */
	public String createGroupMergeDeploy( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			HashMap inHash = new HashMap();
			inHash.put( "DEPLOY_GROUP_ID" , deployGroupId );
			// SCHEDULE_TYPE defaults to I. For R, the start time equals the requested
			// EXPECTED_DEPLOY_DT, passed as sent without reformatting.
			inHash.put( "SCHEDULE_TYPE" , req.getString( "SCHEDULE_TYPE" , "I" ) );
			inHash.put( "EXPECTED_DEPLOY_DT" , req.getString( "EXPECTED_DEPLOY_DT" , "" ) );
			inHash.put("USER_ID",getUserId(request));
			
			//SCHEDULE_TYPE 이 R 인 경우 시작일시를 예정 배포일시로 지정
			if(req.getString( "SCHEDULE_TYPE" , "I" ).equals("R")){
				inHash.put("START_DT", req.getString( "EXPECTED_DEPLOY_DT" , "" ));
			}
			
			// executeMultiDeploy receives the group id, schedule, time and user, not a list of
			// deploys.
			DeployService.getInstance().executeMultiDeploy(  inHash );
			
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	

	/**
	 * 통합 배포 예약취소 처리 
	 */
	public String cancelGroupMergeDeployBuild( HttpServletRequest request , HttpServletResponse response , HashMap model )
	{
		try
		{
			HttpRequestWrapper req = getWrapper( request );
			String deployGroupId = req.getString( "DEPLOY_GROUP_ID" , "" );
			// The group is cancelled as a whole through cancelGroupDeployRun, and then the form is
			// rebuilt.
			DeployService.getInstance().cancelGroupDeployRun( deployGroupId );
			getCreateGroupFormInfo( request , response , model );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
}
