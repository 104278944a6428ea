/*
 * Renders workflow pages through Spring multi-action methods. defalutMethod drives an IPageInfo
 * bean, named by the pageInfo request parameter, in a fixed order. First init fills the model and
 * yields the view, then activity and process names are added, then table rows for an existing
 * instance, extra info, onAfter post-processing and hidden inputs, and last next-approver data
 * from an INextApprInfo bean. reject_form asks the IPageInfo for returnable steps, and redirect
 * renders a view named by the request. Each view name taken from input passes isBadView and falls
 * back to error_page.
 */
package com.ellenix.wfapplication.web.controller;

import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.express.server.helper.MessageHelper;
import com.ellenix.express.util.LocaleHelper;
import com.ellenix.wfapplication.web.services.INextApprInfo;
import com.ellenix.wfapplication.web.services.IPageInfo;
import com.itplus.wf.def.ProcessDefService;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.def.table.WftableModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.work.WorkService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.util.StringHelper;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class WFPageController extends MultiActionController{
	public static final String VIEW_NAME = "viewName";
    public static final String PAGE_INFO = "pageInfo";
    public static final String NEXT_APPR_INFO = "nextApprInfo";
    /**
     * Looks up the bean named by the pageInfo parameter in the Spring application context,
     * defaulting to CommonPageInfo; a name with no bean, or a bean of another type, makes the call
     * throw.
     */
    protected IPageInfo getPageInfo(HttpRequestWrapper req){
    	String name = req.getParameter(PAGE_INFO);
    	if (name == null) name = "CommonPageInfo";
    	return (IPageInfo)super.getApplicationContext().getBean(name);
    }
    /**
     * Same lookup for the next-approver bean, defaulting to NextApprInfo.
     */
    protected INextApprInfo getINextApprInfo(HttpRequestWrapper req){
    	String name = req.getParameter(NEXT_APPR_INFO);
    	if (name == null) name = "NextApprInfo";
    	return (INextApprInfo)super.getApplicationContext().getBean(name);
    }
    public ModelAndView defalutMethod(HttpServletRequest request,HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        HttpRequestWrapper req = new HttpRequestWrapper(request);
        IPageInfo pageInfo = getPageInfo(req);
        pageInfo.init(req, model);
        // The view is whatever init stored under viewName; with CommonPageInfo that is the copied
        // viewName request parameter.
        String view = (String)model.get(VIEW_NAME);
        if (isBadView(view)) view="error_page";
        
        String actId = req.getParameter("ACT_ID");
        String id=req.getParameter("INST_ID");
        // PROC_ID must parse as an integer; a missing or malformed value throws before the DAO is
        // opened.
        WfprocModel procModel=ProcessInstService.getInstance().getProc(Integer.parseInt(req.getParameter("PROC_ID")));
        // 테이블의 데이터를 가져온다.
        MCommonDAO dao = new MCommonDAO();
        try{
        	if (procModel == null) throw new Exception("INVALUD PROC_ID");
        	WfactModel actModel=null;
        	WftableModel tableModel=ProcessDefService.getInstance().getTableDef().getTable(procModel.getTableid());
        	// Without ACT_ID the activity name is the localized message B179, and actModel stays
        	// null for onAfter and setNextApprInfo.
        	if(actId==null || "".equals(actId)){
        		String langType = LocaleHelper.getLangCD(request.getLocale()); 
        		model.put("ACT_NM",MessageHelper.getInstance().getMessage("B179", langType));
        	}else{
        		actModel=ProcessDefService.getInstance().getActivityDef().getActivityDef(new BigDecimal(actId));
        		
        		model.put("ACT_NM",actModel.getActname());
        		// Activity parameters, then attributes, overwrite model entries of the same name,
        		// including copied request parameters.
        		if (actModel.getParameters() != null) model.putAll(actModel.getParameters());
        		if (actModel.getAttributes() != null) model.putAll(actModel.getAttributes());
        	}
    		model.put("INST_NM",procModel.getProcname());
        	if(id!=null && !"".equals(id)){
        		// The main table is read before its children so child rows can be attached to
        		// parent rows already in the model.
        		pageInfo.getTableInfo(dao, req, tableModel, model);
        		getChildTableInfo(dao,req,model,tableModel,pageInfo);
        	}
            pageInfo.getExtraInfo(dao, req, model);
        	// onAfter runs after all table data is loaded, since it may regroup the __VAL lists.
        	pageInfo.onAfter(req, model, tableModel,actModel);
        	String html = WorkService.getInstance().setHiddenInputHtml(request);
        	model.put("WorkService_HiddenInputHtml", html);
        	// Pure instance views skip next-approver selection.
        	if(!"INST_VIEW".equals(req.getParameter("INST_CLASS_CD"))){
        		getINextApprInfo(req).setNextApprInfo(dao, model, actModel);
        	}
        }finally{
        	dao.close();
        }
        return new ModelAndView(view,model);
    }

	/**
	 * Walks the child-table tree depth first, loading each table before recursing into its own
	 * children, so a parent's rows exist when its children are read; a table with no children ends
	 * the recursion.
	 */
	protected void getChildTableInfo(MCommonDAO dao,HttpRequestWrapper req,HashMap model,WftableModel tableModel,IPageInfo pageInfo) throws Exception{
    	ArrayList children=tableModel.getChildTable();
    	for(int i=0;i<children.size();i++){
    		WftableModel childModel=ProcessDefService.getInstance().getTableDef().getTable((BigDecimal)children.get(i));
    		pageInfo.getTableInfo(dao, req, childModel, model);
    		getChildTableInfo(dao,req,model,childModel,pageInfo);
    	}
    }
    
    /** A view name a request may not choose: a "redirect:" or "forward:" prefix, or a ".." step. */
    private static boolean isBadView(String view){
    	return view!=null && (view.indexOf(':')>=0 || view.indexOf("..")>=0);
    }

    public ModelAndView reject_form(HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        HashMap model = new HashMap();
        HttpRequestWrapper req = new HttpRequestWrapper(request);

        IPageInfo pageInfo = getPageInfo(req);
        // A non-null message means the reject data could not be built.
        String msg = pageInfo.getRejectInfo(req, model);
        
        String view = req.getParameter(VIEW_NAME);
        if (msg!=null || isBadView(view)){
        	view="error_page";
        }
        return new ModelAndView(view,model);
    }
    
    /**
     * Always renders com_delete_form_page with an empty model; the request is not read beyond
     * setting its encoding.
     */
    public ModelAndView delete_form(HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        String viewName="com_delete_form_page";
        HashMap model = new HashMap();
        String msg = null;

        return new ModelAndView(viewName,model);
    }
    
    public ModelAndView redirect(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String viewName = "error_page";
    	HashMap model = new HashMap();
    	

    	// error_page stays when StringHelper.isNull reports the parameter absent or isBadView
    	// rejects it.
    	if(!StringHelper.isNull(request.getParameter("viewName")) && !isBadView(request.getParameter("viewName"))){
    		viewName = request.getParameter("viewName");

    	}
    	
    	return new ModelAndView(viewName,model);
    }
    
}
