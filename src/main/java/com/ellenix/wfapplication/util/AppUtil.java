/*
 * Static helpers for the approval screens. They build a grid combo string from a code group, list
 * workflow processes sorted by priority, and pass workflow search field names through a request
 * attribute. The two process lists apply the same filter and sort. They differ only in where the
 * processes come from: the caller's groups or all active processes. addWFQueryParam and
 * getWFQueryParam work as a pair over the attribute "AppUtil.addWFQueryParam".
 */
package com.ellenix.wfapplication.util;

import com.ellenix.express.server.util.CodeServiceUtil;
import com.itplus.wf.def.proc.WfprocModel;
import com.itplus.wf.inst.ProcessInstService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jspeed.admin.code.CommonCodeModel;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.websvc.WSParam;

/**
 * 결재시스템에서 사용할 모듈 등
 *
 */  

public class AppUtil {

	
	protected static Logger log = LogService.getInstance().getLogger( "cf.user.log");
	
	
	
	/**
	 *  single select 그리드에 콤보박스 보여주기위한 형태로 스트링을 만들어준다
	 * 예)  A_CODE_01:AAA|A_CODE_02:BBB|A_CODE_03:CCC|A_CODE_04:DDD|A_CODE_05:EEE
	 * @param groupCode
	 * @return
	 */
	public static String getGridComboString( String groupCode , boolean orderby){
		
	    StringBuffer comboString = new StringBuffer();        
	    int i =0;
		Collection codeModels = CodeServiceUtil.getCodeList(groupCode);
		if( orderby){
			// The collection is cast to List for sorting, so orderby throws ClassCastException if
			// the code service returns another collection type. The sort is ascending by common
			// code.
			Collections.sort((List) codeModels,new AppCompare( AppCompare.NAME_SORT));
		}
		for (Iterator itor = codeModels.iterator(); itor.hasNext(); ) {
			CommonCodeModel ccm = (CommonCodeModel) itor.next();
			// A separator goes before every entry except the first. Codes A and B named x and y
			// give "A:x|B:y", and an empty group gives "".
			if( i > 0 ) comboString.append("|");
			comboString.append( ccm.getCommonCode() +":"+ccm.getCommonName() );
			i++;
		}		
		return comboString.toString() ;
	}
	
	
	/**
	 *  내 권한에 해당하는 프로세스/프로젝트 만을 가져와야 한다.
	 * @param groupIds
	 * @return
	 */
	public static List getWfprocModelByGroupId(  BigDecimal[] groupIds ) throws Exception{
		WfprocModel[] procModels = ProcessInstService.getInstance().getMyGroupProc( groupIds, 1);
		
		List wfProclist=new ArrayList();
		
		for(int i=0; i < procModels.length; i++){
			 
			BigDecimal priority = procModels[i].getProcpriority();
			// Processes with no priority or a negative one are left out. intValue truncates, so a
			// priority of -0.5 becomes 0 and is kept. Priorities 3, -1, null and 1 give the order
			// 1, 3.
			if( priority != null && priority.intValue() >= 0	){
				wfProclist.add(procModels[i]);				
			}				 
		}
		Collections.sort(wfProclist,new AppCompare( AppCompare.PROC_SORT));
		return wfProclist;
	}
	
	/**
	 *  활성화된 프로세스/프로젝트를 우선순위 순으로 가져온다.
	 * @return
	 */
	public static List getWfprocModel( ) throws Exception{
		WfprocModel[] procModels = ProcessInstService.getInstance().getActiveProcList();
		
		List wfProclist=new ArrayList();
		
		for(int i=0; i < procModels.length; i++){
			 
			BigDecimal priority = procModels[i].getProcpriority();
			if( priority != null && priority.intValue() >= 0	){
				wfProclist.add(procModels[i]);				
			}				 
		}
		Collections.sort(wfProclist,new AppCompare( AppCompare.PROC_SORT));
		return wfProclist;
	}
	
	
	public static void  addWFQueryParam( WSParam request , String fieldName){
		// Field names accumulate across calls in one list stored on the request; the first call
		// creates the list.
		ArrayList list = (ArrayList) request.getAttribute("AppUtil.addWFQueryParam");
		if( list == null){
			list = new ArrayList();
		}
		list.add( fieldName );
		request.setAttribute("AppUtil.addWFQueryParam", list );
	}
	/**
	 *  workflow솔류션의 serach 조건을 가져온다.
	 * @param request 
	 * @return
	 */
	public static ArrayList getWFQueryParam(HttpServletRequest request ){		
		// Returns null if the attribute was never set on this request.
		return (ArrayList) request.getAttribute("AppUtil.addWFQueryParam");			
	}
	
	 
}
