/*
 * Deletes a project and its collect mappings in one manager transaction. Unlike create and modify,
 * a failure is rethrown rather than put in MESSAGE.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;

/**
 * 프로젝트 삭제
 * 
 */
public class DeleteProjectAction extends ExpressAction {

	public HashMap execute(HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();

		try {
			ProjectMappingManager m = new ProjectMappingManager();
			m.deleteProcessMapping(inHash);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return outHash;
    }

}
