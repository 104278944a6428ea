/* Stand-in for the missing class com.ellenix.cf.rt.run.item.ObjCopyRun: loads the build objects of a build object location
   (the files under its OBJECT_PATH in the folder of its connection) into the repository, under
   cf.dir.data/repository/buildobj/<INST_ID>/<EXTRA_DEPLOY_LOC_ID>. */
package com.ellenix.cf.rt.run.item;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jspeed.base.log.Logger;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.DeployHistoryDAO;
import com.ellenix.cf.rt.file.FileTransfer;
import com.ellenix.cf.util.PathHelper;

public class ObjCopyRun {

	private final Logger logger;
	private final DeployHistoryDAO historyDAO;
	private final Map inHash;

	public ObjCopyRun(Logger logger, Object deployDAO, Object resourceDAO, Object buildDAO, DeployHistoryDAO historyDAO, Map inHash) {
		this.logger = logger;
		this.historyDAO = historyDAO;
		this.inHash = inHash;
	}

	/**
	 * Copies the objects of the location loc (CONNECT_ID, OBJECT_PATH, OBJ_NAME) into the repository. With a fileList (the resources
	 * the user works on: RES_NAME), only the objects whose base name is one of the resources' base names are loaded.
	 * Returns one map per object: RELATIVE_PATH (the folder below OBJECT_PATH), FILE_NAME, REPOSITORY_PATH.
	 */
	public List getFileCopyToRepo(Map in, Map loc, List fileList) throws Exception {
		File dir = ConnectorFactory.getConnectDir(RepoDB.str(loc.get("CONNECT_ID")));
		String objPath = RepoDB.str(loc.get("OBJECT_PATH"));
		if (objPath == null) objPath = RepoDB.str(loc.get("OBJ_PATH"));
		File root = ConnectorFactory.toLocal(dir, objPath);
		String objName = RepoDB.str(loc.get("OBJ_NAME"));
		if (objName != null) root = new File(root, objName);
		if (!root.exists()) throw new Exception("Build object path not found : " + objPath + (objName == null ? "" : "/" + objName));
		Set names = new HashSet();
		for (int i = 0; fileList != null && i < fileList.size(); i++) {
			Object n = ((Map) fileList.get(i)).get("RES_NAME");
			if (n == null) n = ((Map) fileList.get(i)).get("SNAME");
			if (n != null) names.add(base(n.toString()));
		}
		File repo = new File(PathHelper.findDevRepRoot(), "buildobj/" + in.get("INST_ID") + "/" + loc.get("EXTRA_DEPLOY_LOC_ID"));
		List files = new ArrayList();
		FileTransfer.listFiles(root, files);
		List out = new ArrayList();
		File base = root.isDirectory() ? root : root.getParentFile();
		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.get(i);
			if (!names.isEmpty() && !names.contains(base(f.getName()))) continue;
			String rel = f.getParentFile().getAbsolutePath().substring(base.getAbsolutePath().length()).replace('\\', '/');
			File target = new File(repo, rel + "/" + f.getName());
			FileTransfer.writeFile(target, FileTransfer.readFile(f));
			HashMap m = new HashMap();
			m.put("RELATIVE_PATH", rel);
			m.put("FILE_NAME", f.getName());
			m.put("REPOSITORY_PATH", target.getPath());
			out.add(m);
			if (logger != null) logger.println(128, "build object loaded : " + target.getPath());
		}
		return out;
	}

	private static String base(String name) {
		int dot = name.indexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
