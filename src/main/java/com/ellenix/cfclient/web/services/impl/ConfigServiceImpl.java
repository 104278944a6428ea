/*
 * Request handlers for the configuration screens of a build and deploy tool: business collect
 * locations, programs and their locations, build files, build object locations and targets,
 * connections, scripts, approval lines, workflow participants, project authorities, deploy time
 * limits, collect mappings and holidays. Each public handler reads request parameters, calls DAOs,
 * managers or the workflow engine, and fills the caller's model map for the view. It returns null
 * on success or an exception message, caught inside the handler, as the error. Most handlers
 * choose insert or update by whether an id parameter is empty, and release their DAO in a finally
 * block. Handlers that write several related tables open a transaction with begin, commit at the
 * end and roll back in the catch.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.auth.ProjectAuthHandler;
import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.rt.biz.loc.BizLocDAO;
import com.ellenix.cf.rt.build.BuildDAO;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.cf.rt.build.BuildObjectLocDAO;
import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.module.ModuleDAO;
import com.ellenix.cf.rt.module.ModuleMgr;
import com.ellenix.cf.rt.script.AllScriptMgr;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.Crypt;
import com.ellenix.cf.util.ICFConstants;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cfclient.actions.connection.ConnectManager;
import com.ellenix.cfclient.actions.project.auth.ProjectAuthManager;
import com.ellenix.cfclient.actions.project.mapping.ProjectMappingManager;
import com.ellenix.cfclient.actions.repopt.RepositoryMgr;
import com.ellenix.cfclient.interfaces.CMInterfaceMgr;
import com.ellenix.cfclient.util.PropertyServiceUtil;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IConfigService;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.DateUtil;
import com.ellenix.express.util.LocaleHelper;
import com.ellenix.site.dao.wfline.ApproveLineDAO;
import com.ellenix.site.dao.wfline.NotifyNextConfDAO;
import com.ellenix.site.manager.wfenigne.WfEngineManager;
import com.ellenix.wfapplication.dao.user.UserDAO;
import com.ellenix.wfapplication.util.NextActUtil;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.work.WorkItem;
import com.itplus.wf.work.WorkParticipant;
import com.itplus.wf.work.WorkPerformer;
import com.itplus.wf.work.WorkService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.query.QueryService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

/**
 * Class Name  : ConfigServiceImpl.java
 * Description : 설정관련 서비스처리
 *
 */
public class ConfigServiceImpl extends AbstractService implements IConfigService{
	
	/**
	 * Shared by every handler of this instance; error messages are logged with first argument 1,
	 * and the script lookups trace each copied field with 128.
	 */
	private final Logger logger = new Logger("cf.user.log");
	
	
	/**
	 * Loads the collect mapping for the PJT_NAME parameter. A missing parameter reaches the lookup
	 * as null, since request.getParameter returns null for absent names.
	 */
	public String getProjectInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try{
			HashMap input =  new HashMap();
			input.put("PJT_NAME", request.getParameter("PJT_NAME"));
			ProjectMappingManager manager = new ProjectMappingManager();
			CacheResultSet rs = manager.selectCollectMapppingInfo(input);
			// Only the first mapping row for PJT_NAME is copied into the model. A failed lookup
			// returns its error message.
			if(rs.next()){
				model.putAll(rs.getMap());
			}
		}catch(Exception e){
			// The stack trace goes to standard error and the message becomes the return value,
			// which callers treat as the error text.
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}

	/**
	 * 업무영역 정보 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getBizLocInfo (HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		// Created only when BIZ_LOC_ID is given, but the finally block passes it to
		// DBHelper.release in every case.
		BizLocDAO bizLocDAO = null;
		HashMap bizLocInfo = null;
		
		try {
			// getString with a default of "" turns a missing parameter into an empty string, so
			// the isNull checks below see "" rather than null.
			String bizLocId = getWrapper(request).getString("BIZ_LOC_ID", "");
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			// Any exception from this check lands in the catch below, and its message is what the
			// caller receives.
			ValidationHelper.validNull(bizId, "BIZ_ID is null");
						
			// [1] 업무구분이름 조회
			String bizNm = BizService.getInstance().findBizName(bizId);
			// The same map feeds the location lookup and the collect list query in step [3], so
			// when BIZ_LOC_ID is present it also goes to that query as a condition.
			HashMap<String, String> inHash = new HashMap <String, String>();
			inHash.put("BIZ_ID", bizId);
			
			if (!StringHelper.isNull(bizLocId)) {
				// [2] 정보수집 ID에 대한 수집정보 및 운영정보 조회
				inHash.put("BIZ_LOC_ID", bizLocId);
				bizLocDAO = new BizLocDAO();
				// When no row matches, the map is treated as absent: the instanceof HashMap test
				// further down is false for null, so no location columns reach the model.
				bizLocInfo = DBHelper.cacheResultSet2HashMap(bizLocDAO.findObj(inHash));
			}
			
			// [3] 정보수집정보 조회
			List collectInfoList = DBHelper.cacheResultSet2List(new BizManager().findCollectListByBizIdNotArtifact(inHash));
			// instanceof List is false only for null here, so a missing result becomes an empty
			// list and the view never gets null.
			if (!(collectInfoList instanceof List)) collectInfoList = new ArrayList();
			
			// [4] 시스템분류 조회
			List sysTypeList = PropertyServiceUtil.getProperties("cf.system.type");
			if (!(sysTypeList instanceof List)) sysTypeList = new ArrayList();
			
			// [5] 접속정보 조회
	        HashMap connHash = new HashMap();
	        connHash.put("USE_YN", "Y");
	        // Only connections whose USE_YN is "Y" are offered for selection.
	        List<HashMap> connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(connHash));
	        if (!(connectionList instanceof List)) connectionList = new ArrayList();
	        
	        // Each connection row is changed in place to add MACHINE_TYPE_NM, the display name of
	        // its MACHINE_TYPE code under the property group "cf.machine.type". A null
	        // MACHINE_TYPE is looked up as "", and nvl turns a missing name into "", so every row
	        // gets a non-null name.
	        int connListSize = connectionList.size();
			for(int i = 0; i < connListSize; i++){
				HashMap map = connectionList.get(i);  
				map.put("MACHINE_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.machine.type", StringHelper.evl(map.get("MACHINE_TYPE"), "")), ""));
			}
			
	        // 배포유형 조회
	        List deployTypeList = new ArrayList();
	        // Each DEPLOY_TYPE code row gets KEY and VALUE copies of CODE and CODE_VALUE, so the
	        // view can use the same key/value fields as the property lists. A null code array
	        // leaves the list empty.
	        HashMap[] deployTypeCode = CodeServiceUtil.findCodeList("DEPLOY_TYPE");
	        if (deployTypeCode != null) {
				for(int i = 0; i < deployTypeCode.length; i++){
					deployTypeCode[i].put("KEY", deployTypeCode[i].get("CODE"));
					deployTypeCode[i].put("VALUE", deployTypeCode[i].get("CODE_VALUE"));
					deployTypeList.add(deployTypeCode[i]);
				}				
			}
	        
			// BIZ_ID and BIZ_NM are set before the location columns are copied, so a same-named
			// column from the location row replaces them.
			model.put("BIZ_ID", bizId);
			model.put("BIZ_NM", bizNm);
									
			model.put("COLLECT_INFO_LIST", collectInfoList);
			model.put("SYS_TYPE_LIST", sysTypeList);
			model.put("DEPLOY_TYPE_LIST", deployTypeList);
			model.put("CONNECTION_LIST", connectionList);
			
			/**		설정정보추가		[start]					*/			
			if (bizLocInfo instanceof HashMap) {
				
				Set<String> keySet = bizLocInfo.keySet();
				for (String key : keySet) {
					// Null column values become "" through evl, so the view only sees strings for
					// these keys.
					model.put(key, StringHelper.evl(bizLocInfo.get(key),"") );
				}
			}
			/**		설정정보추가		[end]					*/
			
		} catch (Exception e) {
			// The message is logged and also returned as the error text.
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(bizLocDAO);
		}
		
		return null;
	}

	/**
	 * 프로그램 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateModuleBasic(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// Released in finally even though it is created inside the try, so a failure before
		// construction still reaches release with null.
		ModuleDAO moduleDAO = null;

		try {
			// getValueFromRequestById gives "" for absent parameters, so the four values and
			// BIZ_ID are never null in inHash.
			String moduleId = getValueFromRequestById(request, "MODULE_ID");
			String moduleName = getValueFromRequestById(request, "MODULE_NAME");
			String moduleDesc = getValueFromRequestById(request, "MODULE_DESC");
			String moduleType = getValueFromRequestById(request, "MODULE_TYPE");
			HashMap<String, String> inHash = new HashMap <String, String>();

			inHash.put("MODULE_ID", moduleId);
			inHash.put("MODULE_TYPE", moduleType);
			inHash.put("MODULE_NAME", moduleName);
			inHash.put("MODULE_DESC", moduleDesc);
			inHash.put("BIZ_ID", getValueFromRequestById(request, "BIZ_ID"));
			// The acting user's id comes from the base class, not from the request, so the form
			// cannot set it.
			inHash.put("USER_ID", this.getUserId(request));
			
			moduleDAO = new ModuleDAO();
			// An empty MODULE_ID inserts and otherwise updates. On insert the model gets the
			// new MODULE_ID that the DAO put in inHash.
			if (StringHelper.isNull(moduleId)) moduleDAO.insertModuleBasic(inHash);
			else moduleDAO.updateModuleBasic(inHash);
			model.put("MODULE_ID", inHash.get("MODULE_ID"));
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			// The DAO is released whether the insert or update succeeded or threw.
			DBHelper.release(moduleDAO);
		}
		
		return null;
	}
	
	/**
	 * 프로그램 위치정보 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getModuleLocInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		
		// Only created in the non-MODIFY branch; in MODIFY mode the finally block releases null.
		ModuleDAO moduleDAO = null;
		HashMap moduleInfo = null;
		HashMap moduleLocInfo = null;
		try {
			String moduleId = getWrapper(request).getString("MODULE_ID", "");
			String connectId = getWrapper(request).getString("CONNECT_ID", "");
			String sysType = getWrapper(request).getString("SYS_TYPE", "");
			String modulePath = getWrapper(request).getString("MODULE_PATH", "");
			String modeValue = getWrapper(request).getString("MODE","");
			
			// MODULE_ID is required in both modes; without it nothing is queried and the message
			// is returned.
			ValidationHelper.validNull(moduleId, "MODULE_ID is null");
						
			HashMap inHash = new HashMap <String, String>();
			inHash.put("MODULE_ID", moduleId);
			
			// MODE "MODIFY" selects one location row by the full key MODULE_ID, CONNECT_ID,
			// SYS_TYPE and MODULE_PATH through ModuleMgr. Any other MODE looks up by MODULE_ID
			// alone through ModuleDAO.findObj.
			if ("MODIFY".equals(modeValue)) {
				  inHash.put("MODULE_ID", moduleId);
				  inHash.put("CONNECT_ID", connectId);
				  inHash.put("SYS_TYPE", sysType);
				  inHash.put("MODULE_PATH", modulePath);
				  ModuleMgr moduleMgr = new ModuleMgr();
				  moduleLocInfo = DBHelper.cacheResultSet2HashMap(moduleMgr.findModuleLocInfoByValue(inHash));
			} else {
				  inHash.put("MODULE_ID", moduleId);
				  moduleDAO = new ModuleDAO();
				  moduleLocInfo = DBHelper.cacheResultSet2HashMap(moduleDAO.findObj(inHash));
			}
			
			// A null property list becomes an empty list, as for the connections below.
			List sysTypeList = PropertyServiceUtil.getProperties("cf.system.type");
			if (!(sysTypeList instanceof List)) sysTypeList = new ArrayList();
			
			HashMap connHash = new HashMap();
	        connHash.put("USE_YN", "Y");
	        List<HashMap> connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(connHash));
	        if (!(connectionList instanceof List)) connectionList = new ArrayList();
	        
	        // Same MACHINE_TYPE_NM enrichment as in getBizLocInfo: rows are changed in place and a
	        // missing name becomes "".
	        int connListSize = connectionList.size();
			for(int i = 0; i < connListSize; i++){
				HashMap map = connectionList.get(i);  
				map.put("MACHINE_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.machine.type", StringHelper.evl(map.get("MACHINE_TYPE"), "")), ""));
			}
						
			// The lists go in before the location columns, so a column named SYS_TYPE_LIST or
			// CONNECTION_LIST would replace them.
			model.put("SYS_TYPE_LIST", sysTypeList);			
			model.put("CONNECTION_LIST", connectionList);
			
			/**		설정정보추가		[start]					*/			
			if (moduleLocInfo instanceof HashMap) {
				
				Set<String> keySet = moduleLocInfo.keySet();
				for (String key : keySet) {
					// Nulls become "" so form fields render empty instead of "null".
					model.put(key, StringHelper.evl(moduleLocInfo.get(key),"") );
				}
			}

			/**		설정정보추가		[end]					*/
			

		} catch (Exception e) {
			// Logged at the error level and returned as the caller's error message.
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(moduleDAO);
		}
		
		return null;
		
	}
	
	/**
	 * 배포위치 프로그램위치 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getModuleDeployLocInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		
		// Only created outside MODIFY mode, and released in finally either way.
		ModuleDAO moduleDAO = null;
		HashMap moduleInfo = null;
		HashMap moduleDeployLocInfo = null;
		
		try {
			String moduleId = getWrapper(request).getString("MODULE_ID", "");
			String connectId = getWrapper(request).getString("CONNECT_ID", "");
			String sysType = getWrapper(request).getString("SYS_TYPE", "");
			String deployPath = getWrapper(request).getString("DEPLOY_PATH", "");
			String modeValue = getWrapper(request).getString("MODE","");
						
			// Required in both branches below.
			ValidationHelper.validNull(moduleId, "MODULE_ID is null");
			
			HashMap inHash = new HashMap <String, String>();
			inHash.put("MODULE_ID", moduleId);
			
			// MODE "MODIFY" loads a single deploy location by MODULE_ID, CONNECT_ID, SYS_TYPE and
			// DEPLOY_PATH through ModuleMgr. Otherwise ModuleDAO.findObj is queried by MODULE_ID
			// only, the same lookup getModuleLocInfo uses.
			if ("MODIFY".equals(modeValue)) {
				  inHash.put("MODULE_ID", moduleId);
				  inHash.put("CONNECT_ID", connectId);
				  inHash.put("SYS_TYPE", sysType);
				  inHash.put("DEPLOY_PATH", deployPath);
				  ModuleMgr moduleMgr = new ModuleMgr();
				  moduleDeployLocInfo = DBHelper.cacheResultSet2HashMap(moduleMgr.findModuleDeployLocInfoByValue(inHash));
			} else {
				  inHash.put("MODULE_ID", moduleId);
				  moduleDAO = new ModuleDAO();
				  moduleDeployLocInfo = DBHelper.cacheResultSet2HashMap(moduleDAO.findObj(inHash));
			}
			
										
			List sysTypeList = PropertyServiceUtil.getProperties("cf.system.type");
			if (!(sysTypeList instanceof List)) sysTypeList = new ArrayList();
			
			HashMap connHash = new HashMap();
	        connHash.put("USE_YN", "Y");
	        List<HashMap> connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(connHash));
	        if (!(connectionList instanceof List)) connectionList = new ArrayList();
	        
	        // Adds MACHINE_TYPE_NM to each active connection in place, with "" when the code has
	        // no name.
	        int connListSize = connectionList.size();
			for(int i = 0; i < connListSize; i++){
				HashMap map = connectionList.get(i);  
				map.put("MACHINE_TYPE_NM", StringHelper.nvl(PropertyService.getInstance().getProperty("cf.machine.type", StringHelper.evl(map.get("MACHINE_TYPE"), "")), ""));
			}
						
			model.put("SYS_TYPE_LIST", sysTypeList);			
			model.put("CONNECTION_LIST", connectionList);
			
			/**		설정정보추가		[start]					*/			
			if (moduleDeployLocInfo instanceof HashMap) {
				
				Set<String> keySet = moduleDeployLocInfo.keySet();
				for (String key : keySet) {
					// Copied last, so the deploy location's own columns take precedence over
					// anything set earlier under the same key.
					model.put(key, StringHelper.evl(moduleDeployLocInfo.get(key),"") );
				}

			}
			/**		설정정보추가		[end]					*/
			
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(moduleDAO);
		}
		
		return null;
	}
	
	/**
	 * 프로그램위치 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateModuleLoc(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// Released in finally even when the MODULE_ID check throws before construction.
		ModuleDAO moduleDAO = null;

		try {
			String moduleId = getValueFromRequestById(request, "MODULE_ID");
			String connectId = getValueFromRequestById(request, "CONNECT_ID");
			String sysType = getValueFromRequestById(request, "SYS_TYPE");
			String delYn = getValueFromRequestById(request, "DEL_YN");
			String allScriptId = getValueFromRequestById(request, "ALL_SCRIPT_ID");

			String mode = getValueFromRequestById(request, "MODE");
			
			// Checked before any DAO work, so an empty MODULE_ID writes nothing.
			if (StringHelper.isNull(moduleId)) throw new Exception("MODULE_ID is null");
			
			HashMap<String, String> inHash = new HashMap <String, String>();
			
			// inHash is filled from the request here, so the MODULE_PATH and MAKE_PATH read on the
			// next lines come from the submitted form.
			WebHelper.req2HashMap(request, inHash);

			// Both paths are normalized through PathHelper before saving and replace the raw
			// values in inHash.
			inHash.put("MODULE_PATH", PathHelper.getNormalizePath(inHash.get("MODULE_PATH")));
			inHash.put("MAKE_PATH", PathHelper.getNormalizePath(inHash.get("MAKE_PATH")));
			moduleDAO = new ModuleDAO();
			// Only MODE "CREATE" inserts; any other value, including an empty one, runs an update.
			if ("CREATE".equals(mode)) moduleDAO.insert(inHash);
			else moduleDAO.update(inHash);
			// The model gets the MODULE_ID from the request, not one produced by the DAO.
			model.put("MODULE_ID", moduleId);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(moduleDAO);
		}
		
		return null;
	}
	
	/**
	 * 업무수집 위치정보 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateBizLoc(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// Released in finally, also when a required field is missing and the DAO was never built.
		BizLocDAO bizLocDAO = null;

		try {
			String	bizLocId = getValueFromRequestById(request, "BIZ_LOC_ID");
			String	bizId = getValueFromRequestById(request, "BIZ_ID");
			String 	collectId = getValueFromRequestById(request, "COLLECT_ID");
			String 	connId = getValueFromRequestById(request, "CONNECT_ID");
			String 	sysType = getValueFromRequestById(request, "SYS_TYPE");
			String 	deployType = getValueFromRequestById(request, "DEPLOY_TYPE");
			// The first replaceAll matches one backslash (the regex "\\\\"), turning Windows
			// separators into "/". The second collapses "//" in a single pass, so `C:\app\\bin\`
			// becomes "C:/app//bin/" and then "C:/app/bin/". Three slashes in a row become two,
			// not one.
			String 	targetPath = getValueFromRequestById(request, "TARGET_PATH").replaceAll("\\\\", "/").replaceAll("//", "/");
			String 	encoding = getValueFromRequestById(request, "ENCODING");
			String 	bizLocDesc = getValueFromRequestById(request, "BIZ_LOC_DESC");
			String 	drive = getValueFromRequestById(request, "DRIVE");
			
			// BIZ_ID and COLLECT_ID are both required; either missing returns its message with
			// nothing written.
			if (StringHelper.isNull(bizId)) throw new Exception("BIZ_ID is null");
			if (StringHelper.isNull(collectId)) throw new Exception("COLLECT_ID is null");
			
			// TARGET_PATH 끝의 "/" 제거
			if(targetPath.length() > 1 && targetPath.endsWith("/")){
				targetPath = targetPath.substring(0, (targetPath.length() - 1));
			}
			
			// Trimming runs after the slash check, so only a slash at the very end of the raw
			// value is removed.
			targetPath = targetPath.trim();
			
			HashMap<String, String> inHash = new HashMap <String, String>();
			
			// BIZ_ID is not part of the saved row; the location links to its business through
			// COLLECT_ID.
			inHash.put("BIZ_LOC_ID", bizLocId);
			inHash.put("COLLECT_ID", collectId);
			inHash.put("CONNECT_ID", connId);
			inHash.put("SYS_TYPE", sysType);
			inHash.put("DEPLOY_TYPE", deployType);
			inHash.put("TARGET_PATH", targetPath);
			inHash.put("ENCODING", encoding);
			inHash.put("BIZ_LOC_DESC", bizLocDesc);
			inHash.put("DRIVE", drive);

			bizLocDAO = new BizLocDAO();
			// An empty BIZ_LOC_ID inserts a new location; otherwise the row with that id is
			// updated.
			if (StringHelper.isNull(bizLocId)) bizLocDAO.insert(inHash);
			else bizLocDAO.update(inHash);		
			// Only BIZ_ID is put into the model for the next screen.
			model.put("BIZ_ID", bizId);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(bizLocDAO);
		}
		
		return null;
	}

	/**
	 * 빌드정보 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getBuildFileInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		
		// Created before the parameter checks so the finally block always has it; it runs both the
		// build query and the location query below.
		BuildDAO buildDAO = null;
		HashMap buildFileInfo = null;
		try {
			buildDAO = new BuildDAO();
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			String bizLocId = getWrapper(request).getString("BIZ_LOC_ID", "");
			String buildId = getWrapper(request).getString("BUILD_ID", "");
			
			// BIZ_LOC_ID is required; BIZ_ID and BUILD_ID may be empty.
			if (StringHelper.isNull(bizLocId)) throw new Exception("BIZ_LOC_ID is null");
			
			// [1] 사업아이디에 대한 사업명 조회
			String bizNm = BizService.getInstance().findBizName(bizId);
			model.put("BIZ_NM", StringHelper.evl(bizNm,""));
			
			// The connection search gets this map with BIZ_LOC_ID and BIZ_ID and no USE_YN filter,
			// unlike the other screens, which list only active connections.
			HashMap <String, Object> inHash  = new HashMap<String, Object> ();
			inHash.put("BIZ_LOC_ID", bizLocId);			
			inHash.put("BIZ_ID", bizId);
			
			// [2] 접속정보 조회
	        List connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(inHash));
	        if (!(connectionList instanceof List)) connectionList = new ArrayList();
	        
	        model.put("CONNECTION_LIST", connectionList);	        	        
				
			// [3] 빌드아이디 조회 - [신규인 경우 업무구분명과 IP조회하는 부분 추가] 
			if (!StringHelper.isNull(buildId)) {
				inHash.put("BUILD_ID", buildId);
				buildFileInfo = DBHelper.cacheResultSet2HashMap(buildDAO.findObj(inHash));
				
				
			} else {
				HashMap bizLocInfo;
				// 수집위치별 배포IP설정
				bizLocInfo = DBHelper.cacheResultSet2HashMap(buildDAO.executeQuery("cf.biz.loc.BizLocDAO.findObj", inHash));
				if( bizLocInfo != null){
					// Location columns are copied with nulls turned into "", before BIZ_LOC_IP is
					// derived from them.
					Set<String> keySet = bizLocInfo.keySet();
					for (String key : keySet) {
						model.put(key, StringHelper.evl(bizLocInfo.get(key),"") );
					}
				}

				// BIZ_LOC_IP takes the TARGET_IP that the location row just put into the model.
				// With no location row it is whatever the model already held under TARGET_IP,
				// possibly null.
				model.put("BIZ_LOC_IP",  model.get("TARGET_IP"));// 배포IP설정 (수집구분코드별) 
			}
			
			// Null in the new-build branch, so only an existing build's columns are copied here.
			if (buildFileInfo instanceof HashMap) {
				
				Set<String> keySet = buildFileInfo.keySet();
				for (String key : keySet) {
					model.put(key, StringHelper.evl(buildFileInfo.get(key),"") );
				}
			}
		
			// Set last, so the request's BIZ_LOC_ID wins over any column of the same name.
			model.put("BIZ_LOC_ID", bizLocId);

		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(buildDAO);
		}
		return null;
	}

	/**
	 * 빌드정보 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateBuildFile(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// No DAO is held here; BuildManager handles its own database work, so there is nothing to
		// release in finally.
		try {
			
			// Read with getParameter, so a missing value is null; isNull covers both null and
			// empty.
			String bizLocId = request.getParameter("BIZ_LOC_ID");
			String buildId = request.getParameter("BUILD_ID");

			if (StringHelper.isNull(bizLocId)) throw new Exception("BIZ_LOC_ID is null");

			HashMap inHash = new HashMap<String, String>();						
			WebHelper.req2HashMap(request, inHash);
			// Put again after the request copy so the checked bizLocId is the value the manager
			// sees.
			inHash.put("BIZ_LOC_ID", bizLocId);			
			
			// An empty BUILD_ID creates a build for the location, otherwise the existing one is
			// modified.
			if (StringHelper.isNull(buildId)) new BuildManager().createBuildByBizLocId(inHash);
			else new BuildManager().modifyBuildByBizLocId(inHash);
			
			
			model.put("BIZ_LOC_ID", bizLocId);
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} 
		
		return null;
	}

	/**
	 * 빌드대상별 운영위치 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getBuildObjLocInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		// Used both for the build object row and for the location query, and released in finally.
		BuildObjectLocDAO buildObjLocDAO = null;
		HashMap buildObjLoc = null;
		
		try {
			String bizLocId = getValueFromRequestById(request, "BIZ_LOC_ID");
			String extraDeployLocId = getValueFromRequestById(request, "EXTRA_DEPLOY_LOC_ID");
			String bizId = getValueFromRequestById(request, "BIZ_ID");
			
			// Only BIZ_LOC_ID is required; an empty EXTRA_DEPLOY_LOC_ID means a new entry and
			// skips the object lookup.
			if (StringHelper.isNull(bizLocId)) throw new Exception("BIZ_LOC_ID is null");
						
			// The name is looked up with the raw BIZ_ID, which may be empty.
			String bizNm = BizService.getInstance().findBizName(bizId);
			
			// [1] 사업영역, 사업영역명에 대한 정보 추가
			model.put("BIZ_ID", bizId);			
			model.put("BIZ_NM", bizNm);
			
			HashMap inHash = new HashMap<String, String>();
			inHash.put("BIZ_ID", bizId);			
			inHash.put("BIZ_LOC_ID", bizLocId);
			inHash.put("EXTRA_DEPLOY_LOC_ID", extraDeployLocId);
			
			buildObjLocDAO = new BuildObjectLocDAO();
			// String.valueOf on a null column yields "null", so a missing CONNECT_TYPE or
			// MACHINE_TYPE is looked up under the literal text "null", and evl turns a missing
			// name into "".
			if (!StringHelper.isNull(extraDeployLocId)) {
				buildObjLoc = DBHelper.cacheResultSet2HashMap(buildObjLocDAO.findObj(inHash));				
				if (buildObjLoc instanceof HashMap) {
					
					/**		설정정보추가		[start]					*/
					model.put("CONNECT_TYPE_NM", StringHelper.evl(PropertyServiceUtil.getPropertyName("cf.connect.type", String.valueOf(buildObjLoc.get("CONNECT_TYPE"))),""));
					model.put("MACHINE_TYPE_NM", StringHelper.evl(PropertyServiceUtil.getPropertyName("cf.machine.type", String.valueOf(buildObjLoc.get("MACHINE_TYPE"))),""));
					/**		설정정보추가		[end]					*/
					
					Set<String> keySet = buildObjLoc.keySet();
					for (String key : keySet) {
						// Values are copied raw, without the "" substitution other handlers apply,
						// so nulls stay null in the model.
						model.put(key, buildObjLoc.get(key) );
					}
				}
			}	
			
			
			// [2] 수집위치 정보 조회
			HashMap bizLocInfo;
			// This query runs in every case. When it finds a row, its COLLECT_NAME,
			// CONNECT_TYPE_NM and MACHINE_TYPE_NM replace the names set from the build object row
			// above.
			bizLocInfo = DBHelper.cacheResultSet2HashMap(buildObjLocDAO.executeQuery("cf.biz.loc.BizLocDAO.findObj", inHash));				
				
			if (bizLocInfo != null) {
				model.put("COLLECT_NAME", StringHelper.evl(bizLocInfo.get("COLLECT_NAME"),""));
				model.put("CONNECT_TYPE_NM", StringHelper.nvl(PropertyServiceUtil.getPropertyName("cf.connect.type", StringHelper.evl(bizLocInfo.get("CONNECT_TYPE"),"")),""));
				model.put("MACHINE_TYPE_NM", StringHelper.nvl(PropertyServiceUtil.getPropertyName("cf.machine.type", StringHelper.evl(bizLocInfo.get("MACHINE_TYPE"),"")),""));
			}
				
			// [3] 접속정보 조회
	        HashMap connHash = new HashMap();
	        connHash.put("USE_YN", "Y");
	        List connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(connHash));
	        // A null list becomes an empty one so CONNECTION_LIST is never null.
	        if (connectionList == null) connectionList = new ArrayList();
	        
			//[4] 업무영역그룹 조회
			List jobGroupList = new ArrayList();
			// Same KEY/VALUE aliasing of CODE/CODE_VALUE as for DEPLOY_TYPE, for the job group
			// selector.
			HashMap[] jobGroupCode = CodeServiceUtil.findCodeList("JOB_GROUP");

			if (jobGroupCode != null) {
				for(int i = 0; i < jobGroupCode.length; i++){
					jobGroupCode[i].put("KEY", jobGroupCode[i].get("CODE"));
					jobGroupCode[i].put("VALUE", jobGroupCode[i].get("CODE_VALUE"));
					jobGroupList.add(jobGroupCode[i]);
				}				
			}
			
			model.put("JOB_GROUP_LIST", jobGroupList);
			model.put("CONNECTION_LIST",connectionList);            
			// Request values are put last, so they override any column of the same name copied
			// above.
			model.put("BIZ_LOC_ID", bizLocId);
			model.put("EXTRA_DEPLOY_LOC_ID", extraDeployLocId);
			

		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(buildObjLocDAO);
		}
		
		return null;
	}

	/**
	 * 빌드대상 별 운영위치 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateBuildObjLoc(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// Released in finally regardless of which branch ran.
		BuildObjectLocDAO buildObjLocDAO = null;
		
		try {
			String bizLocId = getValueFromRequestById(request, "BIZ_LOC_ID");
			
			// Checked first; nothing else is read or written without a BIZ_LOC_ID.
			if (StringHelper.isNull(bizLocId)) throw new Exception("BIZ_LOC_ID is null");
			
			String extraDeployLocId = getValueFromRequestById(request, "EXTRA_DEPLOY_LOC_ID");
			// The user id goes to CRE_ID on insert and to UPD_ID on update, never both.
			String userId = getUserId(request);
			String objectPath = getValueFromRequestById(request, "OBJECT_PATH");
			// The normalized path is put after the request copy, replacing the raw OBJECT_PATH
			// that req2HashMap placed in inHash.
			objectPath = PathHelper.getNormalizePath(objectPath);
			
			HashMap inHash = new HashMap<String, String>();
			WebHelper.req2HashMap(request, inHash);
			inHash.put("OBJECT_PATH", objectPath);
			
			buildObjLocDAO = new BuildObjectLocDAO();
			// An empty EXTRA_DEPLOY_LOC_ID inserts a new object location; otherwise the row with
			// that id is updated.
			if (StringHelper.isNull(extraDeployLocId) ) {
				inHash.put("CRE_ID", userId);
				buildObjLocDAO.insert(inHash);
			}
			else {
                inHash.put("EXTRA_DEPLOY_LOC_ID", extraDeployLocId);
				inHash.put("UPD_ID", userId);
				buildObjLocDAO.update(inHash);
			}
			
			model.put("BIZ_LOC_ID", bizLocId);
			
		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(buildObjLocDAO);
		}
		return null;
	}

	/**
	 * 배포대상별 전송위치 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getBuildObjTargetLocInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// One DAO serves both the target lookup and the object lookup, and is released in finally.
		BuildObjectLocDAO dao = null;
		HashMap buildObjLoc = null;
		HashMap buildObjTargetLoc = null;
	    
	    try {
	    	String bizId = getValueFromRequestById(request, "BIZ_ID");
			String bizLocId = getValueFromRequestById(request, "BIZ_LOC_ID");
			
			// Both BIZ_LOC_ID and EXTRA_DEPLOY_LOC_ID must be present; BIZ_NM is already in the
			// model if the second check fails.
			if (StringHelper.isNull(bizLocId)) throw new Exception("BIZ_LOC_ID is null");			
			
			// [1] 사업영역명 조회
			String bizNm = BizService.getInstance().findBizName(bizId);
			model.put("BIZ_NM", bizNm);

			String extraDeployLocId = getValueFromRequestById(request, "EXTRA_DEPLOY_LOC_ID");
			
			if (StringHelper.isNull(extraDeployLocId)) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
			
			String targetConnectId = getValueFromRequestById(request, "TARGET_CONNECT_ID");
			
			dao = new BuildObjectLocDAO();

			HashMap inHash = new HashMap<String, String>();
			inHash.put("BIZ_ID", bizId);
			inHash.put("EXTRA_DEPLOY_LOC_ID", extraDeployLocId);
			// With a TARGET_CONNECT_ID, the target row for that connection is loaded and copied
			// first. The object row loaded next uses the same inHash, CONNECT_ID included, and its
			// columns overwrite same-named target columns.
			if (!StringHelper.isNull(targetConnectId)) {
				inHash.put("CONNECT_ID", targetConnectId);
				buildObjTargetLoc = DBHelper.cacheResultSet2HashMap(dao.findBuildObjTargetLoc(inHash));
				
				if (buildObjTargetLoc instanceof HashMap) {
				
				    Set<String> keySet = buildObjTargetLoc.keySet();
				    for (String key : keySet) {
					    model.put(key, buildObjTargetLoc.get(key) );
				    }
				}				
			}
	        
			buildObjLoc = DBHelper.cacheResultSet2HashMap(dao.findObj(inHash));
			
			if (buildObjLoc instanceof HashMap) {
				
				/**		설정정보추가		[start]					*/
				model.put("JOB_GROUP_NM", StringHelper.evl(CodeServiceUtil.getCodesNames("JOB_GROUP", String.valueOf(buildObjLoc.get("JOB_GROUP"))),""));
				model.put("CONNECT_TYPE_NM", StringHelper.evl(PropertyServiceUtil.getPropertyName("cf.connect.type", String.valueOf(buildObjLoc.get("CONNECT_TYPE"))),""));
				model.put("MACHINE_TYPE_NM", StringHelper.evl(PropertyServiceUtil.getPropertyName("cf.machine.type", String.valueOf(buildObjLoc.get("MACHINE_TYPE"))),""));
				/**		설정정보추가		[end]					*/
				
				Set<String> keySet = buildObjLoc.keySet();
				for (String key : keySet) {
					model.put(key, buildObjLoc.get(key) );
				}
			}
			// Put back after the object row's columns, so the selected target connection survives
			// even if the object row carried its own CONNECT_ID.
			if( !StringHelper.isNull( targetConnectId ) ){
				model.put("CONNECT_ID", targetConnectId );
			}
			
				
			// [5] 접속정보 조회
	        HashMap connHash = new HashMap();
	        connHash.put("USE_YN", "Y");
	        // Only active connections (USE_YN "Y"); null becomes an empty list.
	        List connectionList = DBHelper.cacheResultSet2List(new ConnectManager().getConnectListBySearchCondition(connHash));
	        if (!(connectionList instanceof List)) connectionList = new ArrayList();
					        
	        model.put("CONNECTION_LIST",connectionList);            
	        model.put("BIZ_LOC_ID", bizLocId);
			model.put("EXTRA_DEPLOY_LOC_ID", extraDeployLocId);

		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(dao);
		}
		
		return null;
	}

	/**
	 * 배포대상별 전송위치 등록
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateBuildObjTargetLoc(HttpServletRequest request,	HttpServletResponse response, HashMap model) {
		// Released in finally for both the delete and the insert.
		BuildObjectLocDAO buildObjLocDAO = null;
		
		try {
			String extraDeplyLocId = getValueFromRequestById(request, "EXTRA_DEPLOY_LOC_ID");
			
			// The only required field; target connection and path may be empty.
			if (StringHelper.isNull(extraDeplyLocId )) throw new Exception("EXTRA_DEPLOY_LOC_ID is null");
			
			String targetConnectId = getValueFromRequestById(request, "TARGET_CONNECT_ID");
			String targetPath = getValueFromRequestById(request, "TARGET_PATH");
			// The new path is normalized; the old path below is used exactly as submitted so it
			// matches the stored row.
			targetPath = PathHelper.getNormalizePath(targetPath);
						
			buildObjLocDAO = new BuildObjectLocDAO();
			
			// The OLD_ values identify the row being replaced. With no OLD_TARGET_CONNECT_ID there
			// is nothing to replace and the call only inserts.
			String oldTargetConnectId  = getValueFromRequestById(request, "OLD_TARGET_CONNECT_ID");
			String oldTargetPath = getValueFromRequestById(request, "OLD_TARGET_PATH");
			
			HashMap inHash = new HashMap<String, String>();
			inHash.put("EXTRA_DEPLOY_LOC_ID", extraDeplyLocId);
			// The delete key is EXTRA_DEPLOY_LOC_ID, old CONNECT_ID and old TARGET_PATH; the next
			// puts swap in the new values on the same map before the insert.
			inHash.put("TARGET_PATH", oldTargetPath);
			if(!StringHelper.isNull( oldTargetConnectId )){
				inHash.put("CONNECT_ID", oldTargetConnectId );
				buildObjLocDAO.deleteBuildObjectTarget(inHash);
			}
			inHash.put("CONNECT_ID", targetConnectId );
			inHash.put("TARGET_PATH", targetPath);
						
			// No begin or commit wraps the delete and this insert.
			buildObjLocDAO.insertBuildObjectTarget(inHash);
			
			model.put("EXTRA_DEPLOY_LOC_ID", extraDeplyLocId);
			
		} catch (NullPointerException ne){	//NullPointer이면 예외처리 메세지 수정
			return ne.getClass().toString();
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			DBHelper.release(buildObjLocDAO);
		}
		
		return null;
	}

	/**
	 * 에이젼트 상태 확인
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String agentCheck(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try{
			
			// All five values default to "" when absent.
			String sysIp = getWrapper(request).getString("SYS_IP", "");	
			String sysPort = getWrapper(request).getString("SYS_PORT", "");	
			String machineType = getWrapper(request).getString("MACHINE_TYPE", "");	
			String connectType = getWrapper(request).getString("CONNECT_TYPE", "");
			String ftpId = getWrapper(request).getString("FTP_ID", "");
			
			// FTP_PASSWORD 가 입력되면 암호화하고, 없으면 저장된 값(FTP_PASSWORD_OLD)을 사용
			String ftpPwd = getWrapper(request).getString("FTP_PASSWORD", "");
			String ftpPwdOld = getWrapper(request).getString("FTP_PASSWORD_OLD", "");
			
			// A typed password is encrypted with Crypt before the check, so the health check
			// receives the same encrypted form as the stored FTP_PASSWORD_OLD value.
			if (!StringHelper.isNull(ftpPwd)) {
				Crypt crypt = new Crypt("USRPASSWD");
				ftpPwd = crypt.encrypt(ftpPwd);
			} else {
				  ftpPwd = ftpPwdOld;
			}
			// SYS_IP, SYS_PORT 가 없으면 TARGET_IP, TARGET_PORT 사용
			if(StringHelper.isNull(sysIp)){
				sysIp =	getWrapper(request).getString("TARGET_IP", "");
			}
			
			if(StringHelper.isNull(sysPort)){
				sysPort =	getWrapper(request).getString("TARGET_PORT", "");	
			}
			
			// Checked after the TARGET_ fallbacks, so either naming of IP and port is accepted.
			if(StringHelper.isNull(sysIp)) throw new Exception("SYS_IP is null");	
			if(StringHelper.isNull(sysPort)) throw new Exception("SYS_PORT is null");
			
			// Keys follow the stored connection record (TARGET_IP, TARGET_PORT, FTP_ID,
			// FTP_PASSWORD), so a form value and a saved record reach healthCheck in the same
			// shape.
			HashMap inHash = new HashMap();
			inHash.put("TARGET_IP", sysIp);
			inHash.put("TARGET_PORT", sysPort);
			inHash.put("CONNECT_TYPE", connectType);
			inHash.put("MACHINE_TYPE", machineType);
			inHash.put("FTP_ID", ftpId);
			inHash.put("FTP_PASSWORD", ftpPwd);
			
			HashMap returnHash = null;
			
			// Any exception from the health check counts as an unreachable agent and produces "NOT
			// ALIVE", not an error return; the outer catch only sees failures from the steps
			// before it.
			try {				
			  returnHash = FileTransfer.getInstance().healthCheck(inHash);
			} catch (Exception e) {
			  returnHash = new HashMap();
			  returnHash.put("cmd.result", "NOT ALIVE");	
			}
			
			String result = null;
			// A null reply also counts as "NOT ALIVE".
			if (returnHash == null) {
				result = "NOT ALIVE";
			} else {
				result = StringHelper.evl(returnHash.get("cmd.result"), "");
				// Any reply containing "logged in" becomes "I AM ALIVE"; for example "230 User
				// logged in" maps to it. Other replies, including an empty one, are passed through
				// as they are.
				if (result.indexOf("logged in" ) > -1) result = "I AM ALIVE";
			}
			
			
			model.put("RESULT", result);
			return null;
		} catch (Exception e) {
			e.printStackTrace();			
			return e.getMessage();
		}								
	}
	
	/**
	 * Echoes the line context from the request into the model for the approval line screen; no
	 * database access.
	 */
	public String getWFLine(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			// The user id comes from the base class rather than the request.
			model.put("USER_ID", this.getUserId(request));
			model.put("PROC_ID", getWrapper(request).getString("PROC_ID"));
			model.put("BRANCH_INFO_CD", getWrapper(request).getString("BRANCH_INFO_CD"));
			
			model.put("APPROVE_STEP", getWrapper(request).getString("APPROVE_STEP"));
			model.put("STEP_ORDER", getWrapper(request).getString("STEP_ORDER"));
			model.put("FUNC_NAME", getWrapper(request).getString("FUNC_NAME"));
			

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}
	
	
	public String getWFLineDetail(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		// Closed in finally with dao.close() when it was created.
		ApproveLineDAO dao = null;
		
		try {
			
			dao = new ApproveLineDAO();
			
			HashMap inHash = new HashMap();
			// A LINE_ID already in the model takes precedence over the request parameter.
			if(model.get("LINE_ID") == null){
				inHash.put("LINE_ID", getWrapper(request).getString("LINE_ID"));
			}else{
				inHash.put("LINE_ID", model.get("LINE_ID").toString());
			}
			
			// The master row, the business mappings and the per-activity user rows are loaded
			// separately, all by the same LINE_ID.
			HashMap mHash = dao.getApproveLineByLindId(inHash);
			
			List bizList = dao.getApproveLineBizMapByLindId(inHash);
			
			List dList = dao.getApproveLineDetailByLindId(inHash);
			
			int dListSize = dList.size();
			String actId = "";
			ArrayList actIdList = new ArrayList();
			HashMap nextUserMap = new HashMap();
			// Groups detail rows by ACT_ID. actIdList only skips an id equal to the previous
			// row's, so the grouping assumes rows arrive sorted by ACT_ID: rows A, A, B, A give
			// actIdList [A, B, A], while nextUserMap collects all three A rows under A.
			for(int i = 0;i < dListSize;i++){
				HashMap hash = (HashMap)dList.get(i);
				String actIdl = hash.get("ACT_ID").toString();
				if(!actId.equals(actIdl)){
					actIdList.add(actIdl);
					actId = actIdl;
				}
				// Creates the user list for an act on first sight and appends every row for that
				// act, keeping row order.
				ArrayList tempUserList = (ArrayList)nextUserMap.get(actIdl);
				if(tempUserList == null){
					tempUserList =  new ArrayList();
					nextUserMap.put(actIdl,tempUserList);
				}
				tempUserList.add(hash);
			}
			int actIdSize = actIdList.size();
			
			String displayBoxType = "";
			ArrayList nextActList = new ArrayList();
			for(int i = 0;i < actIdSize;i++){
				String sActId = actIdList.get(i).toString();
				// ACT_ID must parse as an int; a non-numeric id throws and the whole call returns
				// that message.
				WfactModel actModel = ProcessInstService.getInstance().getActivity(Integer.parseInt(sActId));
				// IS_MULTI_APPROVAL "Y" renders users of that act as checkboxes; any other value,
				// including missing, as radio buttons.
				if("Y".equals(actModel.getAttribute("IS_MULTI_APPROVAL"))){
					displayBoxType = "checkbox";
				}else{
					displayBoxType = "radio";
				}
				HashMap tempHash = new HashMap();
				tempHash.put("ACT_ID", String.valueOf(actModel.getActid().intValue()));
				tempHash.put("ACT_NAME", actModel.getActname());
				tempHash.put("BOX_TYPE", displayBoxType);
				tempHash.put("BRANCH_INFO",actModel.getAttribute("BRANCH_INFO"));
				tempHash.put("STEP_TYPE", actModel.getAttribute("STEP_TYPE"));
				// The user rows grouped above for this act; an act id from actIdList always has an
				// entry in nextUserMap.
				tempHash.put("USER_NEXT_USERS", nextUserMap.get(sActId));
				nextActList.add(tempHash);
			}
			
			model.put("WF_LINE_BIZ", bizList);	
			model.put("WF_LINE_MASTER", mHash);
			model.put("WF_ACT_MODELS",nextActList);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}finally{
			if(dao != null) dao.close();
		}
		return null;
		
	}
	
	public String getWFLineAddInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			
			// These values go into the model before the call at NextActUtil, which receives the
			// model itself as its input.
			model.put("PROC_ID", getWrapper(request).getString("PROC_ID"));
			model.put("BRANCH_INFO_CD", getWrapper(request).getString("BRANCH_INFO_CD"));
			model.put("APPROVE_STEP", getWrapper(request).getString("APPROVE_STEP"));
			model.put("STEP_ORDER", getWrapper(request).getString("STEP_ORDER"));

			// A missing or non-numeric PROC_ID throws NumberFormatException, returned as the
			// error.
			int procId = Integer.parseInt(getWrapper(request).getString("PROC_ID"));
			WfprocModel wfProcModel = ProcessInstService.getInstance().getProc(procId);
			HashMap mMap = new HashMap();
			mMap.put("PROC_NAME", wfProcModel.getProcname());
			mMap.put("PROC_ID", getWrapper(request).getString("PROC_ID"));
			model.put("WF_LINE_MASTER", mMap);
			
			NextActUtil info = new NextActUtil();
			
			// The acts offered for the given approve step; each becomes one row for the view.
			WfactModel[] wfActModels = info.getApprovalLineByApproveStep(model);
			
			ArrayList list = new ArrayList();
			
			for(int i = 0;i < wfActModels.length;i++){
				HashMap tempHash = new HashMap();
				tempHash.put("ACT_ID", String.valueOf(wfActModels[i].getActid()));
				tempHash.put("ACT_NAME", wfActModels[i].getActname());
				// Radio by default; checkbox only when IS_MULTI_APPROVAL is "Y".
				String displayBoxType = "radio";
				if("Y".equals(wfActModels[i].getAttribute("IS_MULTI_APPROVAL"))){
					displayBoxType = "checkbox";	
				}
				tempHash.put("BOX_TYPE",displayBoxType);
				// ORG_TYPE is read as an act parameter, while ACT_SEQ and STEP_TYPE are read as
				// attributes.
				tempHash.put("ORG_TYPE", wfActModels[i].getParameter("ORG_TYPE"));
				tempHash.put("ACT_SEQ", wfActModels[i].getAttribute("ACT_SEQ"));
				tempHash.put("STEP_TYPE", wfActModels[i].getAttribute("STEP_TYPE"));
				list.add(tempHash);
			}
			
			model.put("WF_ACT_MODELS", list);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}
	
	public String saveWFLine(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		// Shared by the transaction; rolled back in the catch and released in finally.
		ApproveLineDAO dao = null;
		
		try {
			
			HashMap inHash = new HashMap();
			
			// An empty LINE_ID means a new line; its id is obtained from the DAO at the insert.
			String lineId = getWrapper(request).getString("LINE_ID","");
			
			inHash.put("LINE_NAME", getWrapper(request).getString("LINE_NAME"));
			inHash.put("USER_ID", this.getUserId(request));
			inHash.put("PROC_ID", getWrapper(request).getString("PROC_ID"));
			
			dao = new ApproveLineDAO();
			
			// Every write below commits together at dao.commit, so a failure in any step rolls
			// back the master, mapping and detail changes.
			dao.begin();
			
			if("".equals(lineId)){
				// The new id is put into the model at the end so the screen can reload the saved
				// line.
				lineId = dao.getLineNo();
				inHash.put("LINE_ID",lineId);
				dao.insertApproveLineMaster(inHash);
			}else{
				inHash.put("LINE_ID",lineId);
				dao.updateApproveLineMaster(inHash);
			}
			
			String[] bizIds = getWrapper(request).getParameterValues("BIZ_ID");
			// Existing mappings are deleted before the submitted ones are inserted, so the
			// submitted BIZ_ID set replaces the stored one; sending none clears all mappings.
			dao.deleteApproveLineBizMap(inHash);
			if(bizIds != null){
				int bizIdSize = bizIds.length;
				for(int i = 0; i < bizIdSize;i++){
					// inHash is reused, so after this loop it still holds the last BIZ_ID while
					// the detail rows are inserted.
					inHash.put("BIZ_ID", bizIds[i]);
					dao.insertApproveLineBizMap(inHash);
				}
			}
			
			
			// For each act id in NEXT_ACT_ID_LIST, users come from NEXT_USER_ID_<actId>. With acts
			// [101, 102] and NEXT_USER_ID_101 = [u1, u2], two detail rows are written for 101, and
			// none for 102 if its parameter is absent.
			String[] nextActIds = getWrapper(request).getParameterValues("NEXT_ACT_ID_LIST");
			dao.deleteApproveLineDetail(inHash);
			if(nextActIds != null){
				int nextActIdSize = nextActIds.length;
				for(int i = 0; i < nextActIdSize;i++){
					String[] nextActUser = getWrapper(request).getParameterValues("NEXT_USER_ID_"+nextActIds[i]);
					if(nextActUser != null){
						inHash.put("ACT_ID", nextActIds[i]);
						for(int jj = 0; jj < nextActUser.length;jj++){
							// USER_ID is overwritten with each approver here; the master insert or
							// update above already used the creator's id, so the order of these
							// steps matters.
							inHash.put("USER_ID",nextActUser[jj]);
							dao.insertApproveLineDetail(inHash);
						}
					}
				}
			}
			
			dao.commit();
			// These flags tell the screen to skip its initial event and refresh the parent window.
			model.put("INIT_EVENT","N");
			model.put("PARENT_REFRESH","Y");
			model.put("LINE_ID", lineId);

		} catch (Exception e) {
			// A failure during rollback is ignored so the original error message is what the
			// caller receives.
			if(dao != null) try {
				dao.rollback();
			} catch (Exception e1) {
			}
			e.printStackTrace();
			return e.getMessage();
		}finally{
			if(dao != null) try {
				// Errors from release are ignored as well.
				DBHelper.release(dao);
			} catch (Exception e) {
			}
		}
		return null;
		
	}

	public String deleteWFLine(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		ApproveLineDAO dao = null;
		
		try {
			
			HashMap inHash = new HashMap();
			
			// LINE_ID defaults to "", which is passed to all three deletes.
			inHash.put("LINE_ID",getWrapper(request).getString("LINE_ID",""));
			
			dao = new ApproveLineDAO();
			
			dao.begin();
			
			// Detail and business mapping rows are removed before the master row, all within one
			// transaction committed together.
			dao.deleteApproveLineDetail(inHash);
			
			dao.deleteApproveLineBizMap(inHash);
			
			dao.deleteApproveLineMaster(inHash);
			
			dao.commit();
			
			// Tells the screen to refresh its parent window.
			model.put("PARENT_REFRESH","Y");
			

		} catch (Exception e) {
			if(dao != null) try {
				dao.rollback();
			} catch (Exception e1) {
			}
			e.printStackTrace();
			return e.getMessage();
		}finally{
			if(dao != null) try {
				DBHelper.release(dao);
			} catch (Exception e) {
			}
		}
		return null;
		
	}	
	
	public String getCurrentParticipantByInstId(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			HashMap inHash = new HashMap();
			
			// INST_ID and WORK_ID must be numeric; parse failures are returned as the error.
			int instId = Integer.parseInt(getWrapper(request).getString("INST_ID"));
			int work_id = Integer.parseInt(getWrapper(request).getString("WORK_ID"));
			String ACTION_MODE = getWrapper(request).getString("ACTION_MODE");
			
			WorkService workService = WorkService.getInstance();
			// Participants are the users assigned to the work item; performers carry each user's
			// work status.
			WorkParticipant[] participants = workService.findWorkParticipantByWorkId(work_id);
			WorkPerformer[] performers = workService.findWorkPerformerByWorkId(work_id);
			
			int csize = 0;
			int asize = 0;
			
			// Null arrays count as zero length, so either may be missing without failing.
			if(participants != null) csize = participants.length;
			if(performers != null) asize = performers.length;
			
			ArrayList currentParticipantList = new ArrayList();
			
			for(int i = 0;i < csize;i++){
				// Kept as BigDecimal for the compareTo below, which treats values like 5 and 5.0
				// as equal.
				BigDecimal userId = participants[i].getParticipantId();
				HashMap userMap = new HashMap();
				userMap.put("USER_ID", String.valueOf(participants[i].getParticipantId().intValue()));
				// Only participants with a login id are listed; others are skipped.
				if(!StringHelper.isNull(participants[i].getParticipantLoginId())){
					UserDAO dao = new UserDAO();
					// User details are fetched by the participant id in its integer form; null
					// department or position becomes "".
					HashMap userInfoMap = dao.findUserInfoByID(userMap);
					userMap.put("USER_NM", participants[i].getParticipantNm());
					userMap.put("LOGIN_ID", participants[i].getParticipantLoginId());
					userMap.put("DEP_NM", StringHelper.evl(userInfoMap.get("DEP_NAME"),""));
					userMap.put("POSITION_NM", StringHelper.evl(userInfoMap.get("POSITION_NM"), ""));
					// ACTIVE unless a matching performer is FINISHED. The first performer whose id
					// matches decides, because the loop breaks on that match.
					userMap.put("WORK_STATUS", "ACTIVE");
					
					for(int j = 0;j < asize; j++){
						if(userId.compareTo(performers[j].getPerformerId()) == 0){
							if(performers[j].getWorkStatusCd().equals("FINISHED")){
								userMap.put("WORK_STATUS", "FINISHED");
							}
							break;
						}
					}
					currentParticipantList.add(userMap);
				}
			}

			WorkItem workItem = workService.getProcWork().getWorkItemByWorkId(work_id);
			WfactModel actModel = workItem.getActModel();
			String isMultiApproval = actModel.getAttribute("IS_MULTI_APPROVAL");
			// ACTION_MODE "MOD" always shows radio buttons; otherwise the act's IS_MULTI_APPROVAL
			// "Y" allows checkboxes.
			if(ACTION_MODE.equals("MOD")){
				model.put("BOX_TYPE","radio");
			}else if("Y".equals(isMultiApproval)){
				model.put("BOX_TYPE","checkbox");
			}else{
				model.put("BOX_TYPE","radio");
			}
			model.put("INST_ID",String.valueOf(instId));
			model.put("WORK_ID",String.valueOf(work_id));
			model.put("USER_LIST", currentParticipantList);
			model.put("USER_ID",this.getUserId(request));
			model.put("ACTION_MODE",ACTION_MODE);
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}			
	
	public String changeParticipant(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			HashMap inHash = new HashMap();
			
			int instId = Integer.parseInt(getWrapper(request).getString("INST_ID"));
			int workId = Integer.parseInt(getWrapper(request).getString("WORK_ID"));
			String ACTION_MODE = getWrapper(request).getString("ACTION_MODE");
			// Both participant ids must be numeric; they identify the user being replaced and the
			// replacement.
			int old_participant_id = Integer.parseInt(getWrapper(request).getString("BEFORE_PARTICIPANT_ID"));
			int participant_id = Integer.parseInt(getWrapper(request).getString("AFTER_PARTICIPANT_ID"));
			int group_id = 0;
			int role_id = 0;
			
			WfEngineManager wfManager = new WfEngineManager();
			
			// The workflow engine performs the change; the language code is passed along for its
			// messages.
			wfManager.changeParticipant(instId, workId, old_participant_id, participant_id,super.getLangCd(request));

			
			model.put("ACTION_MODE",ACTION_MODE);
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}			
	
	public String addParticipants(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			HashMap inHash = new HashMap();
			
			int instId = Integer.parseInt(getWrapper(request).getString("INST_ID"));
			int workId = Integer.parseInt(getWrapper(request).getString("WORK_ID"));
			String ACTION_MODE = getWrapper(request).getString("ACTION_MODE");
			
			// Several new participants can be submitted at once under the same parameter name.
			String[] participantId = getWrapper(request).getParameterValues("AFTER_PARTICIPANT_ID");
			
			WfEngineManager wfManager = new WfEngineManager();
			int result = wfManager.addParticipant(instId, workId, participantId);
			// A result of -1 from the engine returns the localized B167 message as the error
			// instead of throwing.
			if(result == -1){
				return MessageHelper.getInstance().getMessage("B167", LocaleHelper.getLangCD(request.getLocale()));
			}
			
			model.put("ACTION_MODE",ACTION_MODE);
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}			
	
	public String sendMyDocToOther(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			HashMap inHash = new HashMap();
			
			int new_participant_id = Integer.parseInt(getWrapper(request).getString("AFTER_PARTICIPANT_ID"));
			// The current user's id must parse as an int; all of that user's documents go to the
			// new participant.
			int old_participant_id = Integer.parseInt(this.getUserId(request));
			
			WfEngineManager wfManager = new WfEngineManager();
			wfManager.sendAllDoc(old_participant_id,new_participant_id);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}	
	
	public String getModuleBasicInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			String moduleId = getWrapper(request).getString("MODULE_ID", "");
			
			String userId = this.getUserId(request);
						
			HashMap paramMap = new HashMap();
			// MODULE_ID is only added to the parameters when it is not empty.
			if (!StringHelper.isNull(moduleId)) paramMap.put("MODULE_ID", moduleId);
			
			// commonDAO is passed to the manager as null.
			CFCommonDAO commonDAO = null;
			HashMap moduleInfoMap = null;
			
			ModuleMgr moduleMgr = new ModuleMgr();

			// An empty MODULE_ID gives an empty map, so the form opens blank for a new program and
			// MODULE_INFO is never null.
			if (!StringHelper.isNull(moduleId)) moduleInfoMap = moduleMgr.getModuleInfoByModuleId(commonDAO, paramMap);
			else moduleInfoMap = new HashMap();
			
			model.put("MODULE_INFO", moduleInfoMap);

			// The MDTYPE code rows go to the view unchanged as the program type choices.
			HashMap[] codeList = CodeServiceUtil.findCodeList("MDTYPE");			
			model.put("MODULE_TYPE", codeList);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}

	public String getModuleInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			String moduleId = getWrapper(request).getString("MODULE_ID", "");
			
			String userId = this.getUserId(request);
						
			HashMap paramMap = new HashMap();
			if (!StringHelper.isNull(moduleId)) paramMap.put("MODULE_ID", moduleId);
			
			String bizId = null;
			CFCommonDAO commonDAO = null;
			HashMap moduleInfoMap = null;
			
			ModuleMgr moduleMgr = new ModuleMgr();
			int targetServerSize = 0;

			if (!StringHelper.isNull(moduleId)) {
				// BIZ_ID is read from the loaded module; a null BIZ_ID column makes toString throw
				// and the message is returned.
				moduleInfoMap = moduleMgr.getModuleInfoByModuleId(commonDAO, paramMap);
				if( moduleInfoMap != null ){
					bizId = moduleInfoMap.get("BIZ_ID").toString();
				}	
			} else moduleInfoMap = new HashMap();
			
			// bizId stays null for a new module or a module that was not found.
			model.put("BIZ_ID", bizId);
			model.put("MODULE_INFO", moduleInfoMap);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}
	
	
	public String getModuleInfoByResId(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {			
			HashMap paramMap = new HashMap();
			
			// The business list and the root list use the same parameters: PKG_ID "3" and the
			// current user id.
			String queryKey = "cf.biz.BizService.findAllBizListByModuleBiz";
            paramMap.put("PKG_ID", "3");
            paramMap.put("USER_ID", this.getUserId(request).toString());
            List bizList =  DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, paramMap));
            			
			queryKey = "cf.biz.BizService.findAllRootBizListByModuleBiz";
            // paramMap is reused unchanged, so both queries filter on the same package and user.
            List systemList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, paramMap));
            
            HashMap[] codeList = CodeServiceUtil.findCodeList("MDTYPE");            			
			
			model.put("ACCESS_BIZ_LIST", bizList);
			model.put("MODULE_TYPE", codeList);
			model.put("SYSTEM_LIST", systemList);			

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
	public String getModuleBizList(HttpServletRequest request, HttpServletResponse response,	HashMap model) {
		
		try {			
			HashMap paramMap = new HashMap();
						
			String queryKey = "cf.biz.BizService.findAllBizListByModuleBiz";
            // Same business-list query and parameters as getModuleInfoByResId.
            paramMap.put("PKG_ID", "3");
            paramMap.put("USER_ID", this.getUserId(request).toString());
            List bizList =  DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, paramMap));            			            
            
            HashMap[] codeList = CodeServiceUtil.findCodeList("MDTYPE");           			
			
			model.put("ACCESS_BIZ_LIST", bizList);
			// Today's date, formatted yyyy-MM-dd, for the form's date field.
			model.put("DATE", DateHelper.currentTime("yyyy-MM-dd"));
			model.put("MODULE_TYPE", codeList);
			

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
		
	}	
	
	/**
	 * 접속정보 조회
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getConnectionInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		HashMap connectionInfo = null;
		
		try{
			// The machine and connect type lists are loaded first; if that fails, its message is
			// returned and no connection is read.
			String msg = getMachineNConnectType(request, response, model);
			if (msg != null) return msg;
			
			String connId = getValueFromRequestById(request, "CONNECT_ID");
			// Connection details are loaded only for an existing CONNECT_ID; a new connection
			// leaves connectionInfo null.
			if (!StringHelper.isNull(connId)) {
				HashMap inHash = new HashMap();
				inHash.put("CONNECT_ID", connId);
				connectionInfo = new ConnectManager().getConnectionInfoById(inHash);
			}
			
			if (connectionInfo instanceof HashMap) {
				Set<String> keySet = connectionInfo.keySet();
				for (String key : keySet) {
					// Nulls become "" so the form shows empty fields.
					model.put(key, StringHelper.evl(connectionInfo.get(key),"") );
				}
			}

			// Values copied from connectionInfo are empty strings when unset, and a new
			// connection has none. Both fall back to connect type "A".
			if(StringHelper.isNull((String) model.get("CONNECT_TYPE")))
					model.put("CONNECT_TYPE", "A");
			
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * 머신, 접속 타입 정보 조회
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getMachineNConnectType(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		List machineTypeList = null;
		List connectTypeList = null;
		
		try{
			// Property lists for the two selectors; null becomes an empty list.
			machineTypeList = PropertyServiceUtil.getProperties("cf.machine.type");
			if(machineTypeList == null) machineTypeList = new ArrayList();
			
			connectTypeList = PropertyServiceUtil.getProperties("cf.connect.type");
			if(connectTypeList == null) connectTypeList = new ArrayList();
			
			model.put("MACHINE_TYPE_LIST", machineTypeList);
			model.put("CONNECT_TYPE_LIST", connectTypeList);
			
			// The counts go into the model as strings, like the other counts in this class.
			model.put("machineTypeCount", String.valueOf(machineTypeList.size()));
			model.put("connectTypeCount", String.valueOf(connectTypeList.size()));
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * 스크립트 정보 조회
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getScriptFileInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		HashMap scriptFileInfo = null;
		List scriptParamList = null;
		AllScriptMgr repositoryMgr = null;

		try {
			repositoryMgr = new AllScriptMgr();

			HashMap inHash = new HashMap();
			
			// inHash starts with all request fields; SCRIPT_ID is added below when a script is
			// selected.
			WebHelper.req2HashMap(request, inHash);
			
			List buildClassList = new ArrayList();
			// CLASS_BUILD code rows are added as they are, without the KEY/VALUE aliasing used for
			// DEPLOY_TYPE.
			HashMap[] buildClassMap = CodeServiceUtil.findCodeList("CLASS_BUILD");
			if (buildClassMap != null) {
				for(int i = 0; i < buildClassMap.length; i++){
					buildClassList.add(buildClassMap[i]);
				}				
			}
			
			List paramTypeList = PropertyServiceUtil.getProperties("cf.build.param.type");
			if (paramTypeList == null) paramTypeList = new ArrayList();
						
						
			List buildParamClassList = new ArrayList();
			HashMap[] buildParamClassMap = CodeServiceUtil.findCodeList("CLASS_BUILD_PARAM");
			if (buildParamClassMap != null) {
				for(int i = 0; i < buildParamClassMap.length; i++){
					buildParamClassList.add(buildParamClassMap[i]);
				}				
			}
						
			model.put("PARAM_TYPE_LIST", paramTypeList);
			model.put("BUILD_PARAM_CLASS_LIST", buildParamClassList);			
			model.put("BUILD_CLASS_LIST", buildClassList);
			// The counts are set before any script lookup, so a new script form still gets all
			// selector lists and counts.
			model.put("paramTypeCount", String.valueOf(paramTypeList.size()));
			model.put("buildClassCount", String.valueOf(buildClassList.size()));
			model.put("buildParamClassCount", String.valueOf(buildParamClassList.size()));
						
			// The request's ALL_SCRIPT_ID is passed to the manager under the key SCRIPT_ID.
			String scriptId = request.getParameter("ALL_SCRIPT_ID");
			if (!StringHelper.isNull(scriptId)) {
				inHash.put("SCRIPT_ID", scriptId);
				// The script record and its parameter list are loaded with the same map.
				scriptFileInfo = repositoryMgr.getScriptFileInfoById(inHash);
				scriptParamList = repositoryMgr.getScriptFileParamListByScriptId(inHash);
			}

			// Without a script row, the early return still returns null, so the caller sees
			// success with just the selector lists.
			if (scriptFileInfo != null) {
				Set keySet = scriptFileInfo.keySet();
				for (Iterator keyItr = keySet.iterator() ; keyItr.hasNext() ; ) {
					String scriptFileKey = (String)keyItr.next();
					String scriptFileValue = StringHelper.evl(scriptFileInfo.get(scriptFileKey), "");
					model.put(scriptFileKey, scriptFileValue);
					// Each copied field is traced with the logger's 128 argument.
					logger.println(128, "-- [by devuser] " + scriptFileKey + " : " + scriptFileValue);
				}
				
				// The parameter list and its count are only set when the script row exists.
				if (scriptParamList != null) {
					model.put("SCRIPT_PARAM_LIST", scriptParamList);
					model.put("scriptParamCount", String.valueOf(scriptParamList.size()));
				}
			}
			else return null;
		} catch (Exception e){
			logger.println(1, "[" + this.getClass().getName() + "]" + e.getMessage());
			return e.getMessage();
		} finally {
			repositoryMgr = null;
		}
		return null;
	}
	

	/**
	 * 입출력 스크립트 정보 조회
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getIOScriptInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		HashMap scriptFileInfo = null;
		RepositoryMgr repositoryMgr = null;

		try {
			repositoryMgr = new RepositoryMgr();
			
			// BIZ_ID and SCRIPT_ID may be empty; only COLLECT_ID is required.
			String bizId = getWrapper(request).getString("BIZ_ID");
			String collectId = getWrapper(request).getString("COLLECT_ID");
			String scriptId = getWrapper(request).getString("SCRIPT_ID");
			
			ValidationHelper.validNull(collectId, "COLLECT_ID is null");
			// Put before the lookups, so the model keeps it even if a later step fails.
			model.put("COLLECT_ID", collectId);
			
			HashMap inHash = new HashMap();
			inHash.put("COLLECT_ID", collectId);
			
			ConnectManager connectManager = new ConnectManager();
			// A null search condition is passed, so connections are listed without the USE_YN
			// filter the other screens use.
			List<HashMap> connectionList = DBHelper.cacheResultSet2List(connectManager.getConnectListBySearchCondition(null));
			if (connectionList == null) connectionList = new ArrayList();
			
			for (HashMap map : connectionList) {
				// Unlike the other screens, the name is stored without nvl, so a missing name
				// stays null.
				map.put("MACHINE_TYPE_NM", PropertyServiceUtil.getPropertyName("cf.machine.type", StringHelper.evl(map.get("MACHINE_TYPE"), "")));
			}
			
			model.put("CONNECT_LIST", connectionList);
			model.put("connectCount", String.valueOf(connectionList.size()));
			
			inHash.put("BIZ_ID", bizId);
			
			// Business and collect names are looked up by COLLECT_ID and BIZ_ID together.
			HashMap bizNmNCollectNmMap = repositoryMgr.getBizNameNCollectNameByCollectId(inHash);
			model.put("BIZ_NM", StringHelper.evl(bizNmNCollectNmMap.get("BIZ_NAME"), ""));
			model.put("COLLECT_NAME", StringHelper.evl(bizNmNCollectNmMap.get("COLLECT_NAME"), ""));

			// Script details load only for an existing SCRIPT_ID.
			if (!StringHelper.isNull(scriptId)) {
				inHash.put("SCRIPT_ID", scriptId);
				scriptFileInfo = repositoryMgr.getScriptFileInfoById(inHash);
			}

			if (scriptFileInfo != null) {
				Set keySet = scriptFileInfo.keySet();
				for (Iterator keyItr = keySet.iterator() ; keyItr.hasNext() ; ) {
					String scriptFileKey = (String)keyItr.next();
					String scriptFileValue = StringHelper.evl(scriptFileInfo.get(scriptFileKey), "");
					model.put(scriptFileKey, scriptFileValue);
					logger.println(128, "-- [by devuser] " + scriptFileKey + " : " + scriptFileValue);
				}
			}
		} catch (Exception e){
			logger.println(1, "[" + this.getClass().getName() + "]" + e.getMessage());
			return e.getMessage();
		} finally {
			repositoryMgr = null;
		}
		return null;
	}


	/**
	 * 접속정보 등록 및 수정
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateConnectionInfo(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {

		ConnectManager connectManager = null;
		
		try {
			connectManager = new ConnectManager();
			
			HashMap inHash = new HashMap();
			
			// An empty CONNECT_ID creates a new connection; otherwise the existing one is
			// modified.
			String connId = getValueFromRequestById(request, "CONNECT_ID");
			
			inHash.put("CONNECT_ID", connId);
			inHash.put("CONNECT_NAME", getValueFromRequestById(request, "CONNECT_NAME"));
			inHash.put("MACHINE_TYPE", getValueFromRequestById(request, "MACHINE_TYPE"));
			inHash.put("CONNECT_TYPE", getValueFromRequestById(request, "CONNECT_TYPE"));
			inHash.put("TARGET_IP", getValueFromRequestById(request, "TARGET_IP"));
			inHash.put("TARGET_PORT", getValueFromRequestById(request, "TARGET_PORT"));
			inHash.put("FTP_ID", getValueFromRequestById(request, "FTP_ID"));
			
			// FTP_PASSWORD 는 저장시(등록/수정) 암호화되어 저장됨
			String ftpPwd = getValueFromRequestById(request, "FTP_PASSWORD");
			
			// Only a newly typed password is encrypted; a blank field keeps the submitted
			// FTP_PASSWORD_OLD value as it is, so editing other fields does not re-encrypt the
			// stored password.
			if (!StringHelper.isNull(ftpPwd)) {
				Crypt crypt = new Crypt("USRPASSWD");
				ftpPwd = crypt.encrypt(ftpPwd);
			} else {
				  ftpPwd = getValueFromRequestById(request, "FTP_PASSWORD_OLD");
			}
			inHash.put("FTP_PASSWORD", ftpPwd);
			// The description is trimmed before saving.
			inHash.put("CONNECT_DESC", getValueFromRequestById(request, "CONNECT_DESC").trim());
			inHash.put("USE_YN", getValueFromRequestById(request, "USE_YN"));
						
			// Nothing is put into the model on success.
			if (StringHelper.isNull(connId)) connectManager.createConnectInformation(inHash);
			else connectManager.modifyConnectInformation(inHash);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			connectManager = null;
		}
		return null;
	}
	
	/**
	 * 입출력 스크립트 정보 등록 및 수정
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateIOScript(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {

		RepositoryMgr repositoryMgr = null;
		
		try {
			repositoryMgr = new RepositoryMgr();
			
			String scriptId = getValueFromRequestById(request, "SCRIPT_ID");
			String collectId = getValueFromRequestById(request, "COLLECT_ID");
			
			// COLLECT_ID is required before anything is written.
			ValidationHelper.validNull(collectId, "COLLECT_ID is null");
			
			HashMap inHash = new HashMap();
			
			// Common parameters are set first, and the request copy follows, so on a shared key
			// the request's value is the one left in inHash.
			this.setCommonParam(request, inHash);
			WebHelper.req2HashMap(request, inHash);						
			
			// An empty SCRIPT_ID creates a new I/O script for the collect id; otherwise SCRIPT_ID
			// is put back and that script is updated.
			if (StringHelper.isNull(scriptId)) repositoryMgr.createIOScriptByCollectId(inHash);
			else {
				inHash.put("SCRIPT_ID", scriptId);
				repositoryMgr.updateIOScript(inHash);
			}
			
			model.put("COLLECT_ID", collectId);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			repositoryMgr = null;
		}
		
		return null;		
	}
	
	/**
	 * 스크립트 정보 등록 및 수정
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String insertUpdateScriptFile(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {

		AllScriptMgr mgr = null;
		
		try {
			mgr = new AllScriptMgr();
			
			// PARAM_TYPE and PARAM_VALUE are parallel arrays: the i-th type belongs to the i-th
			// value.
			String[] paramTypes = getWrapper(request).getParameterValues("PARAM_TYPE"); 
			String[] paramValues = getWrapper(request).getParameterValues("PARAM_VALUE");
			
			HashMap inHash = new HashMap();
			this.setCommonParam(request, inHash);
			WebHelper.req2HashMap(request, inHash);
			
			ArrayList paramList = new ArrayList();

			// Parameters are only built when both arrays exist, are the same length and are not
			// empty; otherwise paramList stays empty and is saved as such.
			if (paramTypes != null && paramValues != null && paramTypes.length == paramValues.length && paramTypes.length > 0) {
				HashMap param = null;
				for (int i = 0; i < paramTypes.length; i++) {
					// Blank values are skipped, but PARAM_ID keeps the original index. With values
					// ["x", "", "z"] the saved ids are 0 and 2.
					if (paramValues[i] == null || paramValues[i].length() == 0) continue;
					
					param = new HashMap();
					param.put("PARAM_ID", i);
					param.put("PARAM_TYPE", StringHelper.nvl(paramTypes[i], ""));
					param.put("PARAM_VALUE", StringHelper.nvl(paramValues[i], ""));
					paramList.add(param);
				}
			}
						
			// An empty ALL_SCRIPT_ID creates a new script with its parameters; otherwise the
			// script and its parameters are updated.
			if (StringHelper.isNull((String)inHash.get("ALL_SCRIPT_ID"))) mgr.createScriptFile(inHash, paramList);
			else mgr.updateScriptFile(inHash, paramList);

			// Taken from inHash, so on create it is whatever createScriptFile left under
			// ALL_SCRIPT_ID.
			model.put("ALL_SCRIPT_ID", inHash.get("ALL_SCRIPT_ID"));

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			mgr = null;
		}
		
		return null;
	}

	/**
	 * 프로젝트 권한그룹 상세조회
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */	
	public String getProjectAuthDetail(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		ProjectAuthManager projectAuthManager = null;
		
		try {
			projectAuthManager = new ProjectAuthManager();
			
			String instId = getValueFromRequestById(request, "INST_ID");
			// INST_ID is required before the authorities are read.
			ValidationHelper.validNull(instId, "INST_ID is null");
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", instId);
			// The session language is passed so the manager can return authority names in that
			// language.
			inHash.put("SESS_LANG_TYPE", this.getLangCd(request));
			
			List<HashMap<String, String>> projectAuths = projectAuthManager.getProjectAuth(inHash);
			
			model.put("INST_ID", instId);
			model.put("AUTH_LIST", projectAuths);
			model.put("authCount", String.valueOf(projectAuths.size()));
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			projectAuthManager = null;
		}
		
		return null;
	}

	/**
	 * 프로젝트 권한그룹 저장
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */	
	public String saveProjectAuth(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		try {
			String instId = getValueFromRequestById(request, "INST_ID");
			ValidationHelper.validNull(instId, "INST_ID is null");
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", instId);
			inHash.put("CRE_ID", this.getUserId(request));
			// The creation time is stamped here, not by the form.
			inHash.put("CRE_DT", DateUtil.getCurrentTime());
			
			String[] newAuth = request.getParameterValues("AUTH_CODE");
			String[] oldAuth = request.getParameterValues("AUTH_CODE_OLD");
			
			// The new AUTH_CODE list is saved together with the A/D differences from
			// getProjectAuthHist.
			new ProjectAuthManager().saveProjectAuth(inHash, request.getParameterValues("AUTH_CODE"), this.getProjectAuthHist(newAuth, oldAuth));

			// 프로젝트 권한그룹 변경사항 반영
			ProjectAuthHandler.getInstance().reload();
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * 프로젝트 권한 히스토리
	 * @param newAuth
	 * @param oldAuth
	 * @return
	 */
	protected HashMap getProjectAuthHist(String[] newAuth, String[] oldAuth) {
		// Compares the submitted and previous authority codes: codes only in the new list map to
		// "A", codes only in the old list to "D", and codes in both are left out. For new [X, Y]
		// and old [Y, Z] the result is {X=A, Z=D}. Null arrays count as empty, and duplicates
		// collapse into one key.
		HashMap result = new HashMap();
		
		HashSet oldSet = new HashSet();
		HashSet newSet = new HashSet();		

		if (newAuth != null) for (int i = 0; i < newAuth.length; i++) newSet.add(newAuth[i]);
		if (oldAuth != null) for (int i = 0; i < oldAuth.length; i++) oldSet.add(oldAuth[i]);
		
		if (newAuth != null) {
			for (int i = 0; i < newAuth.length; i++) {
				if (!oldSet.contains(newAuth[i])) result.put(newAuth[i], "A");
			}			
		}
		
		if (oldAuth != null) {
			for (int i = 0; i < oldAuth.length; i++) {
				if (!newSet.contains(oldAuth[i])) result.put(oldAuth[i], "D");
			}			
		} else return result;
		
		return result;
	}

	/**
	 * 정보 얻어오기
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @return String
	 */		
	private String getValueFromRequestById(HttpServletRequest request, String id) {
		// Absent parameters come back as "", so callers can test with isNull or call string
		// methods without a null check.
		return StringHelper.nvl(request.getParameter(id), "");
	}

	
	/**
	 * 빌드배포 제한시간 정보 조회
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String getBizDeployDtInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		CFCommonDAO commonDAO = null;
		CacheResultSet crset = null;
		CacheResultSet bizCrset = null;
		
		try {
			// [1] 빌드 배포 제한시간 조회
			String workingTimeFrom = StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_FROM"),"");
			String workingTimeTo = StringHelper.evl(CodeServiceUtil.findCode("CF_OPTIONS", "WORKING_TIME_TO"),"");
			// The four fields are only set when both times exist.
			if(StringHelper.isNull(workingTimeFrom) == false && StringHelper.isNull(workingTimeTo) == false){
				model.put("WORKING_TIME_FROM_HOUR", workingTimeFrom.substring(0, 2));
				model.put("WORKING_TIME_FROM_MIN", workingTimeFrom.substring(2, 4));
				model.put("WORKING_TIME_TO_HOUR", workingTimeTo.substring(0, 2));
				model.put("WORKING_TIME_TO_MIN", workingTimeTo.substring(2, 4));
			}
			
			String bizId = getWrapper(request).getString("SEL_BIZ_ID", "");
			HashMap inHash = new HashMap();
			inHash.put("BIZ_ID", bizId);
	       
			commonDAO = new CFCommonDAO();
			
			// [2] 제한시간 설정된 업무영역 정보 조회
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getBizDeployDtInfo", inHash);
			List dataList = DBHelper.cacheResultSet2List(crset);
			if (dataList == null) dataList = new ArrayList();
			model.put("BIZ_DEPLOY_DT_LIST", dataList);
			
			// [3] Hour Value, Minute Value 정보 조회 ( Comboxbox Option 으로 사용 )
			List hour = new ArrayList();
			// Hours below 10 are added as zero-padded strings "00" to "09"; 10 to 23 are added as
			// Integer objects, so the list mixes both types.
			for(int i = 0; i < 24; i++) {
				if(i < 10) { 
					hour.add("0" + i); 
				} else {
					hour.add(i);
				}
			}

			List minute = new ArrayList();
			// Minutes follow the same rule: "00" to "09" as strings, 10 to 59 as Integers.
			for(int i = 0; i < 60; i++) {
				if(i < 10) { 
					minute.add("0" + i); 
				} else {
					minute.add(i);
				}
			}

			model.put("HOUR_VALUE", hour);
			model.put("MINUTE_VALUE", minute);
			
			model.put("SEL_BIZ_ID", bizId);			
			HashMap bizNmHash = new HashMap();
			bizNmHash.put("BIZ_ID", bizId);
			// The selected business name comes from a separate query, released with the others in
			// finally.
			bizCrset = new BizManager().findBizName(bizNmHash);
			bizNmHash = DBHelper.cacheResultSet2HashMap(bizCrset);
			// With no business selected there is no name to show.
			if (bizNmHash == null) bizNmHash = new HashMap();
			model.put("SEL_BIZ_NM", StringHelper.evl(bizNmHash.get("BIZ_NAME"),""));

		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			// All three resources are released whether or not the queries succeeded.
			DBHelper.release(crset);
			DBHelper.release(bizCrset);
			DBHelper.release(commonDAO);
		}
		return null;
	}

	
	/**
	 * 빌드배포 제한시간 정보 수정
	 *
	 * @param request javax.servlet.http.HttpServletRequest
	 * @param response javax.servlet.http.HttpServletResponse
	 * @param model java.util.HashMap
	 * @return String
	 */
	public String updateBizDeployDtInfo(HttpServletRequest request, HttpServletResponse response, HashMap model) {

		CFCommonDAO commonDAO = null;
		
		try {
			String selBizId = getWrapper(request).getString("SEL_BIZ_ID", "");
			// The selected business and menu ids are echoed for the return screen before any
			// update.
			model.put("SEL_BIZ_ID", selBizId);
			model.put("PAR_MENU_ACT_ID", getWrapper(request).getString("PAR_MENU_ACT_ID", ""));
			model.put("MENU_ACT_ID", getWrapper(request).getString("MENU_ACT_ID", ""));
			
			String[] bizId = getWrapper(request).getParameterValues("BIZ_ID");
			
			String fromHour = (getWrapper(request).getString("WORKING_TIME_FROM_HOUR", ""));
			String fromMin = (getWrapper(request).getString("WORKING_TIME_FROM_MIN", ""));
			String toHour = (getWrapper(request).getString("WORKING_TIME_TO_HOUR", ""));
			String toMin = (getWrapper(request).getString("WORKING_TIME_TO_MIN", ""));

			//[1] 빌드 배포 제한시간 업데이트 (CF_COMMON_CODE 에 저장)
			HashMap codeMap = new HashMap();
			codeMap.put("GROUP_CODE", "CF_OPTIONS");
			codeMap.put("COMMON_CODE", "WORKING_TIME_FROM");
			codeMap.put("ORIGINAL_COMMON_CODE", "WORKING_TIME_FROM");
			codeMap.put("COMMON_NAME", fromHour+fromMin+ "00");
			codeMap.put("COMMON_DESC", MessageHelper.getInstance().getMessage("B176", ICFConstants.LOCALE ));
			codeMap.put("DELETE_YN", "N");
			// The two code updates run outside the DAO transaction opened below, so they stay in
			// effect even if the business update fails.
			CodeServiceUtil.updateCommonCode(codeMap);
			
			codeMap.put("GROUP_CODE", "CF_OPTIONS");
			codeMap.put("COMMON_CODE", "WORKING_TIME_TO");
			codeMap.put("ORIGINAL_COMMON_CODE", "WORKING_TIME_TO");
			codeMap.put("COMMON_NAME", toHour + toMin + "00");
			codeMap.put("COMMON_DESC", MessageHelper.getInstance().getMessage("B177", ICFConstants.LOCALE ));
			codeMap.put("DELETE_YN", "N");
			CodeServiceUtil.updateCommonCode(codeMap);
			
			int bizIdSize = 0;
			if(bizId == null || bizId.length == 0){				
				bizIdSize = 0;
			}else{
				bizIdSize = bizId.length;
			}
			
			// With no BIZ_ID submitted, only the two times are saved.
			if(bizIdSize == 0)	return null;
			
			//[2] 빌드 배포 제한시간 우선순위 업무영역
			commonDAO = new CFCommonDAO();
			commonDAO.begin();
			
			StringBuffer condition = new StringBuffer();
			
			for(int i = 0;i < bizId.length; ++i){
				// Each business's restriction flag comes from its own parameter
				// RESTRICT_YN_<bizId> and defaults to "".
				String restrictYN = (getWrapper(request).getString("RESTRICT_YN_"+bizId[i], ""));				
				// Every row after the first is preceded by UNION. With bizId [B1, B2] and flags Y
				// and "", the text is "SELECT 'B1' AS BIZ_ID, 'Y' AS RESTRICT_YN FROM DUAL UNION\n
				// SELECT 'B2' AS BIZ_ID, '' AS RESTRICT_YN FROM DUAL".
				if(condition.length() > 0) condition.append(" UNION\n ");
				// 문자열 리터럴 안의 작은따옴표는 이스케이프
				condition.append("SELECT '").append(bizId[i].replace("'", "''")).append("' AS BIZ_ID, '")
				          .append(restrictYN.replace("'", "''")).append("' AS RESTRICT_YN FROM DUAL");
			}
			
			HashMap where = new HashMap();
			where.put("CONDITION", condition.toString());
			// The row list is inserted into the named SQL template as CONDITION, and the result
			// runs as one statement with no bind parameters.
			String sql = QueryService.getInstance().getSQL("cf.config.ConfigServiceImpl.insertUpdateBizDeployDtInfo", where);
			commonDAO.getQueryHelper().executeUpdate(sql, new Object[0]);
			commonDAO.commit();

		} catch (Exception e) {
			// Rolls back the business update; the time codes saved above are not part of this
			// transaction.
			DBHelper.rollback(commonDAO);
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(commonDAO);
		}
		return null;
	}

	public String getCmCollectMap(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		CFCommonDAO commonDAO = null;
		CacheResultSet crset = null;
		
		try {
			String 	bizId = getWrapper(request).getString("BIZ_ID");
			String 	collectMapId = getWrapper(request).getString("COLLECT_MAP_ID");			
			String 	collectId = getWrapper(request).getString("COLLECT_ID");
			
			// At least one of BIZ_ID and COLLECT_ID must be given.
			if (StringHelper.isNull(bizId) && StringHelper.isNull(collectId)) throw new Exception("Invalid input data");
			
			HashMap inHash = new HashMap();
			inHash.put("BIZ_ID", bizId);
			inHash.put("COLLECT_MAP_ID", collectMapId);
			inHash.put("COLLECT_ID", collectId);
			
			commonDAO = new CFCommonDAO();

			// [1] 기본정보
			model.put("CM_BASE_DIR", StringHelper.evl(CodeServiceUtil.findCode("CM_INTERFACE", "CM_BASE_DIR"), ""));
			List collectBaseDirList = new ArrayList();
			HashMap[] collectBaseDir = CodeServiceUtil.findCodeList("CM_COLLECT_BASE_DIR");
			// Code rows with a blank key or value after trimming are skipped.
			if (collectBaseDir != null && collectBaseDir.length > 0) {
				for(int i = 0;i < collectBaseDir.length; ++i){
					String key = StringHelper.evl(collectBaseDir[i].get("CODE"), "").trim();
					String value = StringHelper.evl(collectBaseDir[i].get("CODE_VALUE"), "").trim(); 
					if (StringHelper.isNull(key) || StringHelper.isNull(value)) continue;
					
					HashMap map = new HashMap();
					map.put("COLLECT_ID", key);
					map.put("COLLECT_BASE_DIR", value);
					collectBaseDirList.add(map);
				}				
			}
			model.put("CM_COLLECT_BASE_DIR_LIST", collectBaseDirList);

			// [2] 수집정보 조회
			inHash.put("SYS_TYPE", "R");
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getCmCollectMap.CollectInfo", inHash);
			List realTargetPathList = DBHelper.cacheResultSet2List(crset);
			model.put("COLLECT_INFO_LIST", realTargetPathList);
			// Each result set is released before the variable is reused; finally only has to
			// release the last one.
			DBHelper.release(crset);

			// [3] 수집매핑정보 조회
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getCmCollectMap.Info", inHash);
			// A single mapping row, or no row.
			HashMap cmCollectMap = DBHelper.cacheResultSet2HashMap(crset);
			model.put("CM_COLLECT_MAP", cmCollectMap);
			DBHelper.release(crset);

			// [4] 필터정보 조회
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getCmCollectMap.Filter", inHash);
			List filterList = DBHelper.cacheResultSet2List(crset);
			model.put("FILTER_LIST", filterList);

		} catch (Exception e) {
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(crset);
			DBHelper.release(commonDAO);
		}
		return null;
	}

	public String updateCmCollectMap(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		CFCommonDAO commonDAO = null;
		
		try {
			String collectMapId = getWrapper(request).getString("COLLECT_MAP_ID", "");
			String collectId = getWrapper(request).getString("COLLECT_ID", "");
			
			// COLLECT_ID is required; the value is included in the error text.
			if (StringHelper.isNull(collectId)) throw new Exception("Invalid input data [COLLECT_ID] = [" + collectId + "]");
			
			commonDAO = new CFCommonDAO();
			
			// The mapping row and its filters are written in one transaction committed at the end.
			commonDAO.begin();
									
			// [1] 수집매핑 정보 추가 또는 수정
			HashMap infoInHash = new HashMap();
			infoInHash.put("COLLECT_MAP_ID", collectMapId);
			infoInHash.put("COLLECT_ID", collectId);
			infoInHash.put("SEND_YN", getWrapper(request).getString("SEND_YN", ""));
			infoInHash.put("USE_FILTER_YN", getWrapper(request).getString("USE_FILTER_YN", ""));
			infoInHash.put("FILTER_BASE_DIR", getWrapper(request).getString("FILTER_BASE_DIR", ""));
			
			String targetPath = getWrapper(request).getString("TARGET_PATH", "");
						
			// The path is trimmed, backslashes become "/", "//" is collapsed until none remain, a
			// leading "/" is added and one trailing "/" is dropped. `data\\logs\` becomes
			// "/data/logs". An empty path becomes "/" and then "", and a lone "/" also ends as "".
			targetPath = targetPath.trim();
			targetPath = targetPath.replaceAll("\\\\", "/");
			while (targetPath.indexOf("//") >= 0) targetPath = targetPath.replaceAll("//", "/");
			if (!targetPath.startsWith("/")) targetPath = "/" + targetPath;
			if (targetPath.endsWith("/")) targetPath = targetPath.substring(0, targetPath.length() - 1);
			
			infoInHash.put("TARGET_PATH", targetPath.trim());
			// An existing COLLECT_MAP_ID is updated. Otherwise a new id is taken from
			// CMInterfaceMgr through the same DAO, so it is part of the transaction, and the row
			// is inserted.
			if (!StringHelper.isNull(collectMapId)) commonDAO.executeUpdate("cf.config.ConfigServiceImpl.updateCmCollectMap.Info", infoInHash);
			else {
				collectMapId = new CMInterfaceMgr().getNewCollectMapId(commonDAO);
				infoInHash.put("COLLECT_MAP_ID", collectMapId);
				commonDAO.executeUpdate("cf.config.ConfigServiceImpl.insertCmCollectMap.Info", infoInHash);
			}
			
			// [2] 제외매핑 정보 삭제 및 신규등록
			String[] includeYN = getWrapper(request).getParameterValues("INCLUDE_YN");
			String[] filterString = getWrapper(request).getParameterValues("FILTER_STRING");
			
			HashMap filterInHash = new HashMap();
			filterInHash.put("COLLECT_MAP_ID", collectMapId);
			// All filters of the mapping are deleted before the submitted ones are inserted, so
			// the submitted list replaces the stored one.
			commonDAO.executeUpdate("cf.config.ConfigServiceImpl.deleteCmCollectMap.Filter", filterInHash);
			
			if (includeYN != null && includeYN.length > 0) {
				for (int i = 0 ; i < includeYN.length ; i++) {
					filterInHash.put("INCLUDE_YN", StringHelper.evl(includeYN[i], ""));
					
					// Filter strings get the same backslash and double-slash handling as the
					// target path, without the leading and trailing slash changes.
					String curFilterString = StringHelper.evl(filterString[i], "");
					
					curFilterString = curFilterString.trim();
					curFilterString = curFilterString.replaceAll("\\\\", "/");
					while (curFilterString.indexOf("//") >= 0) curFilterString = curFilterString.replaceAll("//", "/");
					filterInHash.put("FILTER_STRING", curFilterString.trim());
					commonDAO.executeUpdate("cf.config.ConfigServiceImpl.insertCmCollectMap.Filter", filterInHash);
				}
			}
							
			// Commits the mapping row and all filters together.
			commonDAO.commit();
			
		} catch (Exception e) {
			DBHelper.rollback(commonDAO);
			logger.println(1, e.getMessage());
			return e.getMessage();
		} finally {
			DBHelper.release(commonDAO);
		}
		return null;
		
		
	}

	public String getHolidayInfo(HttpServletRequest req,
			HttpServletResponse rep, HashMap model) {
		CFCommonDAO commonDAO = null;
		CacheResultSet crset = null;
		List dataList = null;
		HashMap data = null;
		
		try{
			commonDAO = new CFCommonDAO();
			// The holiday list has no filter parameters.
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getHolidayInfo");
			
			dataList = DBHelper.cacheResultSet2List(crset);
			if (dataList == null) dataList = new ArrayList();
			
			data = null;
			for (int i = 0; i < dataList.size(); i++) {
				data = (HashMap) dataList.get(i);
				
				// Each row gets a display date converted from yyyyMMdd to yyyy-MM-dd.
				data.put("HOLIDAY_DATE_FORMAT", DateHelper.format(StringHelper.evl(data.get("HOLIDAY_DATE"), ""), "yyyyMMdd", "yyyy-MM-dd"));
				// REPEAT_YN "Y" shows as "Yes"; anything else, including null, as "No".
				data.put("REPEAT_YN_NAME", "Y".equals(StringHelper.evl(data.get("REPEAT_YN"), "")) ? "Yes" : "No");
			}
			
			model.put("HOLIDAY_LIST", dataList);
			
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}finally{
			DBHelper.release(crset);
			DBHelper.release(commonDAO);
		}
		return null;
	}

	public String getHolidayInsertUpdateForm(HttpServletRequest req,
			HttpServletResponse rep, HashMap model) {
		CFCommonDAO commonDAO = null;
		CacheResultSet crset = null;
		HashMap data = null;
		
		try {
			commonDAO = new CFCommonDAO();
			
			// HOLIDAY_KEY has the form <yyyyMMdd date>_<REPEAT_YN>. A non-empty key without "_"
			// makes the [1] index throw, and the message is returned.
			String holidayKey = getWrapper(req).getString("HOLIDAY_KEY", "");
			String holidayDate = "";
			String repeatYN = "";
			// An empty key leaves date and flag empty, which opens the form for a new holiday.
			if(StringHelper.isNull(holidayKey) == false){
				holidayDate = holidayKey.split("_")[0];
				repeatYN = holidayKey.split("_")[1];
			}
			
			HashMap inHash = new HashMap();
			inHash.put("HOLIDAY_DATE", holidayDate);
			inHash.put("REPEAT_YN", repeatYN);
			crset = commonDAO.executeQuery("cf.config.ConfigServiceImpl.getHolidayInsertUpdateForm", inHash);
			data = DBHelper.cacheResultSet2HashMap(crset);
			// With no row, an empty map still gets a formatted date of "" and REPEAT_YN_NAME "No".
			if(data == null) data = new HashMap();
			
			data.put("HOLIDAY_DATE_FORMAT", StringHelper.evl(DateHelper.format(StringHelper.evl(data.get("HOLIDAY_DATE"), ""), "yyyyMMdd", "yyyy-MM-dd"), ""));
			data.put("REPEAT_YN_NAME", "Y".equals(StringHelper.evl(data.get("REPEAT_YN"), "")) ? "Yes" : "No");
			
			Set<String> keySet = data.keySet();
			for (String key : keySet) {
				// Copied raw, so null columns stay null in the model.
				model.put(key, data.get(key));
			}
			
			model.put("HOLIDAY_KEY", holidayKey);
			
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}finally{
			DBHelper.release(crset);
			DBHelper.release(commonDAO);
		}
		return null;
	}

	public String updateHolidayInfo(HttpServletRequest req,
			HttpServletResponse rep, HashMap model) {
		CFCommonDAO commonDAO = null;
		
		try {
			String holidayDate = getWrapper(req).getString("HOLIDAY_DATE", "");
			// REPEAT_YN defaults to "N" when absent.
			String repeatYN = getWrapper(req).getString("REPEAT_YN", "N");
			String holidayTitle = getWrapper(req).getString("HOLIDAY_TITLE", "");
			String holidayDesc = getWrapper(req).getString("HOLIDAY_DESC", "");
			
			// Dashes are removed so a yyyy-MM-dd form value is stored as yyyyMMdd, the format the
			// list and form read back.
			holidayDate = holidayDate.replaceAll("-", "");
			
			HashMap inHash = new HashMap();
			inHash.put("HOLIDAY_DATE", holidayDate);
			inHash.put("REPEAT_YN", repeatYN);
			inHash.put("HOLIDAY_TITLE", holidayTitle);
			inHash.put("HOLIDAY_DESC", holidayDesc);
			
			commonDAO = new CFCommonDAO();
			String key = "cf.config.ConfigServiceImpl.updateHolidayInfo";
			commonDAO.executeUpdate(key, inHash);
			
			// The menu ids are echoed so the screen can return to its menu.
			model.put("PAR_MENU_ACT_ID", getWrapper(req).getString("PAR_MENU_ACT_ID", ""));
			model.put("MENU_ACT_ID", getWrapper(req).getString("MENU_ACT_ID", ""));
			
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}finally{
			DBHelper.release(commonDAO);
		}
		return null;
	}

	public String deleteHolidayInfo(HttpServletRequest req,
			HttpServletResponse rep, HashMap model) {
		CFCommonDAO commonDAO = null;
		
		try {
			String[] holidayKeys = getWrapper(req).getParameterValues("HOLIDAY_KEY");
			
			// With no keys selected, nothing is deleted and success is returned.
			if(holidayKeys == null || holidayKeys.length == 0) return null;
			
			StringBuffer condition = new StringBuffer();
			String holidayDate = "";
			String repeatYN = "";
			
			// Builds a multi-column IN list of (HOLIDAY_DATE, REPEAT_YN) pairs. Every 1000th pair
			// starts a new IN group joined by OR, keeping each list at 1000 entries or fewer: 2500
			// keys give groups of 1000, 1000 and 500.
			condition.append(" ( (HOLIDAY_DATE,REPEAT_YN) IN (");
			for (int i = 0; i < holidayKeys.length; i++) {
				if(i > 0){
					if(i % 1000 == 0){
						condition.append(") OR\n");
						condition.append("        (HOLIDAY_DATE,REPEAT_YN) IN (");
					}else{
						condition.append(",");
					}
				}
				// Each key is split as in getHolidayInsertUpdateForm; a key without "_" throws and
				// nothing is deleted.
				holidayDate = holidayKeys[i].split("_")[0];
				repeatYN = holidayKeys[i].split("_")[1];
				// 문자열 리터럴 안의 작은따옴표는 이스케이프
				condition.append("('").append(holidayDate.replace("'", "''")).append("','").append(repeatYN.replace("'", "''")).append("')");
			}
			condition.append(") )");
			
			HashMap where = new HashMap();
			where.put("CONDITION", condition.toString());
			
			String key = "cf.config.ConfigServiceImpl.deleteHolidayInfo";
			// The condition is inserted into the named template, and the finished SQL runs once
			// with no bind parameters.
			String sql = QueryService.getInstance().getSQL(key, where);
			
			commonDAO = new CFCommonDAO();
			commonDAO.getQueryHelper().executeUpdate(sql, new Object[0]);
			
			model.put("PAR_MENU_ACT_ID", getWrapper(req).getString("PAR_MENU_ACT_ID", ""));
			model.put("MENU_ACT_ID", getWrapper(req).getString("MENU_ACT_ID", ""));
			
		}catch (Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}finally{
			DBHelper.release(commonDAO);
		}
		return null;
	}
	
	/**
	 * Empty here; subclasses can override it to add or change parameters. deleteParticipant calls
	 * it after setting flag and SESS_USER_ID and before the engine call.
	 */
	protected void setDeleteParticipantParam(WSParam wsParam) throws Exception{
	
	}
	
	/**
	 * 처리담당자를 삭제한다.
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	public String deleteParticipant(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try{
			// Only an admin session may delete; others get the localized B146 message as the
			// error.
			SessionHelper helper = new SessionHelper(request.getSession());
			if(!helper.isAdmin())
				throw new Exception(MessageHelper.getInstance().getMessage("B146", LocaleHelper.getLangCD(request.getLocale())));
			
			WfEngineManager mng = new WfEngineManager();
			// The engine receives the request and response wrapped in WSParam, with flag "approve"
			// and the session user added.
			WSParam param = new WSParam(request, response);
			param.setParameter("flag", "approve");
			param.setParameter("SESS_USER_ID", helper.getUserId());
			this.setDeleteParticipantParam(param);
			mng.deleteParticipant(param, this.getLangCd(request));
		}catch(Exception e){
			logger.println(1, e.getMessage());
			return e.getMessage();
		}
		
		return null;
	}
	
	public String notifyNextSave(HttpServletRequest request, HttpServletResponse response, HashMap model){
		// Committed after the insert; rolled back on failure and closed in finally when it was
		// created.
		NotifyNextConfDAO dao = null;
		try{
			dao = new NotifyNextConfDAO();
			dao.begin();
			HashMap param = new HashMap();
			param.put("PROC_ID", request.getParameter("PROC_ID"));
			param.put("WRITER", super.getUserId(request));
			// Writer and write time are set here, not taken from the form.
			param.put("WRITE_DT", DateUtil.getCurrentTime());
			
			// For each step type S, the values of KUBUN_S become rows. STEP_TYPES [S1] with
			// KUBUN_S1 [k1, k2] gives two rows: (S1, k1) and (S1, k2). Missing arrays add nothing.
			String[] stepTypes = request.getParameterValues("STEP_TYPES");
			ArrayList list = new ArrayList();
			for(int i =0; stepTypes != null && i < stepTypes.length; i++){
				String[] kubuns = request.getParameterValues("KUBUN_"+stepTypes[i]);
				for(int j = 0;kubuns != null && j < kubuns.length; j++){
					HashMap info = new HashMap();
					info.put("STEP_TYPE", stepTypes[i]);
					info.put("MAIL_SMS_KUBUN", kubuns[j]);
					list.add(info);
				}
			}
			// The header map and all rows go to the DAO in a single call inside the transaction.
			dao.insert(param, list);
			
			dao.commit();
		}catch(Exception e){
			// If the DAO constructor failed, dao is null and the rollback error is swallowed by
			// the inner catch, so the original message is still returned.
			try{
				dao.rollback();
			}catch(Exception e1){}
			logger.println(1, e.getMessage());
			return e.getMessage();
		}finally{
			if(dao != null) dao.close();
		}
		
		return null;
	}
}
