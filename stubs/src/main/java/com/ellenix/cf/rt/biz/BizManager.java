/* Stand-in for the missing class com.ellenix.cf.rt.biz.BizManager: business, collect, collect option and business-location
   lookups over the database, written from its callers. */
package com.ellenix.cf.rt.biz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;

import com.ellenix.cf.rt.common.RepoDB;

public class BizManager {

	static final String COLLECT = "SELECT C.COLLECT_ID, C.COLLECT_NAME, C.BIZ_ID, B.BIZ_NM, C.REP_TYPE_CD, C.REP_TYPE, C.MOD_TYPE, C.MACHINE_TYPE, "
			+ "C.CONNECT_ID, C.REMOTE_PATH, C.ENCODING, C.DOWNLOAD_YN, C.SERVER_EXPORT_YN, C.USE_YN "
			+ "FROM CF_COLLECT C LEFT JOIN CF_BIZ B ON B.BIZ_ID = C.BIZ_ID ";

	static final String BIZ_LOC = "SELECT L.BIZ_LOC_ID, L.BIZ_ID, B.BIZ_NM, L.COLLECT_ID, C.COLLECT_NAME, L.SYS_TYPE, L.DEPLOY_TYPE, "
			+ "L.TARGET_PATH, L.ENCODING, L.DRIVE, L.BIZ_LOC_DESC, L.CONNECT_ID, N.CONNECT_NAME, N.MACHINE_TYPE, N.CONNECT_TYPE, "
			+ "N.TARGET_IP, N.TARGET_PORT FROM CF_BIZ_LOC L LEFT JOIN CF_BIZ B ON B.BIZ_ID = L.BIZ_ID "
			+ "LEFT JOIN CF_COLLECT C ON C.COLLECT_ID = L.COLLECT_ID LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	/** BIZ_NAME of BIZ_ID */
	public CacheResultSet findBizName(HashMap inHash) throws Exception {
		return RepoDB.query("SELECT BIZ_ID, BIZ_NM, BIZ_NM AS BIZ_NAME FROM CF_BIZ WHERE BIZ_ID = ?", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	public CacheResultSet findCollectListByBizId(HashMap inHash) throws Exception {
		return RepoDB.query(COLLECT + "WHERE C.BIZ_ID = ? AND NVL(C.USE_YN, 'Y') = 'Y' ORDER BY C.COLLECT_NAME", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	/** the source collects of a business (artifact collects, REP_TYPE_CD O, left out) */
	public CacheResultSet findCollectListByBizIdNotArtifact(HashMap inHash) throws Exception {
		return RepoDB.query(COLLECT + "WHERE C.BIZ_ID = ? AND NVL(C.USE_YN, 'Y') = 'Y' AND NVL(C.REP_TYPE_CD, 'S') <> 'O' ORDER BY C.COLLECT_NAME",
				RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	public CacheResultSet findCollectOptionByCollectId(HashMap inHash) throws Exception {
		return RepoDB.query(COLLECT + "WHERE C.COLLECT_ID = ?", RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	/** saves the repository options of a collect (the option columns the row carries) */
	public void saveCollectOption(HashMap inHash) throws Exception {
		RepoDB.update("UPDATE CF_COLLECT SET REP_TYPE = NVL(?, REP_TYPE), MOD_TYPE = NVL(?, MOD_TYPE), DOWNLOAD_YN = NVL(?, DOWNLOAD_YN), "
				+ "SERVER_EXPORT_YN = NVL(?, SERVER_EXPORT_YN), ENCODING = NVL(?, ENCODING) WHERE COLLECT_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("REP_TYPE")), RepoDB.str(inHash.get("MOD_TYPE")), RepoDB.str(inHash.get("DOWNLOAD_YN")),
						RepoDB.str(inHash.get("SERVER_EXPORT_YN")), RepoDB.str(inHash.get("ENCODING")), RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	public CacheResultSet findBizLocListByBizId(HashMap inHash) throws Exception {
		return RepoDB.query(BIZ_LOC + "WHERE L.BIZ_ID = ? ORDER BY C.COLLECT_NAME, L.SYS_TYPE, L.BIZ_LOC_ID", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	/** the locations of a system type (SYS_TYPE) of the collects COLLECT_IDS (String[]) */
	public List findBizLocListByInstIdCollectId(HashMap inHash) throws Exception {
		Object o = inHash.get("COLLECT_IDS");
		String[] ids = o instanceof String[] ? (String[]) o : o == null ? new String[0] : o.toString().split(",");
		List result = new ArrayList();
		List seen = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			if (seen.contains(ids[i])) continue;
			seen.add(ids[i]);
			List params = new ArrayList();
			params.add(RepoDB.num(ids[i]));
			String sql = BIZ_LOC + "WHERE L.COLLECT_ID = ?";
			if (RepoDB.str(inHash.get("SYS_TYPE")) != null) {
				sql += " AND L.SYS_TYPE = ?";
				params.add(RepoDB.str(inHash.get("SYS_TYPE")));
			}
			result.addAll(RepoDB.list(sql + " ORDER BY L.BIZ_LOC_ID", params.toArray()));
		}
		return result;
	}
}
