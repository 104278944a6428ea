/*
 * Serves meta-information requests: execute routes on CALL_TYPE to handlers that load meta,
 * meta-history or collect lists into the output via genOutputHash, or that merge edited grid rows.
 * Reads and merges use a MetaInfoManager that is created lazily for each action instance, while
 * collect lists come from BizService. execute ends by writing a PARAM block whose MESSAGE is empty
 * on success and holds the exception text on failure.
 */
package com.ellenix.cfclient.actions.meta;

import com.ellenix.cf.util.ICFConstants;
import com.ellenix.cf.web.services.BizService;
import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.util.StringHelper;

public class MetaInfoAction extends ExpressAction {
	/**
	 * Display text from message key B175 for ICFConstants.LOCALE, resolved once when the class
	 * loads; saveList compares each row's USE_DB_TYPE_NM against it.
	 */
	private static final String notUse = MessageHelper.getInstance().getMessage("B175",ICFConstants.LOCALE);
	private MetaInfoManager metaInfoManager;
	public MetaInfoManager getMetaInfoManager() {
		if ( null == metaInfoManager ) {
			metaInfoManager = new MetaInfoManager();
		}
		return metaInfoManager;
	}

	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();
		try {
			// A CALL_TYPE that is unrecognised or missing matches no branch, so only an empty
			// MESSAGE is returned.
			String callType = (String)input.get("CALL_TYPE");    
			if ( "GET_META_LIST".equals(callType) ) {
				getMetaListByBizId(input, output);
			} else if ( "GET_META_HISTORY_LIST".equals(callType) ) {
				getMetaHistoryListBySrcId(input, output);
			} else if ( "SAVE_LIST".equals(callType) ) {
				saveList(input);
			} else if ( "GET_COLLECT_LIST".equals(callType) ) {
				getCollectListByBizId(input, output);
			}
			param.put("MESSAGE", "");
			genParamHash(output, param);
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		} 
		return output;
	}
	
	private void getMetaListByBizId(HashMap input, HashMap output) throws Exception {
		List metaList = null;
		try {
			metaList = getMetaInfoManager().getMetaInfoListByBizIdNCollectId(input);
			if ( null == metaList ) {
				metaList = new ArrayList();
			}
			genOutputHash(output, metaList);
		} catch (Exception e) {
			throw e;
		} 
	}
		
	private void getMetaHistoryListBySrcId(HashMap input, HashMap output) throws Exception {
		List metaList = null;
		try {
			metaList = getMetaInfoManager().getMetaHistoryListBySrcId(input);
			if ( null == metaList ) {
				metaList = new ArrayList();
			}
			genOutputHash(output, metaList);
		} catch (Exception e) {
			throw e;
		} 
	}

	private void saveList(HashMap<String,Object> input) throws Exception {
		try {
			List<HashMap<String,String>> gridList = getGridData(input);
			for ( HashMap<String,String> map : gridList ) {
				// USE_DB_TYPE is derived from the display name: a blank name gives "", the
				// not-used text gives "0", and anything else gives its first character, e.g. "3
				// abc" becomes "3".
				String dbTypeStr = String.valueOf(map.get("USE_DB_TYPE_NM"));
				if ( StringHelper.isNull(dbTypeStr) ) {
					map.put("USE_DB_TYPE", "");
				} else {
					if ( dbTypeStr.equals(notUse) ) {
						map.put("USE_DB_TYPE", "0");						
					} else {
						map.put("USE_DB_TYPE", String.valueOf(dbTypeStr.charAt(0)));											
					}
				}
				// Rows are merged one at a time in grid order, and an exception stops the loop at
				// the failing row.
				getMetaInfoManager().mergeMetaInformation(map);				
			}
		} catch (Exception e) {
			throw e;
		} 
	}
	
	private void getCollectListByBizId(HashMap<String,String> input, HashMap<String,String> output) throws Exception {
		try {
			HashMap inHash = new HashMap();
			// Only BIZ_ID is copied into the query map, so other input keys never reach
			// BizService.
			inHash.put("BIZ_ID", input.get("BIZ_ID"));
			
			genOutputHash(output, BizService.getInstance().findCollectListByBizId(inHash));	
		} catch (Exception e) {
			throw e;
		} 
	}

}
