/* Stand-in for the missing class com.ellenix.cf.web.services.AuditService: audits (comparisons of a collect's repository
   files with its target server) and their results over the database, written from its callers. */
package com.ellenix.cf.web.services;

import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.audit.AuditBatchService;
import com.ellenix.cf.rt.common.RepoDB;

public class AuditService {

	private static AuditService instance = new AuditService();

	public static AuditService getInstance() {
		return instance;
	}

	private static final String AUDIT = "SELECT A.AUDIT_ID, A.AUDIT_NAME, A.COLLECT_ID, C.COLLECT_NAME, C.BIZ_ID, B.BIZ_NM, A.SCHEDULE_TYPE, "
			+ "A.START_DT, A.END_DT, A.STATUS, A.TOTAL_COUNT, A.DIFF_COUNT, A.CRE_ID, A.CRE_DT, A.UPD_ID, A.UPD_DT "
			+ "FROM CF_AUDIT A JOIN CF_COLLECT C ON C.COLLECT_ID = A.COLLECT_ID LEFT JOIN CF_BIZ B ON B.BIZ_ID = C.BIZ_ID ";

	/** audits, paged; CONDITION and ORDER_BY are the caller's SQL over audit A and collect C */
	public HashMap getAuditList(HashMap inHash) throws Exception {
		String cond = RepoDB.str(inHash.get("CONDITION"));
		String order = RepoDB.str(inHash.get("ORDER_BY"));
		return RepoDB.page(AUDIT + "WHERE 1 = 1 " + (cond == null ? "" : cond) + " " + (order == null ? "ORDER BY A.CRE_DT DESC" : order), null, inHash);
	}

	/** a new audit of a collect (COLLECT_ID, AUDIT_NAME, SCHEDULE_TYPE, START_DT), handed to the audit runs */
	public void createAudit(HashMap inHash) throws Exception {
		long id = RepoDB.nextId("CF_AUDIT", "AUDIT_ID");
		String now = RepoDB.now();
		RepoDB.update("INSERT INTO CF_AUDIT (AUDIT_ID, AUDIT_NAME, COLLECT_ID, SCHEDULE_TYPE, START_DT, STATUS, CRE_ID, CRE_DT, UPD_ID, UPD_DT) "
				+ "VALUES (?, ?, ?, ?, ?, 'W', ?, ?, ?, ?)", RepoDB.p(new Long(id), RepoDB.str(inHash.get("AUDIT_NAME")), RepoDB.num(inHash.get("COLLECT_ID")),
				RepoDB.str(inHash.get("SCHEDULE_TYPE")) == null ? "I" : RepoDB.str(inHash.get("SCHEDULE_TYPE")), RepoDB.str(inHash.get("START_DT")),
				RepoDB.num(inHash.get("CRE_ID")), now, RepoDB.num(inHash.get("UPD_ID")), now));
		inHash.put("AUDIT_ID", String.valueOf(id));
		AuditBatchService.getInstance().schedule(String.valueOf(id));
	}

	public void deleteAudit(HashMap inHash) throws Exception {
		Object id = RepoDB.num(inHash.get("AUDIT_ID"));
		AuditBatchService.getInstance().cancel(RepoDB.str(inHash.get("AUDIT_ID")));
		RepoDB.update("DELETE FROM CF_AUDIT_RESULT WHERE AUDIT_ID = ?", RepoDB.p(id));
		RepoDB.update("DELETE FROM CF_AUDIT WHERE AUDIT_ID = ?", RepoDB.p(id));
	}

	public HashMap findAudit(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one(AUDIT + "WHERE A.AUDIT_ID = ?", RepoDB.p(RepoDB.num(inHash.get("AUDIT_ID"))));
		if (map == null) throw new Exception("Audit not found: " + inHash.get("AUDIT_ID"));
		return map;
	}

	/** the result rows of an audit (one per compared resource) */
	public List findAuditResult(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT R.AUDIT_ID, R.SRC_ID, R.SRC_ID AS RES_ID, R.COLLECT_ID, R.SPATH, R.SNAME, R.SPATH AS RES_PATH, R.SNAME AS RES_NAME, "
				+ "R.VERSION_ID, R.DEV_VERSION_ID, R.SRC_ID || '.' || R.VERSION_ID || '.' || R.DEV_VERSION_ID AS START_REV, "
				+ "R.STATE, R.DIFF_PATH FROM CF_AUDIT_RESULT R WHERE R.AUDIT_ID = ? ORDER BY R.SPATH, R.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("AUDIT_ID"))));
	}
}
