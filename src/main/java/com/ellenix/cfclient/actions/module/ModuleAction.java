/*
 * Dispatches module management requests by CALL_TYPE. Searches build SQL condition fragments from
 * request fields and run keyed queries through CFCommonDAO, while most create, edit and location
 * calls go to the module manager from CFAppInit. A few deletions use ModuleDAO or ResourceDAO
 * directly inside a begin and commit, then read the module again for the response. Results go out
 * through genOutputHash, and execute always adds the param hash with a MESSAGE that is empty on
 * success or holds the exception text.
 */
package com.ellenix.cfclient.actions.module;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.deploy.DeployManager;
import com.ellenix.cf.rt.module.IModuleMgr;
import com.ellenix.cf.rt.module.ModuleDAO;
import com.ellenix.cf.rt.resources.ResourceDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.express.server.actions.ExpressAction;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class ModuleAction extends ExpressAction {
	public HashMap execute(HashMap input) throws Exception {
		HashMap output = new HashMap();
		HashMap param = new HashMap();

		try {
			// A null CALL_TYPE matches no branch, so the response holds only an empty MESSAGE.
			String callType = (String) input.get("CALL_TYPE");

			if ("MODULE_MGR_LIST".equals(callType)) {
				getModuleMgrList(output, input);
			} else if ("MODULE_LIST".equals(callType)) {
				getModuleList(output, input);
			} else if ("MY_MODULE_LIST".equals(callType)) {
				getMyModuleList(output, input);
			} else if ("GET_MODULE_BY_RES_ID".equals(callType)) {
				getModuleListByResId(output, input, param);
			} else if ("GET_ADD_DEPLOY_MODULE_LIST".equals(callType)) {
				getAddDeployModuleList(output, input);
			} else if ("SAVE_ADD_DEPLOY_MODULE_LIST".equals(callType)) {
				saveAddDeployModuleList(output, input, param);
			} else if ("GET_MODULE_SEARCH_LIST".equals(callType)) {
				getModuleSearchList(output, input);
			} else if ("ADD_MODULE_RES_MAP".equals(callType)) {
				saveAddModuleResMap(output, input, param);
			} else if ("DEL_MODULE_RES_MAP".equals(callType)) {
				saveDelModuleResMap(output, input, param);
			} else if ("ADD_MODULE".equals(callType)) {
				// The creating user comes from the session, not the request, and is written into
				// input before the manager inserts the module.
				input.put("USER_ID", String.valueOf(getSessionHelper().getUserId()));
				CFAppInit.getModuleMgr().insertNewModule(input);
			} else if ("EDIT_MODULE".equals(callType)) {
				CFAppInit.getModuleMgr().updateModule(input);
			} else if ("DELETE_MODULE".equals(callType)) {
				CFAppInit.getModuleMgr().deleteModule(input);
			} else if ("MODULE_RES_MAP_LIST".equals(callType)) {
				genOutputHash(output, CFAppInit.getModuleMgr().getResListByModuleId(input));
			} else if ("MODULE_DEPLOY_LOC_LIST".equals(callType)) {
				genOutputHash(output, CFAppInit.getModuleMgr().findModuleDeployLocListByModuleId(input));
			} else if ("MODULE_INFO_SELECT".equals(callType)) {	
				// Module info is merged into the param hash, unlike the other reads, which fill
				// the output list.
				param.putAll(CFAppInit.getModuleMgr().getModuleInfoByModuleId(input));
			} else if ("MODULE_INFO_LOC".equals(callType)) {
				genOutputHash(output, CFAppInit.getModuleMgr().findModuleLocListByModuleId(input));
			} else if ("DELETE_MODULE_INFO_LOC".equals(callType)) {
				saveDelModuleInfoLoc(output, input, param);
			} else if ("EDIT_MODULE_BASIC".equals(callType)) {
				CFAppInit.getModuleMgr().updateModuleBasic(input);
			} else if ("INSERT_MODULE_LOC".equals(callType)) {
				CFAppInit.getModuleMgr().saveAddModuleLoc(input);
			} else if ("MODIFY_MODULE_LOC".equals(callType)) {
				CFAppInit.getModuleMgr().saveModifyModuleLoc(input);
			} else if ("DELETE_MODULE_DEPLOY_LOC".equals(callType)) {
				saveDelModuleDeployLoc(output, input, param);
			} else if ("INSERT_MODULE_DEPLOYLOC".equals(callType)) {
				CFAppInit.getModuleMgr().saveAddModuleDeployLoc(input);
			} else if ("MODIFY_MODULE_DEPLYLOC".equals(callType)) {
				CFAppInit.getModuleMgr().saveModifyModuleDeployLoc(input);
			}

			param.put("MESSAGE", "");
			genParamHash(output, param);
		} catch (Exception e) {
			param.put("MESSAGE", e.getMessage());
			genParamHash(output, param);
			e.printStackTrace();
		}
		return output;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	public void getModuleMgrList(HashMap output, HashMap input) throws Exception {
		CommonDAO dao = null;
		try {
			HashMap inHash = new HashMap();
			String queryKey = "com.ellenix.cfclient.module.getModuleMgrListByBizId";
			dao = new CFCommonDAO();
			// Each fragment starts with " and " so they chain: BIZ_ID "12" and MODULE_NAME "ab"
			// give " and a.BIZ_ID = 12 and a.MODULE_NAME LIKE '%ab%'"; a non-numeric BIZ_ID makes
			// parseLong throw.
			StringBuffer where = new StringBuffer();
			if (!StringHelper.isNull((String) input.get("BIZ_ID"))) {
				where.append(" and a.BIZ_ID = " + Long.parseLong(((String) input.get("BIZ_ID")).trim()));
			}
			if (!StringHelper.isNull((String) input.get("MODULE_DESC"))) {
				where.append(" and a.MODULE_DESC LIKE '%" + escapeSqlLiteral(input.get("MODULE_DESC")) + "%'");
			}
			if (!StringHelper.isNull((String) input.get("MODULE_NAME"))) {
				where.append(" and a.MODULE_NAME LIKE '%" + escapeSqlLiteral(input.get("MODULE_NAME")) + "%'");
			}
			

			inHash.put("CONDITION1", where.toString());
			// Any non-empty D_MAKE_YN adds this fixed clause, whatever its value; when absent,
			// CONDITION2 is left out of inHash.
			if(!StringHelper.isNull((String) input.get("D_MAKE_YN"))){
				inHash.put("CONDITION2", " where aa.d_make_yn='Y' and par_biz_id=6 and aa.module_type='01' ");
			}

			// inHash both fills the SQL template and serves as the query parameters, and the
			// cached rows become a list of maps for the output.
			List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey,QueryService.getInstance().getSQL(queryKey, inHash),inHash));
			genOutputHash(output, mapList);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(dao);
		}
	}
	
	public void getModuleList(HashMap output, HashMap input) throws Exception {
		CommonDAO dao = null;
		try {
			HashMap inHash = new HashMap();
			String queryKey = "com.ellenix.cfclient.module.getModuleListByBizId";
			dao = new CFCommonDAO();
			StringBuffer where = new StringBuffer();
			if (!StringHelper.isNull((String) input.get("BIZ_ID"))) {
				where.append(" and a.BIZ_ID = " + Long.parseLong(((String) input.get("BIZ_ID")).trim()));
			}
			if (!StringHelper.isNull((String) input.get("MODULE_DESC"))) {
				where.append(" and a.MODULE_DESC LIKE '%" + escapeSqlLiteral(input.get("MODULE_DESC")) + "%'");
			}
			if (!StringHelper.isNull((String) input.get("MODULE_NAME"))) {
				where.append(" and a.MODULE_NAME LIKE '%" + escapeSqlLiteral(input.get("MODULE_NAME")) + "%'");
			}
			

			// Same filters as getModuleMgrList, but under CONDITION and with no second clause.
			inHash.put("CONDITION", where.toString());

			List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey,QueryService.getInstance().getSQL(queryKey, inHash),inHash));
			genOutputHash(output, mapList);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(dao);
		}
	}

	public void getMyModuleList(HashMap output, HashMap input)
			throws Exception {
		CommonDAO dao = null;
		try {
			HashMap inHash = new HashMap();
			// The user id is taken from the session, so the request cannot supply a different one.
			inHash.put("USER_ID", String.valueOf(getSessionHelper().getUserId()));
			String queryKey = "com.ellenix.cfclient.module.getModuleListByBizIdNUserId";
			dao = new CFCommonDAO();
			StringBuffer where = new StringBuffer();
			if (!StringHelper.isNull((String) input.get("MODULE_NAME"))) {
				where.append(" and a.MODULE_NAME LIKE '%" + escapeSqlLiteral(input.get("MODULE_NAME")) + "%'");
			}
			inHash.put("CONDITION", where.toString());

			List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(
					queryKey, QueryService.getInstance().getSQL(queryKey,
							inHash), inHash));
			genOutputHash(output, mapList);
		} catch (Exception e) {
			throw e;
		} finally {

			DBHelper.release(dao);
		}
	}

	public void getModuleSearchList(HashMap output, HashMap input)
			throws Exception {
		try {
			CommonDAO dao = null;

			try {
				String queryKey = "com.ellenix.cfclient.module.getModuleListByModuleName";
				dao = new CFCommonDAO();
				StringBuffer where = new StringBuffer();
				if (!StringHelper.isNull((String) input.get("MODULE_NAME"))) {
					where.append(" and a.MODULE_NAME LIKE '%" + escapeSqlLiteral(input.get("MODULE_NAME")) + "%' ");
				}
				// LIKE is used without wildcards here, so it matches the exact type unless the
				// value holds % or _.
				if (!StringHelper.isNull((String) input.get("MODULE_TYPE"))) {
					where.append(" and a.MODULE_TYPE LIKE '" + escapeSqlLiteral(input.get("MODULE_TYPE")) + "'");
				}

				// CONDITION is written into the caller's own input map, which then serves both as
				// template values and as query parameters.
				input.put("CONDITION", where.toString());
				
				List mapList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey, 
																						QueryService.getInstance().getSQL(queryKey, input), 
																						input));
				genOutputHash(output, mapList);
			} catch (Exception e) {
				throw e;
			} finally {
				DBHelper.release(dao);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public void getAddDeployModuleList(HashMap output, HashMap input)
			throws Exception {
		try {
			HashMap inHash = new HashMap();
			// Only these two renamed fields reach the manager; the rest of the request is not
			// passed on.
			inHash.put("BIZ_ID", input.get("SEL_BIZ_ID"));
			inHash.put("MODULE_NAME", input.get("SEL_MODULE_NAME"));
			genOutputHash(output, CFAppInit.getModuleMgr().findModuleListByBizIdNModuleName(inHash));
		} catch (Exception e) {
			throw e;
		}
	}

	public void saveAddDeployModuleList(HashMap output, HashMap input,
			HashMap param) throws Exception {
		ResourceDAO resDAO = null;
		try {
			DeployManager deployMgr = new DeployManager();

			resDAO = new ResourceDAO();
			// The transaction begins before the empty check, so with no grid rows the method
			// returns with IS_NOT_SELECTED set, commits nothing, and releases the DAO in finally.
			resDAO.begin();
			List list = this.getGridData(input);
			if (list == null || list.size() == 0) {
				param.put("IS_NOT_SELECTED", "Y");
				return;
			}
			// Both passes, SYS_TYPE "S" then "R", share resDAO's transaction, so they commit
			// together or are rolled back together on any exception.
			input.put("SYS_TYPE", "S");
			input.put("ADD_DEPLOY_MODULE_LIST", list);
			deployMgr.saveAddDeployModuleList(resDAO, input);
			input.put("SYS_TYPE", "R");
			deployMgr.saveAddDeployModuleList(resDAO, input);
			resDAO.commit();
		} catch (Exception e) {
			DBHelper.rollback(resDAO);
			throw e;
		} finally {
			DBHelper.release(resDAO);
		}
	}

	public void saveAddModuleResMap(HashMap output, HashMap input,
			HashMap param) throws Exception {
		try {
			String moduleId = (String) input.get("MODULE_IDS");
			ValidationHelper.validNull(moduleId, "Module Ids is null");
			// MODULE_IDS is split on ",", as in saveDelModuleResMap. For example,
			// "3,7" gives ["3","7"], which replaces MODULE_ID in input.
			String[] moduleIdNTypes = moduleId.split(",");
			
			input.put("MODULE_ID", moduleIdNTypes);
			IModuleMgr moduleMgr = CFAppInit.getModuleMgr();
			moduleMgr.saveAddModuleResMap(input);

			// The response is the module list for the resource id in input, read after the mapping
			// change.
			genOutputHash(output, moduleMgr.getModuleListByResId(input));
		} catch (Exception e) {
			throw e;
		}
	}

	public void saveDelModuleResMap(HashMap output, HashMap input, HashMap param) throws Exception {
		try {
			String moduleId = (String) input.get("MODULE_IDS");
			ValidationHelper.validNull(moduleId, "Module Ids is null");
			// Same "," split as in saveAddModuleResMap; the array replaces MODULE_ID before the
			// manager removes the mappings.
			String[] moduleIds = moduleId.split(",");
			input.put("MODULE_ID", moduleIds);
			IModuleMgr moduleMgr = CFAppInit.getModuleMgr();
			moduleMgr.saveDelModuleResMap(input);

			genOutputHash(output, moduleMgr.getModuleListByResId(input));
		} catch (Exception e) {
			throw e;
		}
	}

	public void getModuleListByResId(HashMap output, HashMap input, HashMap param) throws Exception {
		try {
			IModuleMgr moduleMgr = CFAppInit.getModuleMgr();
			genOutputHash(output, moduleMgr.getModuleListByResId(input));
		} catch (Exception e) {
			throw e;
		}
	}
		
	public void saveDelModuleInfoLoc(HashMap output, HashMap input, HashMap param) throws Exception {
		ModuleDAO moduleDAO = null;
		try {
			// The delete is committed before the manager is asked for module info, so the returned
			// info is read after the change; unlike MODULE_INFO_SELECT, it goes to the output
			// hash.
			moduleDAO = new ModuleDAO();
			moduleDAO.begin();
			moduleDAO.delete(input);
			moduleDAO.commit();

			IModuleMgr moduleMgr = CFAppInit.getModuleMgr();
			genOutputHash(output, moduleMgr.getModuleInfoByModuleId(input));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(moduleDAO);
		}
	}
	
	public void saveDelModuleDeployLoc(HashMap output, HashMap input, HashMap param) throws Exception{
		ModuleDAO moduleDAO = null;
		try {			
			moduleDAO = new ModuleDAO();
			moduleDAO.begin();
			// Same pattern as saveDelModuleInfoLoc but through deleteDeployLoc; the response is
			// again the module info, not the deploy location list.
			moduleDAO.deleteDeployLoc(input);
			moduleDAO.commit();

			IModuleMgr moduleMgr = CFAppInit.getModuleMgr();
			genOutputHash(output, moduleMgr.getModuleInfoByModuleId(input));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(moduleDAO);
		}
	}
}
