/*
 * Cancels the mapping of every resource listed for the instance, grouped by owning user. It first
 * collects the resource list into a map from USER_ID to a pair of instance id and comma-joined
 * resource ids, then calls cancelMappingCR once per user with that id list split apart. A null or
 * empty list ends the step at once with success.
 */
package com.ellenix.wfapplication.filters.common.trs;

import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.web.CFAppInit;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;
import jspeed.websvc.WSParam;

public class DeleteResourceApp implements IApplication {

    public String execute(DBAssistant dba, WSParam params, WfactModel model) throws Exception {
        ResourceRunner runner = new ResourceRunner();
        ResourceDAO dao = new ResourceDAO( dba );
       
        SessionHelper helper = new SessionHelper(params.getSession());
        HashMap hparam = params.toOneParameterMap();
        params.getParameter("INST_ID");
        String langType = "";       
        // Language falls back to the LANG_TYPE parameter when the session helper throws
        // NullPointerException.
        try { langType = helper.getLangType(); } catch ( NullPointerException e ) { langType = params.getParameter("LANG_TYPE"); }        
        
        List<HashMap> resList = CFAppInit.getResourceManager().findResourceListByInstIdForGrid(hparam);
        HashMap userResMap = new HashMap();

        if(resList != null && resList.size()>0) {
        	String checkResId = "";
        	String userId = "";
        	String value = "";
        	for(HashMap map : resList) {
        		userId = map.get("USER_ID").toString();
        		value = map.get("INST_ID").toString();
        		// each user starts with an empty resource id list
        		checkResId = "";
        		if(userResMap.get(userId) != null) {
        			String[] temp = (String[])userResMap.get(userId);
        			checkResId = temp[1];
        		}
        		// Each id is prefixed with a comma, so two rows for user U with resources 10 and
        		// 20 give ",10,20"; the leading comma is cut off before splitting.
        		checkResId = checkResId+","+map.get("RES_ID").toString();
        		// The stored instance id is the one from the latest row for that user.
        		userResMap.put(userId, new String[]{value, checkResId});
        	}
        } else {
        	return "success";
        }
        
        try {
        	Set set = userResMap.keySet();
        	Iterator itor = set.iterator();
        	String userId = "";
	        while(itor.hasNext()) {
	            userId = itor.next().toString();
	            String[] temp = (String[])userResMap.get(userId);
	            String checkResId = temp[1];
	            checkResId = checkResId.substring(1);
	            
	            runner.cancelMappingCR(dao, temp[0], null, userId, langType, StringHelper.split(checkResId), false);
	        }

	        return "success";

		} catch (Exception e) {
			throw e;
		}          
    }
}
