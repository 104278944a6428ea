/* Stand-in for the missing class com.ellenix.cf.rt.file.FileTransfer: plain stand-in for the file transfer to the agents on the deploy targets.
   A connection is a folder on this machine (ConnectorFactory.getConnectDir): files are read and written there, a submitted job
   runs with /bin/sh in that folder and its output, after a job log with its exit code as the return code, is kept as the job's spool file; a health check answers from that folder. */
package com.ellenix.cf.rt.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ellenix.cf.daemon.cmd.BaseCommand;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.connect.ConnectorFactory;

public class FileTransfer {

	private static FileTransfer instance = new FileTransfer();
	private static int jobSeq = 0;

	public static FileTransfer getInstance() {
		return instance;
	}

	/** Reads the file TARGET_FILE (a remote path) of the connection named by info. */
	public FileModel getFile(Map model, Map info) throws Exception {
		File dir = ConnectorFactory.getConnectDir(info);
		File f = ConnectorFactory.toLocal(dir, (String) info.get("TARGET_FILE"));
		if (!f.isFile()) throw new Exception("File not found : " + info.get("TARGET_FILE"));
		return toModel(dir, f, true);
	}

	/** TARGET_PATH and all folders below it, as remote paths (TARGET_PATH itself first). */
	public List getDirectorys(Map info) throws Exception {
		File dir = ConnectorFactory.getConnectDir(info);
		String target = (String) info.get("TARGET_PATH");
		File root = ConnectorFactory.toLocal(dir, target);
		if (!root.isDirectory()) throw new Exception("Directory not found : " + target);
		List list = new ArrayList();
		list.add(target);
		addDirs(root, target, list);
		return list;
	}

	private void addDirs(File dir, String remote, List list) {
		File[] files = dir.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				String r = (remote.endsWith("/") || remote.endsWith("\\") ? remote : remote + "/") + files[i].getName();
				list.add(r);
				addDirs(files[i], r, list);
			}
		}
	}

	/** The files (not folders) in TARGET_PATH of target, with their content. */
	public List getFiles(Map conn, Map target) throws Exception {
		Map info = new HashMap(conn);
		info.putAll(target);
		File dir = ConnectorFactory.getConnectDir(info);
		File d = ConnectorFactory.toLocal(dir, (String) info.get("TARGET_PATH"));
		if (!d.isDirectory()) throw new Exception("Directory not found : " + info.get("TARGET_PATH"));
		File[] files = d.listFiles();
		List list = new ArrayList();
		if (files == null) return list;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) list.add(toModel(dir, files[i], true));
		}
		return list;
	}

	/**
	 * Writes FILE_SOURCE to TARGET_FILE (TARGET_PATH + TARGET_FILE when the name is relative) in the connection folder.
	 * A map with JOBNAME is a job submit: the file then runs with /bin/sh in the connection folder, and its exit code
	 * and output are kept as the job's spool file (read back with getFileResultCommand).
	 */
	public BaseCommand createFile(Map conn, Map target) throws Exception {
		Map info = new HashMap(conn);
		info.putAll(target);
		try {
			File dir = ConnectorFactory.getConnectDir(info);
			File f = ConnectorFactory.toLocal(dir, remoteFile(info));
			f.getParentFile().mkdirs();
			byte[] src = (byte[]) info.get("FILE_SOURCE");
			writeFile(f, src == null ? new byte[0] : src);
			StringBuffer reply = new StringBuffer();
			if (info.get("JOBNAME") != null) {
				String jobId = nextJobId();
				String[] out = runShell(dir, new String[] {"/bin/sh", f.getAbsolutePath()});
				String spool = jobLog(jobId, String.valueOf(info.get("JOBNAME")).trim(), Integer.parseInt(out[0])) + out[1];
				writeFile(new File(getSpoolDir(dir), jobId), spool.getBytes());
				reply.append("250-It is known to JES as ").append(jobId).append("\n");
			}
			reply.append("250 Transfer completed successfully.");
			return new BaseCommand(true, reply.toString(), null, null);
		} catch (Exception e) {
			return new BaseCommand(false, "550 " + e.getMessage(), e.getMessage(), null);
		}
	}

	/** Reads the spool file of the job TARGET_FILE (a job id). */
	public BaseCommand getFileResultCommand(Map conn, Map target) throws Exception {
		Map info = new HashMap(conn);
		info.putAll(target);
		File dir = ConnectorFactory.getConnectDir(info);
		String jobId = String.valueOf(info.get("TARGET_FILE")).trim();
		File f = new File(getSpoolDir(dir), new File(jobId).getName());
		if (!f.isFile()) return new BaseCommand(false, "550 No spool files available for " + jobId, "No spool files available for " + jobId, null);
		return new BaseCommand(true, "250 Transfer completed successfully.", null, toModel(dir, f, true));
	}

	/** Deletes TARGET_FILE of the connection (or the spool file of a job id). */
	public boolean deleteFile(Map conn, Map target) throws Exception {
		Map info = new HashMap(conn);
		info.putAll(target);
		File dir = ConnectorFactory.getConnectDir(info);
		String name = remoteFile(info);
		File spool = new File(getSpoolDir(dir), new File(name).getName());
		if (spool.isFile()) return spool.delete();
		File f = ConnectorFactory.toLocal(dir, name);
		return f.isFile() && f.delete();
	}

	/** Copies files between connections: each map names SOURCE_CONNECT_ID/SOURCE_FILE and CONNECT_ID/TARGET_FILE. */
	public void copyFileRemoteToRemote(List list) throws Exception {
		for (int i = 0; list != null && i < list.size(); i++) {
			Map map = (Map) list.get(i);
			Map src = new HashMap();
			src.put("CONNECT_ID", map.get("SOURCE_CONNECT_ID"));
			src.put("TARGET_IP", map.get("SOURCE_IP"));
			File srcFile = ConnectorFactory.toLocal(ConnectorFactory.getConnectDir(src), String.valueOf(map.get("SOURCE_FILE")));
			File dstFile = ConnectorFactory.toLocal(ConnectorFactory.getConnectDir(map), remoteFile(map));
			dstFile.getParentFile().mkdirs();
			writeFile(dstFile, readFile(srcFile));
		}
	}

	/**
	 * Answers from the connection folder (CONNECT_ID; else the connection registered with TARGET_IP and TARGET_PORT; else TARGET_IP):
	 * "230 User logged in" when the folder is there or can be made and written. An address (TARGET_IP) that is not this machine's
	 * does not answer: the check throws.
	 */
	public HashMap healthCheck(Map info) throws Exception {
		HashMap out = new HashMap();
		Map conn = new HashMap(info);
		InetAddress ip = RepoDB.str(conn.get("TARGET_IP")) == null ? null : InetAddress.getByName(RepoDB.str(conn.get("TARGET_IP")));
		if (ip != null && !ip.isLoopbackAddress() && !ip.isAnyLocalAddress() && NetworkInterface.getByInetAddress(ip) == null)
			throw new Exception("No answer from " + conn.get("TARGET_IP") + ":" + conn.get("TARGET_PORT"));
		if (RepoDB.str(conn.get("CONNECT_ID")) == null && RepoDB.str(conn.get("TARGET_IP")) != null) {
			String id = RepoDB.value("SELECT MIN(CONNECT_ID) FROM CF_CONNECT WHERE TARGET_IP = ? AND (? IS NULL OR TARGET_PORT = ?)",
					RepoDB.p(RepoDB.str(conn.get("TARGET_IP")), RepoDB.str(conn.get("TARGET_PORT")), RepoDB.num(conn.get("TARGET_PORT"))));
			if (id != null) conn.put("CONNECT_ID", id);
		}
		File dir = ConnectorFactory.getConnectDir(conn);
		dir.mkdirs();
		if (dir.isDirectory() && dir.canWrite()) out.put("cmd.result", "230 User logged in, proceed. (" + dir.getPath() + ")");
		else out.put("cmd.result", "530 Not logged in: no connection folder " + dir.getPath());
		return out;
	}

	// -------------------------------------------------------------------- helpers used by the deploy and build stand-ins

	private static String remoteFile(Map info) {
		String file = info.get("TARGET_FILE") == null ? "" : info.get("TARGET_FILE").toString();
		String path = info.get("TARGET_PATH") == null ? "" : info.get("TARGET_PATH").toString();
		if (file.startsWith("/") || file.startsWith("\\") || (file.length() > 1 && file.charAt(1) == ':') || path.length() == 0) return file;
		return (path.endsWith("/") || path.endsWith("\\") ? path : path + "/") + file;
	}

	/**
	 * The job log at the head of a spool file, as the mainframe writes it: the step line carries the return code in
	 * columns 47-53, the last line says the job ended.
	 */
	private static String jobLog(String jobId, String jobName, int rc) {
		String head = " " + new SimpleDateFormat("HH.mm.ss").format(new Date()) + " " + jobId + "  ";
		String name = pad(jobName, 8);
		String rcText = rc >= 0 && rc < 10 ? "0" + rc : String.valueOf(rc);
		while (rcText.length() < 7) rcText = " " + rcText;
		StringBuffer sb = new StringBuffer();
		sb.append(head).append("$HASP373 ").append(name).append(" STARTED\n");
		sb.append(pad(head + "-JOBNAME  STEPNAME PROCSTEP", 47)).append("     RC   EXCP\n");
		sb.append(pad(head + "-" + name + " STEP1", 47)).append(rcText).append("     10\n");
		sb.append(head).append("$HASP395 ").append(name).append(" ENDED - RC=").append(rc).append('\n');
		return sb.toString();
	}

	private static String pad(String s, int len) {
		StringBuffer sb = new StringBuffer(s);
		while (sb.length() < len) sb.append(' ');
		return sb.toString();
	}

	private static File getSpoolDir(File connectDir) {
		File d = new File(connectDir, ".spool");
		d.mkdirs();
		return d;
	}

	private static synchronized String nextJobId() {
		jobSeq = (jobSeq + 1) % 100000;
		String s = "00000" + jobSeq;
		return "JOB" + new SimpleDateFormat("HHmmss").format(new Date()) + s.substring(s.length() - 5);
	}

	private static FileModel toModel(File connectDir, File f, boolean withSource) throws Exception {
		FileModel m = new FileModel();
		m.setFilename(f.getName());
		m.setPath(ConnectorFactory.toRemote(connectDir, f));
		m.setAbsolutePath(f.getAbsolutePath());
		m.setIsDirectory(f.isDirectory());
		m.setLastModifiedDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified())));
		if (withSource && f.isFile()) m.setFileSource(readFile(f));
		return m;
	}

	/** Reads a whole file. */
	public static byte[] readFile(File f) throws Exception {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Writes a whole file (its folder is made). */
	public static void writeFile(File f, byte[] data) throws Exception {
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Adds the files under f (f itself when it is a file) to out, folder by folder in name order. */
	public static void listFiles(File f, List out) {
		if (f.isFile()) {
			out.add(f);
			return;
		}
		File[] files = f.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) listFiles(files[i], out);
	}

	/** Runs a command in a folder; returns {exit code, output (stdout and stderr)}. */
	public static String[] runShell(File dir, String[] cmd) throws Exception {
		dir.mkdirs();
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(dir);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().close();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		int rc = p.waitFor();
		return new String[] {String.valueOf(rc), new String(out.toByteArray())};
	}
}
