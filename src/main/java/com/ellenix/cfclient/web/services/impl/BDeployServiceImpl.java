/*
 * Backs the deploy (batch) configuration screens: it loads one configuration for the edit form,
 * saves or deletes a configuration, sets the defaults for the log search form, and assembles the
 * detail view of one deploy run. Each public method reads request parameters through getWrapper
 * and passes them in a HashMap to a DeployConfMgr. It then puts the results into the caller's
 * model map and returns null on success, or the exception message on failure. Stored times are
 * 14-digit yyyyMMddHHmmss strings, and they are reformatted with DateHelper before they reach the
 * model.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.web.services.ConfigService;
import com.ellenix.cfclient.actions.connection.ConnectManager;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import com.ellenix.cfclient.util.PropertyServiceUtil;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IBDeployService;
import com.ellenix.express.server.helper.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class BDeployServiceImpl extends AbstractService implements IBDeployService {

	private static final Logger logger = LogService.getInstance().getLogger("cf.error.trace");

	private static final int MAX_HOURS_OF_DAY = 24;
	private static final int MAX_MINUTE_OF_HOUR = 60;	
	/**
	 * Character positions inside a yyyyMMddHHmmss string: chars 0-8 are the date, 8-10 the hour
	 * and 10-12 the minute, so a value whose chars 8-12 are "0930" yields hour "09" and minute
	 * "30".
	 */
	private static final int POSITION_OF_END_DATE = 8;
	private static final int POSITION_OF_END_LONG_DATE = 10;
	private static final int POSITION_OF_END_HOUR = 10;
	private static final int POSITION_OF_END_MIN = 12;
	
	/**
	 * Created on the first call to getDeployConfMgr and reused by every later caller of that
	 * method in this instance.
	 */
	private DeployConfMgr manager = null;

	public DeployConfMgr getDeployConfMgr() {
		if (manager == null)
			manager = new DeployConfMgr();

		return manager;
	}
	
	/**
	 * Fills the model for the configuration form; with a blank DEPLOY_CONF_ID nothing is looked
	 * up, so the form gets an empty info map and blank default day, hour and minute.
	 */
	public String getDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model) {
		String deployConfId = "";
		HashMap paramMap = null;
		Map deployConfInfoMap = null;

		try {
			deployConfId = getWrapper(request).getString("DEPLOY_CONF_ID","");
			paramMap = new HashMap();
			
			// The id goes into paramMap only when present, and both lookups below run only in that
			// same case.
			if (!StringHelper.isNull(deployConfId))	{ 	paramMap.put("DEPLOY_CONF_ID",deployConfId);	}
			
			List selCollectList = null;
			
			if (!StringHelper.isNull(deployConfId))	{ 
				deployConfInfoMap = getDeployConfMgr().findDeployConfInfo(paramMap); 
				
				// The system type name is resolved from the cf.system.type property using the
				// row's SYS_TYPE as key, and only for a non-empty row.
				if(deployConfInfoMap!=null && !deployConfInfoMap.isEmpty()) {
		    		// 시스템유형명을 세팅한다  
			    	deployConfInfoMap.put("SYSTEM_TYPE_NM", PropertyService
			    						.getInstance().getProperty("cf.system.type", (String) deployConfInfoMap.get("SYS_TYPE")));
		    	}
				
				selCollectList = getDeployConfMgr().getCollectListByDeployConfId(paramMap);  
			}				

			// Ensures a non-null map so the NEXT_DEPLOY_TIME and LAST_BATCH_TIME checks below and
			// the DEPLOY_CONF_INFO model entry work when no configuration was loaded.
			if (deployConfInfoMap == null)					deployConfInfoMap = new HashMap();
			
			String selCollectLists = "";
			
			if(selCollectList!=null && selCollectList.size()>0) {
				int index = 0;				
				
				// Joins the COLLECT_ID values with commas, e.g. ids 3, 7 and 9 give "3,7,9";
				// saveDeployConfInfo splits SELECT_COLLECT_LISTS in this same format.
				for(Iterator it = selCollectList.iterator(); it.hasNext();) {
					Map map = (Map)it.next();
					
					if(index==0)
						selCollectLists =  String.valueOf(map.get("COLLECT_ID"));
					else
						selCollectLists += "," + String.valueOf(map.get("COLLECT_ID"));
					
					index++;
				}
			}
					
			
			logger.println(128,"** select collect id : " + selCollectLists);
			
			// 시스템유형 정보 공통조회를 수행한다
			List sysTypeList = PropertyServiceUtil
					.getProperties("cf.system.type");
			String dafaultSysType = "";
			if (sysTypeList != null && !sysTypeList.isEmpty()) {
				dafaultSysType = (String) ((Map) sysTypeList.get(0)).get("KEY");
			}

			// 접속정보 정보를 조회한다
			ConnectManager connectManager = new ConnectManager();
			// A null condition is passed to the connection search; a null result is replaced by an
			// empty list so CONNECT_LIST is never null.
			List lsConnectList = DBHelper.cacheResultSet2List(connectManager.getConnectListBySearchCondition(null));
			String defaultConnectId = "";
			if (lsConnectList == null)
				lsConnectList = new ArrayList();

			// Hour 구하기
			String hourVal = "--;";
			// Builds "--;00;01;...;23;": a "--" placeholder, then each two-digit hour, each
			// followed by a semicolon.
			String hourTmp = "";
			for (int i = 0; i < MAX_HOURS_OF_DAY; i++) {
				hourTmp = String.valueOf(i);
				if (i < 10)
					hourTmp = "0" + hourTmp;
				hourVal = hourVal + hourTmp + ";";
			}

			// Minute 구하기
			String minuteVal = "--;";
			// Same pattern for minutes, giving "--;00;...;59;".
			String minuteTmp = "";
			for (int i = 0; i < MAX_MINUTE_OF_HOUR; i++) {
				minuteTmp = String.valueOf(i);
				if (i < 10)
					minuteTmp = "0" + minuteTmp;
				minuteVal = minuteVal + minuteTmp + ";";
			}
			
			// 수정Mode 일 경우 날짜를 셋팅한다
			String defaultDay = "";
			String defaultHour = "";
			String defaultMin = "";

			// Hour and minute are cut from the raw yyyyMMddHHmmss value before nextDeployTime is
			// reassigned, because after reformatting to yyyy-MM-dd those positions no longer hold
			// them.
			if (deployConfInfoMap.get("NEXT_DEPLOY_TIME") != null) {
			    String nextDeployTime = (String)deployConfInfoMap.get("NEXT_DEPLOY_TIME");
				
				defaultHour = nextDeployTime.substring(POSITION_OF_END_DATE, POSITION_OF_END_LONG_DATE);
				defaultMin = nextDeployTime.substring(POSITION_OF_END_LONG_DATE, POSITION_OF_END_MIN);
								
				nextDeployTime = DateHelper.format( StringHelper.evl(
												nextDeployTime, ""), "yyyyMMddHHmmss", "yyyy-MM-dd");
				// The first 10 characters are the whole yyyy-MM-dd string.
				defaultDay = nextDeployTime.substring(0, POSITION_OF_END_LONG_DATE);
			}
			
			// Reformatted in place for display as yyyy-MM-dd HH:mm:ss.
			if (deployConfInfoMap.get("LAST_BATCH_TIME") != null) {
			    deployConfInfoMap.put("LAST_BATCH_TIME", DateHelper.format( StringHelper.evl(
								deployConfInfoMap.get("LAST_BATCH_TIME"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
			}
			
			model.put("DEPLOY_CONF_INFO",deployConfInfoMap);
			model.put("SYS_TYPE",sysTypeList);
			model.put("CONNECT_LIST",lsConnectList);
			model.put("SELECT_COLLECT_LIST",selCollectList);
			model.put("SELECT_COLLECT_LISTS",selCollectLists);
			model.put("FLAG",   getWrapper(request).getString("flag",""));
			model.put("HOUR_VALUE", hourVal);
			model.put("MINUTE_VALUE", minuteVal);
			model.put("DEFAULT_DAY", defaultDay);
			model.put("DEFAULT_HOUR", defaultHour);
			model.put("DEFAULT_MIN", defaultMin);
			
			//현재시간
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Same 14-digit form as the stored deploy times; Calendar.getInstance(Locale) keeps
			// the default time zone, so the locale does not shift the clock.
			String currentDate = sdf.format(Calendar.getInstance(Locale.KOREA).getTime());
			
			model.put("CURRENT_DATE_TIME", currentDate);
			
		} catch (Exception e) {
			// The model may already hold some entries when this error text is returned.
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	
	/**
	 * Saves a configuration from request parameters and refuses with a message, before anything is
	 * written, when the existing row has PROGRESS_YN "Y"; with a blank DEPLOY_CONF_ID that check
	 * is skipped.
	 */
	public String saveDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model) {
		HashMap paramMap = null;

		try {
			
			paramMap = new HashMap();
			paramMap.put("DEPLOY_CONF_ID",   getWrapper(request).getString("DEPLOY_CONF_ID"));
			
			String deployConfId = getWrapper(request).getString("DEPLOY_CONF_ID");
			
			if (!StringHelper.isNull(deployConfId))		{ 
				Map resultMap = getDeployConfMgr().findDeployConfInfo(paramMap);
				
				if(resultMap!=null) {
					// String.valueOf turns a missing PROGRESS_YN into "null", which is not "Y", so
					// the save goes on.
					String progressYn = String.valueOf(resultMap.get("PROGRESS_YN"));
					if(progressYn.equals("Y")) {
						return "Can not update batch service information during service is running...";
					}
				}
				
				 
			}
			
			
			paramMap.put("CONNECT_ID",       getWrapper(request).getString("CONNECT_ID"));
			paramMap.put("SYS_TYPE",      getWrapper(request).getString("SYS_TYPE"));
			paramMap.put("SERVICE_NAME",      getWrapper(request).getString("SERVICE_NAME"));
			paramMap.put("USER_ID",     this.getUserId(request));
			
			// Stamped from the server clock in the same yyyyMMddHHmmss form used for the other
			// times.
			String writeDt =  new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis()));
									
			paramMap.put("WRITE_DT",    writeDt);
			
			
			
			
			String noDeployInWorkTime = getWrapper(request).getString("NO_DEPLOY_IN_WORKTIME");
			
			// An absent or blank flag is stored as "N".
			if (StringHelper.isNull(noDeployInWorkTime))			noDeployInWorkTime = "N";
						
			
			paramMap.put("NO_DEPLOY_IN_WORKTIME", noDeployInWorkTime);
			
			String activeYn = getWrapper(request).getString("ACTIVE_YN");
			paramMap.put("ACTIVE_YN", activeYn);
			
			// With ACTIVE_YN "N" a single run time is built and INTERVAL_TIME is cleared;
			// otherwise NEXT_DEPLOY_TIME is cleared and the interval is kept, so only one of the
			// two is non-empty.
			if(activeYn.equals("N")) {
				String nextDeployDay = getWrapper(request).getString("NEXT_DEPLOY_DAY").replaceAll("-", "");
				String nextDeployHour = getWrapper(request).getString("NEXT_DEPLOY_HOUR");
				String nextDeployMinute = getWrapper(request).getString("NEXT_DEPLOY_MINUTE");
				
				
				// Day "yyyy-MM-dd" with dashes removed, then hour "09", minute "30" and "00"
				// seconds, gives the 14-digit yyyyMMddHHmmss form that getDeployConfInfo splits
				// with the position constants.
				String nextDeployTime = nextDeployDay + nextDeployHour + nextDeployMinute + "00";
				
				paramMap.put("NEXT_DEPLOY_TIME", nextDeployTime);	
				paramMap.put("INTERVAL_TIME", "");	
			} else {
				paramMap.put("NEXT_DEPLOY_TIME", "");	
				paramMap.put("INTERVAL_TIME", getWrapper(request).getString("INTERVAL_TIME"));	
			}
			
			List collectList = new ArrayList();
			
			// 다중선택한 collectId 리스트를 가져온다
			String selCollectList = getWrapper(request).getString("SELECT_COLLECT_LISTS");
			logger.println(128,"** select collect ids : " + selCollectList);
			
			// Splits the comma list produced by getDeployConfInfo into one map per id, e.g. "3,7"
			// gives two COLLECT_ID maps; an empty string leaves the list empty, and the empty list
			// is still passed to the save.
			if(selCollectList.length()>0) {
				String [] collectIds = selCollectList.split(",");			
				
				if(collectIds!=null && collectIds.length>0) {
					for(String collectId : collectIds) {
						Map map = new HashMap();
						map.put("COLLECT_ID", collectId);
						collectList.add(map);
					}				
				}
			}
			
			logger.println(128," * select collect id length : " + collectList.size());
			
			paramMap.put("COLLECT_ID_LIST", collectList);
			
			// All fields and the collect id list are handed to the manager in one call.
			getDeployConfMgr().saveDeployConf(paramMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Deletes by DEPLOY_CONF_ID alone through the shared manager.
	 */
	public String deleteDeployConfInfo(HttpServletRequest request,
			HttpServletResponse response, Map model) {	
		
		HashMap paramMap = null;
		try {
			paramMap = new HashMap();
			paramMap.put("DEPLOY_CONF_ID", getWrapper(request).getString("DEPLOY_CONF_ID"));			
			
			getDeployConfMgr().deleteDeployConf(paramMap);		
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Sets the log search defaults: the status list, and a date range from one day before today to
	 * today in yyyy-MM-dd form.
	 */
	public String getDeployLogListCondition(HttpServletRequest request,
			HttpServletResponse response, Map model) {		
		
		try {
			
			String menuActId   = getWrapper(request).getString("MENU_ACT_ID", "");
			
			HashMap paramMap = new HashMap();
			
			List list = ConfigService.getInstance().getStatusList();
			
			model.put("STATUS_LIST", list);
			
			
			//오늘날짜
			String today = DateHelper.currentTime("yyyyMMdd");
			
			//1일전
			String fromday = DateHelper.format(DateHelper.addDate(new java.util.Date(), -1), "yyyyMMdd");
			
			model.put("DT_FROM", DateHelper.format(StringHelper.evl(fromday, ""), "yyyyMMdd", "yyyy-MM-dd"));
			model.put("DT_TO", DateHelper.format(StringHelper.evl(today, ""), "yyyyMMdd", "yyyy-MM-dd"));
			
			// 로그인 USER ID
			model.put("USER_ID",   getHelper(request).getUserId().toString());
			
			model.put("MENU_ACT_ID", menuActId);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	
	/**
	 * Builds the detail of one run, keyed by DEPLOY_CONF_ID plus BATCH_START_DT, using its own new
	 * DeployConfMgr rather than the shared one.
	 */
	public String getDeployLog(HttpServletRequest request,
			HttpServletResponse response, Map model){
		
		HashMap inHash  = null;	

		try {
			inHash = new HashMap();	
			
			inHash.put("DEPLOY_CONF_ID", getWrapper(request).getString("DEPLOY_CONF_ID"));
			inHash.put("BATCH_START_DT", getWrapper(request).getString("BATCH_START_DT"));	
						
			/*****************************************************
			* DB 에서 배포이력 관련 리스트 정보를 조회한다
			*****************************************************/
			DeployConfMgr mgr = new DeployConfMgr();	
			
			// 배포정보 상세 정보를 조회한다
			Map deployMap = mgr.getDeployInfo(inHash);
			if(deployMap!=null) {
				// The display name comes from the cf.status property keyed by the STATUS code.
				deployMap.put("STATUS_NM", PropertyService.getInstance().getProperty("cf.status", deployMap.get("STATUS").toString()));
				
				//**** 배치가 수행을 완료한 경우만 결과값을 보여준다. ****//		
				if ("A".equals(deployMap.get("STATUS").toString())) {
					// Only for status "A" are the result name set and the start and end times
					// reformatted; other statuses keep their raw values.
					deployMap.put("RESULT_NM", PropertyService.getInstance().getProperty("cf.success.type", (String) deployMap.get("RESULT")));
					deployMap.put("BATCH_START_DT", DateHelper.format(StringHelper.evl(deployMap.get("BATCH_START_DT"), ""), 
							"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
					deployMap.put("BATCH_END_DT", DateHelper.format(StringHelper.evl(deployMap.get("BATCH_END_DT"), ""), 
							"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				}
			}
			
			// 프로젝트 정보를 조회한다
			List projectList = mgr.getProjectList(inHash);
			
			// 배포정보/대상 리스트를 조회한다
			List deployInfoList = mgr.getDeployInfoList(inHash);
			
			// 연계 프로그램 구조분석 결과리스트를 조회한다
			List<HashMap> extList = mgr.getDeployExtObjectList(inHash);
			
			// Rows without END_DT are left untouched; rows with it get a result name from
			// cf.success.type and a display-formatted END_DT.
			for(HashMap map : extList) {
				if(map.get("END_DT")!=null) {
					map.put("RESULT_NM", PropertyService.getInstance().getProperty("cf.success.type", map.get("RESULT").toString()));	
					map.put("END_DT", DateHelper.format(StringHelper.evl(map.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				} 
			}			
			
			// 배포 모듈 리스트를 조회한다
			List<HashMap> moduleList = mgr.getDeployModuleList(inHash);
			
			// Module rows carry two independent result pairs, END_DT/RESULT and MEND_DT/MRESULT,
			// and each pair is converted only when its end time is present.
			for(HashMap map : moduleList) {
				if(map.get("END_DT")!=null) {
					map.put("RESULT_NM", PropertyService.getInstance().getProperty("cf.success.type", map.get("RESULT").toString()));
					map.put("END_DT", DateHelper.format(StringHelper.evl(map.get("END_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				} 

				if(map.get("MEND_DT")!=null) {
					map.put("MRESULT_NM", PropertyService.getInstance().getProperty("cf.success.type", map.get("MRESULT").toString()));
					map.put("MEND_DT", DateHelper.format(StringHelper.evl(map.get("MEND_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				} 
			}
			
			// 배포 리소스(스크립트 파일) 리스트를 조회한다
			List<HashMap> scriptCallList = mgr.getDeployResList(inHash);
			
			for(HashMap map : scriptCallList) {
				if(map.get("MEND_DT")!=null) {
					map.put("MRESULT_NM", PropertyService.getInstance().getProperty("cf.success.type", map.get("MRESULT").toString()));
					map.put("MEND_DT", DateHelper.format(StringHelper.evl(map.get("MEND_DT"), ""), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
				} 
			}			
			
			// 백업 리스트를 조회한다
			List backupList = mgr.getDeployBackupList(inHash);
			
			// Only the backup count reaches the model, as a string; the list itself does not.
			int backSize = backupList.size();
						
			// The request keys are echoed into the model alongside the results.
			model.put("DEPLOY_CONF_ID", getWrapper(request).getString("DEPLOY_CONF_ID"));
			model.put("BATCH_START_DT", getWrapper(request).getString("BATCH_START_DT"));
			model.put("DEPLOY_INFO", deployMap);
			model.put("PROJECT_LIST", projectList);
			model.put("DEPLOY_LIST", deployInfoList);
			model.put("EXT_LIST", extList);
			model.put("MODULE_LIST", moduleList);
			model.put("RES_LIST", scriptCallList);
			model.put("BACKUP_LIST_SIZE", String.valueOf(backSize));


		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
}
