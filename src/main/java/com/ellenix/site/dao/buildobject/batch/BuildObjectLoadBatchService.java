/*
 * Schedules, reschedules and cancels the build object load job for one institution and deploy
 * location, through the scheduler methods inherited from AbstractBatchService. insert checks the
 * map and its 14-character START_DT and sets STATUS to C. It then wraps the map in a
 * BuildObjectLoadTask, clears any existing entry through delete, and calls createScheduler. update
 * follows the same path through modifyScheduler, and delete calls removeScheduler. All three
 * methods build the key the same way, so a task scheduled by insert can be found by update and
 * delete.
 */
package com.ellenix.site.dao.buildobject.batch;

import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.site.dao.buildobject.BuildObjectMgr;

import java.util.HashMap;
import java.util.TimerTask;

import jspeed.base.log.Logger;

public class BuildObjectLoadBatchService extends AbstractBatchService {

	private String preFixKey = "BUILDOBJ_";
	/**
	 * Created lazily by getInstance on its first call and returned by every later call.
	 */
	private static BuildObjectLoadBatchService buildObjectLoadBatchManager = null;
	private static String loggerPreFix = "<BUILDOBJ> ";

	public static BuildObjectLoadBatchService getInstance() {
		if (buildObjectLoadBatchManager == null)
			buildObjectLoadBatchManager = new BuildObjectLoadBatchService();
        return buildObjectLoadBatchManager;
	}
	
	public Logger getLogger() {
		return getBuildObjectMgr().getLogger();
	}

	/**
	 * Builds a new BuildObjectMgr on each call, so each getLogger call also makes one.
	 */
	public BuildObjectMgr getBuildObjectMgr() {
		return new BuildObjectMgr();
	}


	public void insert(HashMap inHash) throws Exception {
		
		ValidationHelper.validNull(inHash);
		
		String batchDate = (String) inHash.get("START_DT");
		
		ValidationHelper.validLength(batchDate, 14, "build object load start date is not valid");

		// The task keeps this same map, so it sees STATUS as C until it runs.
		inHash.put("STATUS", "C"); //batch status
		
		TimerTask timerTask = new BuildObjectLoadTask(inHash);

		// For example, INST_ID I01 and EXTRA_DEPLOY_LOC_ID L2 give BUILDOBJ_I01_L2; an absent
		// value is concatenated as null.
		String key = preFixKey + inHash.get("INST_ID") + "_" + inHash.get("EXTRA_DEPLOY_LOC_ID");
		
		// Removes any schedule already held under this key, so that createScheduler registers the
		// new task in its place.
		delete(inHash);
		
		getLogger().println(
				128,
				loggerPreFix + "Build Object Load Insert Batch Key=" + key);
		getLogger().println(4, loggerPreFix + "INST_ID / EXTRA_DEPLOY_LOC_ID=" + inHash.get("INST_ID") + " / " + inHash.get("EXTRA_DEPLOY_LOC_ID") + " is on Scheduling");
		createScheduler(key, timerTask, getScheduleDate(batchDate));
		getLogger().println(4, loggerPreFix + "INST_ID / EXTRA_DEPLOY_LOC_ID=" + inHash.get("INST_ID") + " / " + inHash.get("EXTRA_DEPLOY_LOC_ID") + " is on Scheduled");
	}

	public void update(HashMap inHash) throws Exception {
		
		// Unlike insert, this applies no null check to the map before reading START_DT.
		String batchDate = (String) inHash.get("START_DT");
		ValidationHelper.validLength(batchDate, 14, "build object load day is not valid");

		inHash.put("STATUS", "C"); //batch status
		
		TimerTask timerTask = new BuildObjectLoadTask(inHash);

		String key = preFixKey + inHash.get("INST_ID") + "_" + inHash.get("EXTRA_DEPLOY_LOC_ID");
		
		getLogger().println(
				128,
				loggerPreFix + "Build Object Load Update Batch Key=" + key);
		getLogger().println(4, loggerPreFix + "INST_ID / EXTRA_DEPLOY_LOC_ID=" + inHash.get("INST_ID") + " / " + inHash.get("EXTRA_DEPLOY_LOC_ID") + " is on Scheduling");
		// The new task replaces the one under the same key; the timing is derived from START_DT by
		// getScheduleDate.
		modifyScheduler(key, timerTask, getScheduleDate(batchDate));
		getLogger().println(4, loggerPreFix + "INST_ID / EXTRA_DEPLOY_LOC_ID=" + inHash.get("INST_ID") + " / " + inHash.get("EXTRA_DEPLOY_LOC_ID") + " is on Scheduled");
	}

	public void delete(HashMap inHash) throws Exception {
		
		String key = preFixKey + inHash.get("INST_ID") + "_" + inHash.get("EXTRA_DEPLOY_LOC_ID");
		
		getLogger().println(
				128,
				loggerPreFix + "Build Object Load Delete Batch Key=" + key);
		removeScheduler(key);
		getLogger().println(4, loggerPreFix + "INST_ID / EXTRA_DEPLOY_LOC_ID=" + inHash.get("INST_ID") + " / " + inHash.get("EXTRA_DEPLOY_LOC_ID") + " is UnScheduled");
	}
	
}
