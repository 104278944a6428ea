/*
 * Returns every registered collect as grid output. It passes the request map to the manager's
 * collect-list query and logs start and finish to standard output.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;

/**
 * 등록된 전체 Collect 정보를 가져온다.
 * 
 */
public class GetCollectAllInfoAction extends ExpressAction {
	
	public HashMap execute(HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();
		
		System.out.println("collect info.......");
		
		try {
			ProjectMappingManager m = new ProjectMappingManager();
			genOutputHash(outHash, m.getCollectInfoList(inHash));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		System.out.println("collect info.......completed");
		
		return outHash;
	}

}
