/*
 * Shows a tag body only when the current user may see the tab named by tabId. The tabAccess query
 * runs with the request's CF_USER_REQUEST__VAL map plus the session user and department ids. Its
 * tab-id and flag rows fill tabAclMap, and a super user or a "Y" flag includes the body.
 */
package com.ellenix.cfclient.web.tag;

import com.ellenix.express.server.dao.MCommonDAOSingle;
import com.itplus.common.server.user.SessionHelper;

import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import jspeed.base.jdbc.CacheResultSet;

public class TabAclTag extends BodyTagSupport {

	String tabId;
	HashMap tabAclMap;

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	@Override
	public int doStartTag() throws JspException {

        try {

	        SessionHelper sHelper = new SessionHelper(this.pageContext.getSession());

		        MCommonDAOSingle dao =  new MCommonDAOSingle();

		        HashMap param = new HashMap();
				HashMap reqMap = (HashMap)this.pageContext.getRequest().getAttribute("CF_USER_REQUEST__VAL");
				if ( reqMap != null ) {
					param.putAll(reqMap);
				}
				// The session ids are put after the copied request values, so they override any
				// keys with the same names.
				param.put("SESS_USER_ID", sHelper.getUserId());
				param.put("SESS_DEP_ID", sHelper.getDeptId());

		        CacheResultSet rs = dao.executeQuery("com.ellenix.wfclient.tabAccess", param);

		        // Rebuilt on each tag start, so a reused handler does not keep rows from an
		        // earlier request.
		        tabAclMap = new HashMap();

		        while(rs.next()){
		        	// Column 1 is the tab id and column 2 its flag. A repeated tab id keeps the
		        	// last row's flag.
		        	tabAclMap.put(rs.getString(1), rs.getString(2));
		        }

	        // 슈퍼유저이거나 탭 권한이 Y 인 경우 표시
	        if(sHelper.isSuperUser() || "Y".equals(tabAclMap.get(tabId))){
	        	return TagSupport.EVAL_BODY_INCLUDE;
	        }

	        return TagSupport.SKIP_BODY;

		} catch (Exception e) {
			e.printStackTrace();
			// The super-user check comes after the query, so a failed query hides the body even
			// for a super user.
			return TagSupport.SKIP_BODY;
		}

	}

}
