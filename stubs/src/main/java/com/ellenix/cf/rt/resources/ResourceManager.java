/* Stand-in for the missing implementation of com.ellenix.cf.rt.resources.IResourceManager (handed out by
   CFAppInit.getResourceManager()): resources of instances, deletion marks, copies from the repository folder to target
   servers, written from its callers. */
package com.ellenix.cf.rt.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;

public class ResourceManager implements IResourceManager {

	/** the mapped resources of an instance, as grid rows */
	public List findResourceListByInstIdForGrid(HashMap inHash) throws Exception {
		return RepoDB.list(RepoSQL.INST_MAP_GRID + "WHERE M.INST_ID = ? ORDER BY S.SPATH, S.SNAME", RepoDB.p(RepoDB.num(inHash.get("INST_ID"))));
	}

	public List findResourceListByInstIdNWriterForGrid(HashMap inHash) throws Exception {
		return RepoDB.list(RepoSQL.INST_MAP_GRID + "WHERE M.INST_ID = ? AND M.USER_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("USER_ID"))));
	}

	public CacheResultSet findResourcesByInstIdNWriter(HashMap inHash) throws Exception {
		return RepoDB.query(RepoSQL.INST_MAP + "WHERE M.INST_ID = ? AND M.USER_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("USER_ID"))));
	}

	/** SERVER_EXPORT_YN of the collects of the resources a user holds in an instance */
	public CacheResultSet findServerExportYn(HashMap inHash) throws Exception {
		return RepoDB.query("SELECT DISTINCT C.COLLECT_ID, C.SERVER_EXPORT_YN FROM CF_RES_INST_MAP M "
				+ "JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID JOIN CF_COLLECT C ON C.COLLECT_ID = S.COLLECT_ID "
				+ "WHERE M.INST_ID = ? AND M.USER_ID = ?", RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("USER_ID"))));
	}

	/** resources whose latest source holds a text (SEARCH_TEXT, TEXT or KEYWORD), optionally within BIZ_ID / COLLECT_ID */
	public CacheResultSet searchResourceText(HashMap inHash) throws Exception {
		String text = RepoDB.str(inHash.get("SEARCH_TEXT"));
		if (text == null) text = RepoDB.str(inHash.get("TEXT"));
		if (text == null) text = RepoDB.str(inHash.get("KEYWORD"));
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		List rows = RepoDB.list(RepoSQL.RESOURCE + where, params.toArray());
		List ids = new ArrayList();
		for (int i = 0; text != null && i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			String path = RepoStore.latestPath(row);
			if (FileManager.exists(path) && new String(FileManager.viewFile(path), "UTF-8").indexOf(text) >= 0) ids.add(row.get("SRC_ID"));
		}
		return byIds(ids);
	}

	private static CacheResultSet byIds(List ids) throws Exception {
		if (ids.isEmpty()) return RepoDB.query(RepoSQL.RESOURCE + "WHERE 1 = 0", null);
		StringBuffer in = new StringBuffer();
		for (int i = 0; i < ids.size(); i++) in.append(i == 0 ? "?" : ", ?");
		return RepoDB.query(RepoSQL.RESOURCE + "WHERE S.SRC_ID IN (" + in + ") ORDER BY S.SPATH, S.SNAME", ids.toArray());
	}

	/** Adds "AND column = ?" with the value of key as a number, when the map has one. */
	static void filter(StringBuffer where, List params, HashMap inHash, String key, String column) {
		String v = RepoDB.str(inHash.get(key));
		if (v != null) {
			where.append(" AND ").append(column).append(" = ?");
			params.add(RepoDB.num(v));
		}
	}

	private static void like(StringBuffer where, List params, HashMap inHash, String key, String column) {
		String v = RepoDB.str(inHash.get(key));
		if (v != null) {
			where.append(" AND UPPER(").append(column).append(") LIKE ?");
			params.add("%" + v.replace('*', '%').toUpperCase() + "%");
		}
	}

	public CacheResultSet findResourceListByBizIdNResPathNResName(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		like(where, params, inHash, "RES_PATH", "S.SPATH");
		like(where, params, inHash, "RES_NAME", "S.SNAME");
		return RepoDB.query(RepoSQL.RESOURCE + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	public CacheResultSet findResourcesByBizIdNCollectId(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE S.EXIST_YN = 'Y'");
		List params = new ArrayList();
		filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		return RepoDB.query(RepoSQL.RESOURCE + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	/** the resources other developers (a writer other than USER_ID) mapped to the instance INST_ID or its sub-instances, with who holds them */
	public CacheResultSet OtherDeveloperWorkList(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer("WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND NVL(M.USER_ID, -1) <> NVL(?, -1)");
		List params = new ArrayList(Arrays.asList(RepoDB.p(RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("USER_ID")))));
		filter(where, params, inHash, "BIZ_ID", "C.BIZ_ID");
		filter(where, params, inHash, "COLLECT_ID", "S.COLLECT_ID");
		like(where, params, inHash, "SPATH", "S.SPATH");
		like(where, params, inHash, "SNAME", "S.SNAME");
		String sql = RepoSQL.INST_MAP.replace("SELECT M.INST_ID,", "SELECT M.INST_ID, S.LOCK_INST_ID AS CHECKOUT_INST_ID, "
				+ "(SELECT MAX(X.DEV_VERSION_ID) FROM CF_RES_INST_MAP X WHERE X.SRC_ID = S.SRC_ID AND X.INST_ID = S.LOCK_INST_ID) AS CHECKOUT_VERSION_ID,");
		return RepoDB.query(sql + where + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	/** collects of the businesses (all, since the stand-in keeps no per-user business rights) */
	public CacheResultSet getCollectListByUserAuth(String userId) throws Exception {
		return RepoDB.query("SELECT C.COLLECT_ID, C.COLLECT_NAME, C.REP_TYPE_CD, C.REP_TYPE, C.MOD_TYPE, C.BIZ_ID, B.BIZ_NM "
				+ "FROM CF_COLLECT C JOIN CF_BIZ B ON B.BIZ_ID = C.BIZ_ID WHERE NVL(C.USE_YN, 'Y') = 'Y' AND NVL(B.USE_YN, 'Y') = 'Y' "
				+ "ORDER BY B.BIZ_NM, C.COLLECT_NAME", null);
	}

	/**
	 * the folders and files directly below RES_PATH of a collect: KEY, RES_ID, RES_NAME, RES_PATH, FILE_TYPE, IS_LOCK, USER_ID.
	 * KEY is the tree node id "<FILE_TYPE>|<COLLECT_ID>/ROOT<path>" (ArtifactTreeHandler reads the type before '|' and the
	 * path from the second '/').
	 */
	public HashMap[] findChildResourcesByParentNode(HashMap inHash) throws Exception {
		String parent = RepoDB.str(inHash.get("RES_PATH"));
		if (parent == null) parent = "/";
		if (!parent.endsWith("/")) parent = parent + "/";
		Object collectId = RepoDB.num(inHash.get("COLLECT_ID"));
		List rows = RepoDB.list(RepoSQL.RESOURCE + "WHERE S.COLLECT_ID = ? AND S.EXIST_YN = 'Y' AND S.SPATH LIKE ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(collectId, parent + "%"));
		List dirs = new ArrayList();
		List result = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			String spath = RepoDB.str(row.get("SPATH"));
			if (spath == null) spath = "/";
			if (!spath.endsWith("/")) spath = spath + "/";
			if (spath.equals(parent)) {
				row.put("KEY", "FILE|" + collectId + "/ROOT" + parent + row.get("SNAME"));
				row.put("FILE_TYPE", "FILE");
				row.put("USER_ID", row.get("LOCK_USER_ID"));
				result.add(row);
			} else {
				String dir = spath.substring(parent.length());
				dir = dir.substring(0, dir.indexOf('/'));
				if (!dirs.contains(dir)) {
					dirs.add(dir);
					HashMap d = new HashMap();
					d.put("KEY", "DIR|" + collectId + "/ROOT" + parent + dir + "/");
					d.put("RES_ID", "");
					d.put("RES_NAME", dir);
					d.put("RES_PATH", parent + dir + "/");
					d.put("COLLECT_ID", collectId);
					d.put("FILE_TYPE", "DIR");
					result.add(dirs.size() - 1, d);
				}
			}
		}
		return (HashMap[]) result.toArray(new HashMap[result.size()]);
	}

	private static String[] ids(Object o) {
		if (o == null) return new String[0];
		if (o instanceof String[]) return (String[]) o;
		String s = o.toString().trim();
		return s.length() == 0 ? new String[0] : s.split(",");
	}

	/** resources among CHECK_RES_ID that another instance is working on */
	private List working(QueryHelper qh, HashMap inHash) throws Exception {
		String[] ids = ids(inHash.get("CHECK_RES_ID"));
		List list = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			List rows = RepoDB.list(qh, RepoSQL.INST_MAP + "WHERE M.SRC_ID = ? AND M.INST_ID <> ? AND NVL(M.COMPLETE_TYPE, 'READY') NOT IN ('COMPLETE', 'DELETE')",
					RepoDB.p(RepoDB.num(ids[i].trim()), RepoDB.num(inHash.get("INST_ID"))));
			list.addAll(rows);
		}
		return list;
	}

	public List findWorkingResourceListForDeleteReady(QueryHelper qh, HashMap inHash) throws Exception {
		return working(qh, inHash);
	}

	public List findWorkingResourceListForDeleteCancel(QueryHelper qh, HashMap inHash) throws Exception {
		return working(qh, inHash);
	}

	private static QueryHelper qh(CFCommonDAO dao) throws Exception {
		return dao == null ? null : dao.getQueryHelper();
	}

	/** sets COMPLETE_TYPE of a resource in an instance, mapping it first when it is not mapped */
	public int updateCompleteType(CFCommonDAO dao, HashMap inHash) throws Exception {
		QueryHelper qh = qh(dao);
		Object instId = RepoDB.num(inHash.get("INST_ID"));
		Object resId = RepoDB.num(inHash.get("RES_ID"));
		int n = RepoDB.update(qh, "UPDATE CF_RES_INST_MAP SET COMPLETE_TYPE = ?, UPD_DT = ? WHERE INST_ID = ? AND SRC_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("COMPLETE_TYPE")), RepoDB.now(), instId, resId));
		if (n == 0) {
			n = RepoDB.update(qh, "INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, COMPLETE_TYPE, CHG_TYPE, CRE_DT, UPD_DT) VALUES (?, ?, ?, ?, ?, ?, ?)",
					RepoDB.p(instId, resId, RepoDB.num(inHash.get("USER_ID")), RepoDB.str(inHash.get("COMPLETE_TYPE")),
							RepoDB.str(inHash.get("CHG_TYPE")), RepoDB.now(), RepoDB.now()));
		}
		return n;
	}

	/** takes a deletion mark back: a resource that was only mapped for its deletion leaves the instance */
	public int updateCompleteTypeForDeleteCancel(CFCommonDAO dao, HashMap inHash) throws Exception {
		QueryHelper qh = qh(dao);
		Object instId = RepoDB.num(inHash.get("INST_ID"));
		Object resId = RepoDB.num(inHash.get("RES_ID"));
		int n = RepoDB.update(qh, "DELETE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ? AND COMPLETE_TYPE = 'DELETE' AND DEV_VERSION_ID IS NULL "
				+ "AND MAP_VERSION_ID IS NULL", RepoDB.p(instId, resId));
		if (n > 0) return n;
		return RepoDB.update(qh, "UPDATE CF_RES_INST_MAP SET COMPLETE_TYPE = CASE WHEN DEV_VERSION_ID IS NULL THEN 'CHK_OUT' ELSE 'UPLOAD' END, "
				+ "UPD_DT = ? WHERE INST_ID = ? AND SRC_ID = ?", RepoDB.p(RepoDB.now(), instId, resId));
	}

	public int updateChgType(CFCommonDAO dao, HashMap inHash) throws Exception {
		return RepoDB.update(qh(dao), "UPDATE CF_RES_INST_MAP SET CHG_TYPE = ?, UPD_DT = ? WHERE INST_ID = ? AND SRC_ID = ?",
				RepoDB.p(RepoDB.str(inHash.get("CHG_TYPE")), RepoDB.now(), RepoDB.num(inHash.get("INST_ID")), RepoDB.num(inHash.get("RES_ID"))));
	}

	/** marks resources (CHECK_RES_ID) of an instance for deletion; returns WORKING_RESOURCE / ERROR_MESSAGE */
	public HashMap deleteReady(HashMap inHash) throws Exception {
		return mark(inHash, true);
	}

	public HashMap deleteCancel(HashMap inHash) throws Exception {
		return mark(inHash, false);
	}

	private HashMap mark(HashMap inHash, boolean delete) throws Exception {
		HashMap result = new HashMap();
		CFCommonDAO dao = new CFCommonDAO();
		try {
			dao.begin();
			List work = working(dao.getQueryHelper(), inHash);
			List busy = new ArrayList();
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < work.size(); i++) {
				HashMap w = (HashMap) work.get(i);
				busy.add(w.get("RES_ID").toString());
				if (names.length() > 0) names.append(", ");
				names.append(w.get("RES_PATH")).append(w.get("RES_NAME"));
			}
			String[] ids = ids(inHash.get("CHECK_RES_ID"));
			for (int i = 0; i < ids.length; i++) {
				if (busy.contains(ids[i].trim())) continue;
				HashMap m = new HashMap();
				m.put("INST_ID", inHash.get("INST_ID"));
				m.put("USER_ID", inHash.get("USER_ID"));
				m.put("RES_ID", ids[i].trim());
				if (delete) {
					m.put("COMPLETE_TYPE", "DELETE");
					m.put("CHG_TYPE", "D");
					updateCompleteType(dao, m);
				} else {
					m.put("CHG_TYPE", "M");
					updateCompleteTypeForDeleteCancel(dao, m);
				}
				updateChgType(dao, m);
			}
			dao.commit();
			if (names.length() > 0) result.put("WORKING_RESOURCE", names.toString());
		} catch (Exception e) {
			dao.rollback();
			result.put("ERROR_MESSAGE", e.getMessage());
		} finally {
			dao.close();
		}
		return result;
	}

	/** copies the given versions (verMap: RES_ID -> {VERSION_ID, DEV_VERSION_ID}) to the servers of a system type */
	public void copyFileRepositoryToServer(String sysType, String instId, String userId, String[] resIds, HashMap verMap) throws Exception {
		if (resIds == null) return;
		List list = new ArrayList();
		for (int i = 0; i < resIds.length; i++) {
			HashMap res = RepoDB.one(RepoSQL.RESOURCE + "WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(resIds[i])));
			if (res == null) throw new ResourceException("Resource not found: " + resIds[i]);
			HashMap ver = verMap == null ? null : (HashMap) verMap.get(resIds[i]);
			if (ver != null) {
				res.put("VERSION_ID", ver.get("VERSION_ID"));
				res.put("DEV_VERSION_ID", ver.get("DEV_VERSION_ID"));
			}
			List locs = RepoDB.list("SELECT BIZ_LOC_ID, CONNECT_ID, TARGET_PATH, SYS_TYPE FROM CF_BIZ_LOC WHERE COLLECT_ID = ? AND SYS_TYPE = ?",
					RepoDB.p(res.get("COLLECT_ID"), sysType));
			if (locs.isEmpty()) throw new ResourceException("No " + sysType + " server for the collect of " + res.get("RES_PATH") + res.get("RES_NAME"));
			for (int j = 0; j < locs.size(); j++) {
				HashMap m = new HashMap(res);
				m.putAll((HashMap) locs.get(j));
				list.add(m);
			}
		}
		copySpecificFileRepositoryToServer(list);
		for (int i = 0; i < list.size(); i++) {
			HashMap m = (HashMap) list.get(i);
			if ("F".equals(m.get("STATUS"))) throw new ResourceException("Copy failed: " + m.get("MESSAGE"));
		}
	}

	/** copies each version (RES_ID, VERSION_ID, DEV_VERSION_ID) to its server (CONNECT_ID, TARGET_PATH); sets STATUS S/F */
	public void copySpecificFileRepositoryToServer(List resList) throws Exception {
		for (int i = 0; resList != null && i < resList.size(); i++) {
			HashMap map = (HashMap) resList.get(i);
			try {
				HashMap row = RepoDB.one(RepoSQL.RESOURCE + "WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(map.get("RES_ID"))));
				if (row == null) throw new ResourceException("Resource not found: " + map.get("RES_ID"));
				if (RepoDB.str(map.get("VERSION_ID")) != null) row.put("VERSION_ID", map.get("VERSION_ID"));
				if (RepoDB.str(map.get("DEV_VERSION_ID")) != null) row.put("DEV_VERSION_ID", map.get("DEV_VERSION_ID"));
				if (RepoDB.str(map.get("CONNECT_ID")) == null) throw new ResourceException("No server for " + row.get("RES_PATH") + row.get("RES_NAME"));
				byte[] source = RepoStore.read(row);
				File target = new File(RepoStore.join(RepoStore.connectRoot(map.get("CONNECT_ID")), RepoDB.str(map.get("TARGET_PATH")),
						RepoDB.str(row.get("RES_PATH")), RepoDB.str(row.get("RES_NAME"))));
				FileManager.createFile(source, target.getPath());
				map.put("STATUS", "S");
				map.put("TARGET_FILE", target.getPath());
			} catch (Exception e) {
				map.put("STATUS", "F");
				map.put("MESSAGE", e.getMessage());
			}
		}
	}

	public void updateResCompileOrder(List list) throws Exception {
		for (int i = 0; list != null && i < list.size(); i++) {
			HashMap m = (HashMap) list.get(i);
			RepoDB.update("UPDATE CF_SRC SET COMPILE_ORDER = ? WHERE SRC_ID = ?",
					RepoDB.p(RepoDB.num(m.get("COMPILE_ORDER")), RepoDB.num(m.get("RES_ID"))));
		}
	}

	/** keeps resource meta values (column name -> value) per resource */
	public void updateResMeta(List list, String[] colNames) throws Exception {
		for (int i = 0; list != null && i < list.size(); i++) {
			HashMap m = (HashMap) list.get(i);
			Object resId = RepoDB.num(m.get("RES_ID"));
			for (int j = 0; colNames != null && j < colNames.length; j++) {
				if (!m.containsKey(colNames[j])) continue;
				RepoDB.update("DELETE FROM CF_SRC_META WHERE SRC_ID = ? AND COL_NAME = ?", RepoDB.p(resId, colNames[j]));
				RepoDB.update("INSERT INTO CF_SRC_META (SRC_ID, COL_NAME, COL_VALUE, UPD_DT) VALUES (?, ?, ?, ?)",
						RepoDB.p(resId, colNames[j], RepoDB.str(m.get(colNames[j])), RepoDB.now()));
			}
		}
	}
}
