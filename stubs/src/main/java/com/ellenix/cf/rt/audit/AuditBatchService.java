/* Stand-in for the missing class com.ellenix.cf.rt.audit.AuditBatchService (plain stand-in of the audit batch scheduler):
   runs an audit at its START_DT with a java.util.Timer. A run compares the latest repository file of each resource of the
   collect with the file on the collect's target server (cf.dir.data/connect/<CONNECT_ID>), copies the server file under
   PathHelper.findDiffRoot()/<COLLECT_ID>/<START_DT>/ and keeps one result row per resource. */
package com.ellenix.cf.rt.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.RepoSQL;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.util.PathHelper;

public class AuditBatchService {

	private static AuditBatchService instance;

	/** the scheduler, which plans again the audits still waiting (STATUS W) when it starts */
	public static synchronized AuditBatchService getInstance() {
		if (instance == null) {
			instance = new AuditBatchService();
			try {
				List waiting = RepoDB.list("SELECT AUDIT_ID FROM CF_AUDIT WHERE STATUS = 'W'", null);
				for (int i = 0; i < waiting.size(); i++) instance.schedule(((HashMap) waiting.get(i)).get("AUDIT_ID").toString());
			} catch (Exception e) {
				// no database yet: nothing to plan again
			}
		}
		return instance;
	}

	private final Timer timer = new Timer("audit", true);
	private final Map tasks = new HashMap();
	private final Map running = new HashMap();

	/** Y while an audit waits for its start or runs, else N */
	public synchronized String getStatus(String auditId) {
		return tasks.containsKey(auditId) || running.containsKey(auditId) ? "Y" : "N";
	}

	/** plans an audit at its START_DT (now when it is immediate or past) */
	public synchronized void schedule(final String auditId) throws Exception {
		HashMap audit = RepoDB.one("SELECT AUDIT_ID, SCHEDULE_TYPE, START_DT FROM CF_AUDIT WHERE AUDIT_ID = ?", RepoDB.p(RepoDB.num(auditId)));
		if (audit == null) return;
		cancel(auditId);
		Date when = new Date();
		String start = RepoDB.str(audit.get("START_DT"));
		if (!"I".equals(audit.get("SCHEDULE_TYPE")) && start != null) {
			try {
				when = new SimpleDateFormat("yyyyMMddHHmmss").parse(start);
			} catch (Exception e) {
			}
		}
		TimerTask task = new TimerTask() {
			public void run() {
				synchronized (AuditBatchService.this) {
					tasks.remove(auditId);
					running.put(auditId, auditId);
				}
				try {
					runAudit(auditId);
				} catch (Exception e) {
					try {
						RepoDB.update("UPDATE CF_AUDIT SET STATUS = 'F', END_DT = ? WHERE AUDIT_ID = ?", RepoDB.p(RepoDB.now(), RepoDB.num(auditId)));
					} catch (Exception ignore) {
					}
				} finally {
					synchronized (AuditBatchService.this) {
						running.remove(auditId);
					}
				}
			}
		};
		tasks.put(auditId, task);
		timer.schedule(task, when);
	}

	public synchronized void cancel(String auditId) {
		TimerTask task = (TimerTask) tasks.remove(auditId);
		if (task != null) task.cancel();
	}

	/** changes an audit (SCHEDULE_TYPE, START_DT) and plans it again; SCHEDULE_TYPE I runs it now */
	public void update(HashMap inHash) throws Exception {
		String auditId = RepoDB.str(inHash.get("AUDIT_ID"));
		String type = RepoDB.str(inHash.get("SCHEDULE_TYPE"));
		String start = "I".equals(type) ? RepoDB.now() : RepoDB.str(inHash.get("START_DT"));
		RepoDB.update("UPDATE CF_AUDIT SET SCHEDULE_TYPE = NVL(?, SCHEDULE_TYPE), START_DT = NVL(?, START_DT), STATUS = 'W', UPD_ID = ?, UPD_DT = ? "
				+ "WHERE AUDIT_ID = ?", RepoDB.p(type, start, RepoDB.num(inHash.get("USER_ID")), RepoDB.now(), RepoDB.num(auditId)));
		schedule(auditId);
	}

	/** one audit run */
	void runAudit(String auditId) throws Exception {
		HashMap audit = RepoDB.one("SELECT A.AUDIT_ID, A.COLLECT_ID, A.START_DT, C.CONNECT_ID, C.REMOTE_PATH FROM CF_AUDIT A "
				+ "JOIN CF_COLLECT C ON C.COLLECT_ID = A.COLLECT_ID WHERE A.AUDIT_ID = ?", RepoDB.p(RepoDB.num(auditId)));
		if (audit == null) return;
		RepoDB.update("UPDATE CF_AUDIT SET STATUS = 'R' WHERE AUDIT_ID = ?", RepoDB.p(audit.get("AUDIT_ID")));
		RepoDB.update("DELETE FROM CF_AUDIT_RESULT WHERE AUDIT_ID = ?", RepoDB.p(audit.get("AUDIT_ID")));
		String diffRoot = PathHelper.findDiffRoot() + "/" + audit.get("COLLECT_ID") + "/" + audit.get("START_DT");
		List rows = RepoDB.list(RepoSQL.RESOURCE + "WHERE S.COLLECT_ID = ? AND S.EXIST_YN = 'Y' AND S.LAST_VERSION_ID IS NOT NULL ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(audit.get("COLLECT_ID")));
		int diffCount = 0;
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			String state;
			String diffPath = null;
			File server = audit.get("CONNECT_ID") == null ? null
					: RepoStore.serverFile(audit.get("CONNECT_ID"), RepoDB.str(audit.get("REMOTE_PATH")), RepoDB.str(row.get("SPATH")), RepoDB.str(row.get("SNAME")));
			if (server == null || !server.isFile()) {
				state = "D";
			} else {
				byte[] source = FileManager.viewFile(server.getPath());
				diffPath = RepoStore.join(diffRoot, RepoDB.str(row.get("SPATH")), RepoDB.str(row.get("SNAME")));
				FileManager.createFile(source, diffPath);
				state = RepoStore.checksum(source).equals(RepoDB.str(row.get("CHECKSUM"))) ? "S" : "C";
			}
			if (!"S".equals(state)) diffCount++;
			RepoDB.update("INSERT INTO CF_AUDIT_RESULT (AUDIT_ID, SRC_ID, COLLECT_ID, SPATH, SNAME, VERSION_ID, DEV_VERSION_ID, STATE, DIFF_PATH) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(audit.get("AUDIT_ID"), row.get("SRC_ID"), row.get("COLLECT_ID"), row.get("SPATH"),
					row.get("SNAME"), row.get("LAST_VERSION_ID"), row.get("LAST_DEV_VERSION_ID"), state, diffPath));
		}
		RepoDB.update("UPDATE CF_AUDIT SET STATUS = 'S', END_DT = ?, TOTAL_COUNT = ?, DIFF_COUNT = ? WHERE AUDIT_ID = ?",
				RepoDB.p(RepoDB.now(), new Integer(rows.size()), new Integer(diffCount), audit.get("AUDIT_ID")));
	}
}
