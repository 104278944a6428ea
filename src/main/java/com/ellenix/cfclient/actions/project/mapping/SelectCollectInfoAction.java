/*
 * Fetches a project's collect mapping info. The first row fills the parameter map, and the full
 * result goes to grid output.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;

/**
 * 프로젝트 정보 
 * 
 */
public class SelectCollectInfoAction extends ExpressAction {

	public HashMap execute(HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();
		HashMap paramHash = new HashMap();
		
		try {
			ProjectMappingManager m = new ProjectMappingManager();
			
			CacheResultSet rs = m.selectCollectMapppingInfo(inHash);
			
			// With no rows, paramHash stays the empty map created above.
			if(rs.next()){
				paramHash = rs.getMap();
			}
			
			// The query is run again for the grid, so the cursor already moved by next() above is
			// not reused.
			genOutputHash(outHash, m.selectCollectMapppingInfo(inHash));
			genParamHash(outHash, paramHash);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return outHash;
	}
}
