package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cfclient.deploy.DeployConfMgr;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.express.server.helper.MessageHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * Builds the model for the interim deploy confirmation screen. It covers the direct and relative
 * resources, the modules, the build jobs, their last build and deploy results, and the deploy
 * history.
 */
public class DeployServiceImpl extends AbstractService implements IDeployService {
	
	
	/**
	 * Fills model and returns null on success. On any exception it returns the exception's
	 * message, and model may then be only partly filled.
	 */
	@Override
	// 중간 확정(배포) 
	public String getInterimDeployBuildView(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			DeployManager deployMgr = new DeployManager();
			getWrapper(request).getString("PROJECT_NO", "");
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
					
					buildMap.put("JOB_GROUP_NM", StringHelper.nvl(CodeServiceUtil.findCode("JOB_GROUP", jobGroup), ""));
					buildMap.put("CONNECT_TYPE_NM", PropertyService.getInstance().getProperty("cf.connect.type", StringHelper.evl(buildMap.get("CONNECT_TYPE"), "")));
					
				}
				// The size is refreshed after the removals; the loop below and BUILD_LIST_SIZE
				// both rely on it.
				buildFileListSize = buildListByResId.size();
			}
			
			for(int i=0;i<buildFileListSize;i++) {
				HashMap map = (HashMap)buildListByResId.get(i);
				String buildId = map.get("BUILD_ID").toString();
				List buildParamList = BuildService.getInstance().findBuildParam(buildId);
				map.put("PARAM_LIST", buildParamList);
				// inHash is reused here, so after this loop it carries the last build's BUILD_ID
				// into every later query that receives inHash.
				inHash.put("BUILD_ID", buildId);
				HashMap buildLogCount = BuildService.getInstance().findBuildLogCountByInstId(inHash);
				map.put("BUILD_RESULT_COUNT", buildLogCount.get("BUILD_RESULT_COUNT"));
			}
			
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
				String resPath = StringHelper.evl(lastResBuildResult.get("RES_PATH"), "");
				String key = resId + "@" + targetIp + "@" + targetPath + resPath;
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
				lastModuleBuildInHash.put("COLUMN_LIST", moduleJobGroupColList);
				lastModuleBuildResultList = deployMgr.findLastModuleBuildResult(lastModuleBuildInHash);
			}
			if(lastModuleBuildResultList == null) lastModuleBuildResultList = new ArrayList();
			
			HashMap lastModuleBuildResult;
			HashMap lastModuleBuildResultKey = new HashMap();
			
			for(int i=0;i<lastModuleBuildResultList.size();i++) {
				lastModuleBuildResult = (HashMap)lastModuleBuildResultList.get(i);
				String key = StringHelper.evl(lastModuleBuildResult.get("MODULE_ID"), "");
				lastModuleBuildResultKey.put(key, new Integer(i));
			}
			
			HashMap lastDeployModule;
			
			List lastModuleDeployResultList = new ArrayList();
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
			List deployHistoryList = DBHelper.cacheResultSet2List(DBHelper.findObjs(key, inHash));
			int deployHistorySize = deployHistoryList.size();
			
			for(int i=0;i<deployHistoryList.size();i++) {
				HashMap map = (HashMap)deployHistoryList.get(i);
				map.put("SCHEDULE_TYPE", PropertyService.getInstance().getProperty("cf.schedule.type", StringHelper.evl(map.get("SCHEDULE_TYPE"), "")));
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

}
