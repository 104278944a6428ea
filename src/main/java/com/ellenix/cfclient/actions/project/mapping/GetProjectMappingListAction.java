/*
 * Turns the flat project-mapping rows into a two-level tree for a grid. Each distinct project name
 * gets one synthetic PJT header row, placed before the first collect row of that project. Every
 * collect row is tagged COL and points to its header through PARENT_ID.
 */
package com.ellenix.cfclient.actions.project.mapping;

import com.ellenix.express.server.actions.ExpressAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;

/**
 * 등록된 전체 프로젝트 정보 리스트를 가져온다.
 * 
 */
public class GetProjectMappingListAction extends ExpressAction {

	public HashMap execute(HashMap inHash) throws Exception {
		HashMap outHash = new HashMap();
		
		try {
			ProjectMappingManager m = new ProjectMappingManager();

			CacheResultSet rs = m.getProjectMappingList(inHash);
			Hashtable project = new Hashtable();
			List list = new ArrayList();
			
			while(rs.next()){
				
				HashMap map = rs.getMap();
				
				String pjt = (String)map.get("PJT_NAME");
				
				// Rows with no PJT_NAME are dropped and appear nowhere in the output.
				if (pjt != null) {
					// The Hashtable only records which projects already have a header. For
					// example, rows A/c1, A/c2, B/c3 give A, c1, c2, B, c3. If a later A row comes
					// after B, it is appended at that point and still points to A.
					if (!project.containsKey(pjt)) {
						HashMap pjHash = new HashMap();
						pjHash.put("PJT_NAME", pjt);
						pjHash.put("COLLECT_NAME", pjt);
						pjHash.put("COLLECT_ID", pjt);
						pjHash.put("REL_PATH", "");
						pjHash.put("PARENT_ID", "");
						pjHash.put("TYPE", "PJT");
						project.put(pjt, pjHash);
						list.add(pjHash);						
					}
					
					map.put("PARENT_ID", pjt);
					map.put("TYPE", "COL");
					list.add(map);
				}
			}
			
			genOutputHash(outHash, list);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return outHash;
	}
}
