/*
 * Passes a branch id and a collect id to BranchService under BRANCH_ID and COLLECT_ID, and returns
 * its download result string.
 */
package com.ellenix.wfapplication.util;

import com.ellenix.cf.web.services.BranchService;

import java.util.HashMap;

import jspeed.base.log.Logger;

public class FileDownUtil {
	
	private Logger logger = new Logger("cf.user.log");

	
	public String getBranchDownloadDWR(String branchId , String collectId ) throws Exception {
		HashMap inHash = new HashMap();
		inHash.put("BRANCH_ID",  branchId );
		inHash.put("COLLECT_ID", collectId );
		return BranchService.getInstance().getBranchResourceDownload( inHash );		
	}
	
}
