/* Stand-in for the missing class com.ellenix.cf.rt.script.AllScriptMgr: script files (build / deploy scripts run on a
   server) and their parameters, over the database, written from its callers. */
package com.ellenix.cf.rt.script;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class AllScriptMgr {

	private static final String SELECT = "SELECT ALL_SCRIPT_ID, ALL_SCRIPT_ID AS SCRIPT_ID, SCRIPT_NAME, SCRIPT_TYPE, SCRIPT_DESC, SCRIPT_PATH, "
			+ "SCRIPT_TEXT, BUILD_CLASS, BUILD_PARAM_CLASS, CRE_ID, CRE_DT, UPD_ID, UPD_DT FROM CF_ALL_SCRIPT ";

	/** script files whose name holds SCRIPT_NAME (all when absent) */
	public CacheResultSet getScriptFileList(HashMap inHash) throws Exception {
		String name = RepoDB.str(inHash.get("SCRIPT_NAME"));
		if (name == null) return RepoDB.query(SELECT + "ORDER BY SCRIPT_NAME", null);
		return RepoDB.query(SELECT + "WHERE UPPER(SCRIPT_NAME) LIKE ? ORDER BY SCRIPT_NAME", RepoDB.p("%" + name.replace('*', '%').toUpperCase() + "%"));
	}

	private static Object id(HashMap inHash) {
		Object id = inHash.get("SCRIPT_ID");
		if (RepoDB.str(id) == null) id = inHash.get("ALL_SCRIPT_ID");
		return RepoDB.num(id);
	}

	public HashMap getScriptFileInfoById(HashMap inHash) throws Exception {
		return RepoDB.one(SELECT + "WHERE ALL_SCRIPT_ID = ?", RepoDB.p(id(inHash)));
	}

	public List getScriptFileParamListByScriptId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT ALL_SCRIPT_ID, PARAM_ID, PARAM_TYPE, PARAM_VALUE FROM CF_ALL_SCRIPT_PARAM WHERE ALL_SCRIPT_ID = ? ORDER BY PARAM_ID",
				RepoDB.p(id(inHash)));
	}

	private interface Work {
		void run(QueryHelper qh) throws Exception;
	}

	private static void run(Work work) throws Exception {
		CFCommonDAO dao = new CFCommonDAO();
		try {
			dao.begin();
			work.run(dao.getQueryHelper());
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	private static void params(QueryHelper qh, Object id, List paramList) throws Exception {
		RepoDB.update(qh, "DELETE FROM CF_ALL_SCRIPT_PARAM WHERE ALL_SCRIPT_ID = ?", RepoDB.p(id));
		for (int i = 0; paramList != null && i < paramList.size(); i++) {
			HashMap p = (HashMap) paramList.get(i);
			RepoDB.update(qh, "INSERT INTO CF_ALL_SCRIPT_PARAM (ALL_SCRIPT_ID, PARAM_ID, PARAM_TYPE, PARAM_VALUE) VALUES (?, ?, ?, ?)",
					RepoDB.p(id, RepoDB.num(p.get("PARAM_ID")), RepoDB.str(p.get("PARAM_TYPE")), RepoDB.str(p.get("PARAM_VALUE"))));
		}
	}

	/** a new script file with its parameters; ALL_SCRIPT_ID is put back into the map */
	public void createScriptFile(final HashMap inHash, final List paramList) throws Exception {
		run(new Work() {
			public void run(QueryHelper qh) throws Exception {
				long id = RepoDB.nextId(qh, "CF_ALL_SCRIPT", "ALL_SCRIPT_ID");
				String now = RepoDB.now();
				RepoDB.update(qh, "INSERT INTO CF_ALL_SCRIPT (ALL_SCRIPT_ID, SCRIPT_NAME, SCRIPT_TYPE, SCRIPT_DESC, SCRIPT_PATH, SCRIPT_TEXT, BUILD_CLASS, "
						+ "BUILD_PARAM_CLASS, CRE_ID, CRE_DT, UPD_ID, UPD_DT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", RepoDB.p(new Long(id),
						RepoDB.str(inHash.get("SCRIPT_NAME")), RepoDB.str(inHash.get("SCRIPT_TYPE")), RepoDB.str(inHash.get("SCRIPT_DESC")),
						RepoDB.str(inHash.get("SCRIPT_PATH")), RepoDB.str(inHash.get("SCRIPT_TEXT")), RepoDB.str(inHash.get("BUILD_CLASS")),
						RepoDB.str(inHash.get("BUILD_PARAM_CLASS")), RepoDB.str(inHash.get("SESS_USER_ID")), now, RepoDB.str(inHash.get("SESS_USER_ID")), now));
				params(qh, new Long(id), paramList);
				inHash.put("ALL_SCRIPT_ID", String.valueOf(id));
			}
		});
	}

	public void updateScriptFile(final HashMap inHash, final List paramList) throws Exception {
		run(new Work() {
			public void run(QueryHelper qh) throws Exception {
				Object id = RepoDB.num(inHash.get("ALL_SCRIPT_ID"));
				RepoDB.update(qh, "UPDATE CF_ALL_SCRIPT SET SCRIPT_NAME = ?, SCRIPT_TYPE = ?, SCRIPT_DESC = ?, SCRIPT_PATH = ?, SCRIPT_TEXT = ?, "
						+ "BUILD_CLASS = ?, BUILD_PARAM_CLASS = ?, UPD_ID = ?, UPD_DT = ? WHERE ALL_SCRIPT_ID = ?", RepoDB.p(RepoDB.str(inHash.get("SCRIPT_NAME")),
						RepoDB.str(inHash.get("SCRIPT_TYPE")), RepoDB.str(inHash.get("SCRIPT_DESC")), RepoDB.str(inHash.get("SCRIPT_PATH")),
						RepoDB.str(inHash.get("SCRIPT_TEXT")), RepoDB.str(inHash.get("BUILD_CLASS")), RepoDB.str(inHash.get("BUILD_PARAM_CLASS")),
						RepoDB.str(inHash.get("SESS_USER_ID")), RepoDB.now(), id));
				params(qh, id, paramList);
			}
		});
	}

	public void deleteScriptFile(final String scriptId) throws Exception {
		run(new Work() {
			public void run(QueryHelper qh) throws Exception {
				RepoDB.update(qh, "DELETE FROM CF_ALL_SCRIPT_PARAM WHERE ALL_SCRIPT_ID = ?", RepoDB.p(RepoDB.num(scriptId)));
				RepoDB.update(qh, "DELETE FROM CF_ALL_SCRIPT WHERE ALL_SCRIPT_ID = ?", RepoDB.p(RepoDB.num(scriptId)));
			}
		});
	}
}
