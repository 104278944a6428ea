/*
 * Sends a workflow activity to its next screen or runs its follow-up applications, depending on
 * request parameters. When GO_NEXT is "true", execute runs the optional applications that the
 * activity names. When INST_CLASS_CD is "INST_VIEW", it forwards to the process's view JSP.
 * Otherwise it forwards to the activity's JSP_URL.
 */
package com.ellenix.wfapplication;

import com.ellenix.cf.process.ProcessCheck;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.inst.app.IApplication;

import java.util.HashMap;

import jspeed.base.query.DBAssistant;
import jspeed.websvc.WSParam;

public class CFJspRedirectApp extends ProcessCheck implements IApplication{

	/**********************************************************
	 * 결재화면으로 redirect시키는 application
	 * @param dba DBAssistant
	 * @param params 웹 파라미터
	 * @param actModel ActivityModel
	 * @return String
	 * @exception Exception
	 **********************************************************/
	public String execute(DBAssistant dba, WSParam params, WfactModel actModel) throws Exception {
		// Only the exact string "true" picks this branch. These classes run in a fixed order:
		// MAIL_CLASS, SMS_CLASS, FINISH_CLASS, then SAVE_DEVS. Each one is skipped when its
		// attribute is absent.
		if("true".equals(params.getParameter("GO_NEXT"))){
			HashMap actModelMap = actModel.getAttributes();
			// 메일, SMS, 최종마무리 등 activity에 설정된 application 실행
			if(actModelMap.get("MAIL_CLASS")!=null){
				// The named class needs a public no-arg constructor and must implement
				// IApplication. It receives the same dba, params and actModel, so any change it
				// makes to params is seen by the classes run after it.
				IApplication actApp = (IApplication)Class.forName(actModelMap.get("MAIL_CLASS").toString()).newInstance();
				actApp.execute(dba,params,actModel);

			}
			if(actModelMap.get("SMS_CLASS")!=null){
				IApplication actApp = (IApplication)Class.forName(actModelMap.get("SMS_CLASS").toString()).newInstance();
				actApp.execute(dba,params,actModel);
			}
			if(actModelMap.get("FINISH_CLASS")!=null){
				IApplication actApp = (IApplication)Class.forName(actModelMap.get("FINISH_CLASS").toString()).newInstance();
				actApp.execute(dba,params,actModel);
			}
			if(actModelMap.get("SAVE_DEVS")!=null){
				IApplication actApp = (IApplication)Class.forName(actModelMap.get("SAVE_DEVS").toString()).newInstance();
				actApp.execute(dba,params,actModel);
			}
			return "sucess";
		}
		//결재내역을 보기위한 View jsp
		else if("INST_VIEW".equals(params.getParameter("INST_CLASS_CD"))){
			// PROC_ID must be a decimal integer, because parseInt throws on null or non-numeric
			// text. Both a missing process and a missing VIEW_JSP end in an exception.
			WfprocModel model = ProcessInstService.getInstance().getProc(Integer.parseInt(params.getParameter("PROC_ID")));
			if(model != null){
				model.setProcEtcInfo();
				String viewJsp = model.getAttribute("VIEW_JSP");
				if(viewJsp != null){
					params.getRequest().getRequestDispatcher(viewJsp).forward(params.getRequest(), params.getResponse());
				}else throw new Exception("VIEW_JSP is null");
			}
			else throw new Exception(params.getParameter("PROC_ID")+" is not found");
			return "sucess";
		}
		else {
			//결재화면으로 이동
			String url = actModel.getAttribute("JSP_URL");
			// On this path JSP_URL must be set, since indexOf is called on it. For
			// "/a.jsp?X=1&ACT_ID=5" the text is cut to "/a.jsp?X=1&". The shortened URL is also
			// written back into the activity model.
			if(!"CREATE".equals(params.getParameter("INST_CLASS_CD"))){
				int pos = url.indexOf("ACT_ID=");
				if(pos>0){
					url = url.substring(0,pos);
				}
				actModel.addAttribute("JSP_URL", url);
			}
			params.forward(url);
			return "sucess";
		}
	}

}
