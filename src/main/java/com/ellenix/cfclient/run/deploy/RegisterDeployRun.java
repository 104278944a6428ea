/*
 * Registers a new deploy request, or modifies an existing one, in one database transaction. run
 * asks the DeployService Spring bean to fill a form-info map and stops if that map names missing
 * deploy locations. changeDeployData then turns the map's resource groups, modules, extra objects,
 * copies and builds into "@"-joined selection arrays. run passes these to createDeploy or
 * modifyDeploy on the DAO's connection, calls onEndBeforeCommit, commits and calls
 * onEndAfterCommit, with onError and rollback on any exception. The three hooks do nothing here;
 * subclasses override them, and RunIFClassFactory can choose a subclass by configuration.
 */
package com.ellenix.cfclient.run.deploy;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.express.server.util.MessageBundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.log.Logger;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;

public class RegisterDeployRun {
	
	private Logger logger = new Logger("cf.user.log");
	
	public Logger getLogger() {
		return logger;
	}
	
	String loggerPreFix = "<REGISTER_DEPLOY> ";
	
	/**
	 * RunIFClassFactory creates instances reflectively through this no-argument constructor, so
	 * subclasses need one too.
	 */
	public RegisterDeployRun() throws Exception {
		
	}
	
	/**
	 * inHash supplies CRE_ID, UPD_ID, INST_ID, DEPLOY_NAME, the process IDs and an optional
	 * EXPECTED_DEPLOY_DT. A null DEPLOY_ID creates a deploy and any other value modifies one;
	 * inHash itself gains a USER_ID entry.
	 */
	public void run(HashMap inHash) throws Exception {
		CFCommonDAO dao = null;
		try {
			IDeployService service = (IDeployService)CFAppInit.getSpringBean("DeployService");
			if (service == null) {
				throw new Exception("service is null");
			}
			
			HashMap deployMap = new HashMap();
			// getBuildFormInfo receives the creator ID under USER_ID; the entry stays in inHash
			// and later reaches dataMap and modelMap through putAll.
			inHash.put("USER_ID", inHash.get("CRE_ID"));
			service.getBuildFormInfo(inHash, deployMap);
			// A non-empty COLLECT_NAMES stops registration before any database work, with the
			// names appended to the localized message.
			if (!StringHelper.isNull((String)deployMap.get("COLLECT_NAMES"))) {
				throw new Exception(MessageBundle.getInstance().getMessage("deploy.alert.not.exist.server", "ko-KR", "It doesn't exist deploy location info.") + deployMap.get("COLLECT_NAMES"));
			}
			
			HashMap dataMap = new HashMap();
			changeDeployData(dataMap, deployMap);
            dataMap.put("INST_ID", inHash.get("INST_ID")); 
			dataMap.put("DEPLOY_NAME", inHash.get("DEPLOY_NAME"));
			dataMap.put("UPD_ID", inHash.get("UPD_ID"));					// 사용자 ID
			dataMap.put("USER_ID", inHash.get("CRE_ID"));
			dataMap.put("REF_PROCESS_ID", inHash.get("REF_PROCESS_ID"));
			dataMap.put("RLS_PROCESS_ID", inHash.get("RLS_PROCESS_ID"));
			// A given EXPECTED_DEPLOY_DT (yyyyMMddHHmm...) reserves the deploy for that time, as the form's day, hour and minute.
			String expectedDeployDt = (String)inHash.get("EXPECTED_DEPLOY_DT");
			// The value needs at least 12 characters or substring throws: characters 0-7 become
			// the day, 8-9 the hour and 10-11 the minute.
			if (!StringHelper.isNull(expectedDeployDt)) {
				dataMap.put("SCHEDULE_TYPE", "R");
				dataMap.put("expectedDeployDay", expectedDeployDt.substring(0, 8));
				dataMap.put("expectedDeployHour", expectedDeployDt.substring(8, 10));
				dataMap.put("expectedDeployMinute", expectedDeployDt.substring(10, 12));
			}
			HashMap modelMap = new HashMap();
			
			dao = new CFCommonDAO();
			dao.begin();
			DBAssistant db = dao.getDBAssistant();

			if (inHash.get("DEPLOY_ID") == null) {
				service.createDeploy(db, dataMap, modelMap);
			} else {
				// When modifying, every inHash entry overwrites the dataMap entry with the same
				// key, including the keys set above and those from changeDeployData.
				dataMap.putAll(inHash);
				service.modifyDeploy(db, dataMap, modelMap);
			}
			
			// This copy happens after the service call, so inHash values replace any entries the
			// service put under the same keys before the hook sees modelMap.
			modelMap.putAll(inHash);
			
			// The hook uses the same DBAssistant before commit, so its writes commit or roll back
			// with the deploy; an exception from it rolls everything back.
			onEndBeforeCommit(db, modelMap);

			dao.commit();
			onEndAfterCommit(inHash);
		} catch(Exception e) {
			e.printStackTrace();
			// onError sees the exception before rollback, and the original exception is rethrown
			// afterwards.
			onError(e);
			DBHelper.rollback(dao);
			throw e;
		} finally {
			DBHelper.release(dao);
		}
	}
	
	// 배포대상 Check...
	protected void changeDeployData(HashMap returnMap, HashMap deployMap) throws Exception {
		// 소스 목록 리스트. 
		int DEPLOY_MAP_GROUP_LIST_SIZE = Integer.parseInt((String)deployMap.get("DEPLOY_MAP_GROUP_LIST_SIZE"));
		
		// 배포대상 Server 목록 리스트. 
		int RES_CONNECTION_INFO_LIST_SIZE = Integer.parseInt((String)deployMap.get("RES_CONNECTION_INFO_LIST_SIZE"));
		// The connection keys decide what is selected; each is cast to BigDecimal and a null key
		// counts as 0. Each *_SIZE value above and below is parsed from a String, so deployMap
		// must hold all of them as number strings.
		ArrayList<Object> RES_CONNECTION_INFO_LIST = (ArrayList<Object>)deployMap.get("RES_CONNECTION_INFO_LIST");
		
		// Group 형태의 데이터가 넘어온다. 
		ArrayList checkedResId = new ArrayList();
		if (DEPLOY_MAP_GROUP_LIST_SIZE > 0) {
			ArrayList<HashMap> DEPLOY_MAP_GROUP_LIST = (ArrayList<HashMap>)deployMap.get("DEPLOY_MAP_GROUP_LIST");
			for (HashMap DEPLOY_MAP_GROUP : DEPLOY_MAP_GROUP_LIST) {
				HashMap DEPLOY_MAP_MASTER = (HashMap)DEPLOY_MAP_GROUP.get("MASTER");
				// For each master resource, returnMap gets keys ending in its RES_ID, for example
				// COMPILE_ORDER_15. COMPILE_ORDER passes through StringHelper.evl with "", while
				// IS_SQLCOMP is stored as is.
				returnMap.put("COMPILE_ORDER_" + DEPLOY_MAP_MASTER.get("RES_ID"), StringHelper.evl(DEPLOY_MAP_MASTER.get("COMPILE_ORDER"), ""));
				returnMap.put("IS_SQLCOMP_" + DEPLOY_MAP_MASTER.get("RES_ID"), DEPLOY_MAP_MASTER.get("IS_SQLCOMP")); 
				// Server 별로 체크...
				if (RES_CONNECTION_INFO_LIST_SIZE > 0) {
					HashMap curDeployMap = null;
					// For each connection key only the first LIST entry with a matching
					// CONNECT_INFO_KEY is taken. For example, keys [10, 20] against entries keyed
					// 10, 10, 30 yield one string from the first 10-entry and none for 20.
					for (Object RES_CONNECTION_INFO : RES_CONNECTION_INFO_LIST) {
						boolean resConnectFlag = false;
						ArrayList<HashMap> DEPLOY_MAP_LIST = (ArrayList<HashMap>)DEPLOY_MAP_GROUP.get("LIST");
						for (HashMap DEPLOY_MAP : DEPLOY_MAP_LIST) {
							BigDecimal resKey = (BigDecimal)RES_CONNECTION_INFO;
							BigDecimal connectKey = (BigDecimal)DEPLOY_MAP.get("CONNECT_INFO_KEY");
							if (resKey == null)
								resKey = new BigDecimal(0);
							if (connectKey == null)
								connectKey = new BigDecimal(0);
							
							// compareTo ignores scale, so 1 and 1.00 match; because null counts as
							// 0, a null key also matches 0.
							if (resKey.compareTo(connectKey) == 0) {
								if (!resConnectFlag) {
									resConnectFlag = true;
									curDeployMap = DEPLOY_MAP;
								}
							}
						}
						if (resConnectFlag) {
							// A null field shows up as "null" in the string, and a key listed
							// twice in the connection list adds the same string twice.
							checkedResId.add(curDeployMap.get("RES_ID") + "@" + curDeployMap.get("TARGET_IP") + "@" + curDeployMap.get("TARGET_PATH") + "@" + curDeployMap.get("VERSION_ID") + "@" + curDeployMap.get("DEV_VERSION_ID") + "@" + curDeployMap.get("BIZ_LOC_ID"));
						}
					}	// COnnection 정보.
				}
			}	// Deploy Map 정보
		}
		
		int RELATIVE_DEPLOY_MAP_GROUP_LIST_SIZE = Integer.parseInt((String)deployMap.get("RELATIVE_DEPLOY_MAP_GROUP_LIST_SIZE"));
		// Relative Group 형태의 데이터가 넘어온다.

		ArrayList<HashMap> RELATIVE_DEPLOY_MAP_GROUP_LIST = (ArrayList<HashMap>)deployMap.get("RELATIVE_DEPLOY_MAP_GROUP_LIST");
		ArrayList checkedRelativeResId = new ArrayList();
		// Relative groups use the same first-match rule, but IS_SQLCOMP also passes through evl. A
		// relative master with the same RES_ID as a main master overwrites its COMPILE_ORDER_ and
		// IS_SQLCOMP_ entries.
		if (RELATIVE_DEPLOY_MAP_GROUP_LIST_SIZE > 0) {
			for (HashMap RELATIVE_DEPLOY_MAP_GROUP : RELATIVE_DEPLOY_MAP_GROUP_LIST) {
				HashMap RELATIVE_DEPLOY_MAP_MASTER = (HashMap)RELATIVE_DEPLOY_MAP_GROUP.get("MASTER");
				returnMap.put("COMPILE_ORDER_" + RELATIVE_DEPLOY_MAP_MASTER.get("RES_ID"), StringHelper.evl(RELATIVE_DEPLOY_MAP_MASTER.get("COMPILE_ORDER"), ""));
				returnMap.put("IS_SQLCOMP_" + RELATIVE_DEPLOY_MAP_MASTER.get("RES_ID"), StringHelper.evl(RELATIVE_DEPLOY_MAP_MASTER.get("IS_SQLCOMP"), "")); 
				// Server 별로 체크...
				if (RES_CONNECTION_INFO_LIST_SIZE > 0) {
					HashMap curDeployMap = null;
					for (Object RELATIVE_RES_CONNECTION_INFO : RES_CONNECTION_INFO_LIST) {
						boolean resConnectFlag = false;
						ArrayList<HashMap> RELATIVE_DEPLOY_MAP_LIST = (ArrayList<HashMap>)RELATIVE_DEPLOY_MAP_GROUP.get("LIST");
						for (HashMap RELATIVE_DEPLOY_MAP : RELATIVE_DEPLOY_MAP_LIST) {
							BigDecimal resKey = (BigDecimal)RELATIVE_RES_CONNECTION_INFO;
							BigDecimal connectKey = (BigDecimal)RELATIVE_DEPLOY_MAP.get("CONNECT_INFO_KEY");
							if (resKey == null)
								resKey = new BigDecimal(0);
							if (connectKey == null)
								connectKey = new BigDecimal(0);
							if (resKey.compareTo(connectKey) == 0) {
								if (!resConnectFlag) {
									resConnectFlag = true;
									curDeployMap = RELATIVE_DEPLOY_MAP;
								}
							}
						}
						if (resConnectFlag) {
							checkedRelativeResId.add(curDeployMap.get("RES_ID") + "@" + curDeployMap.get("TARGET_IP") + "@" + curDeployMap.get("TARGET_PATH") + "@" + curDeployMap.get("VERSION_ID") + "@" + curDeployMap.get("DEV_VERSION_ID") + "@" + curDeployMap.get("BIZ_LOC_ID"));
						}
					}	// COnnection 정보.
				}
			}	// Deploy Map 정보
		}
		
		// Module 소스 정보 리스트
		int DEPLOY_MODULE_LIST_SIZE = Integer.parseInt((String)deployMap.get("DEPLOY_MODULE_LIST_SIZE"));
		ArrayList<HashMap> DEPLOY_MODULE_LIST = (ArrayList<HashMap>)deployMap.get("DEPLOY_MODULE_LIST");
		
		// modules to make (MAKE_MODULE_LIST: MODULE_ID) and module deploy places (DEPLOY_MODULE_LIST: MODULE_ID@CONNECT_ID@DEPLOY_PATH)
		ArrayList<HashMap> MAKE_MODULE_LIST = (ArrayList<HashMap>)deployMap.get("MAKE_MODULE_LIST");
		ArrayList checkedModuleId = new ArrayList();
		// MAKE_MODULE_LIST may be absent; a null MODULE_ID becomes "null" through String.valueOf.
		if (MAKE_MODULE_LIST != null) {
			for (HashMap MAKE_MODULE : MAKE_MODULE_LIST) {
				checkedModuleId.add(String.valueOf(MAKE_MODULE.get("MODULE_ID")));
			}
		}
		ArrayList checkedDeployModuleId = new ArrayList();
		// Deployed modules are not filtered by connection key.
		if (DEPLOY_MODULE_LIST_SIZE > 0) {
			for (HashMap DEPLOY_MODULE : DEPLOY_MODULE_LIST) {
				checkedDeployModuleId.add(DEPLOY_MODULE.get("MODULE_ID") + "@" + DEPLOY_MODULE.get("CONNECT_ID") + "@" + DEPLOY_MODULE.get("DEPLOY_PATH"));
			}
		}
		
		// 추가 배포객체 리스트가 존재 시.
		int OBJ_MAP_LIST_SIZE = Integer.parseInt((String)deployMap.get("OBJ_MAP_LIST_SIZE"));
		ArrayList<HashMap> OBJ_MAP_LIST = (ArrayList<HashMap>)deployMap.get("OBJ_MAP_LIST");
		ArrayList checkedObj = new ArrayList();
		if (OBJ_MAP_LIST_SIZE > 0) {
			for (HashMap OBJ_MAP : OBJ_MAP_LIST) {
				// Extra objects match on BIZ_LOC_ID rather than CONNECT_INFO_KEY, and every
				// matching key adds an entry.
				for (Object RES_CONNECTION_INFO : RES_CONNECTION_INFO_LIST) {
					BigDecimal resKey = (BigDecimal)RES_CONNECTION_INFO;
					BigDecimal connectKey = (BigDecimal)OBJ_MAP.get("BIZ_LOC_ID");
					if (resKey == null)
						resKey = new BigDecimal(0);
					if (connectKey == null)
						connectKey = new BigDecimal(0);
					
					if (resKey.compareTo(connectKey) == 0) {
						// OBJ_PATH and OBJ_NAME are joined without a separator, so the fourth part
						// is their plain concatenation.
						checkedObj.add(OBJ_MAP.get("EXTRA_DEPLOY_LOC_ID") + "@" + OBJ_MAP.get("CONNECT_ID") + "@" + OBJ_MAP.get("TARGET_FULLPATH") + "@" + OBJ_MAP.get("OBJ_PATH") + OBJ_MAP.get("OBJ_NAME"));
					}
				}
			}
		}

		// 추가 객체 Copy 관리.
		ArrayList<HashMap> OBJ_COPY_LIST = (ArrayList<HashMap>)deployMap.get("OBJ_COPY_LIST");
		ArrayList checkedCopyObj = new ArrayList();
		// This list has no size guard, so deployMap must supply OBJ_COPY_LIST, even if it is
		// empty.
		for (HashMap OBJ_MAP : OBJ_COPY_LIST) {
			for (Object RES_CONNECTION_INFO : RES_CONNECTION_INFO_LIST) {
				BigDecimal resKey = (BigDecimal)RES_CONNECTION_INFO;
				BigDecimal connectKey = (BigDecimal)OBJ_MAP.get("BIZ_LOC_ID");
				if (resKey == null)
					resKey = new BigDecimal(0);
				if (connectKey == null)
					connectKey = new BigDecimal(0);
				
				if (resKey.compareTo(connectKey) == 0) {
					checkedCopyObj.add(OBJ_MAP.get("EXTRA_DEPLOY_LOC_ID") + "@" + OBJ_MAP.get("TARGET_CONNECT_ID") + "@" + OBJ_MAP.get("TARGET_PATH"));
				}
			}
		}

		// Build 등록된 작업이 있을 시 Build 정보를 가지고 오도록 한다. 
		int BUILD_LIST_SIZE = Integer.parseInt((String)deployMap.get("BUILD_LIST_SIZE"));
		ArrayList<HashMap> BUILD_LIST = (ArrayList<HashMap>)deployMap.get("BUILD_LIST");
		ArrayList checkedBuildId = new ArrayList();
		if (BUILD_LIST_SIZE > 0) {
			for (HashMap BUILD : BUILD_LIST) {
				for (Object RES_CONNECTION_INFO : RES_CONNECTION_INFO_LIST) {
					BigDecimal resKey = (BigDecimal)RES_CONNECTION_INFO;
					BigDecimal connectKey = (BigDecimal)BUILD.get("BIZ_LOC_ID");
					if (resKey == null)
						resKey = new BigDecimal(0);
					if (connectKey == null)
						connectKey = new BigDecimal(0);
					
					if (resKey.compareTo(connectKey) == 0) {
						checkedBuildId.add(BUILD.get("BUILD_ID") + "@" + BUILD.get("BEFORE_YN"));
					}
				}
			}
		}
		
			// A list becomes a String[] only when it is non-empty, so an absent key in returnMap
			// means nothing of that kind was selected.
			if (checkedResId != null && checkedResId.size() > 0)
				returnMap.put("checkedResId", checkedResId.toArray(new String[checkedResId.size()]));
			
			if (checkedRelativeResId != null && checkedRelativeResId.size() > 0)
				returnMap.put("checkedRelativeResId", checkedRelativeResId.toArray(new String[checkedRelativeResId.size()]));
			
			if (checkedModuleId != null && checkedModuleId.size() > 0)
				returnMap.put("checkedModuleId", checkedModuleId.toArray(new String[checkedModuleId.size()]));
			
			if (checkedDeployModuleId.size() > 0)
				returnMap.put("checkedDeployModuleId", checkedDeployModuleId.toArray(new String[checkedDeployModuleId.size()]));
			
			if (checkedObj != null && checkedObj.size() > 0)
				returnMap.put("checkedObj", checkedObj.toArray(new String[checkedObj.size()]));
			
			if (checkedCopyObj != null && checkedCopyObj.size() > 0)
				returnMap.put("checkedCopyObj", checkedCopyObj.toArray(new String[checkedCopyObj.size()]));
		
		if (checkedBuildId != null && checkedBuildId.size() > 0)
			returnMap.put("checkedBuildId", checkedBuildId.toArray(new String[checkedBuildId.size()]));
		
	}
	

	/**
	 * Hook that runs inside the transaction and receives the open DBAssistant and modelMap merged
	 * with inHash.
	 */
	protected void onEndBeforeCommit(DBAssistant dbAssistant, HashMap inHash) throws Exception {
	}

	/**
	 * No checked exception can leave this hook; an unchecked one reaches run's catch after the
	 * data is already committed.
	 */
	protected void onEndAfterCommit(HashMap inHash) {
	}

	protected void onError(Exception e) throws Exception {
	}
}
