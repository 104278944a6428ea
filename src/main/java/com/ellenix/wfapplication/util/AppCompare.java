/*
 * Comparator whose ordering is chosen by the mode passed to the constructor. NAME_SORT orders code
 * models ascending by common code and CODE_SORT orders them descending. PROC_SORT orders process
 * models ascending by priority, and ACT_SORT orders activity models ascending by numeric ACT_SEQ.
 */
package com.ellenix.wfapplication.util;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;

import java.util.Comparator;

import jspeed.admin.code.CommonCodeModel;

public class AppCompare implements Comparator {
	
	public static final int NAME_SORT = 1;
	public static final int PROC_SORT = 2;
	public static final int CODE_SORT = 3;
	public static final int ACT_SORT = 4;
	
	
	private int sortGubun = NAME_SORT;
	
	public AppCompare( int sortGubun){
		this.sortGubun = sortGubun;
	}

    /**
     * Each mode casts both arguments to its model type, so passing other types throws
     * ClassCastException. An unknown mode treats every pair as equal, so a stable sort leaves the
     * order unchanged.
     */
    public int compare(Object o1, Object o2) {
    	 
    	if(  	this.sortGubun == this.NAME_SORT){
    		CommonCodeModel f1 = (CommonCodeModel)o1;
            CommonCodeModel f2 = (CommonCodeModel)o2;    		
            return f1.getCommonCode().compareTo(f2.getCommonCode());
            
    	}else if( this.sortGubun == this.PROC_SORT ){
    		
    		WfprocModel f1 = (WfprocModel) o1;
    		WfprocModel f2 = (WfprocModel) o2;
    		return f1.getProcpriority().compareTo( f2.getProcpriority());
    		
    	}else if( this.sortGubun == this.CODE_SORT  ){
    		CommonCodeModel f1 = (CommonCodeModel)o1;
            CommonCodeModel f2 = (CommonCodeModel)o2;    		
            return f2.getCommonCode().compareTo(f1.getCommonCode());
            
    		
    	}else if( this.sortGubun == this.ACT_SORT  ){
    		WfactModel f1 = (WfactModel ) o1;
    		WfactModel f2 = (WfactModel ) o2;
    		// ACT_SEQ is parsed as an integer, so "10" sorts after "9". A non-numeric value throws
    		// NumberFormatException.
    		return new Integer( f1.getAttribute("ACT_SEQ")).compareTo(new Integer( f2.getAttribute("ACT_SEQ") ));
    		
    	}
    	
        
        return 0;
    }

}
