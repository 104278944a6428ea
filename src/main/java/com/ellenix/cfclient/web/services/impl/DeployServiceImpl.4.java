package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.auth.AuthHelper;
import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;
import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.itplus.wf.work.WorkService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService
{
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
			int instId = WorkService.getInstance().getCurrentInstId(request);
			// A list already set as the USER_DEPLOY request attribute is used as is. The query
			// runs only when that attribute is absent.
			if (dataList == null) {
				HashMap inHash = new HashMap();
				inHash.put("INST_ID", String.valueOf(instId));			
				inHash.put("SYS_TYPE", deploySysType);
				inHash.put("USER_ID", super.getUserId(request));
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
			ArrayList copyDataGroupList = new ArrayList(); 
			int count = 0;
			if(dataList != null){				
				for(int i=0; i<dataList.size(); i++){				
					HashMap map = (HashMap)dataList.get(i);
					if("C".equals((String)map.get("DEPLOY_GB"))){
						if(sysType.equals((String)map.get("SYS_TYPE"))){
							map.put("DEPLOY_NAME", StringHelper.evl(map.get("DEPLOY_NAME"), ""));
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
	
	public String getDeployOpWorkForm(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		try {
			new DeployManager();
			HttpRequestWrapper req = getWrapper(request);
			String tabNo = req.getString("TAB_NO", "0");
			String deployId = req.getString("DEPLOY_ID", "");
			
			HashMap inHash = new HashMap();
			inHash.put("ONLY_SELECTED", "Y");
			 getModifyFormInfo(true, request, response, inHash, model); //배포정보 얻어오기	
			 HashMap deployDetailMap = (HashMap)model.get("DEPLOY_MAP");
			if(deployDetailMap.get("START_DT") == null){
				// This must stay before EXPECTED_DEPLOY_DT is reformatted below, because START_DT
				// is later read as a raw yyyyMMddHHmmss value.
				deployDetailMap.put("START_DT", deployDetailMap.get("EXPECTED_DEPLOY_DT"));
			}
			if(deployDetailMap.get("SCHEDULE_TYPE") == null){
				deployDetailMap.put("SCHEDULE_TYPE", "I");
			}
			if(deployDetailMap.get("OP_DESC") == null){
				deployDetailMap.put("OP_DESC", "");
			}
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
			
			List backupList = DeployService.getInstance().findBackupByDeployId(inHash);
			int backupListSize = backupList != null ? backupList.size() : 0;
			
			AbstractBatchService batchService = new DeployBatchService();
			HashMap batchMap = new HashMap();
			// A scheduled task's live status takes precedence over the stored one. The extra
			// fields are written into the map from getStatus and exposed as BATCH_MAP. The
			// "DEPLOY_" + id key must match how tasks are scheduled.
			if (batchService.isScheduled("DEPLOY_" + deployId)) {
				batchMap = ((DeployTask)batchService.getBatchList().get("DEPLOY_" + deployId)).getStatus();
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
}
