package com.ellenix.cfclient.web.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.rt.resources.run.ResourceBean;
import com.ellenix.cf.rt.resources.run.ResourceRunner;

/**
 * Rows of the resource tests, made fresh each time: a business with a source collect whose target server is a
 * connection folder (TARGET_PATH "/app"), and resources checked in through the repository runner.
 */
public class ResourceFixture {

	public String bizId;
	public String collectId;
	public String connectId;
	public String bizLocId;

	public static ResourceFixture create(String repTypeCd) throws Exception {
		ResourceFixture f = new ResourceFixture();
		f.bizId = String.valueOf(RepoDB.nextId("CF_BIZ", "BIZ_ID"));
		RepoDB.update("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM) VALUES (?, ?)", RepoDB.p(f.bizId, "Biz " + f.bizId));
		f.connectId = "rc" + f.bizId;
		RepoDB.update("INSERT INTO CF_CONNECT (CONNECT_ID, CONNECT_NAME, MACHINE_TYPE, CONNECT_TYPE, TARGET_IP, TARGET_PORT) "
				+ "VALUES (?, ?, 'U', 'F', '127.0.0.1', 21)", RepoDB.p(f.connectId, "Server " + f.bizId));
		f.collectId = String.valueOf(RepoDB.nextId("CF_COLLECT", "COLLECT_ID"));
		RepoDB.update("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, REP_TYPE_CD, MACHINE_TYPE, CONNECT_ID, REMOTE_PATH) "
				+ "VALUES (?, ?, ?, ?, 'U', ?, '/app')", RepoDB.p(f.collectId, "Collect " + f.collectId, f.bizId, repTypeCd, f.connectId));
		f.bizLocId = String.valueOf(RepoDB.nextId("CF_BIZ_LOC", "BIZ_LOC_ID"));
		RepoDB.update("INSERT INTO CF_BIZ_LOC (BIZ_LOC_ID, BIZ_ID, COLLECT_ID, CONNECT_ID, SYS_TYPE, TARGET_PATH) VALUES (?, ?, ?, ?, 'T', '/app')",
				RepoDB.p(f.bizLocId, f.bizId, f.collectId, f.connectId));
		return f;
	}

	/** checks a file in (a new resource the first time) and answers its RES_ID */
	public String checkIn(String path, String name, String text) throws Exception {
		ResourceBean bean = new ResourceBean();
		bean.setCollectId(collectId);
		bean.setResPath(path);
		bean.setResName(name);
		bean.setSource(text.getBytes("UTF-8"));
		bean.setUserId("1");
		new ResourceRunner().checkIn(null, null, "1", "ko-KR", new ResourceBean[] {bean});
		if (bean.getMessage() != null) throw new IllegalStateException(bean.getMessage());
		return bean.getResId();
	}

	/** the developer's new versions of mapped resources (as the check-in page sends them) */
	public void upload(String inst, String[] resIds) throws Exception {
		ResourceBean[] beans = new ResourceBean[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			beans[i] = new ResourceBean();
			beans[i].setResId(resIds[i]);
			beans[i].setSource(("v2 " + i).getBytes("UTF-8"));
		}
		new ResourceRunner().checkIn(inst, null, "2", "ko-KR", beans);
	}

	/** a file on the target server of the collect */
	public File serverFile(String path, String name) {
		return new File(RepoStore.join(RepoStore.connectRoot(connectId), "/app", path, name));
	}

	public File putOnServer(String path, String name, String text) throws Exception {
		File f = serverFile(path, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** the zip and temporary download folders under the test's own data folder, not under target/ */
	public static void useDataFolders() throws Exception {
		String root = com.ellenix.cf.util.PathHelper.findDataRoot();
		System.setProperty("cf.path.info.ATTACHTMP_ROOT", root + "/attachtmp");
		RepoDB.update("UPDATE CF_COMMON_CODE SET COMMON_NAME = ? WHERE GROUP_CODE = 'PATH_INFO' AND COMMON_CODE = 'KISC_ZIP_SITE'", RepoDB.p(root + "/zip"));
		jspeed.admin.code.CodeService.getInstance().reload();
	}

	private static long instSeq = 770000;

	/** a work instance number no other test uses */
	public static synchronized String nextInstId() {
		return String.valueOf(++instSeq);
	}

	public static HashMap row(String sql, Object... params) throws Exception {
		return RepoDB.one(sql, params);
	}

	public static String value(String sql, Object... params) throws Exception {
		return RepoDB.value(sql, params);
	}
}
