package com.ellenix.cfclient.web.tag;

import com.ellenix.cf.auth.ProjectAuthHandler;
import com.ellenix.express.util.tag.WfTag;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jspeed.base.util.StringHelper;

public class CFWfTag extends WfTag {
	
	HashMap auth;
	
	@Override
    protected void init() throws Exception {
		super.init();
		this.processAuth(auth);
    }
	
	protected void processAuth(HashMap auth) throws Exception {
		// Permissions are only looked up when the request carries a non-empty INST_ID, which must
		// parse as a BigDecimal.
		if(!StringHelper.isNull(pageContext.getRequest().getParameter("INST_ID"))) {
			try {
				auth = new HashMap();
				String stepType = (String) pageContext.getRequest().getAttribute("STEP_TYPE");
				
				HashSet actInfo = ProjectAuthHandler.getInstance().getAuthInfoByStepType(stepType);
				HashSet pjInfo = ProjectAuthHandler.getInstance().getAuthInfoByInstId(new BigDecimal(pageContext.getRequest().getParameter("INST_ID")));
				// Step-type and project permissions go into one map with value "Y", so a
				// permission found in either set is granted.
				if(actInfo != null ) {
					for( String info : (Set<String>) actInfo) {
						auth.put(info, "Y");
					}
				}
				
				if(pjInfo != null) {
					for( String info : (Set<String>) pjInfo) {
						auth.put(info, "Y");
					}
				}
			} catch(Exception e) {
				throw e;
			}			
		}
		// The attribute is set on every call that completes, whether or not INST_ID was present.
		pageContext.getRequest().setAttribute("PROJECT_AUTH", auth);
	}
}
