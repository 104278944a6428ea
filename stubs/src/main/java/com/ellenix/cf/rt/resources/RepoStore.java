/* Stand-in helper (no original counterpart): the repository folder of the stand-ins. Each version's file is kept
   where PathHelper.getDevRepositoryFilePath puts it, the latest copy where PathHelper.getDevLastestFilePath puts it;
   target servers are folders under cf.dir.data + /connect/<CONNECT_ID>. */
package com.ellenix.cf.rt.resources;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.util.PathHelper;

public class RepoStore {

	public static String dataDir(String sub) {
		return sub == null ? PathHelper.findDataRoot() : PathHelper.findDataRoot() + "/" + sub;
	}

	/** the folder of a target server */
	public static String connectRoot(Object connectId) {
		return PathHelper.findConnectRoot() + "/" + connectId;
	}

	/** joins path pieces with single slashes */
	public static String join(String... parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i] == null ? "" : parts[i].replace('\\', '/');
			if (p.length() == 0) continue;
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && !p.startsWith("/")) sb.append('/');
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/' && p.startsWith("/")) p = p.substring(1);
			sb.append(p);
		}
		return sb.toString();
	}

	/** a folder of a collect as kept in CF_SRC.SPATH: "/a/b/" */
	public static String dirPath(Object o) {
		String p = RepoDB.str(o);
		if (p == null) return "/";
		p = p.replace('\\', '/');
		if (!p.startsWith("/")) p = "/" + p;
		if (!p.endsWith("/")) p = p + "/";
		return p;
	}

	/** a version row as the path helper reads it */
	public static HashMap pathMap(HashMap row) {
		HashMap map = new HashMap(row);
		Object resId = row.get("RES_ID") != null ? row.get("RES_ID") : row.get("SRC_ID");
		map.put("RES_ID", resId == null ? null : resId.toString());
		map.put("SRC_ID", resId == null ? null : resId.toString());
		if (map.get("RES_PATH") == null) map.put("RES_PATH", row.get("SPATH"));
		if (map.get("RES_NAME") == null) map.put("RES_NAME", row.get("SNAME"));
		if (map.get("SPATH") == null) map.put("SPATH", map.get("RES_PATH"));
		if (map.get("SNAME") == null) map.put("SNAME", map.get("RES_NAME"));
		for (String k : new String[] {"COLLECT_ID", "VERSION_ID", "DEV_VERSION_ID"}) {
			if (map.get(k) != null) map.put(k, map.get(k).toString());
		}
		return map;
	}

	public static String versionPath(HashMap row) {
		return PathHelper.getDevRepositoryFilePath(pathMap(row));
	}

	public static String latestPath(HashMap row) {
		return PathHelper.getDevLastestFilePath(pathMap(row));
	}

	/** the content of one version (resource + VERSION_ID + DEV_VERSION_ID) */
	public static byte[] read(HashMap row) throws Exception {
		String path = versionPath(row);
		if (FileManager.exists(path)) return FileManager.viewFile(path);
		throw new ResourceException("No source in the repository for resource " + row.get("RES_ID")
				+ " version " + row.get("VERSION_ID") + "." + row.get("DEV_VERSION_ID"));
	}

	/** keeps the file of a new version and the latest copy */
	public static void write(HashMap row, byte[] source) throws Exception {
		FileManager.createFile(source, versionPath(row));
		FileManager.createFile(source, latestPath(row));
	}

	public static String checksum(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(source == null ? new byte[0] : source);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) sb.append(String.format("%02x", d[i] & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** the file of a resource on a target server: <connect folder>/<target path>/<res path>/<res name> */
	public static File serverFile(Object connectId, String targetPath, String resPath, String resName) {
		File f = new File(join(connectRoot(connectId), targetPath, resPath, resName));
		if (!f.exists()) {
			File g = new File(join(connectRoot(connectId), targetPath, resName));
			if (g.exists()) return g;
		}
		return f;
	}

	public static String str(Object o) {
		return RepoDB.str(o);
	}
}
