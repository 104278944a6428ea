/* Stand-in for the missing class com.ellenix.cf.web.services.BizService: business, collect and business-location
   lookups over the database, written from its callers. */
package com.ellenix.cf.web.services;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.resources.RepoStore;

public class BizService {

	private static BizService instance = new BizService();

	public static BizService getInstance() {
		return instance;
	}

	static final String BIZ_LOC = "SELECT L.BIZ_LOC_ID, L.BIZ_ID, B.BIZ_NM, L.COLLECT_ID, C.COLLECT_NAME, L.SYS_TYPE, L.DEPLOY_TYPE, "
			+ "L.TARGET_PATH, L.ENCODING, L.DRIVE, L.CONNECT_ID, N.CONNECT_NAME, N.MACHINE_TYPE, N.CONNECT_TYPE, N.TARGET_IP, "
			+ "N.TARGET_PORT, N.FTP_ID, N.FTP_PASSWORD, C.REMOTE_PATH "
			+ "FROM CF_BIZ_LOC L LEFT JOIN CF_BIZ B ON B.BIZ_ID = L.BIZ_ID LEFT JOIN CF_COLLECT C ON C.COLLECT_ID = L.COLLECT_ID "
			+ "LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	public String findBizName(String bizId) throws Exception {
		return RepoDB.value("SELECT BIZ_NM FROM CF_BIZ WHERE BIZ_ID = ?", RepoDB.p(RepoDB.num(bizId)));
	}

	/** the businesses in use (the stand-in keeps no per-user business rights) */
	public List findAllBizList(String userId) throws Exception {
		return RepoDB.list("SELECT BIZ_ID, BIZ_NM, PAR_BIZ_ID FROM CF_BIZ WHERE NVL(USE_YN, 'Y') = 'Y' ORDER BY BIZ_NM", null);
	}

	public List findAllWritableBizList(String userId) throws Exception {
		return findAllBizList(userId);
	}

	public HashMap findFirstBiz(String userId) throws Exception {
		List list = findAllBizList(userId);
		return list.isEmpty() ? null : (HashMap) list.get(0);
	}

	public String findBizNmByCollectId(HashMap inHash) throws Exception {
		return RepoDB.value("SELECT B.BIZ_NM FROM CF_COLLECT C JOIN CF_BIZ B ON B.BIZ_ID = C.BIZ_ID WHERE C.COLLECT_ID = ?",
				RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	public List findCollectListByBizId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT C.COLLECT_ID, C.COLLECT_NAME, C.BIZ_ID, B.BIZ_NM, C.REP_TYPE_CD, C.REP_TYPE, C.MOD_TYPE, C.MACHINE_TYPE, "
				+ "C.CONNECT_ID, C.REMOTE_PATH FROM CF_COLLECT C LEFT JOIN CF_BIZ B ON B.BIZ_ID = C.BIZ_ID "
				+ "WHERE C.BIZ_ID = ? AND NVL(C.USE_YN, 'Y') = 'Y' ORDER BY C.COLLECT_NAME", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	/** every business location (deploy target), with HEALTH = Y/N when HEALTH_CHECK is Y */
	public List findBizLocList(HashMap inHash) throws Exception {
		return health(RepoDB.list(BIZ_LOC + "ORDER BY B.BIZ_NM, C.COLLECT_NAME, L.SYS_TYPE", null), inHash);
	}

	public List findBizLocListByBizId(HashMap inHash) throws Exception {
		return health(RepoDB.list(BIZ_LOC + "WHERE L.BIZ_ID = ? ORDER BY C.COLLECT_NAME, L.SYS_TYPE", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID")))), inHash);
	}

	private List health(List list, HashMap inHash) {
		if (!"Y".equals(RepoDB.str(inHash.get("HEALTH_CHECK")))) return list;
		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			boolean up = map.get("CONNECT_ID") != null && new File(RepoStore.connectRoot(map.get("CONNECT_ID"))).isDirectory();
			map.put("HEALTH", up ? "Y" : "N");
		}
		return list;
	}

	/** the business locations of a system type (SYS_TYPE) of the collects of the resources CHECK_RES_ID, one row per resource and location */
	public List findBizLocListByResId(HashMap inHash) throws Exception {
		Object ids = inHash.get("CHECK_RES_ID");
		String[] resIds = ids instanceof String[] ? (String[]) ids : ids == null ? new String[0] : ids.toString().split(",");
		List result = new ArrayList();
		for (int i = 0; i < resIds.length; i++) {
			HashMap res = RepoDB.one("SELECT S.SRC_ID, S.SRC_ID AS RES_ID, S.SPATH, S.SNAME, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, "
					+ "S.LAST_VERSION_ID AS VERSION_ID, S.LAST_DEV_VERSION_ID AS DEV_VERSION_ID FROM CF_SRC S WHERE S.SRC_ID = ?",
					RepoDB.p(RepoDB.num(resIds[i])));
			if (res == null) continue;
			StringBuffer sql = new StringBuffer(BIZ_LOC + "WHERE L.COLLECT_ID = ?");
			List params = new ArrayList();
			params.add(res.get("COLLECT_ID"));
			if (RepoDB.str(inHash.get("SYS_TYPE")) != null) {
				sql.append(" AND L.SYS_TYPE = ?");
				params.add(RepoDB.str(inHash.get("SYS_TYPE")));
			}
			List locs = RepoDB.list(sql + " ORDER BY L.BIZ_LOC_ID", params.toArray());
			for (int j = 0; j < locs.size(); j++) {
				HashMap m = (HashMap) locs.get(j);
				m.putAll(res);
				result.add(m);
			}
		}
		return result;
	}

	/** the servers the resources can be copied to */
	public List getToServerFormInfo(HashMap inHash) throws Exception {
		return findBizLocListByResId(inHash);
	}
}
