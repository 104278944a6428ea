/* Stand-in for the missing class com.ellenix.cf.rt.deploy.DeployBatchManager: one run of a batch deploy configuration (DEPLOY_CONF):
   it runs the interim deploys of the system type that were confirmed for the batch (DEPLOY_BATCH_CONFIRM; when the configuration has
   collects, those with a resource of one of them), records each in its confirmation row and the run in DEPLOY_BATCH_LOG. */
package com.ellenix.cf.rt.deploy;

import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.web.services.DeployService;

public class DeployBatchManager {

	/** DEPLOY_CONF_ID, BATCH_START_DT (yyyyMMddHHmmss), SYS_TYPE. True when every deploy of the batch went well. */
	public boolean executeDeployBatch(HashMap<String, String> inHash) throws Exception {
		String batchDt = RepoDB.str(inHash.get("BATCH_START_DT"));
		if (batchDt == null) batchDt = RepoDB.now();
		Object confId = RepoDB.num(inHash.get("DEPLOY_CONF_ID"));
		String sysType = RepoDB.str(inHash.get("SYS_TYPE"));
		RepoDB.update("DELETE FROM DEPLOY_BATCH_LOG WHERE DEPLOY_CONF_ID = ? AND BATCH_START_DT = ?", RepoDB.p(confId, batchDt));
		RepoDB.update("INSERT INTO DEPLOY_BATCH_LOG (DEPLOY_CONF_ID, BATCH_START_DT, SYS_TYPE, STATUS) VALUES (?, ?, ?, 'B')", RepoDB.p(confId, batchDt, sysType));
		List list = RepoDB.list("SELECT C.DEPLOY_ID, C.INST_ID, C.SYS_TYPE, C.CRE_ID, C.CRE_DT FROM DEPLOY_BATCH_CONFIRM C "
				+ "WHERE C.DEPLOY_DT IS NULL AND NVL(C.PROGRESS_YN, 'N') <> 'Y' AND (? IS NULL OR C.SYS_TYPE = ?) "
				+ "AND (NOT EXISTS (SELECT 1 FROM DEPLOY_CONF_COLLECT K WHERE K.DEPLOY_CONF_ID = ?) OR EXISTS (SELECT 1 FROM DEPLOY_RES R "
				+ "JOIN CF_SRC S ON S.SRC_ID = R.RES_ID JOIN DEPLOY_CONF_COLLECT K ON K.COLLECT_ID = S.COLLECT_ID WHERE R.DEPLOY_ID = C.DEPLOY_ID "
				+ "AND K.DEPLOY_CONF_ID = ?)) ORDER BY C.CRE_DT", RepoDB.p(sysType, sysType, confId, confId));
		boolean ok = true;
		for (int i = 0; i < list.size(); i++) {
			HashMap row = (HashMap) list.get(i);
			Object[] key = RepoDB.p(RepoDB.num(row.get("DEPLOY_ID")), RepoDB.str(row.get("CRE_DT")));
			RepoDB.update("UPDATE DEPLOY_BATCH_CONFIRM SET PROGRESS_YN = 'Y', DEPLOY_CONF_ID = ? WHERE DEPLOY_ID = ? AND CRE_DT = ?", RepoDB.p(confId, key[0], key[1]));
			String result = "F";
			String runStart = null;
			try {
				HashMap run = new HashMap();
				run.put("DEPLOY_ID", String.valueOf(row.get("DEPLOY_ID")));
				run.put("USER_ID", row.get("CRE_ID"));
				run.put("SCHEDULE_TYPE", "R");
				run.put("OP_DESC", "batch deploy " + inHash.get("DEPLOY_CONF_ID"));
				HashMap deploy = DeployService.getInstance().findDeployByPrimaryKey(run);
				run.put("INST_ID", deploy.get("INST_ID"));
				run.put("SYS_TYPE", deploy.get("SYS_TYPE"));
				HashMap out = DeployService.getInstance().runDeploy(run);
				result = String.valueOf(out.get("RESULT"));
				runStart = RepoDB.str(out.get("START_DT"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"S".equals(result)) ok = false;
			RepoDB.update("UPDATE DEPLOY_BATCH_CONFIRM SET PROGRESS_YN = 'N', DEPLOY_DT = ?, RUN_START_DT = ?, IS_DEPLOY = ?, RESULT = ? WHERE DEPLOY_ID = ? AND CRE_DT = ?",
					RepoDB.p(batchDt, runStart, result, result, key[0], key[1]));
		}
		RepoDB.update("UPDATE DEPLOY_BATCH_LOG SET BATCH_END_DT = ?, STATUS = 'A', RESULT = ?, DEPLOY_COUNT = ? WHERE DEPLOY_CONF_ID = ? AND BATCH_START_DT = ?",
				RepoDB.p(RepoDB.now(), ok ? "S" : "F", new Integer(list.size()), confId, batchDt));
		return ok;
	}
}
