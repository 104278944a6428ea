/* Stand-in for the missing class com.ellenix.cf.rt.resources.SynchronizeManager: checksums and the synchronisation
   check between the repository and the target servers, written from its callers. */
package com.ellenix.cf.rt.resources;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;

public class SynchronizeManager {

	/** MD5 of the bytes, in hex */
	public String getChecksumValue(byte[] source) {
		return RepoStore.checksum(source);
	}

	/** the latest instance in which the user holds resources */
	public String getInstIdForSynchronize(HashMap inHash) throws Exception {
		return RepoDB.value("SELECT MAX(INST_ID) FROM CF_RES_INST_MAP WHERE USER_ID = ? AND NVL(COMPLETE_TYPE, 'READY') NOT IN ('COMPLETE', 'DELETE')",
				RepoDB.p(RepoDB.num(inHash.get("USER_ID"))));
	}

	/** the resources the user has checked out, each with SYNC_YN: is the server copy the same as the repository's latest */
	public HashMap[] findResourcesExplorerByUserId(HashMap inHash) throws Exception {
		List rows = RepoDB.list(RepoSQL.RESOURCE + "WHERE S.IS_LOCK = 'Y' AND S.LOCK_USER_ID = ? ORDER BY S.SPATH, S.SNAME",
				RepoDB.p(RepoDB.num(inHash.get("USER_ID"))));
		for (int i = 0; i < rows.size(); i++) {
			HashMap row = (HashMap) rows.get(i);
			String repoSum = RepoDB.str(row.get("CHECKSUM"));
			String serverSum = null;
			if (RepoDB.str(row.get("CONNECT_ID")) != null) {
				File f = RepoStore.serverFile(row.get("CONNECT_ID"), RepoDB.str(row.get("REMOTE_PATH")), RepoDB.str(row.get("SPATH")), RepoDB.str(row.get("SNAME")));
				if (f.isFile()) serverSum = getChecksumValue(FileManager.viewFile(f.getPath()));
			}
			row.put("SERVER_CHECKSUM", serverSum == null ? "" : serverSum);
			row.put("SYNC_YN", serverSum != null && serverSum.equals(repoSum) ? "Y" : "N");
		}
		return (HashMap[]) rows.toArray(new HashMap[rows.size()]);
	}
}
