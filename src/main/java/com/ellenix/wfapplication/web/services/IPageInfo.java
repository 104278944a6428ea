/*
 * Contract the page controller drives to fill a view model: init first, then getTableInfo per
 * table, getExtraInfo and onAfter, with getRejectInfo for the reject form.
 */
package com.ellenix.wfapplication.web.services;

import com.ellenix.express.server.dao.MCommonDAO;
import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.table.WftableModel;

import java.util.HashMap;

import jspeed.base.http.HttpRequestWrapper;

public interface IPageInfo {

	/**
	 * The activity model may be null when no ACT_ID was given.
	 */
	public void onAfter(HttpRequestWrapper req, HashMap model,WftableModel tableModel,WfactModel actModelCommitteeInfo) throws Exception;

	public void init(HttpRequestWrapper req, HashMap model) ;
	
	public void getExtraInfo(MCommonDAO dao,HttpRequestWrapper req, HashMap model) throws Exception;
	
	/** 테이블의 정보를 읽는다.*/
	public Object getTableInfo(MCommonDAO dao,HttpRequestWrapper req,WftableModel tableModel,HashMap model) throws Exception;
	
	/** 재상신 정보를 읽는다.*/
	public String getRejectInfo(HttpRequestWrapper req, HashMap model);
	
}
