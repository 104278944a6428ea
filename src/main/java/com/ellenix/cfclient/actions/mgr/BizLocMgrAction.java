/*
 * Manages business locations and their build files, build-object locations and deploy targets:
 * each CALL_TYPE handler first checks the id it needs and, if that id is blank, sets MESSAGE and
 * returns without touching data. List handlers fetch rows, add display names decoded from code
 * tables or properties, and hand the rows to genOutputHash, mostly as a HashMap array. Delete
 * handlers pass the id to BizLocMgr, BuildManager or BuildObjectLocDAO. Handlers throw on failure,
 * and execute turns the exception into MESSAGE.
 */
package com.ellenix.cfclient.actions.mgr;

import com.ellenix.cf.rt.biz.BizManager;
import com.ellenix.cf.rt.biz.loc.BizLocMgr;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.cf.rt.build.BuildObjectLocDAO;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

/**
 * Dispatches on CALL_TYPE. A missing CALL_TYPE becomes "" and, like any unknown value, does
 * nothing and returns an empty PARAM. execute calls genParamHash after the handler (so a refused
 * request's MESSAGE reaches the client) and on exception, where it logs the message instead of rethrowing.
 */
public class BizLocMgrAction extends ExpressAction {
	/**
	 * Used only by execute, to record the message of a caught exception.
	 */
	private final Logger logger = new Logger("cf.user.log");
	/**
	 * Serves as both the request key and the key in the query map passed to the DAO.
	 */
	private static final String EXTRA_DEPLOY_LOC_ID = "EXTRA_DEPLOY_LOC_ID";
	public HashMap execute(HashMap input) throws Exception {
		HashMap<String, Object> output = new HashMap<String, Object>();
		HashMap<String, Object> param = new HashMap<String, Object>();
		try {
			String callType = StringHelper.evl(input.get("CALL_TYPE"),"");
			if ( "GET_BIZ_LOC_LIST".equals(callType) ) {
				getBizLocList(input, output, param);
			} else if ( "GET_BUILD_FILE_LIST".equals(callType) ) {				
				getBuildFileList(input, output, param);
			} else if ( "GET_BUILD_OBJECT_LOC_LIST".equals(callType) ) {
				getBuildObjectLocList(input, output, param);
			} else if ( "GET_BUILD_OBJECT_TARGET_LOC_LIST".equals(callType) ) {
				getBuildObjectTargetLocList(input, output, param);
			} else if ( "DELETE_BIZ_LOC_INFO".equals(callType) ) {
				deleteBizLocInfo(input, output, param);
			}else if ( "DELETE_BUILD_FILE_INFO".equals(callType) ) {
				deleteBuildFileInfo(input, output, param);
			}else if ( "DELETE_BUILD_OBJECT_LOC_INFO".equals(callType) ) {
				deleteBuildObjectLocInfo(input, output, param);
			}else if ( "DELETE_BUILD_OBJECT_TARGET_LOC_INFO".equals(callType) ) {
				deleteBuildObjectTargetLocInf(input, output, param);
			}
			genParamHash(output, param);
			
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			logger.println(1, e.getMessage());
		} 
		return output;
	}
	
	@SuppressWarnings("unchecked")
	private void getBizLocList(HashMap<String, Object> input, HashMap<String, Object> output, HashMap<String, Object> param) throws Exception {
		try {
			// The id is only validated here; the whole input map, not just BIZ_ID, goes to
			// findBizLocListByBizId.
			String bizId = StringHelper.evl(input.get("BIZ_ID"),"");
			if (StringHelper.isNull(bizId)) {
				param.put("MESSAGE", "BIZ_ID is null");
				return;
			}
			List<HashMap> dataList = DBHelper.cacheResultSet2List(new BizManager().findBizLocListByBizId(input));
			// instanceof is false for null, so a null result becomes an empty list and the loop
			// and toArray below never see null.
			if ( !(dataList instanceof List )) {
				dataList = new ArrayList<HashMap>();
			} 
			for ( HashMap map : dataList ) {
				// Each row gains SYS_TYPE_NM, looked up from property cf.system.type with the
				// row's SYS_TYPE, and DEPLOY_TYPE_NM from the DEPLOY_TYPE code table; a missing
				// SYS_TYPE or DEPLOY_TYPE is passed as "", and a null lookup result is stored as
				// "".
				map.put("SYS_TYPE_NM", StringHelper.nvl( PropertyService.getInstance().getProperty("cf.system.type", StringHelper.evl(map.get("SYS_TYPE"),"")), ""));
				map.put("DEPLOY_TYPE_NM", StringHelper.nvl(CodeServiceUtil.findCode("DEPLOY_TYPE", StringHelper.evl(map.get("DEPLOY_TYPE"),"")), ""));
			}
			// The list is returned as an array sized to the row count, e.g. zero rows give an
			// empty array rather than no output.
			HashMap[] returnMap = dataList.toArray(new HashMap[dataList.size()]);
			genOutputHash(output, returnMap);
			genParamHash(output, param);
			
		} catch (Exception e) {
			throw e;
		} 
	}
	
	@SuppressWarnings({ "unchecked" })
	private void getBuildFileList(HashMap<String, Object> input, HashMap<String, Object> output, HashMap<String, Object> param) throws Exception {
		try {
			String bizLocId = StringHelper.evl(input.get("BIZ_LOC_ID"),"");
			if (StringHelper.isNull(bizLocId)) {
				param.put("MESSAGE", "BIZ_LOC_ID is null");
				return;
			}
			
			HashMap<String, String> inHash = new HashMap<String, String>();
			// The ORDER BY clause is passed as a map value, so rows come back in BUILD_ORDER; the
			// location id is supplied separately as the only positional argument.
			inHash.put("ORDER_BY", " ORDER BY BUILD_ORDER");
			List<HashMap>   dataList = null;
			HashMap buildFileResult = DBHelper.findObjs("cf.build.BuildDAO.findObjs", inHash, new String[]{bizLocId});
			// Here findObjs returns a map whose RETURN_LIST entry holds the rows; a null map or a
			// missing entry leaves dataList null, and it is replaced with an empty list below.
			if ( buildFileResult instanceof HashMap ) {
				dataList = (List<HashMap>)buildFileResult.get("RETURN_LIST");
			} 
			if ( dataList instanceof List ) {				
				for ( HashMap map : dataList ) {
					// JOB_GROUP_NM holds the JOB_GROUP code's display value, or "" when the lookup
					// gives null.
					map.put("JOB_GROUP_NM", StringHelper.nvl( CodeServiceUtil.findCode("JOB_GROUP", StringHelper.evl(map.get("JOB_GROUP"),"")),""));
				}
			}
			if ( dataList == null ) {
				dataList = new ArrayList<HashMap>();
			}
			HashMap[] returnMap = dataList.toArray(new HashMap[dataList.size()]);
			genOutputHash(output, returnMap);
			genParamHash(output, param);
			
		} catch (Exception e) {
			throw e;
		} 
	}
	
	private void getBuildObjectLocList(HashMap input, HashMap output, HashMap param) throws Exception {
		try {
			String bizLocId = StringHelper.evl(input.get("BIZ_LOC_ID"),"");
			if ( StringHelper.isNull(bizLocId) ) {
				param.put("MESSAGE", "BIZ_LOC_ID is null");
				return;
			}
			
			String queryKey = "com.ellenix.site.dao.BuildObjectLocDAO.findObjs";
			HashMap inHash = new HashMap<String, Object>();
			inHash.put("BIZ_LOC_ID", bizLocId);
			CacheResultSet rs = DBHelper.findObjs(queryKey, inHash);
			System.out.println(rs);
			// Unlike the other list handlers, this one passes the cached result set itself to
			// genOutputHash, not a HashMap array.
			genOutputHash(output, rs);
			genParamHash(output, param);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	private void deleteBizLocInfo(HashMap input, HashMap output, HashMap param) throws Exception {
		try {
			String bizLocId = StringHelper.evl(input.get("BIZ_LOC_ID"),"");
			if ( StringHelper.isNull(bizLocId) ) {
				param.put("MESSAGE", "BIZ_LOC_ID is null");
				return;
			}
			
			HashMap inHash = new HashMap<String, Object>();
			inHash.put("BIZ_LOC_ID", bizLocId);
			// Only BIZ_LOC_ID is passed on to deleteWithChild.
			new BizLocMgr().deleteWithChild(inHash);
			
			genParamHash(output, param);
		} catch (Exception e) {
			throw e;
		} 
	}
	private void deleteBuildFileInfo(HashMap input, HashMap output, HashMap param) throws Exception {
		try {
			String buildId = StringHelper.evl(input.get("BUILD_ID"),"");
			if ( StringHelper.isNull(buildId) ) {
				param.put("MESSAGE", "BUILD_ID is null");
				return;
			}
		
			// The BUILD_ID value is the argument given to deleteBuildByBizLocId.
			new BuildManager().deleteBuildByBizLocId(buildId);
			
			genParamHash(output, param);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	private void deleteBuildObjectLocInfo(HashMap input, HashMap output, HashMap param) throws Exception {
		BuildObjectLocDAO buildObjLocDAO = null;
		try {
			String extraDeployLocId = StringHelper.evl(input.get(EXTRA_DEPLOY_LOC_ID),"");
			if ( StringHelper.isNull(extraDeployLocId) ) {
				param.put("MESSAGE", "EXTRA_DEPLOY_LOC_ID is null");
				return;
			}
		
			HashMap inHash = new HashMap<String, Object>();
			inHash.put(EXTRA_DEPLOY_LOC_ID, extraDeployLocId);
			buildObjLocDAO = new BuildObjectLocDAO();
			// The location row and its targets are deleted inside one begin/commit pair, and any
			// exception after the DAO exists rolls back, so the two deletes persist together or
			// not at all.
			buildObjLocDAO.begin();
			buildObjLocDAO.delete(inHash);
			buildObjLocDAO.deleteBuildObjTargets(inHash);
			buildObjLocDAO.commit();
			
			genParamHash(output, param);
		} catch (Exception e) {
			// The DAO is null only when the exception was thrown before the DAO was created.
			if ( buildObjLocDAO != null ) {
				buildObjLocDAO.rollback();
			}
			throw e;
		} finally {
			DBHelper.release(buildObjLocDAO);
		}
	}
	
	private void getBuildObjectTargetLocList(HashMap input, HashMap output, HashMap param) throws Exception {
		try {
			String extraDeployLocId = StringHelper.evl(input.get(EXTRA_DEPLOY_LOC_ID),"");
			if ( StringHelper.isNull(extraDeployLocId) ) {
				param.put("MESSAGE", "EXTRA_DEPLOY_LOC_ID is null");
				return;
			}
			
			String queryKey = "com.ellenix.site.dao.BuildObjectLocDAO.findBuildObjTargets";
			HashMap inHash = new HashMap<String, Object>();
			inHash.put(EXTRA_DEPLOY_LOC_ID, extraDeployLocId);
			// Rows come from the findBuildObjTargets query filtered by EXTRA_DEPLOY_LOC_ID, and a
			// null result becomes an empty array.
			List dataList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, inHash));
			if ( dataList == null ) {
				dataList = new ArrayList<HashMap>();
			}
			HashMap[] returnMap = (HashMap[])dataList.toArray(new HashMap[dataList.size()]);
			
			genOutputHash(output, returnMap);
			genParamHash(output, param);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	private void deleteBuildObjectTargetLocInf(HashMap input, HashMap output, HashMap param) throws Exception {
		BuildObjectLocDAO buildObjLocDAO = null;
		try {
			String extraDeployLocId = StringHelper.evl(input.get(EXTRA_DEPLOY_LOC_ID),"");
			String targetConnectId	= StringHelper.evl(input.get("CONNECT_ID"),"");	

			// Both the location id and CONNECT_ID are required; the first missing one sets
			// MESSAGE, so a request that lacks both reports only EXTRA_DEPLOY_LOC_ID.
			if ( StringHelper.isNull(extraDeployLocId) ) {
				param.put("MESSAGE", "EXTRA_DEPLOY_LOC_ID is null");
				return;
			}
			if ( StringHelper.isNull(targetConnectId) ) {
				param.put("MESSAGE", "CONNECT_ID is null");
				return;
			}
			
			HashMap inHash = new HashMap<String, Object>();
			inHash.put(EXTRA_DEPLOY_LOC_ID, extraDeployLocId);
			inHash.put("CONNECT_ID", targetConnectId);
			// TARGET_PATH is optional and is sent as "" when absent; together with the two ids it
			// selects the target to delete.
			inHash.put("TARGET_PATH", StringHelper.evl(input.get("TARGET_PATH"),""));
			
			buildObjLocDAO = new BuildObjectLocDAO();
			buildObjLocDAO.deleteBuildObjectTarget(inHash);
			
			genParamHash(output, param);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(buildObjLocDAO);
		}
	}
	
}
