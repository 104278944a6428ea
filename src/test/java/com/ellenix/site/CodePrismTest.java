/*
 * Runs CodePrism.main against seeded data and then checks its effect in the test database and on
 * the CM server. The seed is one analysis filter, two sources under it that are both mapped to
 * request CR96810, and a step row left from an earlier request. CodePrism's classes are loaded
 * through their own class loader, so the config.properties they read is a temp file built from the
 * test's database and CM settings. After main returns, the test expects one step row whose job id
 * is new and appears in the CM server's waiting jobs.
 */
package com.ellenix.site;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import com.ellenix.test.WebTestSupport;
import com.itplus.cm.common.data.CMResponse;
import com.itplus.cm.common.data.DataFactory;
import com.itplus.cm.common.net.CMConnection;

import jspeed.base.property.PropertyService;

/**
 * CodePrism.main asks the CM analysis server for a job per analysis type of the request's sources and stores the job
 * id in GTO_CP_STEP (rows 9681x). Its config.properties is read through its class loader: here one that names the test
 * database and the CM server of the settings.
 */
public class CodePrismTest extends WebTestSupport {

	@Test
	public void jobIdOfTheCmServerIsStoredInTheStepRow() throws Exception {
		// The filter ties analysis type 96870 to collect 96810; each source below refers to it
		// through ANALYZE_FILTER_ID.
		sql("INSERT INTO CM_ANALYZE_TYPE_FILTER (ANALYZE_FILTER_ID, ANALYZE_TYPE_ID, COLLECT_ID, FILTER_STRING, IS_DELETE) VALUES (96811, 96870, 96810, '*.java', 'N')");
		// The two sources share collect and filter and differ only in CHANGE_REASON_CODE.
		sql("INSERT INTO CM_SRC (SRC_ID, COLLECT_ID, ANALYZE_FILTER_ID, CHANGE_REASON_CODE) VALUES (96812, 96810, 96811, 1000)");
		sql("INSERT INTO CM_SRC (SRC_ID, COLLECT_ID, ANALYZE_FILTER_ID, CHANGE_REASON_CODE) VALUES (96813, 96810, 96811, 9000)");
		sql("INSERT INTO GTO_CR_MAPPING (CR_ID, USER_ID, SRC_ID) VALUES ('CR96810', 'dev96810', 96812)");
		sql("INSERT INTO GTO_CR_MAPPING (CR_ID, USER_ID, SRC_ID) VALUES ('CR96810', 'dev96810', 96813)");
		// a step row of an earlier request is replaced
		sql("INSERT INTO GTO_CP_STEP VALUES ('CR96810', 96870, 7000, 3000, 5, 'dev96810')");

		// The same cf.db and cf.cm settings reach the CM server directly further down.
		PropertyService ps = PropertyService.getInstance();
		Properties config = new Properties();
		config.setProperty("DB_URL", ps.getProperty("cf.db", "url"));
		config.setProperty("DB_ID", ps.getProperty("cf.db", "user"));
		// Properties is a Hashtable and rejects a null value, so a missing password is stored as
		// an empty string.
		config.setProperty("DB_PWD", ps.getProperty("cf.db", "password") == null ? "" : ps.getProperty("cf.db", "password"));
		config.setProperty("SERVER_IP", ps.getProperty("cf.cm", "ip"));
		config.setProperty("SERVER_PORT", ps.getProperty("cf.cm", "port"));
		// Matches the timeout the test itself uses for its own CMConnection.
		config.setProperty("TIMEOUT", "30000");
		final File file = File.createTempFile("config", ".properties");
		FileOutputStream out = new FileOutputStream(file);
		config.store(out, null);
		out.close();
		// Classes named with the CodePrism prefix are defined by this loader rather than its
		// parent, so their own class loader is this one and its getResource override is what they
		// reach. Every other class is delegated to the parent.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// The prefix also covers nested classes such as CodePrism$Inner, which must come
				// from the same loader.
				if (!name.startsWith("com.ellenix.site.CodePrism")) return super.loadClass(name, resolve);
				// The lock and the findLoadedClass check keep a class from being defined twice,
				// which defineClass would refuse with a LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class c = findLoadedClass(name);
					if (c == null) {
						try {
							// The bytes are the parent's own class file, so the class is the same
							// code under a different defining loader.
							InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
							in.close();
							c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
						} catch (java.io.IOException e) {
							// A read failure surfaces as a failed class load with the IOException
							// as its cause.
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}

			// Only the exact name config.properties answers the temp file.
			// ClassLoader.getResourceAsStream goes through getResource, so stream reads see the
			// file too.
			public URL getResource(String name) {
				if (!"config.properties".equals(name)) return super.getResource(name);
				try {
					return file.toURI().toURL();
				} catch (Exception e) {
					// A null URL reads to the caller as a missing resource.
					return null;
				}
			}
		};
		try {
			// The String array is cast to Object so that invoke passes it as main's one argument
			// instead of spreading it as two varargs.
			loader.loadClass("com.ellenix.site.CodePrism").getMethod("main", String[].class).invoke(null, (Object) new String[] { "CR96810", "dev96810" });
		} finally {
			// The temp file is removed even when main throws.
			file.delete();
		}

		// A count of 1 shows the earlier step row was replaced, not kept beside a new one.
		assertEquals("1", value("SELECT COUNT(*) FROM GTO_CP_STEP WHERE CR_ID = 'CR96810'"));
		String jobId = value("SELECT JOB_ID FROM GTO_CP_STEP WHERE CR_ID = 'CR96810' AND ANALYZE_TYPE_ID = 96870 AND USER_ID = 'dev96810'");
		// Excluding "0" and the 5 written in the seeded row shows the job id came from this run.
		assertTrue(jobId, jobId != null && !"0".equals(jobId) && !"5".equals(jobId));
		CMResponse waiting = new CMConnection(ps.getProperty("cf.cm", "ip"), Integer.parseInt(ps.getProperty("cf.cm", "port")), 30000)
				.call(DataFactory.createRequest("monitor5.waiting_job_list"));
		// The job must be among the W_JOB_ID values of the CM server's waiting job list.
		assertTrue(Arrays.asList(waiting.getParams("W_JOB_ID")).contains(jobId));
	}
}
