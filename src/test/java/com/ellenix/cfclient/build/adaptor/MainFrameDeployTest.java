/*
 * Seeds connection, collect, source, deploy and build rows under ids derived from BASE, runs the
 * hook build through BuildService, and reads the outcome per resource from DEPLOY_RES_HISTORY and
 * BUILD_LOG. hookClass takes the hook's class name from the CLASS_BUILD code group, so each BUILD
 * row names whatever class that group registers. runDeployBuild supplies the deploy context that
 * the first two tests need. The third test starts the build from the build page without that
 * context and expects it to fail.
 */
package com.ellenix.cfclient.build.adaptor;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.web.services.BuildService;
import com.ellenix.test.WebTestSupport;

/**
 * The mainframe deploy hook, named by a build (BUILD_TYPE H) as the seed lists it, run by the build engine for a deploy: each
 * resource's JCL is submitted to the mainframe stand-in (the connection folder MF-66) and its spool decides the result.
 */
public class MainFrameDeployTest extends WebTestSupport {

	/**
	 * Every row id in the file derives from this value: BASE is used for the collect, deploy and
	 * build, BASE + 1 and BASE + 2 for the two sources, BASE + 10 for the build-page test and BASE
	 * + 20 upward for the second test, so the tests' rows never share a key.
	 */
	private static final int BASE = 66000;
	/**
	 * The source files the job reads are written under ConnectorFactory.getConnectDir(CONN), so
	 * this id picks both the CF_CONNECT row and the folder.
	 */
	private static final String CONN = "MF-66";

	/**
	 * Returns the first CODE in CLASS_BUILD ending in ".MainFrameDeploy". If no code matches it
	 * throws AssertionError, so the test stops before it can insert a BUILD row with no hook.
	 */
	private static String hookClass() {
		HashMap[] codes = CodeServiceUtil.findCodeList("CLASS_BUILD");
		for (int i = 0; i < codes.length; i++) {
			if (String.valueOf(codes[i].get("CODE")).endsWith(".MainFrameDeploy")) return String.valueOf(codes[i].get("CODE"));
		}
		throw new AssertionError("MainFrameDeploy is not in code group CLASS_BUILD");
	}

	@Test
	public void eachResourceIsCompiledByItsJob() throws Exception {
		// Points the BLD_LOG_TMP path property at build/tmp under the data directory before any
		// build runs in this test.
		System.setProperty("cf.path.info.BLD_LOG_TMP", new File(ConnectorFactory.getDataDir(), "build/tmp").getPath());
		sql("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP, TARGET_PORT, FTP_ID, FTP_PASSWORD) "
				+ "VALUES (?, 'mainframe', 'M', 'F', 'mf66-host', 21, 'cfmf', 'secret')", CONN);
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'mf-collect', ?)", BASE, BASE);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/cobol/', 'PGM1.cbl')", BASE + 1, BASE);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/cobol/', 'PGM2.cbl')", BASE + 2, BASE);
		sql("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_NAME) VALUES (?, ?, 'T', 'mf deploy')", BASE, BASE);
		sql("INSERT INTO DEPLOY_RES (DEPLOY_ID, RES_ID, TARGET_PATH, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, '/mf/jcl', '1', '1')", BASE, BASE + 1);
		sql("INSERT INTO DEPLOY_RES (DEPLOY_ID, RES_ID, TARGET_PATH, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, '/mf/jcl', '1', '1')", BASE, BASE + 2);
		// BUILD_TYPE H together with HOOK_CLASS makes this a hook build. Its id equals the DEPLOY
		// id because runDeployBuild uses one id for both the build and the deploy.
		sql("INSERT INTO BUILD (BUILD_ID, CONNECT_ID, BUILD_NAME, BUILD_TYPE, HOOK_CLASS) VALUES (?, ?, 'mainframe compile', 'H', ?)", BASE, CONN, hookClass());
		// BATCH is the option whose job can be submitted, unlike ONLINE in the next test.
		sql("INSERT INTO BUILD_PARAM (BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_VALUE) VALUES (?, 1, 'BUILD_OPTION', 'BATCH')", BASE);
		// only PGM1 was deployed to the mainframe: its compile ends with RC 00, PGM2's with RC 08
		FileTransfer.writeFile(new File(ConnectorFactory.getConnectDir(CONN), "cobol/PGM1.cbl"), "       IDENTIFICATION DIVISION.\n".getBytes());

		// The overall RESULT is F even though PGM1 succeeds: with one resource S and one F, the
		// build as a whole fails.
		HashMap log = runDeployBuild(BASE);
		assertEquals("F", log.get("RESULT"));

		// PGM1 succeeds because its source file exists in the connection folder, while PGM2 was
		// never written there.
		assertEquals("S", value("SELECT RESULT FROM DEPLOY_RES_HISTORY WHERE DEPLOY_ID = ? AND RES_ID = ?", BASE, BASE + 1));
		assertEquals("F", value("SELECT RESULT FROM DEPLOY_RES_HISTORY WHERE DEPLOY_ID = ? AND RES_ID = ?", BASE, BASE + 2));
		// BUILD_LOG has one row per resource, keyed by PAR_BUILD_ID, which is stored as text and
		// therefore passed as a String. BUILD_LOG_LOC is the file holding that resource's spool.
		String logLoc = value("SELECT BUILD_LOG_LOC FROM BUILD_LOG WHERE PAR_BUILD_ID = ? AND RES_ID = ?", String.valueOf(BASE), BASE + 1);
		String spool = new String(FileTransfer.readFile(new File(logLoc)));
		// The spool names the source by its path relative to the connection folder, so it reads
		// ./cobol/PGM1.cbl.
		assertTrue(spool, spool.indexOf("COMPILED ./cobol/PGM1.cbl") >= 0);
		assertEquals("F", value("SELECT RESULT FROM BUILD_LOG WHERE PAR_BUILD_ID = ? AND RES_ID = ?", String.valueOf(BASE), BASE + 2));
	}

	@Test
	public void aJobThatCannotBeSubmittedFailsTheDeploy() throws Exception {
		// With BASE 66000, id is 66020 and the source is 66021, clear of the first test's 66000 to
		// 66002.
		int id = BASE + 20;
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID) VALUES (?, 'mf-collect', ?)", id, BASE);
		sql("INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME) VALUES (?, ?, '/cobol/', 'ONL1.cbl')", id + 1, id);
		sql("INSERT INTO DEPLOY (DEPLOY_ID, INST_ID, SYS_TYPE, DEPLOY_NAME) VALUES (?, ?, 'T', 'mf online deploy')", id, id);
		sql("INSERT INTO DEPLOY_RES (DEPLOY_ID, RES_ID, TARGET_PATH, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, '/mf/jcl', '1', '1')", id, id + 1);
		// Names connection MF-66B, which is its own CF_CONNECT row, inserted next, rather than
		// CONN.
		sql("INSERT INTO BUILD (BUILD_ID, CONNECT_ID, BUILD_NAME, BUILD_TYPE, HOOK_CLASS) VALUES (?, 'MF-66B', 'online compile', 'H', ?)", id, hookClass());
		sql("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP, TARGET_PORT, FTP_ID, FTP_PASSWORD) "
				+ "VALUES ('MF-66B', 'mainframe', 'M', 'F', 'mf66-host', 21, 'cfmf', 'secret')");
		// ONLINE has no JCL procedure in MF_DEPLOY_PROC, so its job can't be submitted
		sql("INSERT INTO BUILD_PARAM (BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_VALUE) VALUES (?, 1, 'BUILD_OPTION', 'ONLINE')", id);

		// A job that cannot be submitted fails both the build and its one resource.
		HashMap log = runDeployBuild(id);
		assertEquals("F", log.get("RESULT"));
		assertEquals("F", value("SELECT RESULT FROM DEPLOY_RES_HISTORY WHERE DEPLOY_ID = ? AND RES_ID = ?", id, id + 1));
	}

	/** Runs build id's hook as the deploy id (with the same instance) does for user 1. */
	private static HashMap runDeployBuild(int id) throws Exception {
		// The context carries the deploy and instance, both set to id, and user 1. findBuild loads
		// the BUILD row with that same id.
		HashMap ctx = new HashMap();
		ctx.put("DEPLOY_ID", String.valueOf(id));
		ctx.put("INST_ID", String.valueOf(id));
		ctx.put("USER_ID", "1");
		return BuildService.getInstance().runBuild(null, BuildService.getInstance().findBuild(String.valueOf(id)), ctx, null);
	}

	@Test
	public void hookOutsideADeployFails() throws Exception {
		// Build 66010 has no DEPLOY row with its id.
		sql("INSERT INTO BUILD (BUILD_ID, CONNECT_ID, BUILD_NAME, BUILD_TYPE, HOOK_CLASS) VALUES (?, ?, 'mainframe compile', 'H', ?)", BASE + 10, CONN, hookClass());
		// run from the build page there is no deploy: the hook refuses ("Can't find Deploy ID") and the build fails
		ModelAndView mv = handle(signIn("admin", "admin1234"), "/build.do", "method", "execute", "BUILD_ID", String.valueOf(BASE + 10), "INST_ID", String.valueOf(BASE));
		// The failure reaches the page as error_page, and the build's own BUILD_LOG row still
		// records F.
		assertEquals("error_page", mv.getViewName());
		assertEquals("F", value("SELECT RESULT FROM BUILD_LOG WHERE BUILD_ID = ?", String.valueOf(BASE + 10)));
	}
}
