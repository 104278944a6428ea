/* Stand-in for the missing class com.ellenix.cf.web.services.FileService: reads files of this machine, written from its callers. */
package com.ellenix.cf.web.services;

import com.ellenix.cf.rt.file.FileManager;

public class FileService {

	private static FileService instance = new FileService();

	public static FileService getInstance() {
		return instance;
	}

	public byte[] viewFile(String path) throws Exception {
		return FileManager.viewFile(path);
	}
}
