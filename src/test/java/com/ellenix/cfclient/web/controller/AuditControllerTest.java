/*
 * Runs an audit end to end. A collect's files are brought into the repository by a source sync, a
 * differing copy is placed under the connection's folder, and the audit is then created, listed,
 * rerun, viewed, diffed and deleted through /audit.do. The rerun finishes on its own, so the test
 * polls the view until the status reaches S. The model of each step feeds the next: AUDIT_ID comes
 * from the list, then START_REV, DIFF_PATH and DIFF_ROOT come from the view and go into the diff.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.test.WebTestSupport;

/** An audit planned from the create form, run again now, compares the repository with the target folder; diff shows the lines. */
public class AuditControllerTest extends WebTestSupport {

	/**
	 * Creates any missing parent folders before writing the text as UTF-8, replacing an existing
	 * file.
	 */
	private static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void plansRunsShowsAndDiffsAnAudit() throws Exception {
		MockHttpSession session = signIn("admin", "admin1234");
		long bizId = RepoDB.nextId("CF_BIZ", "BIZ_ID");
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, 'audit biz')", RepoDB.p(new Long(bizId)));
		long collectId = RepoDB.nextId("CF_COLLECT", "COLLECT_ID");
		// nanoTime keeps the connection id distinct between runs, and with it the connection
		// folder and the audit name.
		String connectId = "AUDIT_" + System.nanoTime();
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, CONNECT_ID, REMOTE_PATH) VALUES (?, 'audit src', ?, ?, '/app')",
				RepoDB.p(new Long(collectId), new Long(bizId), connectId));
		// the repository gets its files from the CM folder (source sync), the target server has one of them changed
		write(PathHelper.findCMRoot() + "/" + collectId + "/src/Main.java", "class Main {}\n");
		write(PathHelper.findCMRoot() + "/" + collectId + "/src/Util.java", "class Util {\n}\n");
		assertEquals("source_sync_page", handle(session, "/baseline.do", "method", "source_sync_result", "BIZ_ID", String.valueOf(bizId)).getViewName());
		// The server copy lives under the connection root plus /app, the collect's REMOTE_PATH;
		// only Util.java differs, by one added line.
		write(RepoStore.connectRoot(connectId) + "/app/src/Main.java", "class Main {}\n");
		write(RepoStore.connectRoot(connectId) + "/app/src/Util.java", "class Util {\n  int x;\n}\n");

		String name = "audit " + connectId;
		// A schedule of type R starting 2099-01-02 03:04 is stored as START_DT 20990102030400, in
		// yyyyMMddHHmmss form.
		ModelAndView mv = handle(session, "/audit.do", "method", "create", "COLLECT_ID", String.valueOf(collectId), "AUDIT_NAME", name,
				"SCHEDULE_TYPE", "R", "START_DAY", "2099-01-02", "START_HOUR", "03", "START_MINUTE", "04");
		assertEquals("audit_frame_page", mv.getViewName());
		mv = handle(session, "/audit.do", "method", "list", "AUDIT_NAME", name, "BIZ_ID", String.valueOf(bizId));
		HashMap audit = (HashMap) ((List) mv.getModel().get("auditList")).get(0);
		assertEquals("20990102030400", audit.get("START_DT"));
		assertEquals("Y", audit.get("PROCESSING"));

		String auditId = audit.get("AUDIT_ID").toString();
		assertEquals("audit_view_page", handle(session, "/audit.do", "method", "reRun", "AUDIT_ID", auditId).getViewName());
		// Polls every 100 ms for up to 600 tries, about a minute. The first check reads the row
		// taken from the list, and each later pass reloads AUDIT_MAP from the view.
		for (int i = 0; i < 600 && !"S".equals(audit.get("STATUS")); i++) {
			Thread.sleep(100);
			mv = handle(session, "/audit.do", "method", "view", "AUDIT_ID", auditId);
			audit = (HashMap) mv.getModel().get("AUDIT_MAP");
		}
		assertEquals("S", audit.get("STATUS"));
		List results = (List) mv.getModel().get("AUDIT_LIST");
		// Results come in path order: Main.java is the same on both sides (S), and Util.java is
		// changed (C).
		assertEquals("Main.java", ((HashMap) results.get(0)).get("SNAME"));
		assertEquals("S", ((HashMap) results.get(0)).get("STATE"));
		HashMap changed = (HashMap) results.get(1);
		assertEquals("C", changed.get("STATE"));

		ModelAndView diff = handle(session, "/audit.do", "method", "diff", "START_REV", changed.get("START_REV").toString(),
				"DIFF_PATH", changed.get("DIFF_PATH").toString(), "DIFF_ROOT", mv.getModel().get("DIFF_ROOT").toString());
		assertEquals("audit_diff_page", diff.getViewName());
		assertEquals("/src/Util.java", ((List) diff.getModel().get("NAMES")).get(1));
		StringBuffer lines = new StringBuffer();
		List rows = (List) diff.getModel().get("LINES");
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			lines.append(row.get("BG_COLOR")).append(':').append(row.get("CONTENT1")).append('|').append(row.get("CONTENT2")).append(' ');
		}
		// Each line is flattened to BG_COLOR:CONTENT1|CONTENT2, and the line added on the server
		// is expected with an empty left side and a yellow background.
		assertTrue(lines.toString(), lines.toString().contains("bgcolor=yellow:|int x;"));
		ModelAndView source = handle(session, "/audit.do", "method", "diffSourceView", "DIFF_PATH", changed.get("DIFF_PATH").toString());
		assertEquals("class Util {\n  int x;\n}\n", source.getModel().get("SOURCE"));
		// the server's sources are euc-kr, as the diff reads them
		Files.write(new File(changed.get("DIFF_PATH").toString()).toPath(), "// \uD55C\uAE00\n".getBytes("euc-kr"));
		source = handle(session, "/audit.do", "method", "diffSourceView", "DIFF_PATH", changed.get("DIFF_PATH").toString());
		// The same non-ASCII text must come back, which would fail if the view decoded these bytes
		// with another charset.
		assertEquals("// \uD55C\uAE00\n", source.getModel().get("SOURCE"));

		assertEquals("audit_frame_page", handle(session, "/audit.do", "method", "delete", "AUDIT_ID", auditId).getViewName());
		// After the delete, viewing the same AUDIT_ID leads to error_page.
		assertEquals("error_page", handle(session, "/audit.do", "method", "view", "AUDIT_ID", auditId).getViewName());
	}
}
