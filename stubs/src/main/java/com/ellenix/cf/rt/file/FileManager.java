/* Stand-in for the missing class com.ellenix.cf.rt.file.FileManager: static helpers for files on this machine, written from its callers. */
package com.ellenix.cf.rt.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FileManager {

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean makeDir(String path) {
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	public static byte[] viewFile(String path) throws Exception {
		File f = new File(path);
		if (!f.isFile()) throw new Exception("File not found: " + path);
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[(int) f.length()];
			int off = 0;
			while (off < buf.length) {
				int n = in.read(buf, off, buf.length - off);
				if (n < 0) break;
				off += n;
			}
			return buf;
		} finally {
			in.close();
		}
	}

	public static void createFile(byte[] source, String path) throws Exception {
		File f = new File(path);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			if (source != null) out.write(source);
		} finally {
			out.close();
		}
	}

	public static void copyFile(String src, String dst) throws Exception {
		createFile(viewFile(src), dst);
	}

	public static boolean deleteFile(String path) throws Exception {
		File f = new File(path);
		return !f.exists() || f.delete();
	}

	public static boolean deleteDir(String path) throws Exception {
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) delete(children[i]);
		}
		return !f.exists() || f.delete();
	}

	/** a file with its content */
	public static FileModel getFile(String path) throws Exception {
		File f = new File(path);
		FileModel model = toModel(f);
		if (f.isFile()) model.setFileSource(viewFile(path));
		return model;
	}

	/** the files and folders in a folder (without content), sorted by name */
	public static List getFiles(String dir, FilenameFilter filter) throws Exception {
		List list = new ArrayList();
		File[] files = filter == null ? new File(dir).listFiles() : new File(dir).listFiles(filter);
		if (files == null) return list;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) list.add(toModel(files[i]));
		return list;
	}

	private static FileModel toModel(File f) {
		FileModel model = new FileModel();
		String name = f.getName();
		model.setFilename(name);
		int dot = name.lastIndexOf('.');
		model.setExt(dot >= 0 && !f.isDirectory() ? name.substring(dot + 1) : "");
		model.setIsDirectory(f.isDirectory());
		model.setType(f.isDirectory() ? "Dir" : "File");
		model.setCanRead(f.canRead());
		model.setSize(String.valueOf(f.length()));
		model.setPath(f.getPath());
		model.setAbsolutePath(f.getAbsolutePath());
		model.setParent(f.getParent());
		String modified = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
		model.setLastModifiedDate(modified);
		model.setCreDate(modified);
		return model;
	}
}
