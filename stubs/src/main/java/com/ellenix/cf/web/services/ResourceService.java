/* Stand-in for the missing class com.ellenix.cf.web.services.ResourceService: repository queries (resources, versions and
   their sources, version and tag lists with paging, check-out lists, baselines, server lists) and diffs, over the database
   and the repository folder, written from its callers. */
package com.ellenix.cf.web.services;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.IResourceManager;
import com.ellenix.cf.rt.resources.RepoSQL;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.rt.resources.ResourceException;
import com.ellenix.cf.rt.resources.ResourceManager;
import com.ellenix.cf.util.PathHelper;
import com.ellenix.cf.util.diff.JDiff;
import com.ellenix.cf.util.diff.JDiffResult;

public class ResourceService {

	private static ResourceService instance = new ResourceService();

	public static ResourceService getInstance() {
		return instance;
	}

	public IResourceManager getResourceManager() {
		return new ResourceManager();
	}

	public HashMap findResource(String resId) throws Exception {
		HashMap map = RepoDB.one(RepoSQL.RESOURCE + "WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(resId)));
		if (map == null) throw new ResourceException("Resource not found: " + resId);
		return map;
	}

	/** one version of a resource (RES_ID, VERSION_ID, DEV_VERSION_ID) with its source text */
	public HashMap findVersion(HashMap inHash) throws Exception {
		HashMap map = findVersionRow(inHash);
		addSource(map);
		return map;
	}

	public HashMap findVersionInfo(HashMap inHash) throws Exception {
		return findVersion(inHash);
	}

	/** one version with its source bytes (FILE_SOURCE) */
	public HashMap findVersionSource(HashMap inHash) throws Exception {
		HashMap map = findVersionRow(inHash);
		map.put("FILE_SOURCE", RepoStore.read(map));
		return map;
	}

	public HashMap findLastVersion(HashMap inHash) throws Exception {
		HashMap map = findLastVersionRow(inHash);
		if (map != null) addSource(map);
		return map;
	}

	public HashMap findLastVersionInfo(HashMap inHash) throws Exception {
		return findLastVersion(inHash);
	}

	private HashMap findVersionRow(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one(RepoSQL.VERSION + "WHERE V.SRC_ID = ? AND V.VERSION_ID = ? AND V.DEV_VERSION_ID = ?",
				RepoDB.p(RepoDB.num(inHash.get("RES_ID")), RepoDB.num(inHash.get("VERSION_ID")), RepoDB.num(inHash.get("DEV_VERSION_ID"))));
		if (map == null) throw new ResourceException("Version not found: " + inHash.get("RES_ID") + " "
				+ inHash.get("VERSION_ID") + "." + inHash.get("DEV_VERSION_ID"));
		return map;
	}

	private HashMap findLastVersionRow(HashMap inHash) throws Exception {
		return RepoDB.one(RepoSQL.VERSION + "WHERE V.SRC_ID = ? ORDER BY V.VERSION_ID DESC, V.DEV_VERSION_ID DESC",
				RepoDB.p(RepoDB.num(inHash.get("RES_ID"))));
	}

	private void addSource(HashMap map) throws Exception {
		String path = RepoStore.versionPath(map);
		byte[] source = FileManager.exists(path) ? FileManager.viewFile(path) : new byte[0];
		map.put("FILE_SOURCE", source);
		map.put("SOURCE", new String(source, encoding(map)));
		map.put("FILE_PATH", path);
	}

	private static String encoding(HashMap map) {
		String enc = RepoDB.str(map.get("ENCODING"));
		try {
			if (enc != null && java.nio.charset.Charset.isSupported(enc)) return enc;
		} catch (Exception e) {
		}
		return "UTF-8";
	}

	/** all versions of a resource, paged */
	public HashMap getVersionList(HashMap inHash) throws Exception {
		return RepoDB.page(RepoSQL.VERSION + "WHERE V.SRC_ID = ? " + order(inHash, "ORDER BY VERSION_ID DESC, DEV_VERSION_ID DESC"),
				RepoDB.p(RepoDB.num(inHash.get("RES_ID"))), inHash);
	}

	/** the operation (real) versions of a resource, paged */
	public HashMap getOperationVersionList(HashMap inHash) throws Exception {
		return RepoDB.page(RepoSQL.VERSION + "WHERE V.SRC_ID = ? AND V.DEV_VERSION_ID = 0 "
				+ order(inHash, "ORDER BY VERSION_ID DESC, DEV_VERSION_ID DESC"), RepoDB.p(RepoDB.num(inHash.get("RES_ID"))), inHash);
	}

	private static String order(HashMap inHash, String def) {
		String o = RepoDB.str(inHash.get("ORDER_BY"));
		return o == null ? def : o;
	}

	/** tags, paged; CONDITION and ORDER_BY are the caller's SQL over tag A and user B */
	public HashMap getTagList(HashMap inHash) throws Exception {
		String cond = RepoDB.str(inHash.get("CONDITION"));
		String sql = "SELECT * FROM (SELECT A.TAG_ID, A.TAG_NAME, A.TAG_DESC, A.BIZ_ID, A.CRE_ID, A.CRE_DT, A.EXPORT_FILE, B.USER_NM "
				+ "FROM CF_TAG A, C_USER B " + (cond == null ? "WHERE B.USER_ID = A.CRE_ID" : cond) + ") T " + order(inHash, "ORDER BY CRE_DT DESC");
		return RepoDB.page(sql, null, inHash);
	}

	public HashMap findTagByTagId(HashMap inHash) throws Exception {
		return RepoDB.one("SELECT TAG_ID, TAG_NAME, TAG_DESC, BIZ_ID, CRE_ID, CRE_DT, EXPORT_FILE FROM CF_TAG WHERE TAG_ID = ?",
				RepoDB.p(RepoDB.num(inHash.get("TAG_ID"))));
	}

	public List findTagMapByTagId(HashMap inHash) throws Exception {
		return RepoDB.list(RepoSQL.VERSION + "JOIN CF_TAG_MAP T ON T.SRC_ID = V.SRC_ID AND T.VERSION_ID = V.VERSION_ID "
				+ "AND T.DEV_VERSION_ID = V.DEV_VERSION_ID WHERE T.TAG_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("TAG_ID"))));
	}

	public String findExportFileByTagId(HashMap inHash) throws Exception {
		return RepoDB.value("SELECT EXPORT_FILE FROM CF_TAG WHERE TAG_ID = ?", RepoDB.p(RepoDB.num(inHash.get("TAG_ID"))));
	}

	/** resources checked out (locked), filtered by USER_ID, INST_ID, BIZ_ID, CHECKOUT_USER (name part), SNAME (name part) */
	public List findCheckOutListByParam(HashMap inHash) throws Exception {
		StringBuffer sql = new StringBuffer("SELECT * FROM (" + RepoSQL.RESOURCE.replace("SELECT S.SRC_ID,",
				"SELECT S.SRC_ID, S.LOCK_USER_ID AS CHECKOUT_USER_ID, S.LOCK_DT AS CHECKOUT_DT, U.USER_NM AS CHECKOUT_USER_NM,")
				+ "LEFT JOIN C_USER U ON U.USER_ID = S.LOCK_USER_ID WHERE S.IS_LOCK = 'Y') X WHERE 1 = 1");
		List params = new ArrayList();
		if (RepoDB.str(inHash.get("USER_ID")) != null) { sql.append(" AND CHECKOUT_USER_ID = ?"); params.add(RepoDB.num(inHash.get("USER_ID"))); }
		if (RepoDB.str(inHash.get("INST_ID")) != null) { sql.append(" AND LOCK_INST_ID = ?"); params.add(RepoDB.num(inHash.get("INST_ID"))); }
		if (RepoDB.str(inHash.get("BIZ_ID")) != null) { sql.append(" AND BIZ_ID = ?"); params.add(RepoDB.num(inHash.get("BIZ_ID"))); }
		if (RepoDB.str(inHash.get("CHECKOUT_USER")) != null) { sql.append(" AND CHECKOUT_USER_NM LIKE ?"); params.add("%" + inHash.get("CHECKOUT_USER") + "%"); }
		if (RepoDB.str(inHash.get("SNAME")) != null) { sql.append(" AND UPPER(SNAME) LIKE ?"); params.add("%" + inHash.get("SNAME").toString().toUpperCase() + "%"); }
		sql.append(" ORDER BY CHECKOUT_DT DESC");
		return RepoDB.list(sql.toString(), params.toArray());
	}

	public List findBaselineListByBizId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT BASELINE_ID, BASELINE_NAME, BASELINE_DESC, BIZ_ID, CRE_ID, CRE_DT, "
				+ "(SELECT COUNT(*) FROM CF_BASELINE_MAP M WHERE M.BASELINE_ID = L.BASELINE_ID) AS RES_COUNT "
				+ "FROM CF_BASELINE L WHERE BIZ_ID = ? ORDER BY CRE_DT DESC", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))));
	}

	private static final String SERVERS = "SELECT L.BIZ_LOC_ID, L.BIZ_ID, L.COLLECT_ID, L.SYS_TYPE, L.DEPLOY_TYPE, L.TARGET_PATH, L.ENCODING, "
			+ "L.CONNECT_ID, N.CONNECT_NAME, N.MACHINE_TYPE, N.CONNECT_TYPE, N.TARGET_IP, N.TARGET_PORT "
			+ "FROM CF_BIZ_LOC L JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	/** the target servers of the collect a resource belongs to */
	public List getServerListBySrcId(HashMap inHash) throws Exception {
		List list = RepoDB.list(SERVERS + "WHERE L.COLLECT_ID = (SELECT COLLECT_ID FROM CF_SRC WHERE SRC_ID = ?) ORDER BY L.SYS_TYPE, L.BIZ_LOC_ID",
				RepoDB.p(RepoDB.num(inHash.get("RES_ID"))));
		HashMap res = RepoDB.one(RepoSQL.RESOURCE + "WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(inHash.get("RES_ID"))));
		for (int i = 0; res != null && i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			map.put("RES_ID", res.get("RES_ID"));
			map.put("SPATH", res.get("SPATH"));
			map.put("SNAME", res.get("SNAME"));
			File f = RepoStore.serverFile(map.get("CONNECT_ID"), RepoDB.str(map.get("TARGET_PATH")), RepoDB.str(res.get("SPATH")), RepoDB.str(res.get("SNAME")));
			map.put("EXIST_YN", f.isFile() ? "Y" : "N");
		}
		return list;
	}

	public List getServerListByCollectId(HashMap inHash) throws Exception {
		StringBuffer sql = new StringBuffer(SERVERS + "WHERE 1 = 1");
		List params = new ArrayList();
		if (RepoDB.str(inHash.get("COLLECT_ID")) != null) { sql.append(" AND L.COLLECT_ID = ?"); params.add(RepoDB.num(inHash.get("COLLECT_ID"))); }
		if (RepoDB.str(inHash.get("BIZ_ID")) != null) { sql.append(" AND L.BIZ_ID = ?"); params.add(RepoDB.num(inHash.get("BIZ_ID"))); }
		sql.append(" ORDER BY L.SYS_TYPE, L.BIZ_LOC_ID");
		return RepoDB.list(sql.toString(), params.toArray());
	}

	/** the repository type (MOD_TYPE of the collect) of each resource */
	public String[] findRepositoryTypeByResIds(String[] resIds) throws Exception {
		if (resIds == null) return new String[0];
		String[] types = new String[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			types[i] = RepoDB.value("SELECT C.MOD_TYPE FROM CF_SRC S JOIN CF_COLLECT C ON C.COLLECT_ID = S.COLLECT_ID WHERE S.SRC_ID = ?",
					RepoDB.p(RepoDB.num(resIds[i])));
		}
		return types;
	}

	/** diff of two versions, the later one first: FILE1 (start) and FILE2 (end) line lists {LINE, STATE};
	    START_FILE_NAME names the first argument's version, END_FILE_NAME the second's */
	public HashMap doDiff(HashMap endHash, HashMap startHash) throws Exception {
		HashMap start = findVersionRow(startHash);
		HashMap end = findVersionRow(endHash);
		HashMap result = diff(RepoStore.versionPath(start), RepoStore.versionPath(end), encoding(start));
		result.put("START_FILE_NAME", end.get("RES_NAME") + "_" + end.get("VERSION_ID") + "." + end.get("DEV_VERSION_ID"));
		result.put("END_FILE_NAME", start.get("RES_NAME") + "_" + start.get("VERSION_ID") + "." + start.get("DEV_VERSION_ID"));
		return result;
	}

	/** diff of the latest repository version with the file on a target server */
	public HashMap doRemoteDiff(HashMap model, HashMap repoHash, HashMap remoteHash) throws Exception {
		try {
			HashMap last = findLastVersionRow(repoHash);
			if (last == null) throw new ResourceException("No version in the repository: " + repoHash.get("RES_ID"));
			String spath = RepoDB.str(remoteHash.get("SPATH")) != null ? RepoDB.str(remoteHash.get("SPATH")) : RepoDB.str(last.get("SPATH"));
			String sname = RepoDB.str(remoteHash.get("SNAME")) != null ? RepoDB.str(remoteHash.get("SNAME")) : RepoDB.str(last.get("SNAME"));
			File remote = RepoStore.serverFile(remoteHash.get("CONNECT_ID"), RepoDB.str(remoteHash.get("TARGET_PATH")), spath, sname);
			if (!remote.isFile()) throw new ResourceException("File not found on the server: " + remote.getPath());
			HashMap result = diff(RepoStore.versionPath(last), remote.getPath(), encoding(last));
			result.put("REPO_FILE_NAME", last.get("RES_NAME") + "_" + last.get("VERSION_ID") + "." + last.get("DEV_VERSION_ID"));
			result.put("REMOTE_FILE_NAME", remote.getName());
			if (model != null) {
				model.put("REPO_FILE_PATH", RepoStore.versionPath(last));
				model.put("REMOTE_FILE_PATH", remote.getPath());
			}
			return result;
		} finally {
			ConnectorFactory.getInstance().allConnectorClose(model);
		}
	}

	private HashMap diff(String file1, String file2, String enc) throws Exception {
		if (!FileManager.exists(file1)) throw new ResourceException("File not found: " + file1);
		if (!FileManager.exists(file2)) throw new ResourceException("File not found: " + file2);
		List lines = new JDiff(file1, file2, enc).doWork(enc, true);
		List list1 = new ArrayList();
		List list2 = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			JDiffResult line = (JDiffResult) lines.get(i);
			String state = line.getHeader1() == null ? "" : line.getHeader1();
			HashMap m1 = new HashMap();
			m1.put("LINE", line.getContent1());
			m1.put("STATE", state);
			HashMap m2 = new HashMap();
			m2.put("LINE", line.getContent2());
			m2.put("STATE", state);
			list1.add(m1);
			list2.add(m2);
		}
		HashMap result = new HashMap();
		result.put("FILE1", list1);
		result.put("FILE2", list2);
		return result;
	}

	/** puts the selected resources (SELECT_LIST) of an instance into its impact map */
	public void mappingSelectedResourceToInstanceIntoImpactMap(HashMap inHash) throws Exception {
		String[] ids = (String[]) inHash.get("SELECT_LIST");
		Object instId = RepoDB.num(inHash.get("INST_ID"));
		if (ids == null) return;
		for (int i = 0; i < ids.length; i++) {
			Object resId = RepoDB.num(ids[i].split("\\|")[0]);
			RepoDB.update("DELETE FROM CF_IMPACT_MAP WHERE INST_ID = ? AND SRC_ID = ?", RepoDB.p(instId, resId));
			RepoDB.update("INSERT INTO CF_IMPACT_MAP (INST_ID, SRC_ID, USER_ID, UPD_DT) VALUES (?, ?, ?, ?)",
					RepoDB.p(instId, resId, RepoDB.num(inHash.get("USER_ID")), RepoDB.str(inHash.get("UPD_DT"))));
		}
	}
}
