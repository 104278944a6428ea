/* Stand-in for the missing class com.ellenix.cf.rt.baseline.BaselineManager (plain stand-in for the CM server side):
   the source sync from CM reads the CM folder (cf.dir.data/cm, one folder per collect: cm/<COLLECT_ID>/<path>/<name>),
   checks the new and changed files of a business's collects into the repository as operation versions and keeps the
   result as a baseline, written from its callers. */
package com.ellenix.cf.rt.baseline;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.RepoSQL;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.rt.resources.run.ResourceBean;
import com.ellenix.cf.rt.resources.run.ResourceRunner;
import com.ellenix.cf.util.PathHelper;

public class BaselineManager {

	/** one row per CM file of the business: COLLECT_ID, COLLECT_NAME, RES_PATH, RES_NAME, SYNC_TYPE (N new, M changed, S same), VERSION_ID, DEV_VERSION_ID */
	public List sourceSyncFromCM(HashMap inHash) throws Exception {
		Object bizId = RepoDB.num(inHash.get("BIZ_ID"));
		List collects = RepoDB.list("SELECT COLLECT_ID, COLLECT_NAME FROM CF_COLLECT WHERE BIZ_ID = ? AND NVL(USE_YN, 'Y') = 'Y' ORDER BY COLLECT_ID",
				RepoDB.p(bizId));
		List result = new ArrayList();
		CFCommonDAO dao = new CFCommonDAO();
		try {
			dao.begin();
			ResourceRunner runner = new ResourceRunner();
			long baselineId = RepoDB.nextId(dao.getQueryHelper(), "CF_BASELINE", "BASELINE_ID");
			String now = RepoDB.now();
			RepoDB.update(dao.getQueryHelper(), "INSERT INTO CF_BASELINE (BASELINE_ID, BASELINE_NAME, BASELINE_DESC, BIZ_ID, CRE_ID, CRE_DT) VALUES (?, ?, ?, ?, ?, ?)",
					RepoDB.p(new Long(baselineId), "CM " + now, "source sync from CM", bizId, RepoDB.str(inHash.get("USER_ID")), now));
			for (int c = 0; c < collects.size(); c++) {
				HashMap collect = (HashMap) collects.get(c);
				File root = new File(PathHelper.findCMRoot() + "/" + collect.get("COLLECT_ID"));
				List files = new ArrayList();
				walk(root, "/", files);
				for (int i = 0; i < files.size(); i++) {
					String[] f = (String[]) files.get(i);
					byte[] source = FileManager.viewFile(f[2]);
					HashMap res = RepoDB.one(dao.getQueryHelper(), RepoSQL.RESOURCE + "WHERE S.COLLECT_ID = ? AND S.SPATH = ? AND S.SNAME = ?",
							RepoDB.p(collect.get("COLLECT_ID"), f[0], f[1]));
					String type = res == null ? "N" : RepoStore.checksum(source).equals(RepoDB.str(res.get("CHECKSUM"))) ? "S" : "M";
					HashMap row = new HashMap();
					row.put("COLLECT_ID", collect.get("COLLECT_ID"));
					row.put("COLLECT_NAME", collect.get("COLLECT_NAME"));
					row.put("RES_PATH", f[0]);
					row.put("RES_NAME", f[1]);
					row.put("SYNC_TYPE", type);
					ResourceBean bean = new ResourceBean();
					if ("S".equals(type)) {
						bean.setResId(res.get("SRC_ID").toString());
						bean.setVersionId(new java.math.BigDecimal(res.get("LAST_VERSION_ID").toString()));
						bean.setDevVersionId(new java.math.BigDecimal(res.get("LAST_DEV_VERSION_ID").toString()));
					} else {
						if (res != null) bean.setResId(res.get("SRC_ID").toString());
						bean.setCollectId(collect.get("COLLECT_ID").toString());
						bean.setResPath(f[0]);
						bean.setResName(f[1]);
						bean.setChgType(type);
						bean.setChangeComment("source sync from CM");
						bean.setSource(source);
						runner.checkInForReal(dao, null, null, RepoDB.str(inHash.get("USER_ID")), null, new ResourceBean[] {bean});
					}
					row.put("RES_ID", bean.getResId());
					row.put("VERSION_ID", String.valueOf(bean.getVersionId()));
					row.put("DEV_VERSION_ID", String.valueOf(bean.getDevVersionId()));
					RepoDB.update(dao.getQueryHelper(), "INSERT INTO CF_BASELINE_MAP (BASELINE_ID, SRC_ID, VERSION_ID, DEV_VERSION_ID) VALUES (?, ?, ?, ?)",
							RepoDB.p(new Long(baselineId), RepoDB.num(bean.getResId()), bean.getVersionId(), bean.getDevVersionId()));
					result.add(row);
				}
			}
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
		return result;
	}

	/** {folder "/a/b/", name, full path} of each file below a folder */
	private void walk(File dir, String rel, List out) {
		File[] list = dir.listFiles();
		if (list == null) return;
		java.util.Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) walk(list[i], rel + list[i].getName() + "/", out);
			else out.add(new String[] {rel, list[i].getName(), list[i].getPath()});
		}
	}
}
