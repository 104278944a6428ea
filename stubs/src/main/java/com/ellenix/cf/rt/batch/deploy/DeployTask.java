/* Stand-in for the missing class com.ellenix.cf.rt.batch.deploy.DeployTask: one scheduled deploy run (or group deploy run),
   scheduled by DeployBatchService. Its status map holds STATUS (W waiting, B running, A done), IS_ROLLBACK and the deploy's keys. */
package com.ellenix.cf.rt.batch.deploy;

import java.util.HashMap;
import java.util.TimerTask;

import com.ellenix.cf.rt.deploy.DeployBatchService;
import com.ellenix.cf.web.services.DeployService;

public class DeployTask extends TimerTask {

	private final String key;
	private final HashMap inHash;
	private final HashMap status = new HashMap();

	public DeployTask(String key, HashMap inHash) {
		this.key = key;
		this.inHash = inHash;
		status.put("STATUS", "W");
		status.put("IS_ROLLBACK", inHash.get("IS_ROLLBACK"));
		status.put("DEPLOY_ID", inHash.get("DEPLOY_ID"));
		status.put("DEPLOY_GROUP_ID", inHash.get("DEPLOY_GROUP_ID"));
		status.put("START_DT", inHash.get("START_DT"));
	}

	public HashMap getStatus() {
		return status;
	}

	public void run() {
		status.put("STATUS", "B");
		try {
			if (key.startsWith(DeployBatchService.GROUP_PREFIX)) {
				DeployService.getInstance().runMultiDeploy(inHash);
			} else {
				DeployService.getInstance().runDeploy(inHash);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			status.put("STATUS", "A");
			DeployBatchService.getInstance().taskFinished(key, this);
		}
	}
}
