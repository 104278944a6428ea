package com.ellenix.wfapplication;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.impl.SubProcessApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

/**
 * 서브  process application
 * MULTI_NEXT_USER_ID의 항목마다 하위 프로세스를 생성하는 application
 */
public class MultiSubProcessApp extends SubProcessApp {

	/**
	 * MULTI_NEXT_USER_ID의 항목마다 NEXT_USER_ID를 설정하여 하위 프로세스를 생성
	 */
	public String execute(DBAssistant dba, WSParam params, WfactModel actModel) throws Exception {

		//Multi_Next_User_Id, NEXT_USER_ID
		HashMap multiUserMap = (HashMap) params.getAttribute("MULTI_NEXT_USER_ID");
		// Each map entry runs super.execute once, with NEXT_USER_ID set to that entry's value.
		// HashMap order is unspecified, so sub-processes are created in no fixed order. After the
		// loop, NEXT_USER_ID keeps the last entry's value. A missing map throws
		// NullPointerException.
		Iterator it = multiUserMap.keySet().iterator();
		while(it.hasNext()) {
			Object key = it.next();
			String nextUserIds = (String)multiUserMap.get(key);
			//set "NEXT_USER_ID"
			params.setAttribute("NEXT_USER_ID",nextUserIds);
			// CHILD_INST_IDS is read from params after each call, so it reflects only the
			// sub-processes created in that pass.
			super.execute(dba,params,actModel);
			//map
			doMap(key, (ArrayList)params.getAttribute("CHILD_INST_IDS"));
		}

		return "success";
	}

	/**
	 * Mapping Key와 Child Inst ID를 출력하는 메소드
	 */
	protected void doMap(Object key, ArrayList childInstIds) throws Exception {
		//TODO: parameter로 넘어온 Key와 childInstIds를 맵핑 저장해야 함.
		for(int i = 0 ; i < childInstIds.size() ; i++) {
			System.out.println(key+"=>"+childInstIds.get(i));
		}

	}

}
