/*
 * Runs the build object load when its timer fires, working on the map handed over by the batch
 * service. It checks the required ids and defaults START_DT to the current time. It then sets
 * STATUS to P and passes four keys to BuildObjectMgr.executeBuildObjectLoad. Afterwards it writes
 * END_DT, RESULT and STATUS A into the shared map and saves them. Any exception goes to
 * ExceptionHandler, leaving STATUS at the last value set.
 */
package com.ellenix.site.dao.buildobject.batch;

import com.ellenix.cf.util.ExceptionHandler;
import com.ellenix.site.dao.buildobject.BuildObjectMgr;

import java.util.HashMap;
import java.util.TimerTask;

import jspeed.base.util.DateHelper;
import jspeed.base.util.StringHelper;

public class BuildObjectLoadTask extends TimerTask {

	private static String loggerPreFix = "<BUILDOBJ> ";
	private HashMap inHash = null;

	public BuildObjectLoadTask(HashMap inHash) {
		this.inHash = inHash;
	}

	/**
	 * Returns the live map itself, so callers see STATUS move from C to P to A as run proceeds.
	 */
	public HashMap getStatus() {
		return inHash;
	}

	public void run() {
		
		BuildObjectMgr buildObjMgr = new BuildObjectMgr();
		
		try {

			// 필수 입력 HashMap
			String instId = StringHelper.evl(inHash.get("INST_ID"), "");
			String buildObjLocId = StringHelper.evl(inHash.get("EXTRA_DEPLOY_LOC_ID"), "");
			String userId = StringHelper.evl(inHash.get("USER_ID"), "");
			
			// 부가 입력 HashMap
			String startDt = StringHelper.evl(inHash.get("START_DT"), "");
			
			// A missing required value throws here, before STATUS is set to P, so the map keeps
			// STATUS C.
			if(StringHelper.isNull(instId)) throw new Exception("BuildObjectLoadTask.INST_ID is null");
			if(StringHelper.isNull(buildObjLocId)) throw new Exception("BuildObjectLoadTask.EXTRA_DEPLOY_LOC_ID is null");
			if(StringHelper.isNull(userId)) throw new Exception("BuildObjectLoadTask.USER_ID is null");
			
			if(StringHelper.isNull(startDt)) inHash.put("START_DT", DateHelper.currentTime("yyyyMMddHHmmss"));

			
			buildObjMgr.getLogger().println(
					4,
					loggerPreFix + "*** BUILD OBJECT LOAD BATCH STARTED ***");
			
			//Batch 작업
			inHash.put("STATUS","P");
			
			// Only these four keys reach executeBuildObjectLoad; STATUS and any other entries stay
			// out.
			HashMap buildObjLoadHash = new HashMap();
			buildObjLoadHash.put("INST_ID", inHash.get("INST_ID"));
			buildObjLoadHash.put("EXTRA_DEPLOY_LOC_ID", inHash.get("EXTRA_DEPLOY_LOC_ID"));
			buildObjLoadHash.put("START_DT", inHash.get("START_DT"));
			buildObjLoadHash.put("USER_ID", inHash.get("USER_ID"));

			HashMap resultHashMap = buildObjMgr.executeBuildObjectLoad(buildObjLoadHash);

			//Batch 작업 종료 
			String endDt = DateHelper.currentTime("yyyyMMddHHmmss");
			inHash.put("END_DT",endDt);
			
			inHash.put("RESULT", resultHashMap.get("RESULT"));
			inHash.put("STATUS","A");
			
			// Receives both the updated status map and the full result map from the load.
			buildObjMgr.saveBuildObjLoadResult(inHash, resultHashMap);

			buildObjMgr.getLogger().println(
					4,
					loggerPreFix + "*** BUILD OBJECT LOAD BATCH END ***");
					
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
}
