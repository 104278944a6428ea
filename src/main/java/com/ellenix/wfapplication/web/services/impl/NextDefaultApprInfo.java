/*
 * Builds a step's next-approver list. It loads the default approvers for the step type and marks
 * those found in the caller's filter list as checked. It then appends the filter entries that are
 * not among the defaults, because contains removes each match from the filter list as it goes.
 */
package com.ellenix.wfapplication.web.services.impl;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextDefaultApprInfo extends NextApprInfo {
	// 단계 유형별 기본 결재자 목록에 지정된 결재자를 선택 표시하고, 기본 목록에 없는 지정 결재자를 뒤에 붙인다.
	protected List getNextUser(MCommonDAO mdao, HashMap params, WfactModel wfActModel, List filterNextUserList) {
		List defaultFilterNextUserList = null;
		try{
			defaultFilterNextUserList = mdao.selectList("RequestInfoGetAction." + "NextApprUserDefault_" + wfActModel.getAttribute("STEP_TYPE"),params);
			
			// A null or empty filter returns the defaults without any SELECTED key.
			if((filterNextUserList == null) || (filterNextUserList.size() == 0))
				return defaultFilterNextUserList;
			
			Map info;
			for(int i = 0 ; i < defaultFilterNextUserList.size() ; i++) {
				info = (Map) defaultFilterNextUserList.get(i);
				if(contains(info.get("USER_ID"),filterNextUserList) == false)
					info.put("SELECTED","");
				else
					info.put("SELECTED","checked");
			}
			
			// Only filter entries that matched no default remain here, so a user in both lists
			// appears once.
			defaultFilterNextUserList.addAll(filterNextUserList);
		}catch ( Exception e) { 
			System.out.println(e.getMessage());
			return filterNextUserList;
		}
		return defaultFilterNextUserList;
	}
	
	// 일치하는 항목은 목록에서 제거한다.
	protected boolean contains(Object id, List filterNextUserList) {		
		Map temp;
		for(int i = 0 ; i < filterNextUserList.size() ; i++) {
			temp = (Map)filterNextUserList.get(i);
			if(id.equals(temp.get("USER_ID"))) {
				filterNextUserList.remove(i);
				return true;
			}
		}
		return false;			
	}
}
