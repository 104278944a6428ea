/*
 * Pushes workflow results to the portal after an action and returns the fixed view
 * on_after_wf_page with an empty model. Recipients come from the request's work parameters. When
 * there is no next activity, or its lane id is null or zero, only the session user id is sent.
 * Otherwise the next participants are sent along with the session user. A next-user notification
 * goes first when flag is reject. Each branch opens its own CFCommonDAO and closes it in a finally
 * block.
 */
package com.ellenix.wfapplication.web.controller;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.site.manager.wfenigne.WfEngineManager;
import com.ellenix.wfapplication.notify.NotifyNextUser;
import com.itplus.wf.work.WorkParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.websvc.WSParam;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class AfterController extends MultiActionController{
	
	public ModelAndView defalutMethod(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap model = new HashMap();
		String viewName = "on_after_wf_page";
		WfEngineManager mng=new WfEngineManager();
		WSParam params = new WSParam(request,response);
		WorkParam workParam = new WorkParam(params);
		if(workParam.getNextActModel()==null){
			CFCommonDAO cf=new CFCommonDAO();
			try {
				mng.sendDataToPortal(cf.getDBAssistant(),request.getParameter("flag"),
						new String[] { params.getParameter("SESS_USER_ID") });
			} finally {
				cf.close();
			}
		}else{
			BigDecimal laneId=workParam.getNextActModel().getProclaneid();
			// A null or zero lane id is handled the same as a missing next activity.
			if(laneId==null || laneId.intValue()==0){
				CFCommonDAO cf=new CFCommonDAO();
				try {
					mng.sendDataToPortal(cf.getDBAssistant(),request.getParameter("flag"),
							new String[] { params.getParameter("SESS_USER_ID") });
				} finally {
					cf.close();
				}
			}else{
				ArrayList ids=workParam.getNextParticipants();
				// Participant ids are turned into strings with toString so they fit the String[]
				// form of sendDataToPortal.
				String[] idArr=new String[ids.size()];
				for(int i=0;i<ids.size();i++){
					idArr[i]=ids.get(i).toString();
				}
				CFCommonDAO cf=new CFCommonDAO();
				try {
					String flag=request.getParameter("flag");
					if(flag.equals("reject")){
						// A failed notification is only printed, so the portal update below still
						// runs.
						try{
							NotifyNextUser notify = new NotifyNextUser();
							notify.notifyNext(cf.getDBAssistant(), params, workParam);
						}catch(Exception ignore){
							System.out.println("Next Notify Error: "+ignore.getMessage());
						}
					}
					mng.sendDataToPortal(cf.getDBAssistant(),request.getParameter("flag"),params.getParameter("SESS_USER_ID"),idArr);
				} finally {
					cf.close();
				}
			}
		}
		return new ModelAndView(viewName,model);
	}
	
}
