package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.deploy.DeployBatchDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WebHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.cf.web.services.DeployService;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IDeployService;
import com.ellenix.site.dao.deploy.DeployDAO;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.property.PropertyService;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class DeployServiceImpl extends AbstractService implements IDeployService {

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
				DeployService.getInstance().deleteRelateRes(inHash, resList);
			}	
		}catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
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

			if (StringHelper.isNull(instId)) throw new Exception("Can't find Instance ID");
			if (StringHelper.isNull(userId)) throw new Exception("Can't find User ID");
			
			HashMap inHash = new HashMap();
			WebHelper.req2HashMap(request, inHash);
	
			// These are put after req2HashMap, so they override any DEPLOY_GB or DEPLOY_ID sent in
			// the request.
			inHash.put("DEPLOY_GB", "T");
			
			String currentDateTime = DateHelper.currentTime("yyyyMMddHHmmss");
			
			// A deploy row is inserted only when no DEPLOY_ID was posted. Its id comes from the
			// cf.deploy.getMaxId query.
			if(StringHelper.isNull(deployId)) {
				deployDAO = new com.ellenix.cf.rt.deploy.DeployDAO();

				deployId = String.valueOf(deployDAO.getMaxId("cf.deploy.getMaxId", "DEPLOY_ID"));
				inHash.put("DEPLOY_ID", deployId);
				inHash.put("CRE_ID", userId);
				inHash.put("CRE_DT", currentDateTime);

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
			
			String[] colArr = new String[colNames.size()];
			colNames.toArray(colArr);
			
			CFAppInit.getResourceManager().updateResMeta(tblInDtList, colArr);
		}
	}
	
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
			DBHelper.rollback(commonDAO);
			
			e.printStackTrace();
			return e.getMessage();
		} finally {
			DBHelper.release(commonDAO);
		}
		return null;
	}
	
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
}
