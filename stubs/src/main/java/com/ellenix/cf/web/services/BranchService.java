/* Stand-in for the missing class com.ellenix.cf.web.services.BranchService: branches (named sets of resource versions)
   and their download as a zip of the repository files, written from its callers. */
package com.ellenix.cf.web.services;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.RepoSQL;
import com.ellenix.cf.rt.resources.RepoStore;

public class BranchService {

	private static BranchService instance = new BranchService();

	public static BranchService getInstance() {
		return instance;
	}

	private static final String BRANCH = "SELECT R.BRANCH_ID, R.BRANCH_NAME, R.BRANCH_DESC, R.BIZ_ID, B.BIZ_NM, R.CRE_ID, R.CRE_DT, "
			+ "(SELECT COUNT(*) FROM CF_BRANCH_MAP M WHERE M.BRANCH_ID = R.BRANCH_ID) AS RES_COUNT "
			+ "FROM CF_BRANCH R LEFT JOIN CF_BIZ B ON B.BIZ_ID = R.BIZ_ID ";

	/** branches of a business (BIZ_ID), paged */
	public HashMap getBranchList(HashMap inHash) throws Exception {
		if (RepoDB.str(inHash.get("BIZ_ID")) == null) return RepoDB.page(BRANCH + "ORDER BY R.CRE_DT DESC", null, inHash);
		return RepoDB.page(BRANCH + "WHERE R.BIZ_ID = ? ORDER BY R.CRE_DT DESC", RepoDB.p(RepoDB.num(inHash.get("BIZ_ID"))), inHash);
	}

	/** one branch with its resource versions (RES_LIST) */
	public HashMap getBranch(HashMap inHash) throws Exception {
		HashMap branch = RepoDB.one(BRANCH + "WHERE R.BRANCH_ID = ?", RepoDB.p(RepoDB.num(inHash.get("BRANCH_ID"))));
		if (branch == null) throw new Exception("Branch not found: " + inHash.get("BRANCH_ID"));
		branch.put("RES_LIST", versions(inHash.get("BRANCH_ID"), null));
		return branch;
	}

	private List versions(Object branchId, Object collectId) throws Exception {
		List params = new ArrayList();
		params.add(RepoDB.num(branchId));
		String sql = RepoSQL.VERSION + "JOIN CF_BRANCH_MAP M ON M.SRC_ID = V.SRC_ID AND M.VERSION_ID = V.VERSION_ID AND M.DEV_VERSION_ID = V.DEV_VERSION_ID "
				+ "WHERE M.BRANCH_ID = ?";
		if (RepoDB.str(collectId) != null) {
			sql += " AND S.COLLECT_ID = ?";
			params.add(RepoDB.num(collectId));
		}
		return RepoDB.list(sql + " ORDER BY S.SPATH, S.SNAME", params.toArray());
	}

	public void deleteBranch(HashMap inHash) throws Exception {
		Object id = RepoDB.num(inHash.get("BRANCH_ID"));
		RepoDB.update("DELETE FROM CF_BRANCH_MAP WHERE BRANCH_ID = ?", RepoDB.p(id));
		RepoDB.update("DELETE FROM CF_BRANCH WHERE BRANCH_ID = ?", RepoDB.p(id));
	}

	/** zips the branch's versions of a collect (BRANCH_ID, COLLECT_ID) and returns the zip's path */
	public String getBranchResourceDownload(HashMap inHash) throws Exception {
		List list = versions(inHash.get("BRANCH_ID"), inHash.get("COLLECT_ID"));
		if (list.isEmpty()) throw new Exception("The branch has no resource to download");
		String dir = RepoStore.dataDir("branch");
		FileManager.makeDir(dir);
		String zip = dir + "/BRANCH_" + RepoDB.str(inHash.get("BRANCH_ID")) + "_" + (RepoDB.str(inHash.get("COLLECT_ID")) == null ? "ALL" : RepoDB.str(inHash.get("COLLECT_ID"))) + ".zip";
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (int i = 0; i < list.size(); i++) {
				HashMap row = (HashMap) list.get(i);
				String name = RepoStore.join(RepoDB.str(row.get("COLLECT_NAME")), RepoDB.str(row.get("SPATH")), RepoDB.str(row.get("SNAME")));
				out.putNextEntry(new ZipEntry(name.startsWith("/") ? name.substring(1) : name));
				out.write(RepoStore.read(row));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
		return zip;
	}
}
