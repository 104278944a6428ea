/*
 * Gives FormTableTag its code names and code lists from the shared code service.
 */
package com.ellenix.cfclient.web.tag;

import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.express.util.tag.FormTableTag;

import java.util.LinkedList;
import java.util.Vector;

import jspeed.admin.code.CodeService;
import jspeed.admin.code.CommonCodeModel;

public class CFFormTableTag extends FormTableTag {
	
	/**
	 * Hands the group and value lookup to CodeServiceUtil.getCodesNames.
	 */
	protected String getCodeValue(String group, String value) {
		return CodeServiceUtil.getCodesNames(group, value);
    }
	
	/**
     * code service를 통하여 코드값을 가지고온다.
     */
	protected Vector getCodeValues(String codeGrp) throws Exception {
	   // Each entry is a two-element array of code then name, in the code service's list order. A
	   // null list gives an empty Vector, not null.
	   Vector v = new Vector();
	   LinkedList linkedList = CodeService.getInstance().getCodeList(codeGrp);

	   if(linkedList != null){
		   int codeSize = linkedList.size();
		   for (int i = 0; i < codeSize; i++) {
			   CommonCodeModel code = (CommonCodeModel) linkedList.get(i);
			   v.add(new String[]{code.getCommonCode(), code.getCommonName()});
		   }
		   return v;
	   }else{
		   return v;
	   }
   }
   
}
