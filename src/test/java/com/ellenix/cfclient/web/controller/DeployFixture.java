/*
 * Sets up deploy test data for one numeric base id and derives from the same base the values that
 * deploy requests and checks need. project() writes a connection, a collect, a business location,
 * a workflow instance and two source rows to the database. It also stores version 1 of each source
 * in RepoStore. target(), resSel() and createDeploy() rebuild paths and ids from that base and
 * connection, so project() must run first with the same pair. The database and repository are
 * shared, so each test needs a base that no other test uses.
 */
package com.ellenix.cfclient.web.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.test.WebTestSupport;

/** Rows of the deploy tests: a project with two resources in the repository and a target connection; a deploy request. */
public abstract class DeployFixture extends WebTestSupport {

	public static final String CONN = "DEPLOY-TGT-1";

	public static void sql(String sql, Object... params) throws Exception {
		ConfigControllerTest.sql(sql, params);
	}

	public static String value(String sql, Object... params) throws Exception {
		return ConfigControllerTest.value(sql, params);
	}

	/** An instance with two resources (version 1.0 in the repository) deployed to CONN under /app (business location base). */
	public static void project(int base, String conn) throws Exception {
		// The connection is inserted only when it is missing, so several projects with different
		// bases can deploy to one shared target.
		if (value("SELECT CONNECT_ID FROM CF_CONNECT WHERE CONNECT_ID = ?", conn) == null)
			sql("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP) VALUES (?, ?, 'U', 'L', ?)", conn, conn, conn + "-host");
		// The base value is reused as COLLECT_ID, BIZ_ID, BIZ_LOC_ID and INST_ID, which ties the
		// rows of one project together without lookups.
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, ?, ?)", base, "deploy-collect-" + base, base);
		sql("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, ?, 'R', ?)", base, base, base, conn, "/app" + base);
		sql("INSERT INTO WF_INST (INST_ID, PROC_ID, INST_NAME, START_USER_ID, START_DT) VALUES (?, 1, ?, 1, '20260101000000')", base, "deploy-inst-" + base);
		for (int i = 1; i <= 2; i++) {
			// Source ids are base+1 and base+2, so two bases that differ by 1 or 2 would collide
			// on SRC_ID. For example, base 500 gives 501 and 502.
			int src = base + i;
			String name = (i == 1 ? "A" : "B") + base + ".java";
			// LAST_VERSION_ID 1 and DEV version 0 match the VERSION_ID and DEV_VERSION_ID written
			// to the instance map and to the repository below.
			sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, LAST_VERSION_ID, LAST_DEV_VERSION_ID) VALUES (?, ?, '/src/', ?, 1, 0)", src, base, name);
			sql("INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, 1, 1, 0)", base, src);
			// The repository row keys hold string values that mirror the source row, so RepoStore
			// files the content under the same id, path, name and version.
			HashMap row = new HashMap();
			row.put("RES_ID", String.valueOf(src));
			row.put("COLLECT_ID", String.valueOf(base));
			row.put("RES_PATH", "/src/");
			row.put("RES_NAME", name);
			row.put("VERSION_ID", "1");
			row.put("DEV_VERSION_ID", "0");
			RepoStore.write(row, ("class " + name + " v1").getBytes("UTF-8"));
		}
	}

	public static File target(String conn, int base, int i) throws Exception {
		// Rebuilds where a deployed file lands: the target path without its leading slash, then
		// the source path and name. Base 500 with i=1 gives <connect dir>/app500/src/A500.java.
		return new File(ConnectorFactory.getConnectDir(conn), "app" + base + "/src/" + (i == 1 ? "A" : "B") + base + ".java");
	}

	public static String read(File f) throws Exception {
		return new String(FileTransfer.readFile(f), "UTF-8");
	}

	public static String[] resSel(int base, String conn) {
		// Each selection packs six fields joined by "@": source id, target host, target path,
		// version 1, dev version 0 and collect id. For example, base 500 and conn X give
		// "501@X-host@/app500@1@0@500".
		return new String[] { (base + 1) + "@" + conn + "-host@/app" + base + "@1@0@" + base, (base + 2) + "@" + conn + "-host@/app" + base + "@1@0@" + base };
	}

	protected String createDeploy(MockHttpSession session, int base, String conn) throws Exception {
		String[] sel = resSel(base, conn);
		// checkedResId is sent twice, once for each resource of the project, and the schedule type
		// is I.
		ModelAndView mv = handle(session, "/deploy.do", "method", "create", "INST_ID", String.valueOf(base), "SYS_TYPE", "R", "DEPLOY_NAME", "deploy " + base,
				"SCHEDULE_TYPE", "I", "checkedResId", sel[0], "checkedResId", sel[1]);
		assertEquals("deploy_create_page", mv.getViewName());
		// Returns the new deploy id as a string. It takes the highest DEPLOY_ID of this instance,
		// which is the one just created only if nothing else adds deploys for the same base.
		return value("SELECT MAX(DEPLOY_ID) FROM DEPLOY WHERE INST_ID = ?", base);
	}
}
