/*
 * Web-layer build service that reads request parameters through getWrapper, packs them into a
 * HashMap keyed by upper-case names, and delegates to the BuildService singleton, BuildObjectMgr
 * or ResInstMapDAO. Results are written into the caller's model map for the view. Each paged list
 * passes VIEW_PAGE and ROW_COUNT (defaults 1 and 10, or 20 for load maps), reads TOTAL_COUNT and
 * RETURN_LIST from the reply, and calls the inherited setPagingParameter. Methods return null on
 * success and the exception message on failure. buildObjLoad instead stores the message under
 * MESSAGE, and setCommon ignores errors.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.file.FileModel;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IBuildService;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.LocaleHelper;
import com.ellenix.site.dao.buildobject.BuildObjectMgr;
import com.ellenix.wfapplication.dao.map.ResInstMapDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class BuildServiceImpl extends AbstractService implements IBuildService {
	
	/**
	 * Lists build definitions, optionally filtered by business id, sorted by BIZ_ID and then
	 * TARGET_IP descending.
	 */
	public String getBuildList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			
			HashMap inHash = new HashMap();
			HashMap returnHash = new HashMap();
			List buildList = null;
			int totalCount = 0;
	
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			if(bizId.length() > 0) {
				// Only the parsed long is appended to the condition text. A non-numeric BIZ_ID,
				// such as "12a", throws NumberFormatException, and its message is returned before
				// any query runs.
				inHash.put("CONDITION", new StringBuilder(" AND B.BIZ_ID =  ").append(Long.parseLong(bizId.trim())).toString());
			}
			inHash.put("ORDER_BY", "ORDER BY B.BIZ_ID, B.TARGET_IP DESC");
	
			returnHash = BuildService.getInstance().getBuildList(inHash);
			// The reply must contain TOTAL_COUNT, because calling toString on a missing value
			// throws and the method returns that exception's message.
			totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			buildList = (List) returnHash.get("RETURN_LIST");
			
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("BUILD_LIST", buildList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Loads one build definition, its parameters and the current content of its build file.
	 */
	public String getBuild(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String buildId = getWrapper(request).getString("BUILD_ID", "");
			
			HashMap buildMap = new HashMap();
			List buildParamList = new ArrayList();
			FileModel remoteFile = null;
			
			// With an empty BUILD_ID nothing is looked up, and the model still receives an empty
			// map and an empty list, so the view can render a blank form.
			if(buildId.length() > 0) {
				
				buildMap = BuildService.getInstance().findBuild(buildId);
				buildParamList = BuildService.getInstance().findBuildParam(buildId);
				// A null build map skips the file read, but it is still stored under BUILD_MAP.
				if (buildMap != null) {
					// get build file
					if("L".equals(buildMap.get("CONNECT_TYPE"))) {
						// Connect type "L" reads BUILD_LOC directly through FileManager. Any other
						// type goes through FileTransfer.
						remoteFile = FileManager.getFile(buildMap.get("BUILD_LOC").toString());
					} else {
						// FileTransfer receives the whole build map, so the location is copied
						// into TARGET_FILE first. The model is passed as well, and the same model
						// is later handed to allConnectorClose.
						buildMap.put("TARGET_FILE", buildMap.get("BUILD_LOC").toString());
						remoteFile = FileTransfer.getInstance().getFile(model, buildMap);
					}
					
					// The file bytes become a String in the platform default charset. A null
					// FileModel here throws, and the exception message is returned.
					buildMap.put("REMOTE_FILE_SOURCE", new String(remoteFile.getFileSource()));
				}
			} 
			
			model.put("BUILD_ID", buildId);
			model.put("BUILD_MAP", buildMap);
			model.put("BUILD_PARAM_LIST", buildParamList);
			
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			// The finally block runs after success and after failure, so allConnectorClose is
			// always called with this request's model.
			ConnectorFactory.getInstance().allConnectorClose(model);
		}
		
		return null;
	}
	
	/**
	 * Saves edited build file text to the database and can also copy it to the target location.
	 */
	public String saveBuild(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String buildId = getWrapper(request).getString("BUILD_ID");
			String buildText = getWrapper(request).getString("BUILD_TEXT", "");
			String buildLoc = getWrapper(request).getString("BUILD_LOC", "");
			String machineType = getWrapper(request).getString("MACHINE_TYPE");
			String isServerCopy = getWrapper(request).getString("IS_SERVER_COPY", "");
			String userId = getUserId(request);

			// save db
			HashMap inHash = new HashMap();
			inHash.put("BUILD_ID", buildId);
			inHash.put("BUILD_TEXT", buildText);
			inHash.put("BUILD_LOC", buildLoc);
			inHash.put("MACHINE_TYPE", machineType);
			inHash.put("UPD_ID", userId);
			
			// The database save happens before the server copy. If copy2Server throws, the saved
			// row remains and only the exception message reports the failure.
			BuildService.getInstance().saveBuildFile(inHash);
			
			// save target
			if(buildText.length() > 0 && buildLoc.length() > 0
					&& "Y".equals(isServerCopy)) {
				BuildService.getInstance().copy2Server(buildId, buildText, buildLoc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Pages through saved revisions of one build file, newest UPD_DT first. BUILD_ID is echoed
	 * into the model for the view.
	 */
	public String getHistoryList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			String buildId = getWrapper(request).getString("BUILD_ID", "");
			
			HashMap inHash = new HashMap();
			HashMap returnHash = new HashMap();
			List dataList = null;
			int totalCount = 0;
	
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("BUILD_ID", buildId);
			inHash.put("ORDER_BY", "ORDER BY UPD_DT DESC");
	
			returnHash = BuildService.getInstance().findBuildFileHistorys(inHash);
			totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			dataList = (List) returnHash.get("RETURN_LIST");
			
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("BUILD_ID", buildId);
			model.put("DATA_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Fetches a single history entry using BUILD_ID and UPD_DT together as the lookup keys.
	 */
	public String getHistory(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String buildId = getWrapper(request).getString("BUILD_ID", "");
			String updDt = getWrapper(request).getString("UPD_DT", "");
	
			HashMap inHash = new HashMap();
			inHash.put("BUILD_ID", buildId);
			inHash.put("UPD_DT", updDt);
			HashMap buildFileHistoryMap = BuildService.getInstance().findBuildFileHistory(inHash);
	
			model.put("HISTORY_MAP", buildFileHistoryMap);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Pages build execution logs, newest END_DT first. BIZ_ID, TARGET_IP and EXEC_CMD are passed
	 * through as entered, with absent values sent as empty strings.
	 */
	public String getBuildLogList(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String execCmd = getWrapper(request).getString("EXEC_CMD", "");
			String targetIP = getWrapper(request).getString("TARGET_IP", "");
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			
			HashMap inHash = new HashMap();
			HashMap returnHash = new HashMap();

			inHash.put("BIZ_ID", bizId);
			inHash.put("TARGET_IP", targetIP);
			inHash.put("EXEC_CMD", execCmd);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("ORDER_BY", "ORDER BY END_DT DESC");
	
			returnHash = BuildService.getInstance().findBuildLogsByParam(inHash);
			int totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			List dataList = (List) returnHash.get("RETURN_LIST");
	
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("DATA_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Looks up one log entry using the four request values, with empty strings for any that are
	 * missing.
	 */
	public String getLog(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String parBuildId = getWrapper(request).getString("PAR_BUILD_ID", "");
			String buildId = getWrapper(request).getString("BUILD_ID", "");
			String startDt = getWrapper(request).getString("START_DT", "");
			String userId = getWrapper(request).getString("USER_ID", "");
	
			HashMap inHash = new HashMap();
			inHash.put("PAR_BUILD_ID", parBuildId);
			inHash.put("BUILD_ID", buildId);
			inHash.put("START_DT", startDt);
			inHash.put("USER_ID", userId);
	
			HashMap buildLogMap = BuildService.getInstance().findBuildLog(inHash);
			model.put("LOG_MAP", buildLogMap);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellenix.cfclient.web.services.IBuildService#getBuildListInstance(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
	 */
	public String getBuildListInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			// No default is supplied here, unlike most reads in this class.
			String instId = getWrapper(request).getString("INST_ID");

			HashMap inHash = new HashMap();
			inHash.put("SYS_TYPE", "T");
			// String.valueOf on a null String yields the text "null", so a missing INST_ID is sent
			// as that four-character string.
			inHash.put("INST_ID", String.valueOf(instId));
			inHash.put("USER_ID", this.getUserId(request)); 
			
			// Collects the resource ids tied to this instance and user. The array length equals
			// the row count, and every row must carry RES_ID.
			List listWriter = new ResInstMapDAO().findByWriter(inHash);
			int size =	listWriter.size();
			String[] resIds = new String[size];
			HashMap returnHash = null;
			for(int i=0; i<size; i++) {
				returnHash = (HashMap)listWriter.get(i);
				resIds[i] = returnHash.get("RES_ID").toString();
			}
			
			// resIds is never null at this point, so only the length test matters. With no
			// resources, a localized message for the request locale is returned and the model is
			// left untouched.
			if(resIds == null || resIds.length == 0) {
				return MessageHelper.getInstance().getMessage("B159", LocaleHelper.getLangCD(request.getLocale()));
			} else {
				inHash.put("CHECK_RES_ID", resIds);
				List buildListByResId = BuildService.getInstance().findBuildListByResId(inHash);
				
				int buildFileListsize = buildListByResId.size();
				for(int i=0; i<buildFileListsize; i++) {
					HashMap map = (HashMap)buildListByResId.get(i);
					// The stored connect-type code is replaced by whatever PropertyService returns
					// for cf.connect.type with that code, where a null code becomes "".
					map.put("CONNECT_TYPE",
							PropertyService.getInstance().getProperty(
									"cf.connect.type",			
									StringHelper.evl(map.get("CONNECT_TYPE"), "")));
					
					String buildId = map.get("BUILD_ID").toString();
					List buildParamList = BuildService.getInstance().findBuildParam(buildId);
					map.put("PARAM_LIST", buildParamList);
					// inHash is reused on every pass, and BUILD_ID is overwritten each time. Each
					// log-count query therefore sees the current row's id together with SYS_TYPE,
					// INST_ID, USER_ID and CHECK_RES_ID.
					inHash.put("BUILD_ID", buildId);
					HashMap buildLogCount = BuildService.getInstance().findBuildLogCountByInstId(inHash);
					map.put("BUILD_RESULT_COUNT", buildLogCount.get("BUILD_RESULT_COUNT")); // build log count
				}
				// The size is stored as a String, matching the string values placed elsewhere in
				// the model.
				model.put("BUILD_LIST_SIZE", String.valueOf(buildFileListsize));   // build list size put..
				model.put("BUILD_LIST", buildListByResId);							// build list put.
				model.put("INST_ID", instId);  
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellenix.cfclient.web.services.IBuildService#executeBuild(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.util.HashMap)
	 */
	public String executeBuild(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		
		try {
			String buildId = getWrapper(request).getString("BUILD_ID");
			String instId = getWrapper(request).getString("INST_ID");
			
			// Runs the build as the current user for the given instance. INST_ID is then put back
			// into the model so the next view stays on that instance.
			BuildService.getInstance().executeBuild(buildId, this.getUserId(request), instId);
			model.put("INST_ID", instId);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Pages the execution logs of one build within one instance, newest END_DT first, and adds
	 * display fields to each row.
	 */
	public String getBuildLogListInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		
		try {
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 10);
			String buildId = getWrapper(request).getString("BUILD_ID");
			String instId = getWrapper(request).getString("INST_ID");
			
			HashMap inHash = new HashMap();
			HashMap returnHash = new HashMap();
			List dataList = null;
			int totalCount = 0;
	
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("BUILD_ID", buildId);
			inHash.put("INST_ID", instId);
			inHash.put("ORDER_BY", "ORDER BY END_DT DESC");
	
			returnHash = BuildService.getInstance().findBuildLogsByInstId(inHash);
			totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			dataList = (List) returnHash.get("RETURN_LIST");
			
			for(int i=0; i<dataList.size(); i++) {
				HashMap map = (HashMap)dataList.get(i);
				// Each row must have non-null CONNECT_TYPE, START_DT and END_DT. A missing value
				// throws on toString, and the error message is returned instead of the list.
				map.put("CONNECT_TYPE",
						PropertyService.getInstance().getProperty(
								"cf.connect.type",			
								map.get("CONNECT_TYPE").toString()));
				
				// The timestamps are reformatted from the compact yyyyMMddHHmmss form into
				// yyyy-MM-dd HH:mm:ss under new keys. The raw values stay in the row.
				map.put("START_DATE", DateHelper.format(map.get("START_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				map.put("END_DATE", DateHelper.format(map.get("END_DT").toString(),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				
			}
			
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("LOG_LIST", dataList);
			model.put("BUILD_ID", buildId);
			model.put("INST_ID", instId);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Applies a LOAD or DELETE action to each checked extra deploy location, but only where the
	 * current load state permits it.
	 */
	public String buildObjLoad(
			HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
		
			String dummyYn  = getWrapper(request).getString("DUMMY_YN");
			String  instId  = getWrapper(request).getString("INST_ID");
			String  userId  = this.getUserId(request);
			String     flag = getWrapper(request).getString("FLAG");
			
			String[] buildObjLoadCheck  = getWrapper(request).getParameterValues("BUILD_OBJ_LOAD_CHECK");
			
			// Validation failures are thrown into the catch block, which stores the text under
			// MESSAGE and still returns null.
			if (StringHelper.isNull(instId)) throw new Exception("INST_ID is null");
			if (StringHelper.isNull(userId)) throw new Exception("USER_ID is null");
			if (StringHelper.isNull(flag)) throw new Exception("FLAG is null");

			if (buildObjLoadCheck == null) 	throw new Exception("BUILD_OBJ_LOAD_CHECK is null");
			
			BuildObjectMgr buildObjMgr = new BuildObjectMgr();
			HashMap inHash = new HashMap();
			// The instance id is stored under both keys, so whichever finder is chosen below finds
			// it.
			inHash.put("DUMMY_INST_ID", instId);  	// for search
			inHash.put("INST_ID", instId);			// for search
			inHash.put("USER_ID", userId);     		// for search
			
			// EXTRA_DEPLOY_LOC_ID -> {CAN_LOAD, STATUS}
			HashMap checkMap = new HashMap();
			HashMap buildObjLoadInfo = null;
			// DUMMY_YN of exactly "Y" selects the lookup by dummy instance id. Anything else,
			// including null, uses instance id plus user id.
			if ("Y".equals(dummyYn)) { // dummy 인 경우 ...
				buildObjLoadInfo = buildObjMgr.findBuildObjLoadListByDummyInstId(inHash);
			} else {
				buildObjLoadInfo = buildObjMgr.findBuildObjLoadListByInstIdNUserId(inHash);
			}
			if(buildObjLoadInfo != null && buildObjLoadInfo.get("RETURN_LIST") != null) {
				List buildObjLoadList = (List) buildObjLoadInfo.get("RETURN_LIST");
				for (int i=0; i<buildObjLoadList.size(); i++) {
					HashMap buildObjLoadMap = (HashMap) buildObjLoadList.get(i);
					// Null fields become "". If two rows share an EXTRA_DEPLOY_LOC_ID, the later
					// row's values replace the earlier ones.
					String key = StringHelper.evl(buildObjLoadMap.get("EXTRA_DEPLOY_LOC_ID"), "");
					String[] value = new String[] {StringHelper.evl(buildObjLoadMap.get("CAN_LOAD"), "")
												 ,StringHelper.evl(buildObjLoadMap.get("STATUS"), "")};
					checkMap.put(key, value);
				} 
			}
			
			for(int i=0; i < buildObjLoadCheck.length; i++ ) {
				String buildObjLocId = StringHelper.nvl(buildObjLoadCheck[i], "");
				// A checked id with no entry in checkMap throws NullPointerException. Actions
				// already issued for earlier ids in the loop are not undone.
				String canLoad = ((String[])checkMap.get(buildObjLocId))[0];
				String status = ((String[])checkMap.get(buildObjLocId))[1];
				// A location is acted on only when CAN_LOAD is "Y" and STATUS is "" or "A". For
				// example, {"Y","A"} is processed, while {"Y","B"} and {"N",""} are skipped.
				if(!"Y".equals(canLoad)) continue;
				if("".equals(status) ||  "A".equals(status)) {
					// HashMap.clone makes a shallow copy, so setting EXTRA_DEPLOY_LOC_ID here does
					// not leak into the shared inHash used by later iterations.
					HashMap batchInHash = (HashMap)inHash.clone();
					batchInHash.put("EXTRA_DEPLOY_LOC_ID",  buildObjLocId);		// for search
					
					// The FLAG value must match one of these three strings exactly. Any other
					// non-null value passes validation but performs no action.
					if ("LOAD".equals(flag)) {
						buildObjMgr.requestBuildObjectLoad(batchInHash);
					} else if ("DELETE".equals(flag)) {
						buildObjMgr.deleteBuildObjLoadMapByUserId(batchInHash);
					} else if ("DELETEbyObjectId".equals(flag)) {
						buildObjMgr.deleteBuildObjLoadMapByBuildObjLocId(batchInHash);
					} 
				}
			}
			model.put("INST_ID", instId);
		} catch (Exception e) {
			e.printStackTrace();
			model.put("MESSAGE", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Pages build object load mappings for an instance, 20 rows per page by default.
	 */
	public String getBuildObjLoadMapList(
			HttpServletRequest request, HttpServletResponse response, HashMap model) {
		BuildObjectMgr buildObjMgr = new BuildObjectMgr();
		try {
			int viewPage = getWrapper(request).getInt("viewPage", 1);
			int rowCount = getWrapper(request).getInt("rowCount", 20);
			
			List  dataList = null;
			int totalCount = 0;
			
			HashMap inHash = new HashMap();
			inHash.put("INST_ID", getWrapper(request).getString("INST_ID", ""));
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			
			HashMap buildObjLoadMap = null;
			
			buildObjLoadMap = buildObjMgr.findBuildObjLoadMapList(inHash);
			
			// A null reply leaves totalCount at 0 and DATA_LIST unset, so paging still gets
			// computed for an empty result.
			if (buildObjLoadMap != null) {
				totalCount = StringHelper.parseInt(buildObjLoadMap.get("TOTAL_COUNT").toString());
				dataList = (List)buildObjLoadMap.get("RETURN_LIST");
				
				model.put("DATA_LIST", dataList);
			}
			
			String formName = getWrapper(request).getString("formName", "");
			String instId = getWrapper(request).getString("INST_ID", "");
			
			model.put("INST_ID", instId);
			model.put("FORM_NAME", formName);
			
			setPagingParameter(viewPage, rowCount, totalCount, model);
		
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * Only copies INST_ID and formName into the model. formName uses getParameter without a
	 * default, so it may be null, and any exception is ignored.
	 */
	public String setCommon(
			HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String formName = getWrapper(request).getParameter("formName");
			String instId = getWrapper(request).getString("INST_ID", "");

			model.put("INST_ID", instId);
			
			model.put("FORM_NAME", formName);
			
		} catch (Exception e) {
			// ignored
		}
		return null;
	}
	
	/**
	 * Works like getBuildListInstance but is keyed by DUMMY_INST_ID with SYS_TYPE "S". It sends no
	 * USER_ID, so resources are looked up by the dummy instance alone.
	 */
	public String getBuildListMInstance(HttpServletRequest request,
			HttpServletResponse response, HashMap model) {
		try {
			String instId = getWrapper(request).getString("DUMMY_INST_ID");

			HashMap inHash = new HashMap();
			inHash.put("SYS_TYPE", "S");
			inHash.put("DUMMY_INST_ID", instId);
			// The same id is stored under both instance keys, for use by the resource, build list
			// and log-count queries.
			inHash.put("INST_ID", instId);
			
			List resList = new ResInstMapDAO().findByDummyInstId(inHash);
			int size =	resList.size();
			String[] resIds = new String[size];
			HashMap returnHash = null;
			for(int i=0; i<size; i++) {
				returnHash = (HashMap)resList.get(i);
				resIds[i] = returnHash.get("RES_ID").toString();
			}
			
			// As in the per-instance listing, an empty resource list returns the localized B159
			// message and skips the build query.
			if(resIds == null || resIds.length == 0) {
				return MessageHelper.getInstance().getMessage("B159", LocaleHelper.getLangCD(request.getLocale()));
			} else {
				inHash.put("CHECK_RES_ID", resIds);
				List buildListByResId = BuildService.getInstance().findBuildListByResIdNDummyInstId(inHash);
				int buildFileListsize = buildListByResId.size();
				for(int i=0; i<buildFileListsize; i++) {
					HashMap map = (HashMap)buildListByResId.get(i);
					map.put("CONNECT_TYPE",
							PropertyService.getInstance().getProperty(
									"cf.connect.type",			
									StringHelper.evl(map.get("CONNECT_TYPE"), "")));
					
					String buildId = map.get("BUILD_ID").toString();
					List buildParamList = BuildService.getInstance().findBuildParam(buildId);
					map.put("PARAM_LIST", buildParamList);
					// BUILD_ID is overwritten on the reused inHash for each row, so every log
					// count matches its own build.
					inHash.put("BUILD_ID", buildId);
					HashMap buildLogCount = BuildService.getInstance().findBuildLogCountByInstId(inHash);
					map.put("BUILD_RESULT_COUNT", buildLogCount.get("BUILD_RESULT_COUNT"));
				}
				model.put("BUILD_LIST_SIZE", String.valueOf(buildFileListsize));
				model.put("BUILD_LIST", buildListByResId);
				model.put("DUMMY_INST_ID", instId);  
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	public String executeBuildByDummyInstId(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		
		try {
			String buildId = getWrapper(request).getString("BUILD_ID");
			String instId = getWrapper(request).getString("DUMMY_INST_ID");
			
			// The dummy instance id is passed in the instance-id position of executeBuild and
			// echoed back under DUMMY_INST_ID.
			BuildService.getInstance().executeBuild(buildId, this.getUserId(request), instId);
			model.put("DUMMY_INST_ID", instId);

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Pages the logs available for rollback in an instance, newest START_DT first.
	 */
	public String getRollbackBuildLogList(
			HttpServletRequest request, HttpServletResponse response, HashMap model) {
	
		try {
			
			int viewPage  = getWrapper(request).getInt("viewPage", 1);
			int rowCount  = getWrapper(request).getInt("rowCount", 10);
			String instId = getWrapper(request).getString("INST_ID");
			
			HashMap inHash       = new HashMap();
			HashMap returnHash   = new HashMap();
			List    dataList     = null;
			int     totalCount   = 0;
	
			inHash.put("VIEW_PAGE",  String.valueOf(viewPage));
			inHash.put("ROW_COUNT",  String.valueOf(rowCount));
			inHash.put("INST_ID",    instId);
			inHash.put("ORDER_BY", "ORDER BY START_DT DESC");
			
			returnHash = BuildService.getInstance().findBuildLogsForRollbackByInstId(inHash);
			totalCount = StringHelper.parseInt(returnHash.get("TOTAL_COUNT").toString());
			dataList   = (List)returnHash.get("RETURN_LIST");
			
			for(int i=0; i<dataList.size(); i++) {
				HashMap map = (HashMap)dataList.get(i);
				// Unlike getBuildLogListInstance, null timestamps are turned into "" before
				// formatting, so a missing START_DT or END_DT does not throw at this step.
				map.put("START_DATE", DateHelper.format(StringHelper.evl(map.get("START_DT"),""),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				map.put("END_DATE",   DateHelper.format(StringHelper.evl(map.get("END_DT"),""),"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
				// The raw RESULT code is replaced by the value PropertyService returns for
				// cf.success.type with that code.
				map.put("RESULT",     PropertyService.getInstance().getProperty("cf.success.type", StringHelper.evl(map.get("RESULT"), "")));
			}
			
			setPagingParameter(viewPage, rowCount, totalCount, model);
			model.put("LOG_LIST", dataList);
			model.put("INST_ID",  instId);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}
}
