/* Stand-in for the missing class com.ellenix.cf.rt.module.ModuleMgr, also the implementation of IModuleMgr handed out by
   CFAppInit.getModuleMgr(): deploy modules, their make and deploy places and their resources, over the database,
   written from its callers. */
package com.ellenix.cf.rt.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.common.RepoDB;

public class ModuleMgr implements IModuleMgr {

	static final String LOC = "SELECT L.MODULE_ID, M.MODULE_NAME, M.MODULE_TYPE, L.SYS_TYPE, L.CONNECT_ID, N.CONNECT_NAME, N.MACHINE_TYPE, "
			+ "N.CONNECT_TYPE, N.TARGET_IP, N.TARGET_PORT, L.MODULE_PATH, L.MAKE_PATH, L.DEL_YN, L.ALL_SCRIPT_ID "
			+ "FROM CF_MODULE_LOC L JOIN CF_MODULE M ON M.MODULE_ID = L.MODULE_ID LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	static final String DEPLOY_LOC = "SELECT L.MODULE_ID, M.MODULE_NAME, M.MODULE_TYPE, L.SYS_TYPE, L.CONNECT_ID, N.CONNECT_NAME, N.MACHINE_TYPE, "
			+ "N.CONNECT_TYPE, N.TARGET_IP, N.TARGET_PORT, L.DEPLOY_PATH, L.DEL_YN, L.ALL_SCRIPT_ID "
			+ "FROM CF_MODULE_DEPLOY_LOC L JOIN CF_MODULE M ON M.MODULE_ID = L.MODULE_ID LEFT JOIN CF_CONNECT N ON N.CONNECT_ID = L.CONNECT_ID ";

	private static void run(Work work) throws Exception {
		ModuleDAO dao = new ModuleDAO();
		try {
			dao.begin();
			work.run(dao);
			dao.commit();
		} catch (Exception e) {
			dao.rollback();
			throw e;
		} finally {
			dao.close();
		}
	}

	private interface Work {
		void run(ModuleDAO dao) throws Exception;
	}

	public void insertNewModule(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				dao.insertModuleBasic(inHash);
			}
		});
	}

	public void updateModule(final HashMap inHash) throws Exception {
		updateModuleBasic(inHash);
	}

	public void updateModuleBasic(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				dao.updateModuleBasic(inHash);
			}
		});
	}

	/** deletes a module with its places and resource links */
	public void deleteModule(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				Object id = RepoDB.num(inHash.get("MODULE_ID"));
				QueryHelper qh = dao.getQueryHelper();
				RepoDB.update(qh, "DELETE FROM CF_MODULE_RES_MAP WHERE MODULE_ID = ?", RepoDB.p(id));
				RepoDB.update(qh, "DELETE FROM CF_MODULE_LOC WHERE MODULE_ID = ?", RepoDB.p(id));
				RepoDB.update(qh, "DELETE FROM CF_MODULE_DEPLOY_LOC WHERE MODULE_ID = ?", RepoDB.p(id));
				RepoDB.update(qh, "DELETE FROM CF_MODULE WHERE MODULE_ID = ?", RepoDB.p(id));
			}
		});
	}

	/** the module row with LOC_LIST and DEPLOY_LOC_LIST */
	public HashMap getModuleInfoByModuleId(HashMap inHash) throws Exception {
		HashMap map = RepoDB.one(ModuleDAO.MODULE + "WHERE M.MODULE_ID = ?", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
		if (map == null) throw new Exception("Module not found: " + inHash.get("MODULE_ID"));
		map.put("LOC_LIST", findModuleLocListByModuleId(inHash));
		map.put("DEPLOY_LOC_LIST", findModuleDeployLocListByModuleId(inHash));
		return map;
	}

	/** the same within the caller's DAO */
	public HashMap getModuleInfoByModuleId(CFCommonDAO dao, HashMap inHash) throws Exception {
		QueryHelper qh = dao == null ? null : dao.getQueryHelper();
		HashMap map = RepoDB.one(qh, ModuleDAO.MODULE + "WHERE M.MODULE_ID = ?", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
		if (map == null) throw new Exception("Module not found: " + inHash.get("MODULE_ID"));
		map.put("LOC_LIST", RepoDB.list(qh, LOC + "WHERE L.MODULE_ID = ? ORDER BY L.SYS_TYPE", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID")))));
		map.put("DEPLOY_LOC_LIST", RepoDB.list(qh, DEPLOY_LOC + "WHERE L.MODULE_ID = ? ORDER BY L.SYS_TYPE", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID")))));
		return map;
	}

	public List getResListByModuleId(HashMap inHash) throws Exception {
		return RepoDB.list("SELECT R.MODULE_ID, S.SRC_ID, S.SRC_ID AS RES_ID, S.COLLECT_ID, C.COLLECT_NAME, S.SPATH, S.SNAME, S.SPATH AS RES_PATH, "
				+ "S.SNAME AS RES_NAME FROM CF_MODULE_RES_MAP R JOIN CF_SRC S ON S.SRC_ID = R.SRC_ID JOIN CF_COLLECT C ON C.COLLECT_ID = S.COLLECT_ID "
				+ "WHERE R.MODULE_ID = ? ORDER BY S.SPATH, S.SNAME", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
	}

	public List findModuleLocListByModuleId(HashMap inHash) throws Exception {
		return RepoDB.list(LOC + "WHERE L.MODULE_ID = ? ORDER BY L.SYS_TYPE", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
	}

	public List findModuleDeployLocListByModuleId(HashMap inHash) throws Exception {
		return RepoDB.list(DEPLOY_LOC + "WHERE L.MODULE_ID = ? ORDER BY L.SYS_TYPE", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID"))));
	}

	private static Object[] byValue(HashMap inHash, String pathColumn, StringBuffer where) {
		List params = new ArrayList();
		where.append("WHERE L.MODULE_ID = ?");
		params.add(RepoDB.num(inHash.get("MODULE_ID")));
		if (RepoDB.str(inHash.get("SYS_TYPE")) != null) { where.append(" AND L.SYS_TYPE = ?"); params.add(RepoDB.str(inHash.get("SYS_TYPE"))); }
		if (RepoDB.str(inHash.get("CONNECT_ID")) != null) { where.append(" AND L.CONNECT_ID = ?"); params.add(RepoDB.str(inHash.get("CONNECT_ID"))); }
		if (RepoDB.str(inHash.get(pathColumn)) != null) { where.append(" AND L." + pathColumn + " = ?"); params.add(RepoDB.str(inHash.get(pathColumn))); }
		return params.toArray();
	}

	/** a make place by MODULE_ID, SYS_TYPE, CONNECT_ID, MODULE_PATH */
	public CacheResultSet findModuleLocInfoByValue(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer();
		Object[] params = byValue(inHash, "MODULE_PATH", where);
		return RepoDB.query(LOC + where, params);
	}

	/** a deploy place by MODULE_ID, SYS_TYPE, CONNECT_ID, DEPLOY_PATH */
	public CacheResultSet findModuleDeployLocInfoByValue(HashMap inHash) throws Exception {
		StringBuffer where = new StringBuffer();
		Object[] params = byValue(inHash, "DEPLOY_PATH", where);
		return RepoDB.query(DEPLOY_LOC + where, params);
	}

	/** modules of a business (BIZ_ID) whose name holds MODULE_NAME */
	public List findModuleListByBizIdNModuleName(HashMap inHash) throws Exception {
		List params = new ArrayList();
		StringBuffer sql = new StringBuffer(ModuleDAO.MODULE + "WHERE 1 = 1");
		if (RepoDB.str(inHash.get("BIZ_ID")) != null) { sql.append(" AND M.BIZ_ID = ?"); params.add(RepoDB.num(inHash.get("BIZ_ID"))); }
		if (RepoDB.str(inHash.get("MODULE_NAME")) != null) {
			sql.append(" AND UPPER(M.MODULE_NAME) LIKE ?");
			params.add("%" + RepoDB.str(inHash.get("MODULE_NAME")).replace('*', '%').toUpperCase() + "%");
		}
		return RepoDB.list(sql + " ORDER BY M.MODULE_NAME", params.toArray());
	}

	/** the modules a resource (RES_ID) belongs to */
	public List getModuleListByResId(HashMap inHash) throws Exception {
		return RepoDB.list(ModuleDAO.MODULE.replace("SELECT M.MODULE_ID,", "SELECT M.MODULE_ID, R.SRC_ID AS RES_ID,")
				+ "JOIN CF_MODULE_RES_MAP R ON R.MODULE_ID = M.MODULE_ID WHERE R.SRC_ID = ? ORDER BY M.MODULE_NAME",
				RepoDB.p(RepoDB.num(inHash.get("RES_ID"))));
	}

	public void saveAddModuleLoc(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				dao.insert(inHash);
			}
		});
	}

	public void saveModifyModuleLoc(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				dao.update(inHash);
			}
		});
	}

	public void saveAddModuleDeployLoc(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				RepoDB.update(dao.getQueryHelper(), "INSERT INTO CF_MODULE_DEPLOY_LOC (MODULE_ID, SYS_TYPE, CONNECT_ID, DEPLOY_PATH, DEL_YN, ALL_SCRIPT_ID) "
						+ "VALUES (?, ?, ?, ?, ?, ?)", RepoDB.p(RepoDB.num(inHash.get("MODULE_ID")), RepoDB.str(inHash.get("SYS_TYPE")),
						RepoDB.str(inHash.get("CONNECT_ID")), RepoDB.str(inHash.get("DEPLOY_PATH")), RepoDB.str(inHash.get("DEL_YN")),
						RepoDB.num(inHash.get("ALL_SCRIPT_ID"))));
			}
		});
	}

	public void saveModifyModuleDeployLoc(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				RepoDB.update(dao.getQueryHelper(), "UPDATE CF_MODULE_DEPLOY_LOC SET DEPLOY_PATH = ?, DEL_YN = ?, ALL_SCRIPT_ID = ? "
						+ "WHERE MODULE_ID = ? AND SYS_TYPE = ? AND CONNECT_ID = ?", RepoDB.p(RepoDB.str(inHash.get("DEPLOY_PATH")),
						RepoDB.str(inHash.get("DEL_YN")), RepoDB.num(inHash.get("ALL_SCRIPT_ID")), RepoDB.num(inHash.get("MODULE_ID")),
						RepoDB.str(inHash.get("SYS_TYPE")), RepoDB.str(inHash.get("CONNECT_ID"))));
			}
		});
	}

	/** the module ids of MODULE_ID (String[] or one id); an entry may carry its type after a separator */
	private static String[] moduleIds(Object o) {
		String[] ids = o instanceof String[] ? (String[]) o : o == null ? new String[0] : new String[] {o.toString()};
		List list = new ArrayList();
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i] == null ? "" : ids[i].trim().split("[|:,^]")[0].trim();
			if (id.length() > 0) list.add(id);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** links a resource (RES_ID) to the modules MODULE_ID */
	public void saveAddModuleResMap(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				String[] ids = moduleIds(inHash.get("MODULE_ID"));
				Object resId = RepoDB.num(inHash.get("RES_ID"));
				for (int i = 0; i < ids.length; i++) {
					RepoDB.update(dao.getQueryHelper(), "DELETE FROM CF_MODULE_RES_MAP WHERE MODULE_ID = ? AND SRC_ID = ?", RepoDB.p(RepoDB.num(ids[i]), resId));
					RepoDB.update(dao.getQueryHelper(), "INSERT INTO CF_MODULE_RES_MAP (MODULE_ID, SRC_ID, CRE_ID, CRE_DT) VALUES (?, ?, ?, ?)",
							RepoDB.p(RepoDB.num(ids[i]), resId, RepoDB.num(inHash.get("USER_ID")), RepoDB.now()));
				}
			}
		});
	}

	public void saveDelModuleResMap(final HashMap inHash) throws Exception {
		run(new Work() {
			public void run(ModuleDAO dao) throws Exception {
				String[] ids = moduleIds(inHash.get("MODULE_ID"));
				for (int i = 0; i < ids.length; i++) {
					RepoDB.update(dao.getQueryHelper(), "DELETE FROM CF_MODULE_RES_MAP WHERE MODULE_ID = ? AND SRC_ID = ?",
							RepoDB.p(RepoDB.num(ids[i]), RepoDB.num(inHash.get("RES_ID"))));
				}
			}
		});
	}

	/** the places (of SYS_TYPE when given) of the modules of the resources CHECK_RES_ID and of the modules added to the
	    deploy: added to the instance (DEPLOY_ADD_MODULE by INST_ID, SYS_TYPE) or, with byDeploy, put in the deploy request
	    (DEPLOY_MODULE by DEPLOY_ID) */
	private List places(QueryHelper qh, String select, HashMap inHash, boolean byDeploy) throws Exception {
		Object o = inHash.get("CHECK_RES_ID");
		String[] resIds = o instanceof String[] ? (String[]) o : o == null ? new String[0] : o.toString().split(",");
		List params = new ArrayList();
		StringBuffer modules = new StringBuffer("SELECT R.MODULE_ID FROM CF_MODULE_RES_MAP R WHERE R.SRC_ID IN (");
		for (int i = 0; i < resIds.length; i++) {
			modules.append(i == 0 ? "?" : ", ?");
			params.add(RepoDB.num(resIds[i]));
		}
		if (resIds.length == 0) modules.append("NULL");
		modules.append(")");
		String sysType = RepoDB.str(inHash.get("SYS_TYPE"));
		if (byDeploy && sysType == null) {
			sysType = RepoDB.value(qh, "SELECT SYS_TYPE FROM DEPLOY WHERE DEPLOY_ID = ?", RepoDB.p(RepoDB.num(inHash.get("DEPLOY_ID"))));
		}
		if (byDeploy) {
			modules.append(" UNION SELECT D.MODULE_ID FROM DEPLOY_MODULE D WHERE D.DEPLOY_ID = ? AND D.MODULE_ID IS NOT NULL");
			params.add(RepoDB.num(inHash.get("DEPLOY_ID")));
		} else if (RepoDB.str(inHash.get("INST_ID")) != null) {
			modules.append(" UNION SELECT A.MODULE_ID FROM DEPLOY_ADD_MODULE A WHERE A.INST_ID = ?");
			params.add(RepoDB.num(inHash.get("INST_ID")));
			if (sysType != null) {
				modules.append(" AND A.SYS_TYPE = ?");
				params.add(sysType);
			}
		}
		StringBuffer sql = new StringBuffer(select + "WHERE L.MODULE_ID IN (" + modules + ")");
		if (sysType != null) {
			sql.append(" AND L.SYS_TYPE = ?");
			params.add(sysType);
		}
		return RepoDB.list(qh, sql + " ORDER BY M.MODULE_NAME, L.SYS_TYPE", params.toArray());
	}

	public List getModuleInfoWithAddDeployByInstIdResIds(HashMap inHash) throws Exception {
		return places(null, LOC, inHash, false);
	}

	public List getModuleInfoWithAddDeployByInstIdResIds(CFCommonDAO dao, HashMap inHash) throws Exception {
		return places(dao == null ? null : dao.getQueryHelper(), LOC, inHash, false);
	}

	public List getModuleDeployInfoByInstIdResIds(CFCommonDAO dao, HashMap inHash) throws Exception {
		return places(dao == null ? null : dao.getQueryHelper(), DEPLOY_LOC, inHash, false);
	}

	public List getModuleInfoWithAddDeployByDeployId(HashMap inHash) throws Exception {
		return places(null, LOC, inHash, true);
	}
}
