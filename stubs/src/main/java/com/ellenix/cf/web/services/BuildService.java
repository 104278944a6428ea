/* Stand-in for the missing class com.ellenix.cf.web.services.BuildService: the build engine (plain stand-in for the build agents).
   A build's script BUILD_LOC lives in the folder of its connection (ConnectorFactory); running a build runs it with /bin/sh in that
   folder with the build's parameters; the exit code (0 = S) and the output are the result, kept in BUILD_LOG and in a log file
   under cf.dir.data/build. A build of BUILD_TYPE H runs the IDeployHook class HOOK_CLASS instead. */
package com.ellenix.cf.web.services;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.util.StringHelper;

import com.ellenix.cf.rt.build.BuildDAO;
import com.ellenix.cf.rt.build.BuildManager;
import com.ellenix.cf.rt.common.RepoDB;
import com.ellenix.cf.rt.connect.ConnectorFactory;
import com.ellenix.cf.rt.deploy.IDeployHook;
import com.ellenix.cf.rt.deploy.IDynaParam;
import com.ellenix.cf.rt.file.FileTransfer;

public class BuildService {

	private static BuildService instance = new BuildService();

	public static BuildService getInstance() {
		return instance;
	}

	private static final String LOG_SELECT = "SELECT G.*, B.BIZ_ID, B.BIZ_LOC_ID, B.BUILD_NAME, B.BUILD_LOC, B.JOB_GROUP, B.BUILD_TYPE, "
			+ "NVL(N.CONNECT_TYPE, ' ') AS CONNECT_TYPE, N.CONNECT_NAME, (SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = G.USER_ID) AS USER_NM "
			+ "FROM BUILD_LOG G LEFT OUTER JOIN BUILD B ON TO_CHAR(B.BUILD_ID) = G.BUILD_ID LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = NVL(G.CONNECT_ID, B.CONNECT_ID) ";

	/** The business locations the resources of an instance go to (by their collect). */
	private static final String INST_LOCS = "SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID "
			+ "JOIN CF_RES_INST_MAP M ON M.SRC_ID = S.SRC_ID WHERE ? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) AND (? IS NULL OR L.SYS_TYPE IS NULL OR L.SYS_TYPE = ?)";

	// ---------------------------------------------------------------------------------------------------- reads

	public HashMap findBuild(String buildId) throws Exception {
		return RepoDB.one(selectBuild("WHERE B.BUILD_ID = ?"), RepoDB.p(RepoDB.num(buildId)));
	}

	public List findBuildParam(String buildId) throws Exception {
		return RepoDB.list("SELECT BUILD_ID, PARAM_SEQ, PARAM_NAME, PARAM_VALUE, PARAM_CLASS FROM BUILD_PARAM WHERE BUILD_ID = ? ORDER BY PARAM_SEQ",
				RepoDB.p(RepoDB.num(buildId)));
	}

	/** Paged list of the builds (CONDITION and ORDER_BY over the alias B). */
	public HashMap getBuildList(HashMap in) throws Exception {
		String sql = selectBuild("WHERE 1 = 1 " + StringHelper.evl(in.get("CONDITION"), "") + " " + StringHelper.evl(in.get("ORDER_BY"), "ORDER BY B.BUILD_ID"));
		return RepoDB.page(sql, null, in);
	}

	public HashMap findBuildFileHistorys(HashMap in) throws Exception {
		return RepoDB.page("SELECT BUILD_ID, UPD_DT, BUILD_LOC, MACHINE_TYPE, UPD_ID, (SELECT MAX(U.USER_NM) FROM C_USER U WHERE TO_CHAR(U.USER_ID) = H.UPD_ID) AS UPD_NM "
				+ "FROM BUILD_FILE_HISTORY H WHERE BUILD_ID = ? " + StringHelper.evl(in.get("ORDER_BY"), "ORDER BY UPD_DT DESC"), RepoDB.p(RepoDB.num(in.get("BUILD_ID"))), in);
	}

	public HashMap findBuildFileHistory(HashMap in) throws Exception {
		return RepoDB.one("SELECT * FROM BUILD_FILE_HISTORY WHERE BUILD_ID = ? AND UPD_DT = ?", RepoDB.p(RepoDB.num(in.get("BUILD_ID")), RepoDB.str(in.get("UPD_DT"))));
	}

	/** Paged build logs filtered by BIZ_ID, TARGET_IP and EXEC_CMD (a part of the command). */
	public HashMap findBuildLogsByParam(HashMap in) throws Exception {
		return RepoDB.page(LOG_SELECT + "WHERE (? IS NULL OR B.BIZ_ID = ?) AND (? IS NULL OR G.TARGET_IP = ?) AND (? IS NULL OR G.EXEC_CMD LIKE '%' || ? || '%') "
				+ StringHelper.evl(in.get("ORDER_BY"), "ORDER BY END_DT DESC"),
				RepoDB.p(RepoDB.str(in.get("BIZ_ID")), RepoDB.num(in.get("BIZ_ID")), RepoDB.str(in.get("TARGET_IP")), RepoDB.str(in.get("TARGET_IP")),
						RepoDB.str(in.get("EXEC_CMD")), RepoDB.str(in.get("EXEC_CMD"))), in);
	}

	public HashMap findBuildLogsByInstId(HashMap in) throws Exception {
		return RepoDB.page(LOG_SELECT + "WHERE G.INST_ID = ? AND (? IS NULL OR G.BUILD_ID = ?) " + StringHelper.evl(in.get("ORDER_BY"), "ORDER BY END_DT DESC"),
				RepoDB.p(RepoDB.num(in.get("INST_ID")), RepoDB.str(in.get("BUILD_ID")), RepoDB.str(in.get("BUILD_ID"))), in);
	}

	public HashMap findBuildLogsForRollbackByInstId(HashMap in) throws Exception {
		return RepoDB.page(LOG_SELECT + "WHERE G.INST_ID = ? AND G.IS_ROLLBACK = 'Y' " + StringHelper.evl(in.get("ORDER_BY"), "ORDER BY START_DT DESC"),
				RepoDB.p(RepoDB.num(in.get("INST_ID"))), in);
	}

	/** BUILD_RESULT_COUNT: the runs of BUILD_ID for the instance INST_ID. */
	public HashMap findBuildLogCountByInstId(HashMap in) throws Exception {
		HashMap out = new HashMap();
		out.put("BUILD_RESULT_COUNT", RepoDB.value("SELECT COUNT(*) FROM BUILD_LOG WHERE INST_ID = ? AND BUILD_ID = ?",
				RepoDB.p(RepoDB.num(in.get("INST_ID")), RepoDB.str(in.get("BUILD_ID")))));
		return out;
	}

	/** One build log (BUILD_ID, START_DT, PAR_BUILD_ID, USER_ID) with the output of the run in LOG_TEXT. */
	public HashMap findBuildLog(HashMap in) throws Exception {
		HashMap row = RepoDB.one(LOG_SELECT + "WHERE G.BUILD_ID = ? AND (? IS NULL OR G.START_DT = ?) AND (? IS NULL OR G.PAR_BUILD_ID = ?) "
				+ "AND (? IS NULL OR G.USER_ID = ?) ORDER BY G.START_DT DESC",
				RepoDB.p(RepoDB.str(in.get("BUILD_ID")), RepoDB.str(in.get("START_DT")), RepoDB.str(in.get("START_DT")), RepoDB.str(in.get("PAR_BUILD_ID")),
						RepoDB.str(in.get("PAR_BUILD_ID")), RepoDB.str(in.get("USER_ID")), RepoDB.str(in.get("USER_ID"))));
		if (row == null) return new HashMap();
		String loc = RepoDB.str(row.get("BUILD_LOG_LOC"));
		row.put("LOG_TEXT", loc != null && new File(loc).isFile() ? new String(FileTransfer.readFile(new File(loc))) : "");
		return row;
	}

	/** The builds that go with the resources of the instance INST_ID (IS_BEFORE: as saved for DEPLOY_ID, else null). */
	public List findBuildListByInstId(HashMap in) throws Exception {
		return RepoDB.list(selectBuildForDeploy("WHERE B.BIZ_LOC_ID IN (" + INST_LOCS + ") ORDER BY B.BUILD_ORDER, B.JOB_GROUP, B.BUILD_ID"),
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID")), RepoDB.num(in.get("INST_ID")), RepoDB.str(in.get("SYS_TYPE")), RepoDB.str(in.get("SYS_TYPE"))));
	}

	/** The builds that go with the resources of the requests the merge deploy DUMMY_INST_ID groups (DEPLOY_MULTI_CR_MAP). */
	public List findBuildListByDummyInstId(HashMap in) throws Exception {
		Object inst = in.get("DUMMY_INST_ID") != null ? in.get("DUMMY_INST_ID") : in.get("INST_ID");
		String locs = INST_LOCS.replace("M.INST_ID = ?", "M.INST_ID IN (SELECT X.INST_ID FROM DEPLOY_MULTI_CR_MAP X WHERE X.DUMMY_INST_ID = ?)");
		return RepoDB.list(selectBuildForDeploy("WHERE B.BIZ_LOC_ID IN (" + locs + ") ORDER BY B.BUILD_ORDER, B.JOB_GROUP, B.BUILD_ID"),
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID")), RepoDB.num(inst), RepoDB.str(in.get("SYS_TYPE")), RepoDB.str(in.get("SYS_TYPE"))));
	}

	/** The builds saved for the deploy DEPLOY_ID. */
	public List findBuildListByDeployId(HashMap in) throws Exception {
		return RepoDB.list(selectBuildForDeploy("WHERE H.BUILD_ID IS NOT NULL ORDER BY B.BUILD_ORDER, B.JOB_GROUP, B.BUILD_ID"), RepoDB.p(RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The builds saved for the deploy DEPLOY_ID that go with its resources (for the rollback list). */
	public List findBuildListByDeployIdNResId(HashMap in) throws Exception {
		return RepoDB.list(selectBuildForDeploy("WHERE H.BUILD_ID IS NOT NULL AND (B.BIZ_LOC_ID IS NULL OR B.BIZ_LOC_ID IN "
				+ "(SELECT R.BIZ_LOC_ID FROM DEPLOY_RES R WHERE R.DEPLOY_ID = ?)) ORDER BY B.BUILD_ORDER, B.JOB_GROUP, B.BUILD_ID"),
				RepoDB.p(RepoDB.num(in.get("DEPLOY_ID")), RepoDB.num(in.get("DEPLOY_ID"))));
	}

	/** The builds of the business locations of the resources CHECK_RES_ID. */
	public List findBuildListByResId(HashMap in) throws Exception {
		List params = new ArrayList();
		params.add(RepoDB.num(in.get("DEPLOY_ID")));
		String ids = inList(in.get("CHECK_RES_ID"), params);
		return RepoDB.list(selectBuildForDeploy("WHERE B.BIZ_LOC_ID IN (SELECT L.BIZ_LOC_ID FROM CF_BIZ_LOC L JOIN CF_SRC S ON S.COLLECT_ID = L.COLLECT_ID "
				+ "WHERE S.SRC_ID IN (" + ids + ")) ORDER BY B.BUILD_ORDER, B.JOB_GROUP, B.BUILD_ID"), params.toArray());
	}

	public List findBuildListByResIdNDummyInstId(HashMap in) throws Exception {
		return findBuildListByResId(in);
	}

	// ---------------------------------------------------------------------------------------------------- writes

	/** Saves the script text and place of BUILD_ID and keeps the old ones in BUILD_FILE_HISTORY. */
	public void saveBuildFile(HashMap in) throws Exception {
		QueryHelper qh = new QueryHelper();
		try {
			qh.begin();
			Object id = RepoDB.num(in.get("BUILD_ID"));
			RepoDB.update(qh, "UPDATE BUILD SET BUILD_TEXT = ?, BUILD_LOC = NVL(?, BUILD_LOC), MACHINE_TYPE = NVL(?, MACHINE_TYPE), UPD_ID = ?, UPD_DT = ? "
					+ "WHERE BUILD_ID = ?", RepoDB.p(in.get("BUILD_TEXT"), RepoDB.str(in.get("BUILD_LOC")), RepoDB.str(in.get("MACHINE_TYPE")),
					RepoDB.str(in.get("UPD_ID")), RepoDB.now(), id));
			RepoDB.update(qh, "DELETE FROM BUILD_FILE_HISTORY WHERE BUILD_ID = ? AND UPD_DT = ?", RepoDB.p(id, RepoDB.now()));
			RepoDB.update(qh, "INSERT INTO BUILD_FILE_HISTORY (BUILD_ID, UPD_DT, BUILD_LOC, BUILD_TEXT, MACHINE_TYPE, UPD_ID) VALUES (?, ?, ?, ?, ?, ?)",
					RepoDB.p(id, RepoDB.now(), RepoDB.str(in.get("BUILD_LOC")), in.get("BUILD_TEXT"), RepoDB.str(in.get("MACHINE_TYPE")), RepoDB.str(in.get("UPD_ID"))));
			qh.commit();
		} catch (Exception e) {
			qh.rollback();
			throw e;
		} finally {
			qh.close();
		}
	}

	/** Writes the script text to the place buildLoc in the folder of the build's connection. */
	public void copy2Server(String buildId, String buildText, String buildLoc) throws Exception {
		HashMap build = findBuild(buildId);
		if (build == null) throw new Exception("Can't find the build " + buildId);
		File dir = ConnectorFactory.getConnectDir(build);
		File f = ConnectorFactory.toLocal(dir, buildLoc);
		FileTransfer.writeFile(f, buildText == null ? new byte[0] : buildText.getBytes());
	}

	// ---------------------------------------------------------------------------------------------------- runs

	/** Runs the build buildId for the instance instId (outside a deploy). */
	public void executeBuild(String buildId, String userId, String instId) throws Exception {
		HashMap build = findBuild(buildId);
		if (build == null) throw new Exception("Can't find the build " + buildId);
		HashMap ctx = new HashMap();
		ctx.put("USER_ID", userId);
		ctx.put("INST_ID", instId);
		HashMap out = runBuild(null, build, ctx, instanceResources(instId, build));
		if (!"S".equals(out.get("RESULT"))) throw new Exception("Build " + buildId + " failed (exit code " + out.get("EXIT_CODE") + ")");
	}

	/** Runs the builds again after a rollback (IS_ROLLBACK Y), over the resources rolled back. */
	public void executeBuildForRollback(List buildIds, List resIds, String userId, String instId) throws Exception {
		StringBuffer failed = new StringBuffer();
		for (int i = 0; buildIds != null && i < buildIds.size(); i++) {
			HashMap build = findBuild(String.valueOf(buildIds.get(i)));
			if (build == null) continue;
			HashMap ctx = new HashMap();
			ctx.put("USER_ID", userId);
			ctx.put("INST_ID", instId);
			ctx.put("IS_ROLLBACK", "Y");
			List params = new ArrayList();
			String ids = inList(resIds == null ? null : resIds.toArray(), params);
			CacheResultSet res = RepoDB.query("SELECT S.SRC_ID AS RES_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID FROM CF_SRC S WHERE S.SRC_ID IN ("
					+ ids + ") ORDER BY S.SRC_ID", params.toArray());
			HashMap out = runBuild(null, build, ctx, res);
			if (!"S".equals(out.get("RESULT"))) failed.append(failed.length() > 0 ? ", " : "").append(build.get("BUILD_ID"));
		}
		if (failed.length() > 0) throw new Exception("Build failed : " + failed);
	}

	/**
	 * Runs one build and writes its BUILD_LOG row. ctx: USER_ID, INST_ID, SYS_TYPE, DEPLOY_ID, DEPLOY_START_DT, IS_BEFORE, IS_ROLLBACK.
	 * resources: the resources the build works on (RES_PATH, RES_NAME ...), handed to the parameter classes.
	 * Returns the log row (RESULT S/F, EXIT_CODE, BUILD_LOG_LOC, OUTPUT).
	 */
	public HashMap runBuild(CommonDAO dao, HashMap build, HashMap ctx, CacheResultSet resources) throws Exception {
		HashMap log = new HashMap();
		log.putAll(ctx);
		log.put("BUILD_ID", String.valueOf(build.get("BUILD_ID")));
		log.put("CONNECT_ID", build.get("CONNECT_ID"));
		log.put("TARGET_IP", build.get("TARGET_IP"));
		String startDt = RepoDB.now();
		log.put("START_DT", startDt);
		String output;
		String result;
		String exitCode;
		if ("H".equals(build.get("BUILD_TYPE"))) {
			HashMap hookIn = new HashMap(build);
			hookIn.putAll(ctx);
			hookIn.put("START_DT", ctx.get("DEPLOY_START_DT") != null ? ctx.get("DEPLOY_START_DT") : startDt);
			log.put("EXEC_CMD", "hook " + build.get("HOOK_CLASS"));
			try {
				IDeployHook hook = (IDeployHook) Class.forName(String.valueOf(build.get("HOOK_CLASS")).trim()).newInstance();
				HashMap out = hook.isTarget(dao, hookIn) ? hook.executeHook(dao, hookIn) : new HashMap();
				result = out == null || out.get("RESULT") == null ? "S" : String.valueOf(out.get("RESULT"));
				output = String.valueOf(out);
			} catch (Exception e) {
				result = "F";
				output = String.valueOf(e);
			}
			exitCode = "S".equals(result) ? "0" : "1";
		} else {
			File dir = ConnectorFactory.getConnectDir(build);
			String loc = RepoDB.str(build.get("BUILD_LOC"));
			if (loc == null) throw new Exception("The build " + build.get("BUILD_ID") + " has no script (BUILD_LOC)");
			File script = ConnectorFactory.toLocal(dir, loc);
			if (!script.isFile() && build.get("BUILD_TEXT") != null) FileTransfer.writeFile(script, String.valueOf(build.get("BUILD_TEXT")).getBytes());
			List cmd = new ArrayList();
			cmd.add("/bin/sh");
			cmd.add(script.getAbsolutePath());
			StringBuffer exec = new StringBuffer("sh " + loc);
			List params = findBuildParam(String.valueOf(build.get("BUILD_ID")));
			for (int i = 0; i < params.size(); i++) {
				String v = paramValue(dao, (HashMap) params.get(i), build, ctx, resources);
				cmd.add(v);
				exec.append(' ').append(v);
			}
			log.put("EXEC_CMD", exec.toString());
			if (!script.isFile()) {
				exitCode = "127";
				output = "Script not found : " + loc;
			} else {
				String[] r = FileTransfer.runShell(dir, (String[]) cmd.toArray(new String[cmd.size()]));
				exitCode = r[0];
				output = r[1];
			}
			result = "0".equals(exitCode) ? "S" : "F";
		}
		String endDt = RepoDB.now();
		File logFile = new File(ConnectorFactory.getDataSubDir("build"), build.get("BUILD_ID") + "/" + startDt + "_" + System.nanoTime() + ".log");
		FileTransfer.writeFile(logFile, (log.get("EXEC_CMD") + "\n" + output + "\nexit code " + exitCode + "\n").getBytes());
		log.put("END_DT", endDt);
		log.put("RESULT", result);
		log.put("EXIT_CODE", exitCode);
		log.put("BUILD_LOG_LOC", logFile.getPath());
		new BuildManager().saveBuildLog(dao, log);
		log.put("OUTPUT", output);
		return log;
	}

	/** A parameter: the IDynaParam class PARAM_CLASS computes it, else PARAM_VALUE. */
	private String paramValue(CommonDAO dao, HashMap param, HashMap build, HashMap ctx, CacheResultSet resources) throws Exception {
		String cls = RepoDB.str(param.get("PARAM_CLASS"));
		if (cls == null) return StringHelper.evl(param.get("PARAM_VALUE"), "");
		HashMap in = new HashMap(build);
		in.putAll(ctx);
		in.putAll(param);
		if (resources != null) {
			resources.initRow();
			if (resources.next()) {
				in.put("RES_ID", resources.getString("RES_ID"));
				in.put("RES_PATH", resources.getString("RES_PATH"));
				in.put("RES_NAME", resources.getString("RES_NAME"));
			}
			resources.initRow();
			in.put("ALL_RESOURCE_RS", resources);
		}
		IDynaParam p = (IDynaParam) Class.forName(cls).newInstance();
		return StringHelper.evl(p.getParam(dao, in), "");
	}

	/** The resources of the instance (or of the requests of a merge deploy's dummy instance) in the build's collect. */
	private CacheResultSet instanceResources(String instId, HashMap build) throws Exception {
		return RepoDB.query("SELECT S.SRC_ID AS RES_ID, S.SPATH AS RES_PATH, S.SNAME AS RES_NAME, S.COLLECT_ID, M.VERSION_ID, M.DEV_VERSION_ID "
				+ "FROM CF_RES_INST_MAP M JOIN CF_SRC S ON S.SRC_ID = M.SRC_ID WHERE (? IN (M.INST_ID, (SELECT W.PAR_INST_ID FROM WF_INST W WHERE W.INST_ID = M.INST_ID)) OR M.INST_ID IN "
				+ "(SELECT D.INST_ID FROM DEPLOY_MULTI_CR_MAP D WHERE D.DUMMY_INST_ID = ?)) AND (? IS NULL OR S.COLLECT_ID = ?) ORDER BY S.SRC_ID",
				RepoDB.p(RepoDB.num(instId), RepoDB.num(instId), RepoDB.str(build.get("COLLECT_ID")), RepoDB.num(build.get("COLLECT_ID"))));
	}

	// ---------------------------------------------------------------------------------------------------- helpers

	private static String selectBuild(String where) {
		return "SELECT B.BUILD_ID, B.BIZ_ID, B.BIZ_LOC_ID, B.CONNECT_ID, NVL(B.TARGET_IP, N.TARGET_IP) AS TARGET_IP, B.BUILD_NAME, B.BUILD_LOC, B.BUILD_TEXT, "
				+ "B.BUILD_TYPE, B.HOOK_CLASS, B.JOB_GROUP, B.CALL_YN, B.DISTINCT_YN, B.BEFORE_YN, B.BUILD_ORDER, NVL(B.MACHINE_TYPE, N.MACHINE_TYPE) AS MACHINE_TYPE, "
				+ "B.UPD_ID, B.UPD_DT, N.CONNECT_TYPE, N.CONNECT_NAME, N.TARGET_PORT, L.COLLECT_ID, L.TARGET_PATH AS LOC_TARGET_PATH "
				+ "FROM BUILD B LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = B.CONNECT_ID LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = B.BIZ_LOC_ID " + where;
	}

	/** builds with IS_BEFORE as the deploy (first parameter) saved it */
	private static String selectBuildForDeploy(String where) {
		return "SELECT B.BUILD_ID, B.BIZ_ID, B.BIZ_LOC_ID, B.CONNECT_ID, NVL(B.TARGET_IP, N.TARGET_IP) AS TARGET_IP, B.BUILD_NAME, B.BUILD_LOC, "
				+ "B.BUILD_TYPE, B.HOOK_CLASS, B.JOB_GROUP, B.CALL_YN, B.DISTINCT_YN, B.BEFORE_YN, B.BUILD_ORDER, NVL(B.MACHINE_TYPE, N.MACHINE_TYPE) AS MACHINE_TYPE, "
				+ "N.CONNECT_TYPE, N.CONNECT_NAME, L.COLLECT_ID, H.IS_BEFORE "
				+ "FROM BUILD B LEFT OUTER JOIN CF_CONNECT N ON N.CONNECT_ID = B.CONNECT_ID LEFT OUTER JOIN CF_BIZ_LOC L ON L.BIZ_LOC_ID = B.BIZ_LOC_ID "
				+ "LEFT OUTER JOIN DEPLOY_HOOK H ON H.BUILD_ID = B.BUILD_ID AND H.DEPLOY_ID = ? " + where;
	}

	/** "?, ?, ..." for the values of an array (a never matching NULL when empty); the values go to params. */
	static String inList(Object arr, List params) {
		Object[] a = arr instanceof Object[] ? (Object[]) arr : (arr == null ? new Object[0] : new Object[] {arr});
		if (a.length == 0) {
			params.add(null);
			return "?";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < a.length; i++) {
			sb.append(i == 0 ? "?" : ", ?");
			params.add(RepoDB.num(a[i]));
		}
		return sb.toString();
	}

	static Map copy(Map m) {
		return m == null ? new HashMap() : new HashMap(m);
	}
}
