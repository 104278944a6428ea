/*
 * Builds one relative resource path from the map's RES_PATH, minus its first character, and
 * RES_NAME, so '/web/' and 'a.jsp' give 'web/a.jsp', or 'web\a.jsp' on Windows.
 */
package com.ellenix.cfclient.build.param;

import com.ellenix.cf.rt.deploy.IDynaParam;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;
import jspeed.base.util.StringHelper;

public class JavaParam implements IDynaParam {
	// Release 정보에 등록된 자원 하나를 가지고 온다.
	public String getParam(CommonDAO dao, HashMap param) throws Exception {
		
		boolean isWindows = (System.getProperty("os.name")).startsWith("Windows");
		String result = ((String)param.get("RES_PATH")).substring(1) + param.get("RES_NAME");
		if(isWindows){
			return StringHelper.replaceStr(result, "/", "\\");
		}else{
			return result;
		}
	}
}
