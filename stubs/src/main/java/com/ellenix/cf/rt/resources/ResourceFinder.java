/* Stand-in for the missing class com.ellenix.cf.rt.resources.ResourceFinder: resource searches, written from its callers. */
package com.ellenix.cf.rt.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.RepoDB;

public class ResourceFinder {

	private static void like(StringBuffer where, List params, HashMap in, String key, String column) {
		String v = RepoDB.str(in.get(key));
		if (v != null) {
			where.append(" AND UPPER(").append(column).append(") LIKE ?");
			v = v.replace('*', '%').toUpperCase();
			params.add(v.indexOf('%') >= 0 ? v : "%" + v + "%");
		}
	}

	/** resource rows with the list fields of the resource pages: LAST_VERSION ("v.d"), CHG_DATETIME (last change),
	    USER_ID / CHECKOUT_USER_NM (who has it checked out) */
	private static final String LIST = RepoSQL.RESOURCE.replace("SELECT S.SRC_ID,", "SELECT S.SRC_ID, "
			+ "S.LAST_VERSION_ID || '.' || S.LAST_DEV_VERSION_ID AS LAST_VERSION, S.UPD_DT AS CHG_DATETIME, "
			+ "CASE WHEN S.IS_LOCK = 'Y' THEN S.LOCK_USER_ID END AS USER_ID, "
			+ "(SELECT U.USER_NM FROM C_USER U WHERE U.USER_ID = S.LOCK_USER_ID AND S.IS_LOCK = 'Y') AS CHECKOUT_USER_NM,");

	/** the resources directly in a folder (COLLECT_ID / BIZ_ID, folder SPATH or RES_PATH) */
	public List findChildFilesByDir(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		ResourceManager.filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		ResourceManager.filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		String dir = RepoDB.str(inHash.get("SPATH")) != null ? RepoDB.str(inHash.get("SPATH")) : RepoDB.str(inHash.get("RES_PATH"));
		if (dir != null) {
			where.append(" AND S.SPATH = ?");
			params.add(RepoStore.dirPath(dir));
		}
		return RepoDB.list(RepoSQL.RESOURCE + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	/** resources by name (SNAME, '*' or '%' as wild cards), within BIZ_ID / COLLECT_ID */
	public List findChildFilesByName(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		ResourceManager.filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		ResourceManager.filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		like(where, params, inHash, "SNAME", "S.SNAME");
		like(where, params, inHash, "SPATH", "S.SPATH");
		return RepoDB.list(LIST + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	public List findResourceListByCollectId(HashMap inHash) throws Exception {
		return RepoDB.list(LIST + "WHERE S.EXIST_YN = 'Y' AND S.COLLECT_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID"))));
	}

	/** resources by the search form (BIZ_ID, COLLECT_ID, SPATH, SNAME) */
	public List findResourceListByDynamicParam(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		ResourceManager.filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		ResourceManager.filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		like(where, params, inHash, "SPATH", "S.SPATH");
		like(where, params, inHash, "SNAME", "S.SNAME");
		return RepoDB.list(RepoSQL.RESOURCE + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}
}
