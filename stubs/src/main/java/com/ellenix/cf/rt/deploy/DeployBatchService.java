/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployBatchService: schedules deploy runs ("DEPLOY_" + DEPLOY_ID)
   and group deploy runs ("DEPLOY_GROUP." + DEPLOY_GROUP_ID) on the in-process scheduler. */
package com.ellenix.cf.rt.deploy;

import java.util.HashMap;
import java.util.TimerTask;

import com.ellenix.cf.rt.batch.AbstractBatchService;
import com.ellenix.cf.rt.batch.deploy.DeployTask;

public class DeployBatchService extends AbstractBatchService {

	public static final String PREFIX = "DEPLOY_";
	public static final String GROUP_PREFIX = "DEPLOY_GROUP.";

	private static DeployBatchService instance = new DeployBatchService();

	public static DeployBatchService getInstance() {
		return instance;
	}

	/** Schedules the deploy run of inHash (DEPLOY_ID, START_DT yyyyMMddHHmmss). */
	public void insert(HashMap inHash) throws Exception {
		String key = PREFIX + inHash.get("DEPLOY_ID");
		createScheduler(key, new DeployTask(key, inHash), getScheduleDate((String) inHash.get("START_DT")));
	}

	/** Schedules the group run of inHash (DEPLOY_GROUP_ID, START_DT). */
	public void insertGroup(HashMap inHash) throws Exception {
		String key = GROUP_PREFIX + inHash.get("DEPLOY_GROUP_ID");
		createScheduler(key, new DeployTask(key, inHash), getScheduleDate((String) inHash.get("START_DT")));
	}

	public void delete(String deployId) throws Exception {
		removeScheduler(PREFIX + deployId);
	}

	public void deleteGroup(String deployGroupId) throws Exception {
		removeScheduler(GROUP_PREFIX + deployGroupId);
	}

	public void taskFinished(String key, TimerTask task) {
		finished(key, task);
	}
}
