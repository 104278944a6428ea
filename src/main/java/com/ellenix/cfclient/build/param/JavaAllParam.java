/*
 * Joins every row of the ALL_RESOURCE_RS result set into one comma-separated list of relative
 * resource paths. Each entry is RES_PATH without its first character followed by RES_NAME, with
 * slashes turned into backslashes on Windows.
 */
package com.ellenix.cfclient.build.param;

import com.ellenix.cf.rt.deploy.IDynaParam;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.util.StringHelper;

public class JavaAllParam implements IDynaParam {
	// 전체 자원의 경로를 콤마로 연결하여 반환한다.
	public String getParam(CommonDAO dao, HashMap param) throws Exception {
		// 전체 자원 내용을 가져온다.
		CacheResultSet rs = (CacheResultSet)param.get("ALL_RESOURCE_RS");
		StringBuffer sb = new StringBuffer();
		boolean isWindows = (System.getProperty("os.name")).startsWith("Windows");
		String path;
		String name;
		
		rs.initRow();
		for(int i=0;rs.next();i++){
			// Separators go before every row but the first, so rows '/a/' + 'X' and '/b/' + 'Y'
			// give 'a/X,b/Y'.
			if(i > 0) sb.append(","); 
			path = rs.getString("RES_PATH");
			if(isWindows){
				path = StringHelper.replaceStr(path, "/","\\");
			}
			name = rs.getString("RES_NAME");
			sb.append(path.substring(1) + name);
		}
		
		return sb.toString();
	}
}
