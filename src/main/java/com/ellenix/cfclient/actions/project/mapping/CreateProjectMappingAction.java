/*
 * Registers a project and maps collects to it from the submitted grid rows. It reports the outcome
 * in a MESSAGE parameter instead of throwing.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;
import java.util.List;

/**
 * 프로젝트 등록 및 Collect를 매핑한다.
 * 
 */
public class CreateProjectMappingAction extends ExpressAction {

	public HashMap execute(HashMap inHash) throws Exception {

		HashMap outHash = new HashMap();

		HashMap paramHash = new HashMap();

		try {
			List paramList = getGridData(inHash);
			ProjectMappingManager m = new ProjectMappingManager();
			m.createProjectMapping(inHash, paramList);
			paramHash.put("MESSAGE", "");
		} catch (Exception e) {
			e.printStackTrace();
			// An empty MESSAGE means success. On failure the exception text is sent back, after
			// the manager has rolled back its transaction.
			paramHash.put("MESSAGE", e.getMessage());
		}

		genParamHash(outHash, paramHash);
		return outHash;
	}
}
