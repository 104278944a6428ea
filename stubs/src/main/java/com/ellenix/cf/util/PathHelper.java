/* Stand-in for the missing framework class com.ellenix.cf.util.PathHelper: the folders under the data folder (setting cf.dir.data) and the repository file paths, written from its callers. */
package com.ellenix.cf.util;

import java.io.File;
import java.util.Map;

import jspeed.base.property.PropertyService;

/**
 * Layout under the data folder:
 *   repository/&lt;COLLECT_ID&gt;&lt;RES_PATH&gt;/&lt;RES_NAME&gt;                          latest checked-in file
 *   history/&lt;COLLECT_ID&gt;&lt;RES_PATH&gt;/&lt;RES_NAME&gt;/&lt;VERSION_ID&gt;.&lt;DEV_VERSION_ID&gt;  each stored version
 *   attach/, build/ (build results), diff/ (audit diffs), connect/, cm/, backup/
 */
public class PathHelper {

	public static String findDataRoot() {
		String dir = null;
		try {
			dir = PropertyService.getInstance().getProperty("cf.dir", "data");
		} catch (Exception e) {
		}
		if (dir == null || dir.trim().length() == 0) dir = "target/data";
		return ensure(getNormalizePath(new File(dir.trim()).getAbsolutePath()));
	}

	private static String sub(String name) {
		return ensure(findDataRoot() + "/" + name);
	}

	private static String ensure(String path) {
		File f = new File(path);
		if (!f.exists()) f.mkdirs();
		return path;
	}

	public static String findDevRepRoot() {
		return sub("repository");
	}

	public static String findHistoryRoot() {
		return sub("history");
	}

	public static String findBuildResultRoot() {
		return sub("build");
	}

	public static String findDiffRoot() {
		return sub("diff");
	}

	public static String findAttachRoot() {
		return sub("attach");
	}

	public static String findConnectRoot() {
		return sub("connect");
	}

	public static String findCMRoot() {
		return sub("cm");
	}

	/** '/' separators, no doubled '/', no trailing '/' (except a lone root). Null stays null. */
	public static String getNormalizePath(Object path) {
		if (path == null) return null;
		String p = path.toString().trim().replace('\\', '/');
		while (p.indexOf("//") >= 0) p = p.replaceAll("//", "/");
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private static String val(Map map, String key) {
		Object o = map == null ? null : map.get(key);
		return o == null ? "" : o.toString().trim();
	}

	/** &lt;COLLECT_ID&gt;&lt;RES_PATH&gt;/&lt;RES_NAME&gt; relative part shared by both trees. */
	private static String relPath(Map map) {
		String resPath = getNormalizePath(val(map, "RES_PATH"));
		if (resPath.length() > 0 && !resPath.startsWith("/")) resPath = "/" + resPath;
		if ("/".equals(resPath)) resPath = "";
		return val(map, "COLLECT_ID") + resPath + "/" + val(map, "RES_NAME");
	}

	/** The latest file of a resource in the development repository (COLLECT_ID, RES_PATH, RES_NAME). */
	public static String getDevLastestFilePath(Map map) {
		return findDevRepRoot() + "/" + relPath(map);
	}

	/** A stored version of a resource (COLLECT_ID, RES_PATH, RES_NAME, VERSION_ID, DEV_VERSION_ID). */
	public static String getDevRepositoryFilePath(Map map) {
		String ver = val(map, "VERSION_ID");
		String dev = val(map, "DEV_VERSION_ID");
		String name = dev.length() > 0 ? ver + "." + dev : ver;
		return findHistoryRoot() + "/" + relPath(map) + "/" + name;
	}
}
