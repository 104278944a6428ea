/*
 * Serves a list of collect-map rows, optionally filtered by business id, and a delete that lists
 * again afterwards, chosen by CALL_TYPE. The list uses SQL looked up by key in QueryService and
 * filled in with a CONDITION fragment. Each row then gets labels for its yes/no flags before going
 * to the output hash.
 */
package com.ellenix.cfclient.actions.mgr;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.DBHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.property.PropertyService;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class CmInterfaceAction extends ExpressAction {

	private final Logger logger = LogService.getInstance().getLogger();

	/**
	 * On success only the handlers add the param hash, so an unmatched CALL_TYPE returns an empty
	 * output; failures go to MESSAGE, a printed stack trace and the logger.
	 */
	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();
		try {
			String callType = StringHelper.evl(input.get("CALL_TYPE"), "");

			if ("GET_CM_SEND_RESOURCE_MAP_LIST".equals(callType)) {
				getCmCollectMapList(input, output, param);
			} else if ("DELETE_CM_COLLECT_MAP".equals(callType)) {
				deleteCmCollectMap(input, output, param);
			}
			
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
			logger.println(1, e.getMessage());
		}
		return output;
	}

	private void getCmCollectMapList(HashMap input, HashMap output, HashMap param) throws Exception {
		
		CFCommonDAO commonDAO   = null;
		ResultSet rs            = null;
		CacheResultSet crset    = null;
		
		try {				
			String bizId = StringHelper.evl(input.get("BIZ_ID"), "");
    		
    		// With no BIZ_ID the condition stays empty and every row is listed; a non-numeric
    		// value makes parseLong throw, which reaches execute as MESSAGE.
    		String condition = "";
    		
    		// BIZ_ID is numeric; parsing it keeps arbitrary text out of the SQL
    		if (!StringHelper.isNull(bizId)) 
    			condition += "AND AA.BIZ_ID = " + Long.parseLong(bizId.trim());
    		
    		HashMap where = new HashMap();
    		where.put("CONDITION", condition);
    		
			commonDAO = new CFCommonDAO();			
    		String key = "com.ellenix.cfclient.actions.mgr.CmInterfaceAction.getCmCollectMapList";    		
    		
    		String sql = QueryService.getInstance().getSQL(key, where);
    		
			// The SQL already holds its condition, so no bind values are passed.
			rs = commonDAO.getQueryHelper().executeQuery(sql, new Object[0]);
			crset = new CacheResultSet(rs);    		
    		    		
    		List dataList = DBHelper.cacheResultSet2List(crset);
    		
    		if (dataList == null) { 
				dataList = new ArrayList(); 		
    		}
    		
    		for( int i = 0; i < dataList.size(); i++ )
    		{
    			HashMap map = (HashMap) dataList.get(i);
    			
    			// Each flag is looked up under cf.yesno.type to get its label; a missing flag is
    			// read as "N".
    			map.put("SEND_YN_NAME",       PropertyService.getInstance().getProperty("cf.yesno.type", StringHelper.evl(map.get("SEND_YN"), "N")) );
    			map.put("USE_FILTER_YN_NAME", PropertyService.getInstance().getProperty("cf.yesno.type", StringHelper.evl(map.get("USE_FILTER_YN"), "N")) );   			
    		}    		
    		
    		
    		HashMap[] returnMap = (HashMap[])dataList.toArray(new HashMap[dataList.size()]);
    		genOutputHash(output, returnMap);
			
			genParamHash(output, param);				
			
		} catch (Exception e) {
			throw e;
		} finally {					
			DBHelper.release(crset);
			DBHelper.release(rs);
			DBHelper.release(commonDAO);			
		}
	}
	
	private void deleteCmCollectMap(HashMap input, HashMap output, HashMap param) throws Exception {
		
		CFCommonDAO commonDAO = null;
		
		try {
			
			commonDAO = new CFCommonDAO();
			commonDAO.begin();
			
			String key = "com.ellenix.cfclient.actions.mgr.CmInterfaceAction.deleteCmCollectMap";
			// The whole request map is the statement's parameter set, and after commit the same
			// map drives the new list, so a BIZ_ID sent with the delete filters the returned rows.
			commonDAO.executeUpdate(key, input);
			
			commonDAO.commit();
			
			getCmCollectMapList(input, output, param);
			
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(commonDAO);
		}	
	}
}
