/*
 * Replaces a project's collect mappings and updates its details from the submitted grid in one
 * manager transaction. Failures are returned as text in MESSAGE rather than thrown.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;
import java.util.List;

/**
 * 프로젝트 정보를 수정한다.
 * 
 */
public class ModifyProjectMappingAction extends ExpressAction {

	public HashMap execute(HashMap inHash) throws Exception {
		
		HashMap outHash = new HashMap();

		HashMap paramHash = new HashMap();

		try {
			List paramList = getGridData(inHash);
			ProjectMappingManager m = new ProjectMappingManager();
			m.modifyProjectMapping(inHash, paramList);
			paramHash.put("MESSAGE", "");
		} catch (Exception e) {
			e.printStackTrace();
			// An empty MESSAGE signals success, and any error leaves the data rolled back.
			paramHash.put("MESSAGE", e.getMessage());
		}

		genParamHash(outHash, paramHash);
		return outHash;
	}
}
