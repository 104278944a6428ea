/*
 * Default page data provider. init copies request parameters, session user and language, the
 * current date and chosen request attributes into the model. getTableInfo stores the main table
 * row, or child rows, under <table>__VAL and nests rows of deeper tables inside their parent rows.
 * onAfter then regroups tables named by SPLIT_BY_WRITER around the session user's row, while
 * getRejectInfo separately lists the work items a request can be returned to.
 */
package com.ellenix.wfapplication.web.services.impl;

import com.ellenix.express.server.dao.MCommonDAO;
import com.ellenix.wfapplication.util.AppUtil;
import com.ellenix.wfapplication.web.services.IPageInfo;
import com.itplus.common.server.user.SessionHelper;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.table.WftableModel;
import com.itplus.wf.inst.ProcessInstService;
import com.itplus.wf.work.WorkItem;
import com.itplus.wf.work.WorkService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.http.HttpRequestWrapper;
import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class CommonPageInfo implements IPageInfo {
	
	/**
	 * Column compared with SESS_USER_ID when rows are split by writer.
	 */
	String splitFieldName="WRITER";
	
	public String getSplitFieldName() {
		return splitFieldName;
	}

	public void setSplitFieldName(String splitFieldName) {
		this.splitFieldName = splitFieldName;
	}

	/**
	 * Moves the first row whose split field equals the session user to <table>__VAL as a single
	 * map and leaves the rest, in order, under <table>_NOT_WRITER. Example: rows A with WRITER u1
	 * and B with WRITER u2, session u2, give __VAL = B and _NOT_WRITER = [A]. With no match, __VAL
	 * is removed and the whole list, possibly null, goes to _NOT_WRITER.
	 */
	protected void splitByWriter(String tblName,HashMap model) throws Exception{
		ArrayList list=(ArrayList)model.get(tblName+"__VAL");
		int idx=-1;
		Map myMap=null;
		for(int i=0;list!=null && i<list.size();i++){
			Map val=(Map)list.get(i);
			if(val.get(getSplitFieldName()).equals(model.get("SESS_USER_ID"))){
				idx=i;
				myMap=val;
				break;
			}
		}
		if(idx>=0){
			list.remove(idx);
			model.put(tblName+"_NOT_WRITER", list);
			model.put(tblName+"__VAL", myMap);
		}else{
			model.remove(tblName+"__VAL");
			model.put(tblName+"_NOT_WRITER", list);
		}
	}

	/**
	 * Rows come from statement RequestInfoGetAction.<table>; an SQLException propagates, but any
	 * other failure is printed and yields an empty list.
	 */
	protected List getTableInfoList(MCommonDAO dao,WftableModel table,HashMap model) throws Exception {
		List list = new ArrayList();
		try{
            list = dao.selectList("RequestInfoGetAction."+table.getTablename(), model);
        }catch(SQLException e){
        	throw e;
        }catch(Exception e){
        	System.out.println(e.getMessage());
        }
        return list;
	} 
		
	/**
	 * 자식하위의 테이블 을 HashMap 에 넣는다.
	 * @param model
	 * @param table
	 */
	protected void putModelChildTableInfo(HashMap model, WftableModel table, ArrayList list) throws Exception {
		/* 부모 테이블이 Main table 이 아닐경우 */
		if(!table.getParentTable().isMainTable()) {
			// Matching keys are INST_ID followed by the parent's primary key fields; a parent
			// keyed by SEQ gives [INST_ID, SEQ].
			WftableModel parent = table.getParentTable();
			String[] pArr1 = parent.getPKFieldNameList();
			String[] pArr=new String[pArr1.length+1];
			pArr[0]="INST_ID";
			System.arraycopy(pArr1, 0, pArr, 1, pArr1.length);
			
			ArrayList pData = (ArrayList)model.get(parent.getTablename() + "__VAL");
			for(int i = 0; i < list.size(); i++){
				Map val = (Map) list.get(i);
				addChildData( pData, table.getTablename(), val, pArr);
			}
		} else {
			// A direct child of the main table keeps its rows as a list under its own __VAL key.
			model.put( table.getTablename() + "__VAL",list);
		}
	}
	
	/**
	 * Appends the child row to a list stored under the child table name inside the first parent
	 * row equal on every key, creating that list on first use; a row with no matching parent is
	 * dropped.
	 */
	private void addChildData(ArrayList parent, String childTableName, Map childData, String[] pks){
		for(int i=0;i<parent.size();i++){
			Map temp=(Map)parent.get(i);
			boolean isOK=true;
			for(int j=0;j<pks.length;j++){
				if(!temp.get(pks[j]).equals(childData.get(pks[j]))){
					isOK=false;
					break;
				}
			}
			if(isOK){
				ArrayList cArr=(ArrayList)temp.get(childTableName);
				if(cArr==null){
					cArr=new ArrayList();
					temp.put(childTableName, cArr);
				}
				cArr.add(childData);
				return;
			}
		}
	}
	
	/**
	 * Returns null on success with the chosen items in WORK_ITEMS, or the exception message on any
	 * failure, such as a missing or non-numeric INST_ID, PROC_ID, PROC_VER_ID or ACT_ID; PROC_ID
	 * and PROC_VER_ID are parsed only to check them.
	 */
	public String getRejectInfo(HttpRequestWrapper req, HashMap model){
		try{
		
		int INST_ID = Integer.parseInt(req.getParameter("INST_ID"));
		Integer.parseInt(req.getParameter("PROC_ID"));
		Integer.parseInt(req.getParameter("PROC_VER_ID"));
		
		int ACT_ID = Integer.parseInt(req.getParameter("ACT_ID"));
		
		WorkItem[] workItems = WorkService.getInstance().findReturnedActByInstId(INST_ID);
		WfactModel curActModel = ProcessInstService.getInstance().getActivity(ACT_ID);
		String returnedStep = curActModel.getAttribute("RETURNED_STEP");
		
		SessionHelper helper = new SessionHelper(req.getSession());
		/* 슈퍼관리자는 가능한 모든 재상신 단계를 준다 */
		if(helper.isSuperUser()){
			returnedStep = "";
		}
		if (!StringHelper.isNull(returnedStep)) {
			if(returnedStep.equals("NONE")){
				return null;
			}
			String[] returnedSteps=StringHelper.split(returnedStep);
			
			ArrayList list=new ArrayList();
			// Keeps returned items whose activity STEP_TYPE is one of the listed steps; NONE above
			// instead returns at once and stores no WORK_ITEMS.
			for (int i=0;i<workItems.length;i++){
				WfactModel actModel = ProcessInstService.getInstance().getActivity(workItems[i].getActId().intValue());
				String stepType=actModel.getAttribute("STEP_TYPE");
				if(StringHelper.indexOf(returnedSteps,stepType)>=0){
					list.add(workItems[i]);
				}
			}
			workItems=new WorkItem[list.size()];
			list.toArray(workItems);
		}else{
			ArrayList list=new ArrayList();
			// Without a step list, keeps the items before the first one on the current activity;
			// items on activities 10, 20, 30 with current 30 give [10, 20].
			for (int i=0;i<workItems.length;i++){
				if(workItems[i].getActId().intValue()==curActModel.getActid().intValue()) break;
				list.add(workItems[i]);
			}
			workItems=new WorkItem[list.size()];
			list.toArray(workItems);
		}
		
		int SEL_WORK_ID = 0;
		if (workItems.length > 0){
			SEL_WORK_ID = workItems[workItems.length - 1].getWorkId().intValue();
		}
		model.put("WORK_ITEMS", workItems);
		}catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
		return null;
	}
	
	protected Map getMainTableInfo(MCommonDAO dao,String tableName, HashMap model) throws Exception{
		return dao.selectOne("RequestInfoGetAction." + tableName, model);
	}
	
	protected void setFieldVal(String tableName, String fieldName, Object fieldVal, Map result){
		result.put(fieldName, fieldVal);
	}

	/**
	 * Returns what is stored under the table's own __VAL key; rows of a table below a non-main
	 * parent are nested in parent rows instead, so the return is whatever that key already held.
	 */
	@Override
	public Object getTableInfo(MCommonDAO dao,HttpRequestWrapper req,WftableModel tableModel,HashMap model) throws Exception {
		if(tableModel.isMainTable()) {
            Object list = getMainTableInfo(dao, tableModel.getTablename(), model);
            model.put(tableModel.getTablename() + "__VAL", list);
		} else {
			Object list = getTableInfoList(dao, tableModel, model);
			putModelChildTableInfo(model, tableModel, (ArrayList)list);
		}
		return model.get(tableModel.getTablename()+"__VAL");
	}
	
    @Override
    public void getExtraInfo(MCommonDAO dao,HttpRequestWrapper req, HashMap result) throws Exception{
    	/* Nothing */
    }
    
    /**
     * Maps ko, ja and en, bare or with their usual country, to tags such as ko-KR; any other
     * locale string, for example zh_CN, is returned unchanged.
     */
    protected String getLangCD(String locale){
        String lang = null;
        if(locale.equals("ko") || locale.equals("ko_KR")) {
        	lang = "ko-KR";
        } else if(locale.equals("ja") || locale.equals("ja_JP")) {
        	lang = "ja-JP";
        } else if(locale.equals("en") || locale.equals("en_US")) {
        	lang = "en-US";
        } else {
        	lang = locale; 
        }
        return lang;
    }
    
    @Override
    public void init(HttpRequestWrapper req, HashMap model){
        Enumeration e;
        model.put("today_msec", System.currentTimeMillis() );
        getLangCD(req.getLocale().toString());
    	
        // Request parameters go in first, so the session values and attributes put below overwrite
        // any parameter of the same name, such as SESS_USER_ID.
        for(e=req.getParameterNames();e.hasMoreElements();){
            String key = (String) e.nextElement();
            model.put(key, req.getParameter(key));
        }
    	String today=DateHelper.currentTime("yyyyMMdd");
    	model.put("DateHelper_currentTime", today);
        SessionHelper helper = new SessionHelper(req.getSession());
        model.put("SESS_USER_ID", helper.getUserId());
        model.put("SESS_LANG_TYPE", helper.getLangType());
        model.put("HttpSession", req.getSession());
        ArrayList list=AppUtil.getWFQueryParam(req);
    	// Only request attributes named by AppUtil.getWFQueryParam and not null are copied.
    	for(int i=0;list!=null && i<list.size();i++){
    		String key=(String)list.get(i);
    		Object temp=req.getAttribute(key);
    		if(temp!=null){
    			model.put(key, temp);
    		}
    	}
    }
    
    @Override
    public void onAfter(HttpRequestWrapper req, HashMap model,WftableModel tableModel,WfactModel actModel) throws Exception {
    	// Splitting applies only outside INST_VIEW and when an activity is known; each table named
    	// in SPLIT_BY_WRITER is split in turn.
    	if(!"INST_VIEW".equals(model.get("INST_CLASS_CD")) && actModel!=null){
    		String temp=actModel.getAttribute("SPLIT_BY_WRITER");
    		if(temp!=null){
    			String[] tbls=StringHelper.split(temp);
    			for(int i=0;i<tbls.length;i++){
    				splitByWriter(tbls[i], model);
    			}
    		}
    	}
     }
}
