/*
 * Prepares the data that workflow document screens show. Each method fills the caller's model map
 * from the request, using the wrapper, helper and user id inherited from AbstractService, and
 * returns null on success; on an exception it prints the stack trace and returns the exception's
 * message. The list methods follow one order. They default a date range, strip dashes to yyyyMMdd
 * and build the search criteria. When a process is chosen they load that process's active version
 * and activities, then reformat the dates to yyyy-MM-dd for the form. getSearchDocList also
 * queries WorkList for the user's business rows, createUserRequest saves a request through
 * ProjectInstManager, and getDevForm derives a step type from stored project info.
 */
package com.ellenix.cfclient.web.services.impl;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.WFHelper;
import com.ellenix.cf.web.services.ConfigService;
import com.ellenix.cfclient.actions.project.ProjectInstManager;
import com.ellenix.cfclient.web.services.AbstractService;
import com.ellenix.cfclient.web.services.IWorkflowService;
import com.ellenix.wfapplication.util.AppUtil;
import com.ellenix.wfclient.work.WorkList;
import com.itplus.common.server.CommonAdminInfoMgr;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocverModel;
import com.itplus.wf.inst.ProcessInstService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.MultipartRequest;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

/**
 * Declares no instance fields, so each call works only on its own request and the model map passed
 * in.
 */
public class WorkflowServiceImpl extends AbstractService implements IWorkflowService{
	
	/**
	 * 문서 검색 조건 설정 
	 * @param request
	 * @param response
	 * @param model
	 * @return
	 */
	public String setListParam(HttpServletRequest request, HttpServletResponse response, HashMap model){
		// Fills the model with the list screen's search conditions. A missing start date defaults
		// to one month ago and a missing end date to today. Both dates are reduced to eight
		// digits, so dashed and undashed input end in the same shape, then written back in dashed
		// form for the form fields.
		try {
			String today = DateHelper.currentTime("yyyyMMdd");
			String fromday = DateHelper.format(DateHelper.addMonth(new Date(), -1), "yyyyMMdd");
			// The default is applied before the dashes are removed, so a request value such as
			// year-month-day with dashes and the undashed default both reach the format call as
			// yyyyMMdd.
			String INST_DT_FROM = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_FROM"), fromday).replaceAll("-", "");
			String INST_DT_TO = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_TO"), today).replaceAll("-", "");
			
			INST_DT_FROM = DateHelper.format(StringHelper.evl(INST_DT_FROM,""), "yyyyMMdd","yyyy-MM-dd");
			INST_DT_TO = DateHelper.format(StringHelper.evl(INST_DT_TO,""), "yyyyMMdd","yyyy-MM-dd");
			
			model.put("SEL_CHANGE_TITLE", getWrapper(request).getString("SEL_CHANGE_TITLE",""));
			model.put("SEL_PROJECT_NO", getWrapper(request).getString("SEL_PROJECT_NO",""));
			model.put("SEL_LIST_URL", getWrapper(request).getString("SEL_LIST_URL",""));
			
			model.put("MENU_ACT_ID", getWrapper(request).getString("MENU_ACT_ID",""));  // 문서 분류
			
			model.put("SEL_PROJECT_GUBUN", getWrapper(request).getString("SEL_PROJECT_GUBUN","MY"));//개발담당자 구분 ( MY:나의문서 , ALL:전체문서 )
			model.put("SEL_DEV_USER_NM", getWrapper(request).getString("SEL_DEV_USER_NM",""));//개발 회원 아이디
			model.put("SEL_CHARGE_USER_NM", getWrapper(request).getString("SEL_CHARGE_USER_NM",""));//담당 회원 아이디
			
			model.put("SEL_DATE_GUBUN", getWrapper(request).getString("SEL_DATE_GUBUN",""));
			model.put("SEL_INST_DT_FROM", INST_DT_FROM);
			model.put("SEL_INST_DT_TO", INST_DT_TO);
			
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * Overloads the inherited one-argument getUserId, which Java resolves for the inner call, so
	 * this does not recurse. It only copies the current user id into the model under USER_ID.
	 */
	public String getUserId(HttpServletRequest request, HttpServletResponse response, HashMap model){
		try {			
			model.put("USER_ID", getUserId(request));
			
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
	}
	
	/**
	 * 좌측 메뉴
	 */
	public String makeLeftMenu(HttpServletRequest request, HttpServletResponse response, HashMap model)
	{
		// Read before the try block, so an exception here reaches the caller instead of being
		// returned as a message.
		String menuActId = getWrapper(request).getString("menuActId", "");
				
		try {
			model.put("menuActId", menuActId);
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Builds the model for a document list. Type 0 is the list where the user takes part, and any
	 * other value is the list of instances the user started. The type decides which optional
	 * fields are read: start-user name for type 0, instance status and date basis for type 1.
	 * Fields that are not read stay null and still go into the model, so the view must accept null
	 * for them.
	 */
	public String getDocList(HttpServletRequest req, HttpServletResponse response, HashMap model, int type){
		try {			
			// Wraps the raw request so that fields of a multipart form post can be read. All later
			// parameter reads in this method go through this wrapper.
			MultipartRequest request = new MultipartRequest(req);
			String menuActId = getWrapper(request).getString("MENU_ACT_ID", "");								
            // Paging falls back to the first page of 20 rows. The three numeric ids fall back to
            // 0.
            int viewPage = StringHelper.parseInt(getWrapper(request).getParameter("viewPage"), 1);
            int rowCount = StringHelper.parseInt(getWrapper(request).getParameter("rowCount"), 20);              
            int i_proc_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_PROC_ID"), 0);
            int i_proc_ver_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_PROC_VER_ID"), 0);
            int i_act_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_ACT_ID"), 0);   
            String INST_NAME = getWrapper(request).getString("SEL_INST_NAME", "");
            String INST_START_USER_NAME = null;
            String MENU_ACT_ID=null;
            if(type == 0){
                INST_START_USER_NAME = getWrapper(request).getString("SEL_INST_START_USER_NAME", "");            	
                MENU_ACT_ID= StringHelper.evl(getWrapper(request).getParameter("MENU_ACT_ID"),"");
            }
            String today = DateHelper.currentTime("yyyyMMdd");
            String fromday = DateHelper.format(DateHelper.addMonth(new Date(), -1), "yyyyMMdd");
            String INST_DT_FROM = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_FROM"), fromday).replaceAll("-", "");
            String INST_DT_TO = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_TO"), today).replaceAll("-", "");
			String PROC_ID = StringHelper.evl(getWrapper(request).getParameter("SEL_PROC_ID"), "");
			String ACT_ID = StringHelper.evl(getWrapper(request).getParameter("SEL_ACT_ID"), "");
			String WORK_STATUS_CD = StringHelper.evl(getWrapper(request).getParameter("SEL_WORK_STATUS_CD"), "");
			String INST_STATUS_CD = null;
			String DATE_GUBUN = null;
			// Only type 1 reads the status and the date basis, with START as the default basis.
			// For type 0 both stay null in the model.
			if(type == 1){
				INST_STATUS_CD = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_STATUS_CD"), "");      
				DATE_GUBUN = StringHelper.evl(getWrapper(request).getParameter("SEL_DATE_GUBUN"), "START");
			}
			
			String DOC_NO = StringHelper.evl(getWrapper(request).getParameter("SEL_DOC_NO"), "");
			String ORDER = null;
			// The default sort column depends on the list: work start time for type 0, instance id
			// otherwise. The direction defaults to DESC, so type 1 with no sort input sorts by
			// INST_ID DESC.
			if(type == 0)
				ORDER = StringHelper.evl(getWrapper(request).getParameter("SEL_ORDER"), "WORK_START_DT");
			else
				ORDER = StringHelper.evl(getWrapper(request).getParameter("SEL_ORDER"), "INST_ID");		
            String ORDER_OPT = StringHelper.evl(getWrapper(request).getParameter("SEL_ORDER_OPT"), "DESC");
            
            if(StringHelper.isNull(MENU_ACT_ID)&&type==0) MENU_ACT_ID="CF_WEB_REC_DOC";
            
			HashMap inHash = new HashMap();
			
			if(type == 0){
	            //finders_참조문서
	            inHash.put("PARTICIPANT_ID", getUserId(request));
				inHash.put("INST_START_DT_TO", INST_DT_TO);
			}
			else{ // factory_기안함
				inHash.put("INST_START_ID", getUserId(request));
				inHash.put("INST_STATUS_CD", INST_STATUS_CD);
			}
				
			inHash.put("INST_NAME", INST_NAME);
			if(DATE_GUBUN == null || DATE_GUBUN.equals("START")){
				inHash.put("INST_START_USER_NAME", INST_START_USER_NAME);
				inHash.put("INST_START_DT_FROM", INST_DT_FROM);
			}else if("FINISHED".equals(DATE_GUBUN)){
				inHash.put("INST_END_DT_FROM", INST_DT_FROM);
				inHash.put("INST_END_DT_TO", INST_DT_TO);
			}
			inHash.put("PROC_ID", PROC_ID);
			inHash.put("ACT_ID", ACT_ID);  
			inHash.put("WORK_STATUS_CD", WORK_STATUS_CD);
			inHash.put("DOC_NO", DOC_NO);
			inHash.put("VIEW_PAGE", String.valueOf(viewPage));
			inHash.put("ROW_COUNT", String.valueOf(rowCount));
			inHash.put("ORDER_BY", "ORDER BY " + ORDER + " " + ORDER_OPT);
			
			List dataList = null;
			
			ProcessInstService procData = ProcessInstService.getInstance();			
			List WfprocModels = AppUtil.getWfprocModel();        	
			
			//업무 프로세스가 선택 됐을 때 이중 가장 결재 순서가 빠른 결재함의 액션을 고른다.
			if (!StringHelper.isNull(PROC_ID)) {
				// Runs only when a process is chosen. The active version of that process replaces
				// any SEL_PROC_VER_ID sent in the request. The activities in order, plus the start
				// and finish activities, go into the model. A null version would throw at the next
				// line and end in the catch.
				WfprocverModel procverData = procData.getActiveProcVer(i_proc_id);
				i_proc_ver_id = procverData.getProcverid().intValue();
				List WfactModels = WFHelper.findActByOrder(i_proc_id, i_proc_ver_id);
				WfactModel startModel = procData.getStartActivity(i_proc_id, i_proc_ver_id);
				WfactModel finishModel = procData.getFinishActivity(i_proc_id, i_proc_ver_id);
	            
				model.put("WfactModels", WfactModels);
				model.put("startModel", startModel); 
				model.put("finishModel", finishModel); 
			}
			
			// The range stays as yyyyMMdd up to this point and is now turned back into the dashed
			// form the date fields display.
			INST_DT_FROM = DateHelper.format(StringHelper.evl(INST_DT_FROM,""), "yyyyMMdd","yyyy-MM-dd");
			INST_DT_TO = DateHelper.format(StringHelper.evl(INST_DT_TO,""), "yyyyMMdd","yyyy-MM-dd");
			
	        // Echoes the raw MENU_ACT_ID parameter read at the top of the method.
	        model.put("MENU_ACT_ID", menuActId);
	        model.put("PAR_MENU_ACT_ID", getWrapper(request).getString("PAR_MENU_ACT_ID"));
	        model.put("i_proc_id", String.valueOf(i_proc_id));        	
	        model.put("i_proc_ver_id", String.valueOf(i_proc_ver_id));
	        model.put("i_act_id", String.valueOf(i_act_id));
	        model.put("PROC_ID", PROC_ID);
	        model.put("ACT_ID", ACT_ID);
	        model.put("DOC_NO", DOC_NO);
	        model.put("WORK_STATUS_CD", WORK_STATUS_CD);
	        model.put("INST_STATUS_CD", INST_STATUS_CD);
	        model.put("INST_NAME", INST_NAME);
	        model.put("INST_START_USER_NAME", INST_START_USER_NAME);

	        model.put("DATE_GUBUN", DATE_GUBUN);
	        model.put("INST_DT_FROM", INST_DT_FROM);
	        model.put("INST_DT_TO", INST_DT_TO);
	        model.put("ORDER", ORDER);
	        model.put("ORDER_OPT", ORDER_OPT);
	        
	        model.put("dataList", dataList);
	        model.put("WfprocModels", WfprocModels);
	        
	        model.put("USER_ID", getUserId(request));
            // These two entries hold fixed literal names, not request values.
            model.put("INST_STATUS", "INST_STATUS_CD");
            model.put("INST_CLASS", "INST_CLASS_CD");
            model.put("GROUP_ID", this.getHelper(request).getGroupIds());

			
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
	/**
	 * Builds the model for the document search screen. FROM defaults to N, and only then is the
	 * date range read, defaulting to the last seven days. Any other FROM value leaves both dates
	 * as empty strings. The criteria are passed to WorkList.findByPersonJob, and the rows it
	 * returns supply the business ids and names shown when no business was picked first.
	 */
	public String getSearchDocList(HttpServletRequest req, HttpServletResponse response, HashMap model){
		try {			
			MultipartRequest request = new MultipartRequest(req);
			String menuActId = getWrapper(request).getString("MENU_ACT_ID", "");	
			String from = getWrapper(request).getString("FROM", "N");								
            getWrapper(request).getInt("viewPage", 1);
            getWrapper(request).getInt("rowCount", 20);              
            int i_proc_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_PROC_ID"), 0);
            int i_proc_ver_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_PROC_VER_ID"), 0);
            int i_act_id = StringHelper.parseInt(getWrapper(request).getParameter("SEL_ACT_ID"), 0);   
            String INST_NAME = getWrapper(request).getString("SEL_INST_NAME", "");
            String INST_START_USER_NAME = getWrapper(request).getString("SEL_INST_START_USER_NAME", "");            	
            String today = DateHelper.currentTime("yyyyMMdd");
            String fromday = DateHelper.format(DateHelper.addDate(new Date(), -7), "yyyyMMdd");
            String INST_DT_FROM = "";
            String INST_DT_TO = "";
            
            if("N".equals(from)){
	            INST_DT_FROM = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_FROM"), fromday).replaceAll("-", "");
	            INST_DT_TO = StringHelper.evl(getWrapper(request).getParameter("SEL_INST_DT_TO"), today).replaceAll("-", "");
            }
            
			String PROC_ID = getWrapper(request).getString("SEL_PROC_ID", "");
			String ACT_ID = getWrapper(request).getString("SEL_ACT_ID", "");
			String WORK_STATUS_CD = getWrapper(request).getString("SEL_WORK_STATUS_CD", "");
			// Unlike getDocList, status and date basis are read on every call, defaulting to
			// ACTIVE and START. Document scope defaults to MYDOC.
			String INST_STATUS_CD = getWrapper(request).getString("SEL_INST_STATUS_CD", "ACTIVE");
			String DATE_GUBUN = getWrapper(request).getString("SEL_DATE_GUBUN", "START");
			String DOC_GUBUN  = getWrapper(request).getString("SEL_DOC_GUBUN", "MYDOC");
			// No default is given for the department ids and names, so their value when absent
			// depends on the wrapper's one-argument getString.
			String REQUEST_DEP_ID = getWrapper(request).getString("SEL_REQUEST_DEP_ID");
			String REQDEP_NM = getWrapper(request).getString("SEL_REQDEP_NM");
			
			String IT_DEP_ID = getWrapper(request).getString("SEL_IT_DEP_ID");
			String ITDEP_NM = getWrapper(request).getString("SEL_ITDEP_NM");
			
			String BIZ_ID = getWrapper(request).getString("SEL_BIZ_ID", "");
			String BIZ_NM = getWrapper(request).getString("SEL_BIZ_NM", "");
			
			String FIRST_GUBUN = getWrapper(request).getString("FIRST_GUBUN", "");
			boolean isDevdep = false;
			String WORK_DEP_ID = getWrapper(request).getString("SEL_WORK_DEP_ID", "");
			String WORKDEP_NM = getWrapper(request).getString("SEL_WORKDEP_NM", "");
			
			String DOC_NO = getWrapper(request).getString("SEL_DOC_NO", "");
			getWrapper(request).getString("SEL_ORDER", "INST_ID");		
            getWrapper(request).getString("SEL_ORDER_OPT", "DESC");
            
			HashMap inHash = new HashMap();
			
            inHash.put("USER_ID", getUserId(request));
            inHash.put("INST_NAME", INST_NAME);
            inHash.put("INST_START_USER_NAME", INST_START_USER_NAME);
            // Sends the single date range to one column pair according to the basis. START goes to
            // start dates, REPORTED to end dates, ORDER to wait dates and WORKEND to work-end
            // dates. Any other basis adds no date filter.
            if("START".equals(DATE_GUBUN)){
            	inHash.put("INST_START_DT_FROM", INST_DT_FROM);
            	inHash.put("INST_START_DT_TO", INST_DT_TO);
            }else if("REPORTED".equals(DATE_GUBUN)){
            	inHash.put("INST_END_DT_FROM", INST_DT_FROM);
            	inHash.put("INST_END_DT_TO", INST_DT_TO);
            }else if("ORDER".equals(DATE_GUBUN)){
            	//대기일 기준
            	inHash.put("ORDER_DT_FROM", INST_DT_FROM);
            	inHash.put("ORDER_DT_TO", INST_DT_TO);	
            }else if("WORKEND".equals(DATE_GUBUN)){
            	//작업완료 기준
            	inHash.put("WORKEND_DT_FROM", INST_DT_FROM);
            	inHash.put("WORKEND_DT_TO", INST_DT_TO);	
            }
            
            inHash.put("PROC_ID", PROC_ID);
            inHash.put("ACT_ID", ACT_ID);
            inHash.put("WORK_STATUS_CD", WORK_STATUS_CD);
            inHash.put("INST_STATUS_CD", INST_STATUS_CD);
            inHash.put("REQUEST_DEP_ID", REQUEST_DEP_ID);
            inHash.put("WORK_DEP_ID", WORK_DEP_ID);
            // The IT department id is sent under DEV_DEP_ID, but it goes into the model later as
            // IT_DEP_ID.
            inHash.put("DEV_DEP_ID", IT_DEP_ID);
            inHash.put("DOC_GUBUN", DOC_GUBUN);
            inHash.put("DOC_NO", DOC_NO);
            inHash.put("BIZ_ID", BIZ_ID);
            
            WorkList workList = new WorkList();
            // The loop below casts each row to HashMap and reads its BIZ_ID and BIZ_NM entries.
            List personJob = workList.findByPersonJob(inHash);
			
			ProcessInstService procData = ProcessInstService.getInstance();			
			List WfprocModels = AppUtil.getWfprocModel();        	
			
			//업무 프로세스가 선택 됐을 때 이중 가장 결재 순서가 빠른 결재함의 액션을 고른다.
			if (!StringHelper.isNull(PROC_ID)) {
				// Same active-version lookup as in getDocList. It overrides the requested version
				// and loads the ordered, start and finish activities.
				WfprocverModel procverData = procData.getActiveProcVer(i_proc_id);
				i_proc_ver_id = procverData.getProcverid().intValue();
				List WfactModels = WFHelper.findActByOrder(i_proc_id, i_proc_ver_id);
				WfactModel startModel = procData.getStartActivity(i_proc_id, i_proc_ver_id);
				WfactModel finishModel = procData.getFinishActivity(i_proc_id, i_proc_ver_id);
	            
				model.put("WfactModels", WfactModels);
				model.put("startModel", startModel); 
				model.put("finishModel", finishModel); 
			}
			
			INST_DT_FROM = DateHelper.format(StringHelper.evl(INST_DT_FROM,""), "yyyyMMdd","yyyy-MM-dd");
			INST_DT_TO = DateHelper.format(StringHelper.evl(INST_DT_TO,""), "yyyyMMdd","yyyy-MM-dd");
			
			
			model.put("DOC_GUBUN", DOC_GUBUN);
	        model.put("MENU_ACT_ID", menuActId);
	        model.put("PAR_MENU_ACT_ID", getWrapper(request).getString("PAR_MENU_ACT_ID"));
	        model.put("i_proc_id", String.valueOf(i_proc_id));        	
	        model.put("i_proc_ver_id", String.valueOf(i_proc_ver_id));
	        model.put("i_act_id", String.valueOf(i_act_id));
	        model.put("PROC_ID", PROC_ID);
	        model.put("ACT_ID", ACT_ID);
	        model.put("DOC_NO", DOC_NO);
	        model.put("WORK_STATUS_CD", WORK_STATUS_CD);
	        model.put("INST_STATUS_CD", INST_STATUS_CD);
	        model.put("INST_NAME", INST_NAME);
	        model.put("INST_START_USER_NAME", INST_START_USER_NAME);

	        model.put("DATE_GUBUN", DATE_GUBUN);
	        model.put("INST_DT_FROM", INST_DT_FROM);
	        model.put("INST_DT_TO", INST_DT_TO);
	        
	        model.put("WfprocModels", WfprocModels);
	        
            model.put("INST_STATUS", "INST_STATUS_CD");
            model.put("INST_CLASS", "INST_CLASS_CD");
            model.put("GROUP_ID", this.getHelper(request).getGroupIds());
            // Here USER_ID comes from the helper, while the criteria used getUserId(request).
            model.put("USER_ID",  getHelper(request).getUserId());
            
            model.put("REQUEST_DEP_ID", REQUEST_DEP_ID);
            model.put("REQDEP_NM", REQDEP_NM);
            
            model.put("IT_DEP_ID", IT_DEP_ID);
            model.put("ITDEP_NM", ITDEP_NM);
            
        
			HashMap person = null;
            String biz_id_list = "";
            String biz_nm_list = "";
            // Joins the business ids with commas and the names with semicolons, then trims the
            // trailing separator. Example: rows (B1, N1) and (B2, N2) give "B1,B2" and "N1;N2". A
            // null field becomes the text null through string concatenation. With no rows both
            // strings stay empty, and the empty check skips the substring calls.
            for(int i=0;i<personJob.size();i++){
          	  person = (HashMap) personJob.get(i);
          	  biz_id_list+= person.get("BIZ_ID") +",";
          	  biz_nm_list+= person.get("BIZ_NM") + ";";
            }
            if(!biz_id_list.equals("")){
	            	  biz_id_list = biz_id_list.substring(0, biz_id_list.length()-1);
	            	  biz_nm_list = biz_nm_list.substring(0, biz_nm_list.length()-1);
            }
          // FIRST_GUBUN 1 keeps the business chosen in the request. Any other value, including the
          // empty default, shows the joined businesses found for the user.
          if(FIRST_GUBUN.equals("1")){
        	  model.put("BIZ_ID", BIZ_ID);
	    	  model.put("BIZ_NM", BIZ_NM);
          }else{
        	  model.put("BIZ_ID", biz_id_list);
        	  model.put("BIZ_NM", biz_nm_list);
          }
            
          model.put("FIRST_GUBUN", FIRST_GUBUN);
            
          model.put("isDevdep", String.valueOf(isDevdep));

          model.put("WORK_DEP_ID", WORK_DEP_ID);
          model.put("WORKDEP_NM", WORKDEP_NM);
           
          model.put("FROM", from);
			
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
	
	/**
	 * 배포관리서 정보 조회
	 */
	public String getDeployDocList(HttpServletRequest req, HttpServletResponse response, HashMap model){
		// Loads the lookup data for the deployment document screen. This covers status and
		// schedule-type lists from ConfigService, the hardware list, an empty project-step list, a
		// date range from yesterday to today in yyyy-MM-dd, and the current user and project
		// number.
		try {			
			MultipartRequest request = new MultipartRequest(req);
			getWrapper(request).getString("MENU_ACT_ID", "");							
			HashMap input = new HashMap();
			List list = ConfigService.getInstance().getStatusList();
			model.put("STATUS_LIST", list);
			
			list = ConfigService.getInstance().getScheduleTypeList();
			model.put("SCHEDULE_LIST", list);
			CommonAdminInfoMgr mgr = new CommonAdminInfoMgr();
			input.put("KEYWORD", "");
			list = DBHelper.cacheResultSet2List(mgr.getAllHdwList(input));
			
			model.put("HDW_LIST", list);
			
			list = new ArrayList();
			
			
			model.put("PRJ_STEP", list);
			
			String today = DateHelper.currentTime("yyyyMMdd");
            // The default range here is one day, yesterday to today. The list methods use one
            // month and seven days instead.
            String fromday = DateHelper.format(DateHelper.addDate(new Date(), -1), "yyyyMMdd");
            
            model.put("DT_FROM", DateHelper.format(StringHelper.evl(fromday,""), "yyyyMMdd","yyyy-MM-dd"));
            model.put("DT_TO", DateHelper.format(StringHelper.evl(today,""), "yyyyMMdd","yyyy-MM-dd"));
			
            // toString() throws if the helper returns no user id, and the catch then returns that
            // exception's message.
            model.put("USER_ID", this.getHelper(request).getUserId().toString());
            model.put("USER_NM", this.getHelper(request).getUserName());
            
            // The project number is read from prjtCD, not PROJECT_NO.
            model.put("PROJECT_NO", getWrapper(request).getString("prjtCD", ""));
			
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
	
	/**
	 * 사용자 요청상세내역 저장
	 * @param req
	 * @param response
	 * @param model
	 * @return
	 */
	public String createUserRequest(HttpServletRequest req, HttpServletResponse response, HashMap model) throws Exception{
		// Saves a user request. Project, title, business and step go to
		// ProjectInstManager.insertUpdateProject together with every NEXT_USER_ID value as an
		// array under DEV_USER_LIST, the writer's id and a yyyyMMddHHmmss timestamp. The signature
		// declares Exception, but failures are caught and returned as the message, so callers must
		// check the returned string.
		try {
			MultipartRequest request = new MultipartRequest(req);
			String projectNo = getWrapper(request).getString("PROJECT_NO", "");
			String changeTitle = getWrapper(request).getString("CHANGE_TITLE", "");
			String bizId = getWrapper(request).getString("BIZ_ID", "");
			String step = getWrapper(request).getString("STEP", "");
			String devUserList[] = getWrapper(request).getParameterValues("NEXT_USER_ID");
			
			HashMap inHash = new HashMap();
			
			inHash.put("PROJECT_NO", projectNo);
			inHash.put("CHANGE_TITLE", changeTitle);
			inHash.put("BIZ_ID", bizId);
			inHash.put("STEP", step);
			inHash.put("DEV_USER_LIST", devUserList);
			// The writer id is taken from the original request, not from the multipart wrapper.
			inHash.put("WRITE_USER_ID", getUserId(req));
			inHash.put("WRITE_DT", DateHelper.currentTime("yyyyMMddHHmmss"));
			
			new ProjectInstManager().insertUpdateProject(inHash);
			
		
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
	/**
	 * Loads one project instance by INST_ID and the current user, and puts the same map into the
	 * model under two keys. STEP_TYPE is chosen from it. An ACTIVE instance shows its STEP, except
	 * that a DEV step whose USER_DEV_DONE_YN is anything but N shows ===. Any other status shows
	 * ===. When no map is found, STEP_TYPE is not set.
	 */
	public String getDevForm(HttpServletRequest request, HttpServletResponse response, HashMap model) throws Exception{
		try {
            HashMap inHash = new HashMap();
            
      		inHash.put("INST_ID", getWrapper(request).getString("INST_ID", ""));          
      		inHash.put("USER_ID", this.getHelper(request).getUserId().toString());
      		
      		HashMap prjMap = new ProjectInstManager().getProjectInfo(inHash);
      		model.put("PROJECT_MAP", prjMap);
      		model.put("CF_USER_REQUEST__VAL", prjMap);
      		
      		if(prjMap !=null){
      			String INST_STATUS = (String)prjMap.get("STATUS");
      			String STEP = (String)prjMap.get("STEP");
      			// A missing flag counts as N, so the DEV step is kept for it.
      			String DEV_STATUS = StringHelper.evl((String)prjMap.get("USER_DEV_DONE_YN"), "N");
      			
      			
      			// Example: ACTIVE with step DEV and flag Y gives ===. The same with flag N or no
      			// flag gives DEV. ACTIVE with step TEST and flag Y gives TEST, because only DEV is
      			// replaced.
      			if("ACTIVE".equals(INST_STATUS)){
      				//진행중
      				model.put("STEP_TYPE", (String)prjMap.get("STEP") );
      				if ( !"N".equals(DEV_STATUS)){
	      					if("DEV".equals(STEP)){
	      						model.put("STEP_TYPE", "===");
	      					}
      				}
      				
      			}else{
      				//완료
      				model.put("STEP_TYPE","===");
      			}
      			
      			
      		}
      		
      	
            // REQUEST_CONF_YN is looked up from the CF_OPTIONS code group on every call, whether
            // or not a project was found.
            model.put("REQUEST_CONF_YN", CodeServiceUtil.findCode("CF_OPTIONS", "REQUEST_CONF_YN"));
            model.put("SESS_USER_ID", this.getHelper(request).getUserId().toString());
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		return null;
		
	}
	
}
