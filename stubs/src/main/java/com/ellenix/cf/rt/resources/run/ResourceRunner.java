/* Stand-in for the missing class com.ellenix.cf.rt.resources.run.ResourceRunner: check-in (from the PC, from a target
   server, of new files, real check-in), mapping of resources to a workflow instance (check-out) and its cancel, and the
   source view, over the database and the repository folder, written from its callers. A target server is the folder of
   its connection (cf.dir.data/connect/<CONNECT_ID>). */
package com.ellenix.cf.rt.resources.run;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.rt.resources.RepoSQL;
import com.ellenix.cf.rt.resources.RepoStore;
import com.ellenix.cf.rt.resources.ResourceException;

public class ResourceRunner {

	/** the source view: reads a version from the repository, or prepares given bytes for viewing */
	public static class ViewSourceRun {

		/** the source of a resource version (RES_ID with VERSION_ID / DEV_VERSION_ID, else the latest version) */
		public byte[] getSource(HashMap inHash) throws Exception {
			HashMap row = null;
			String resId = RepoDB.str(inHash.get("RES_ID")) != null ? RepoDB.str(inHash.get("RES_ID")) : RepoDB.str(inHash.get("SRC_ID"));
			if (resId != null && RepoDB.str(inHash.get("VERSION_ID")) != null && RepoDB.str(inHash.get("DEV_VERSION_ID")) != null) {
				row = RepoDB.one(RepoSQL.VERSION + "WHERE V.SRC_ID = ? AND V.VERSION_ID = ? AND V.DEV_VERSION_ID = ?",
						RepoDB.p(RepoDB.num(resId), RepoDB.num(inHash.get("VERSION_ID")), RepoDB.num(inHash.get("DEV_VERSION_ID"))));
			} else if (resId != null) {
				row = RepoDB.one(RepoSQL.VERSION + "WHERE V.SRC_ID = ? ORDER BY V.VERSION_ID DESC, V.DEV_VERSION_ID DESC", RepoDB.p(RepoDB.num(resId)));
			} else if (RepoDB.str(inHash.get("COLLECT_ID")) != null) {
				row = RepoDB.one(RepoSQL.VERSION + "WHERE S.COLLECT_ID = ? AND S.SPATH = ? AND S.SNAME = ? ORDER BY V.VERSION_ID DESC, V.DEV_VERSION_ID DESC",
						RepoDB.p(RepoDB.num(inHash.get("COLLECT_ID")), path(inHash.get("RES_PATH")), RepoDB.str(inHash.get("RES_NAME"))));
			}
			if (row == null) throw new ResourceException("No source in the repository for " + inHash.get("RES_PATH") + inHash.get("RES_NAME"));
			return getSource(RepoStore.read(row), RepoDB.str(row.get("MACHINE_TYPE")));
		}

		/** the bytes as they are shown (kept as they are for every machine type) */
		public byte[] getSource(byte[] source, String machineType) throws Exception {
			if (source == null) return new byte[0];
			return source;
		}
	}

	private ViewSourceRun viewSourceRun = new ViewSourceRun();

	public ViewSourceRun getViewSourceRun() {
		return viewSourceRun;
	}

	static String path(Object o) {
		return RepoStore.dirPath(o);
	}

	// ---- check-in ----

	/** check-in of sources sent from the PC: existing resources (RES_ID) or new ones (COLLECT_ID, RES_PATH, RES_NAME) */
	public void checkIn(String instId, String taskId, String userId, String lang, ResourceBean[] beans) throws ResourceException {
		if (beans == null || beans.length == 0) throw new ResourceException("No resource to check in");
		for (int i = 0; i < beans.length; i++) {
			try {
				checkInOne(null, instId, taskId, userId, beans[i], beans[i].getSource(), false);
			} catch (Exception e) {
				fail(beans[i], e);
			}
		}
	}

	/** check-in of existing resources from the target server of their collect */
	public void checkInAtServer(String instId, String taskId, String userId, String lang, ResourceBean[] beans) throws ResourceException {
		if (beans == null || beans.length == 0) throw new ResourceException("No resource to check in");
		for (int i = 0; i < beans.length; i++) {
			try {
				HashMap res = resource(null, beans[i].getResId());
				if (RepoDB.str(res.get("CONNECT_ID")) == null) throw new ResourceException("The collect " + res.get("COLLECT_NAME") + " has no server");
				File f = RepoStore.serverFile(res.get("CONNECT_ID"), RepoDB.str(res.get("REMOTE_PATH")), RepoDB.str(res.get("SPATH")), RepoDB.str(res.get("SNAME")));
				if (!f.isFile()) throw new ResourceException("File not found on the server: " + res.get("SPATH") + res.get("SNAME"));
				checkInOne(null, instId, taskId, userId, beans[i], FileManager.viewFile(f.getPath()), false);
			} catch (Exception e) {
				fail(beans[i], e);
			}
		}
	}

	/** check-in of files that are new to the repository, read from a target server (ConnectInfoBean) */
	public void checkInNewAtServer(String instId, String taskId, String userId, String lang, ResourceBean[] beans) throws ResourceException {
		if (beans == null || beans.length == 0) throw new ResourceException("No resource to check in");
		for (int i = 0; i < beans.length; i++) {
			try {
				ConnectInfoBean conn = beans[i].getConnectInfoForNew();
				Object connectId = connectId(beans[i].getCollectId(), conn);
				File f = new File(RepoStore.join(RepoStore.connectRoot(connectId), conn == null ? null : conn.getRemotePath(),
						beans[i].getResPath(), beans[i].getResName()));
				if (!f.isFile()) throw new ResourceException("File not found on the server: " + beans[i].getResPath() + beans[i].getResName());
				beans[i].setChgType("N");
				checkInOne(null, instId, taskId, userId, beans[i], FileManager.viewFile(f.getPath()), false);
			} catch (Exception e) {
				fail(beans[i], e);
			}
		}
	}

	/** the connection of a collect, else the connection with the bean's address */
	private Object connectId(String collectId, ConnectInfoBean conn) throws Exception {
		String id = RepoDB.value("SELECT CONNECT_ID FROM CF_COLLECT WHERE COLLECT_ID = ?", RepoDB.p(RepoDB.num(collectId)));
		if (id == null && conn != null) {
			id = RepoDB.value("SELECT MIN(CONNECT_ID) FROM CF_CONNECT WHERE TARGET_IP = ? AND TO_CHAR(TARGET_PORT) = ?",
					RepoDB.p(conn.getIp(), String.valueOf(conn.getPort())));
		}
		if (id == null) throw new ResourceException("No server for the collect " + collectId);
		return id;
	}

	/** real check-in: each dev version (VERSION_ID.DEV_VERSION_ID) becomes the next operation version (DEV_VERSION_ID 0) */
	public void checkInForReal(CFCommonDAO dao, String instId, String taskId, String userId, String lang, ResourceBean[] beans) throws Exception {
		QueryHelper qh = dao == null ? null : dao.getQueryHelper();
		for (int i = 0; beans != null && i < beans.length; i++) {
			checkInOne(qh, instId, taskId, userId, beans[i], beans[i].getSource(), true);
			RepoDB.update(qh, "UPDATE CF_RES_INST_MAP SET COMPLETE_TYPE = 'COMPLETE', UPD_DT = ? WHERE INST_ID = ? AND SRC_ID = ?",
					RepoDB.p(RepoDB.now(), RepoDB.num(beans[i].getInstId() != null ? beans[i].getInstId() : instId), RepoDB.num(beans[i].getResId())));
		}
	}

	private HashMap resource(QueryHelper qh, String resId) throws Exception {
		HashMap res = RepoDB.one(qh, RepoSQL.RESOURCE + "WHERE S.SRC_ID = ?", RepoDB.p(RepoDB.num(resId)));
		if (res == null) throw new ResourceException("Resource not found: " + resId);
		return res;
	}

	/** keeps one new version of a resource (creating the resource when it is new) */
	private void checkInOne(QueryHelper qh, String instId, String taskId, String userId, ResourceBean bean, byte[] source, boolean real) throws Exception {
		if (source == null) throw new ResourceException("No source for " + bean.getResPath() + bean.getResName());
		String uid = bean.getUserId() != null ? bean.getUserId() : userId;
		String iid = bean.getInstId() != null ? bean.getInstId() : instId;
		String now = RepoDB.now();
		HashMap res = null;
		if (RepoDB.str(bean.getResId()) != null) {
			res = resource(qh, bean.getResId());
		} else {
			if (RepoDB.str(bean.getCollectId()) == null || RepoDB.str(bean.getResName()) == null) throw new ResourceException("No resource given");
			res = RepoDB.one(qh, RepoSQL.RESOURCE + "WHERE S.COLLECT_ID = ? AND S.SPATH = ? AND S.SNAME = ?",
					RepoDB.p(RepoDB.num(bean.getCollectId()), path(bean.getResPath()), bean.getResName()));
			if (res == null) {
				long srcId = RepoDB.nextId(qh, "CF_SRC", "SRC_ID");
				RepoDB.update(qh, "INSERT INTO CF_SRC (SRC_ID, COLLECT_ID, SPATH, SNAME, EXIST_YN, IS_LOCK, CRE_ID, CRE_DT, UPD_DT) "
						+ "VALUES (?, ?, ?, ?, 'Y', 'N', ?, ?, ?)", RepoDB.p(new Long(srcId), RepoDB.num(bean.getCollectId()),
						path(bean.getResPath()), bean.getResName(), RepoDB.num(uid), now, now));
				res = resource(qh, String.valueOf(srcId));
				if (bean.getChgType() == null) bean.setChgType("N");
			}
			bean.setResId(res.get("SRC_ID").toString());
		}
		Object srcId = res.get("SRC_ID");
		// a resource checked out by someone else in another instance can't be checked in here
		if (!real && "Y".equals(res.get("IS_LOCK")) && res.get("LOCK_USER_ID") != null && uid != null
				&& !res.get("LOCK_USER_ID").toString().equals(uid)) {
			throw new ResourceException("The resource " + res.get("SPATH") + res.get("SNAME") + " is checked out by another user");
		}
		long versionId;
		long devVersionId;
		String cur = RepoDB.value(qh, "SELECT MAX(VERSION_ID) FROM CF_SRC_VERSION WHERE SRC_ID = ? AND DEV_VERSION_ID = 0", RepoDB.p(srcId));
		if (real) {
			versionId = cur == null ? 1 : Long.parseLong(cur) + 1;
			devVersionId = 0;
		} else {
			versionId = cur == null ? 0 : Long.parseLong(cur);
			String dev = RepoDB.value(qh, "SELECT MAX(DEV_VERSION_ID) FROM CF_SRC_VERSION WHERE SRC_ID = ? AND VERSION_ID = ?", RepoDB.p(srcId, new Long(versionId)));
			devVersionId = dev == null ? 1 : Long.parseLong(dev) + 1;
		}
		String checksum = RepoStore.checksum(source);
		HashMap row = new HashMap(res);
		row.put("VERSION_ID", String.valueOf(versionId));
		row.put("DEV_VERSION_ID", String.valueOf(devVersionId));
		RepoStore.write(row, source);
		String comment = bean.getChangeComment();
		if (real && comment == null) comment = "real check-in of " + bean.getVersionId() + "." + bean.getDevVersionId();
		RepoDB.update(qh, "INSERT INTO CF_SRC_VERSION (SRC_ID, VERSION_ID, DEV_VERSION_ID, USER_ID, INST_ID, CHG_TYPE, CHG_COMMENT, CHECKSUM, FILE_SIZE, CRE_DT) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(srcId, new Long(versionId), new Long(devVersionId), RepoDB.num(uid), RepoDB.num(iid),
				bean.getChgType() == null ? "M" : bean.getChgType(), comment, checksum, new Long(source.length), now));
		boolean keepLock = "Y".equals(bean.getIsLock());
		RepoDB.update(qh, "UPDATE CF_SRC SET LAST_VERSION_ID = ?, LAST_DEV_VERSION_ID = ?, CHECKSUM = ?, EXIST_YN = 'Y', UPD_DT = ?"
				+ (keepLock ? ", IS_LOCK = 'Y', LOCK_USER_ID = ?, LOCK_INST_ID = ?, LOCK_DT = ?" : "") + " WHERE SRC_ID = ?",
				keepLock ? RepoDB.p(new Long(versionId), new Long(devVersionId), checksum, now, RepoDB.num(uid), RepoDB.num(iid), now, srcId)
						: RepoDB.p(new Long(versionId), new Long(devVersionId), checksum, now, srcId));
		if (!real && RepoDB.str(iid) != null) {
			int n = RepoDB.update(qh, "UPDATE CF_RES_INST_MAP SET VERSION_ID = ?, DEV_VERSION_ID = ?, COMPLETE_TYPE = 'UPLOAD', "
					+ "CHG_TYPE = NVL(?, CHG_TYPE), UPD_DT = ? WHERE INST_ID = ? AND SRC_ID = ?",
					RepoDB.p(new Long(versionId), new Long(devVersionId), bean.getChgType(), now, RepoDB.num(iid), srcId));
			if (n == 0) {
				RepoDB.update(qh, "INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, TASK_ID, COMPLETE_TYPE, CHG_TYPE, VERSION_ID, DEV_VERSION_ID, "
						+ "MAP_VERSION_ID, CRE_DT, UPD_DT) VALUES (?, ?, ?, ?, 'UPLOAD', ?, ?, ?, ?, ?, ?)",
						RepoDB.p(RepoDB.num(iid), srcId, RepoDB.num(uid), RepoDB.num(taskId), bean.getChgType() == null ? "M" : bean.getChgType(),
								new Long(versionId), new Long(devVersionId), new Long(versionId), now, now));
			}
		}
		bean.setVersionId(new BigDecimal(versionId));
		bean.setDevVersionId(new BigDecimal(devVersionId));
		bean.setResPath(RepoDB.str(res.get("SPATH")));
		bean.setResName(RepoDB.str(res.get("SNAME")));
		bean.setCollectId(res.get("COLLECT_ID").toString());
		bean.setMessage(null);
		bean.setErrCode(null);
	}

	private void fail(ResourceBean bean, Exception e) {
		bean.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
		bean.setErrCode(e instanceof ResourceException ? "RES" : "ERR");
	}

	/** the messages of the beans, one line each */
	public String extractMsg(ResourceBean[] beans) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; beans != null && i < beans.length; i++) {
			String name = (beans[i].getResPath() == null ? "" : beans[i].getResPath()) + (beans[i].getResName() == null ? beans[i].getResId() : beans[i].getResName());
			if (sb.length() > 0) sb.append("\n");
			if (beans[i].getMessage() != null) sb.append(name).append(" : ").append(beans[i].getMessage());
			else sb.append(name).append(" : ").append(beans[i].getVersionId()).append(".").append(beans[i].getDevVersionId());
		}
		return sb.toString();
	}

	public List toList(ResourceBean[] beans) {
		List list = new ArrayList();
		for (int i = 0; beans != null && i < beans.length; i++) {
			HashMap map = beans[i].toHashMap();
			map.remove("FILE_SOURCE");
			map.put("MESSAGE", beans[i].getMessage() == null ? "" : beans[i].getMessage());
			list.add(map);
		}
		return list;
	}

	// ---- mapping to a work instance (check-out) ----

	/** maps resources to a workflow instance and checks them out for the user */
	public void mappingCR(Object instId, Object taskId, Object userId, String lang, String[] resIds, String[] bizIds) throws Exception {
		CFCommonDAO dao = new CFCommonDAO();
		try {
			dao.begin();
			map(dao.getQueryHelper(), instId, taskId, userId, "M", resIds);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	/** the same within the caller's transaction (dba); mode is the change type given to the mapped resources */
	public void mappingCR(DBAssistant dba, Object instId, Object taskId, Object userId, String lang, String mode, String[] resIds, String[] bizIds,
			boolean commit) throws Exception {
		QueryHelper qh = dba == null ? null : dba.getQueryHelper();
		map(qh, instId, taskId, userId, mode, resIds);
		if (commit && qh != null) qh.commit();
	}

	private void map(QueryHelper qh, Object instId, Object taskId, Object userId, String mode, String[] resIds) throws Exception {
		if (RepoDB.str(instId) == null) throw new ResourceException("INST_ID is null");
		String now = RepoDB.now();
		for (int i = 0; resIds != null && i < resIds.length; i++) {
			if (RepoDB.str(resIds[i]) == null) continue;
			HashMap res = resource(qh, resIds[i].trim());
			Object srcId = res.get("SRC_ID");
			if ("Y".equals(res.get("IS_LOCK")) && res.get("LOCK_INST_ID") != null && !res.get("LOCK_INST_ID").toString().equals(RepoDB.str(instId))) {
				throw new ResourceException("The resource " + res.get("SPATH") + res.get("SNAME") + " is checked out in another request ["
						+ res.get("LOCK_INST_ID") + "]");
			}
			if (RepoDB.value(qh, "SELECT COUNT(*) FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", RepoDB.p(RepoDB.num(instId), srcId)).equals("0")) {
				RepoDB.update(qh, "INSERT INTO CF_RES_INST_MAP (INST_ID, SRC_ID, USER_ID, TASK_ID, COMPLETE_TYPE, CHG_TYPE, MAP_VERSION_ID, CRE_DT, UPD_DT) "
						+ "VALUES (?, ?, ?, ?, 'CHK_OUT', ?, ?, ?, ?)", RepoDB.p(RepoDB.num(instId), srcId, RepoDB.num(userId), RepoDB.num(taskId),
						mode == null ? "M" : mode, res.get("LAST_VERSION_ID"), now, now));
			}
			RepoDB.update(qh, "UPDATE CF_SRC SET IS_LOCK = 'Y', LOCK_USER_ID = ?, LOCK_INST_ID = ?, LOCK_DT = ? WHERE SRC_ID = ?",
					RepoDB.p(RepoDB.num(userId), RepoDB.num(instId), now, srcId));
		}
	}

	/** takes resources out of an instance and releases their check-out */
	public void cancelMappingCR(String instId, String taskId, String userId, String lang, String[] resIds) throws Exception {
		CFCommonDAO dao = new CFCommonDAO();
		try {
			dao.begin();
			unmap(dao.getQueryHelper(), instId, resIds);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	/** the same within the caller's DAO */
	public void cancelMappingCR(CFCommonDAO dao, Object instId, String taskId, Object userId, String lang, String[] resIds, boolean commit) throws Exception {
		QueryHelper qh = dao == null ? null : dao.getQueryHelper();
		unmap(qh, instId, resIds);
		if (commit && dao != null) dao.commit();
	}

	private void unmap(QueryHelper qh, Object instId, String[] resIds) throws Exception {
		for (int i = 0; resIds != null && i < resIds.length; i++) {
			if (RepoDB.str(resIds[i]) == null) continue;
			Object srcId = RepoDB.num(resIds[i].trim());
			RepoDB.update(qh, "DELETE FROM CF_RES_INST_MAP WHERE INST_ID = ? AND SRC_ID = ?", RepoDB.p(RepoDB.num(instId), srcId));
			RepoDB.update(qh, "UPDATE CF_SRC SET IS_LOCK = 'N', LOCK_USER_ID = NULL, LOCK_INST_ID = NULL, LOCK_DT = NULL WHERE SRC_ID = ? AND LOCK_INST_ID = ?",
					RepoDB.p(srcId, RepoDB.num(instId)));
		}
	}
}
