/*
 * Answers connection-server list requests. execute dispatches on CALL_TYPE. For GET_CONN_LIST it
 * queries through a lazily created ConnectManager, adds names to each row and passes the rows to
 * genOutputHash. Success and failure both end with a MESSAGE entry in the parameter hash, so
 * errors reach the caller as a message instead of a thrown exception.
 */
package com.ellenix.cfclient.actions.connection;

import com.ellenix.express.server.actions.ExpressAction;
import com.ellenix.express.server.helper.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

public class ConnectAction extends ExpressAction {
	
	private ConnectManager connectManager;
	
	public ConnectAction(){
		
	}
		
	public ConnectManager getConnectManager() {
		if (connectManager == null) connectManager = new ConnectManager();
		return connectManager;
	}

	/**
	 * BizAction 처리를 담당한다
	 * @exception java.lang.Exception
	 */	
	public HashMap execute(HashMap lMap) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {
			String callType = (String)lMap.get("CALL_TYPE");
			if ("GET_CONN_LIST".equals(callType)) {
				getConnectionInfoList(output, lMap);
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

	/**
	 * 접속서버 목록 조회
	 * @param output
	 * @param lMap
	 * @throws Exception
	 */
	private void getConnectionInfoList(HashMap output, HashMap lMap) throws Exception {
		try {
			List<HashMap> connectList = DBHelper.cacheResultSet2List(getConnectManager().getConnectListBySearchCondition(lMap));
			// instanceof is false for null, so a null conversion result becomes an empty list and
			// the loop and output still run.
			if (!(connectList instanceof List)) connectList = new ArrayList();
			for (HashMap map : connectList) {
				// Each code is looked up as a key in the cf.connect.type property group, with the
				// empty string as evl's fallback. A row with no code is looked up under the text
				// "null", since String.valueOf turns a null object into that text.
				map.put("CONNECT_TYPE_NM", StringHelper.evl(PropertyService.getInstance().getProperty("cf.connect.type", String.valueOf(map.get("CONNECT_TYPE"))), ""));
				map.put("MACHINE_TYPE_NM", StringHelper.evl(PropertyService.getInstance().getProperty("cf.machine.type", String.valueOf(map.get("MACHINE_TYPE"))), ""));
			}
			
			genOutputHash(output , connectList);
		} catch (Exception e) {
			throw e;
		}
	}

}
