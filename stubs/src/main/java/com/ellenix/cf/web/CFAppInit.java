/*
 * Stand-in for the missing framework class com.ellenix.cf.web.CFAppInit: the start of the program.
 * Declared first in the Spring context, it reads the settings, opens the database (creating the schema
 * and seed rows from schema.sql and seed.sql when it has no tables), keeps the WEB-INF real path and
 * hands out what its static getters return.
 */
package com.ellenix.cf.web;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.property.PropertyService;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.ServletContextAware;

import com.ellenix.cf.rt.module.IModuleMgr;
import com.ellenix.cf.rt.module.ModuleMgr;
import com.ellenix.cf.rt.resources.IResourceManager;
import com.ellenix.cf.rt.resources.ResourceManager;
import com.ellenix.cf.util.SMTPMailDAO;
import com.ellenix.cf.web.services.IMailClient;
import com.ellenix.cf.web.services.ISMSClient;

public class CFAppInit implements ApplicationContextAware, ServletContextAware, InitializingBean {

	public static String WEB_INF_REAL_PATH;

	private static ApplicationContext context;
	private static boolean started = false;

	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public void setServletContext(ServletContext servletContext) {
		WEB_INF_REAL_PATH = servletContext.getRealPath("/WEB-INF");
	}

	public void afterPropertiesSet() throws Exception {
		init(WEB_INF_REAL_PATH);
	}

	/** Opens the database, creating schema and seed when it has no tables. Runs once. */
	public static synchronized void init(String webInfRealPath) throws Exception {
		if (webInfRealPath != null) WEB_INF_REAL_PATH = webInfRealPath;
		if (started) return;
		new File(PropertyService.getInstance().getProperty("cf.dir", "data")).mkdirs();
		QueryHelper qh = new QueryHelper();
		try {
			ResultSet rs = qh.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
			rs.next();
			if (rs.getInt(1) == 0) {
				runScript(qh, "/schema.sql");
				runScript(qh, "/seed.sql");
			}
		} finally {
			qh.close();
		}
		started = true;
		// The SMTP DB server's part: mails queued by SMTPMailClient go out to the SMTP host of the settings.
		new Timer("cf-mail", true).schedule(new TimerTask() {
			public void run() {
				try {
					SMTPMailDAO.deliverQueued();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10000, 30000);
		// Batch deploy timers restored from DEPLOY_CONF (none when the table is empty).
		new com.ellenix.cfclient.deploy.DeployConfMgr().loadDeployConfFromDbtoHashMap();
		// The notice of new business and collect codes to the CM staff (a daemon thread, code group NOTIFY_TO_CM).
		new com.ellenix.cfclient.interfaces.NotifyToCMBatch().runNotifyBatch();
	}

	private static void runScript(QueryHelper qh, String name) throws Exception {
		InputStream in = CFAppInit.class.getResourceAsStream(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuffer stmt = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().startsWith("--")) continue;
			stmt.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				String sql = stmt.toString().trim();
				qh.executeUpdate(sql.substring(0, sql.length() - 1), new Object[0]);
				stmt.setLength(0);
			}
		}
		reader.close();
	}

	public static Object getSpringBean(String name) {
		return context.getBean(name);
	}

	public static IModuleMgr getModuleMgr() {
		return new ModuleMgr();
	}

	public static IResourceManager getResourceManager() {
		return new ResourceManager();
	}

	public static IMailClient getMailClient() {
		return (IMailClient) newInstance("com.ellenix.wfapplication.util.SMTPMailClient");
	}

	public static ISMSClient getSMSClient() {
		return (ISMSClient) newInstance("com.ellenix.wfapplication.util.DefaultSMSClient");
	}

	// The project's own clients are loaded by name, as the program's plug-ins are.
	private static Object newInstance(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(className + ": " + e);
		}
	}
}
