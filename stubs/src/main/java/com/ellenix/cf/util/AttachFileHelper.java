/* Stand-in for the missing framework class com.ellenix.cf.util.AttachFileHelper: stores uploaded files under the attachment folder (data folder's attach/) and finds them again, written from its callers. */
package com.ellenix.cf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jspeed.base.http.AttachFileDataSource;
import jspeed.base.http.MultipartRequest;
import jspeed.base.util.DateHelper;

/**
 * Folder of an attachment: attach/&lt;group&gt;/&lt;yyyy&gt;/&lt;MMdd&gt;/&lt;instId&gt;[/&lt;kubun&gt;]/&lt;userId&gt;,
 * the date being the day of the upload. Files keep the name the browser sent (without its
 * folder part); the callers store that name and find the file again with getFilePath and the
 * stored upload date (yyyyMMdd...).
 */
public class AttachFileHelper {

	private static String part(String s) {
		String v = s == null ? "" : s.trim();
		if (v.length() == 0 || v.indexOf('/') >= 0 || v.indexOf('\\') >= 0 || v.equals(".") || v.equals("..")) {
			throw new IllegalArgumentException("invalid attachment path part: " + s);
		}
		return v;
	}

	private static String folder(String group, String yyyy, String mmdd, String instId, String kubun, String userId) {
		StringBuffer sb = new StringBuffer(PathHelper.findAttachRoot());
		sb.append('/').append(part(group)).append('/').append(part(yyyy)).append('/').append(part(mmdd));
		sb.append('/').append(part(instId));
		if (kubun != null) sb.append('/').append(part(kubun));
		sb.append('/').append(part(userId));
		return sb.toString();
	}

	/** Today's folder of group, kubun (the field), instance and user. */
	public static String getSaveFilePath(String group, String kubun, String instId, String userId) {
		String today = DateHelper.currentTime("yyyyMMdd");
		return folder(group, today.substring(0, 4), today.substring(4, 8), instId, kubun, userId);
	}

	/** The folder of the day yyyy + MMdd. */
	public static String getSaveFilePath(String group, String kubun, String instId, String userId, String yyyy, String mmdd) {
		return folder(group, yyyy, mmdd, instId, kubun, userId);
	}

	/** The folder of a file uploaded at writeDate (yyyyMMdd...) for group, instance, kubun and user. */
	public static String getFilePath(String group, String writeDate, String instId, String kubun, String userId) {
		return folder(group, date(writeDate, 0, 4), date(writeDate, 4, 8), instId, kubun, userId);
	}

	/** The folder of a file uploaded at writeDate without a kubun (e.g. the board: instId = BBS_NO). */
	public static String getFilePath(String group, String writeDate, String instId, String userId) {
		return folder(group, date(writeDate, 0, 4), date(writeDate, 4, 8), instId, null, userId);
	}

	private static String date(String writeDate, int from, int to) {
		if (writeDate == null || writeDate.length() < 8) throw new IllegalArgumentException("invalid upload date: " + writeDate);
		return writeDate.substring(from, to);
	}

	/**
	 * Saves every file sent in field into today's folder of group/instId/kubun/userId and returns
	 * their names in form order (files not chosen are skipped), or null when no file was sent.
	 */
	public static String[] saveFiles(MultipartRequest req, String group, String field, String instId, String kubun, String userId) throws Exception {
		return save(req, field, getSaveFilePath(group, kubun, instId, userId));
	}

	/** The same without a kubun level (the board: instId = BBS_NO). */
	public static String[] saveFiles(MultipartRequest req, String group, String field, String instId, String userId) throws Exception {
		String today = DateHelper.currentTime("yyyyMMdd");
		return save(req, field, folder(group, today.substring(0, 4), today.substring(4, 8), instId, null, userId));
	}

	private static String[] save(MultipartRequest req, String field, String dir) throws Exception {
		AttachFileDataSource[] files = req.getAttachFiles(field);
		if (files == null || files.length == 0) return null;
		ArrayList names = new ArrayList();
		File folder = new File(dir);
		for (int i = 0; i < files.length; i++) {
			AttachFileDataSource f = files[i];
			if (f == null || f.getFile() == null) continue;
			String name = f.getName();
			if (name == null || name.length() == 0) continue;
			folder.mkdirs();
			File target = new File(folder, name);
			if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new Exception("Invalid file name");
			}
			copy(f.getFile(), target);
			names.add(name);
		}
		if (names.size() == 0) return null;
		return (String[]) names.toArray(new String[names.size()]);
	}

	private static void copy(File from, File to) throws Exception {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
