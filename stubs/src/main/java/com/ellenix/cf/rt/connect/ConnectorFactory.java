/* Stand-in for the missing class com.ellenix.cf.rt.connect.ConnectorFactory: plain stand-in for the connections to the deploy targets' agents.
   A connection is a folder on this machine: cf.dir.data + "/connect/" + CONNECT_ID (TARGET_IP when no CONNECT_ID is given);
   the CM server's agent is the CM folder cf.dir.data + "/cm". */
package com.ellenix.cf.rt.connect;

import java.io.File;
import java.util.Map;

import jspeed.base.property.PropertyService;

public class ConnectorFactory {

	private static ConnectorFactory instance = new ConnectorFactory();

	public static ConnectorFactory getInstance() {
		return instance;
	}

	/** Closes the connections opened for this request map: a folder needs no closing. */
	public void allConnectorClose(Map map) {
	}

	/** The data folder (setting cf.dir.data). */
	public static File getDataDir() {
		String dir = null;
		try {
			dir = PropertyService.getInstance().getProperty("cf.dir", "data");
		} catch (Exception e) {
			dir = null;
		}
		if (dir == null || dir.trim().length() == 0) dir = "target/data";
		return new File(dir.trim());
	}

	/** A sub folder of the data folder (connect, backup, cm, build ...), made when missing. */
	public static File getDataSubDir(String name) {
		File f = new File(getDataDir(), name);
		f.mkdirs();
		return f;
	}

	/** The id of the connection the map names: CONNECT_ID, else TARGET_IP. */
	public static String getConnectId(Map map) {
		Object id = map == null ? null : map.get("CONNECT_ID");
		if (id == null || id.toString().trim().length() == 0) id = map == null ? null : map.get("TARGET_IP");
		if (id == null || id.toString().trim().length() == 0) return null;
		return id.toString().trim();
	}

	/** The folder of a connection. */
	public static File getConnectDir(String connectId) throws Exception {
		if (connectId == null || connectId.length() == 0) throw new Exception("Can't find the connection (CONNECT_ID / TARGET_IP)");
		if (connectId.indexOf("..") >= 0 || connectId.indexOf('/') >= 0 || connectId.indexOf('\\') >= 0)
			throw new Exception("Invalid connection id : " + connectId);
		return new File(getDataSubDir("connect"), connectId);
	}

	/**
	 * The folder of the connection the map names. The CM server's agent (no CONNECT_ID; TARGET_IP and TARGET_PORT the
	 * address of the settings cf.cm.ip / cf.cm.port, as CM_INTERFACE AGENT_IP_PORT names it) is the CM folder (cf.dir.data + /cm).
	 */
	public static File getConnectDir(Map map) throws Exception {
		if (isCMAgent(map)) return getDataSubDir("cm");
		return getConnectDir(getConnectId(map));
	}

	private static boolean isCMAgent(Map map) {
		if (map == null) return false;
		Object id = map.get("CONNECT_ID");
		if (id != null && id.toString().trim().length() > 0) return false;
		PropertyService ps = PropertyService.getInstance();
		String ip = ps.getProperty("cf.cm", "ip");
		String port = ps.getProperty("cf.cm", "port");
		return ip != null && port != null && map.get("TARGET_IP") != null && map.get("TARGET_PORT") != null
				&& ip.trim().equals(map.get("TARGET_IP").toString().trim()) && port.trim().equals(map.get("TARGET_PORT").toString().trim());
	}

	/** A remote path (e.g. /app/src/A.java or C:\app\src) taken inside the connection folder. */
	public static File toLocal(File connectDir, String remotePath) throws Exception {
		String p = remotePath == null ? "" : remotePath.replace('\\', '/');
		if (p.length() > 1 && p.charAt(1) == ':') p = p.substring(2);
		while (p.startsWith("/")) p = p.substring(1);
		String[] parts = p.split("/");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i])) throw new Exception("Invalid path : " + remotePath);
		}
		return p.length() == 0 ? connectDir : new File(connectDir, p);
	}

	/** The remote path that a local file in the connection folder stands for. */
	public static String toRemote(File connectDir, File local) {
		String base = connectDir.getAbsolutePath();
		String path = local.getAbsolutePath();
		String rel = path.length() > base.length() ? path.substring(base.length()) : "";
		rel = rel.replace('\\', '/');
		return rel.length() == 0 ? "/" : rel;
	}
}
