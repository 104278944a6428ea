/* Stand-in for the missing class com.ellenix.cf.rt.interfaces.cm.SendSourceToCM: plain stand-in for the transfer of the sources to the
   CM server: the latest repository files (cf.dir.data/repository) that are new or changed are copied into the CM folder (cf.dir.data/cm). */
package com.ellenix.cf.rt.interfaces.cm;

import java.io.File;
import java.util.Arrays;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.PathHelper;

public class SendSourceToCM {

	private static final Logger logger = LogService.getInstance().getLogger("cf.deploy.log");

	private int sent;

	/** Copies the changed repository files to the CM folder. */
	public void run() {
		sent = 0;
		try {
			File repo = new File(PathHelper.findDevRepRoot());
			File cm = new File(PathHelper.findCMRoot());
			copy(repo, repo, cm);
			logger.println(4, "* Transfer to CM : " + sent + " file(s) sent to " + cm.getPath());
		} catch (Exception e) {
			logger.println(1, "* Transfer to CM failed : " + e.getMessage());
		}
	}

	private void copy(File root, File f, File cm) throws Exception {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files == null) return;
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) copy(root, files[i], cm);
			return;
		}
		File target = new File(cm, f.getAbsolutePath().substring(root.getAbsolutePath().length()));
		if (target.isFile() && target.length() == f.length() && target.lastModified() >= f.lastModified()) return;
		FileTransfer.writeFile(target, FileTransfer.readFile(f));
		target.setLastModified(f.lastModified());
		sent++;
	}
}
