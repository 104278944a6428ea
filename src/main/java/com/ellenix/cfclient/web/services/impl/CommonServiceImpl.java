/*
 * Prepares model values for the organisation-tree and user-tree picker popups. Request parameters
 * are read through getWrapper, given defaults and copied into the model. Some methods also fetch
 * department rows from DepDAO or user rows from UserDAO. Each method returns null on success and
 * the exception message otherwise.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.ICommonService;
import com.ellenix.wfapplication.dao.dep.DepDAO;
import com.ellenix.wfapplication.dao.user.UserDAO;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.util.StringHelper;

public class CommonServiceImpl extends AbstractService implements ICommonService {
	
	
	/**
	 *  조직 트리 선택 Popup 
	 * @RequestParam
	 * 		FUNC_NM :in   ( String )
	 *      ONLY_UPPER_DEP : in ( String ) true 로 설정시 사용자 소속의 상위 조직을 기준으로 한다.
	 * 		DEP_ID	: in   ( String )    조직 ID값, 기본값은 0 
	 *      ONLY_SITE : in ( String ) true 로 설정시 조직 ID 1 을 기준으로 한다.
	 *      GUBUN : in ( String ) 기본값은 0
	 */
	public String getOrgTreeView(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		// The fixed department ID that serves as the root when ONLY_SITE is "true".
		String SITE_ROOT_DEP_ID = "1";
		try {
			String FUNC_NM = getWrapper(request).getParameter("FUNC_NM");
			String ONLY_UPPER_DEP = StringHelper.evl(getWrapper(request).getParameter("ONLY_UPPER_DEP"), "false");
			String DEP_ID = StringHelper.evl(getWrapper(request).getParameter("DEP_ID"), "0"); // 기본
			String ONLY_SITE = StringHelper.evl(getWrapper(request).getParameter("ONLY_SITE"), "false");
			String GUBUN = StringHelper.nvl(getWrapper(request).getParameter("GUBUN"), "");
			// An absent or empty GUBUN ends up as "0" in the model.
			if(GUBUN == null || GUBUN.equals("")) {
				GUBUN = "0";
			}
			
			// ONLY_UPPER_DEP is checked first, so when both flags are "true" the parent of the
			// user's department wins. The comparison is case-sensitive, so "TRUE" counts as false.
			if("true".equals(ONLY_UPPER_DEP)) {
				HashMap<String, String> inHash = new HashMap<String, String>();
		        // The session department number is turned into a plain string, so a department of
		        // 1234 is sent as "1234".
		        inHash.put("DEP_ID", getHelper(request).getDeptId().intValue()+"");	
				DepDAO depDAO = new DepDAO();
		  		// The parent department ID replaces any DEP_ID that came in as a request
		  		// parameter.
		  		DEP_ID = depDAO.findParDepIDByDepID(inHash);
			} else if("true".equals(ONLY_SITE)) {
				DEP_ID = SITE_ROOT_DEP_ID;
			}
			
			
			model.put("GUBUN", GUBUN);
			model.put("FUNC_NM", FUNC_NM);
			model.put("DEP_ID", DEP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	

	public String getUserTreeView(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String FUNC_NM = getWrapper(request).getParameter("FUNC_NM");
			String MULTI = StringHelper.nvl(getWrapper(request).getParameter("MULTI"), "true");
			String ISUNIQUE = StringHelper.nvl(getWrapper(request).getParameter("ISUNIQUE"), "true");
			String ISPAR_DEP = StringHelper.nvl(getWrapper(request).getParameter("ISPAR_DEP"), "false");
			String GUBUN_USER = StringHelper.nvl(getWrapper(request).getParameter("GUBUN_USER"), "");
			if(GUBUN_USER == null || GUBUN_USER.equals("")) {
				GUBUN_USER = "0";
			}
			// The tree starts from the children of department "0", or of "1" when ISPAR_DEP is
			// exactly "true".
			String DEP_ID = "0";
			if(ISPAR_DEP.equals("true")) {
				DEP_ID = "1";
			}
			
			DepDAO depDAO = new DepDAO();
			HashMap inHash = new HashMap();
			inHash.put("PAR_DEP_ID", DEP_ID);
			// These are the departments whose parent is DEP_ID, handed to the view as DATA_LIST.
			List orgList = depDAO.findDepListByParDepID(inHash);
			 
			model.put("FUNC_NM", FUNC_NM);
			model.put("DEP_ID", DEP_ID);
			model.put("MULTI", MULTI);
			model.put("GUBUN_USER", GUBUN_USER);
			model.put("ISUNIQUE", ISUNIQUE);
			model.put("DATA_LIST", orgList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	
	
	
	public String getUserTreeByDept(HttpServletRequest request, HttpServletResponse response, HashMap model) {
		try {
			String FUNC_NM = getWrapper(request).getParameter("FUNC_NM");
			String MULTI = StringHelper.nvl(getWrapper(request).getParameter("MULTI"), "true");
			String ISUNIQUE = StringHelper.nvl(getWrapper(request).getParameter("ISUNIQUE"), "true");
			 			
			HashMap inHash = new HashMap();
			// The lookup always uses the logged-in user's own department, never a request
			// parameter.
			inHash.put("DEP_ID", getHelper(request).getDeptId() +"");
			UserDAO userDAO = new UserDAO();
			List dataList = userDAO.findUsersByDepId(inHash);
			for(int i=0; i<dataList.size(); i++){
				String midStr = "^";
				HashMap map = (HashMap) dataList.get(i);
				// The user columns are joined with "^", so USER_ID 7 in department 12 gives a key
				// such as 7^u1^Name^Sales^12^HQ Sales. A missing column appears as the text
				// "null".
				String key = map.get("USER_ID") + midStr + map.get("LOGIN_ID") + midStr + map.get("USER_NM") + midStr +map.get("DEP_NM") + midStr + map.get("DEP_ID") + midStr + map.get("DEP_FULL_NM") ;				
				// The display text has the form Name(u1/Sales).
				String value = map.get("USER_NM") + "("+map.get("LOGIN_ID")+"/" + map.get("DEP_NM") + ")";
				// Each row map is changed in place, so DATA_LIST carries the original columns plus
				// KEY_DATA and VALUE_DATA.
				map.put("KEY_DATA", key);
				map.put("VALUE_DATA", value);
			}
			model.put("FUNC_NM", FUNC_NM);
			model.put("MULTI", MULTI);
			model.put("ISUNIQUE", ISUNIQUE);
			model.put("DATA_LIST", dataList);
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
}
