/*
 * Data access for business-role assignments. The finder methods each run one named query with the
 * caller's map and turn the cached rows into a List, or into one HashMap. save, save1 and
 * updateBatch run several named updates between begin() and commit(). Every public method passes
 * this DAO to DBHelper.release in its finally block, whether it succeeds or fails. The write
 * methods parse delimited ID strings, run all deletes before any insert, and on failure roll back,
 * log at level 128 and rethrow.
 */
package com.ellenix.wfapplication.dao.biz;

import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;

public class BizRoleDAO extends CommonDAO {
	public BizRoleDAO() throws Exception {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jspeed.base.dao.CommonDAO#getQueryHelper()
	 */
	@Override
	public QueryHelper getQueryHelper() throws Exception {
		// Resolves the helper through the DBAssistant by one fixed SQL id; the finders below name
		// their own query keys instead.
		return this.dba.getQueryHelperBySqlId("cf.collect.CollectDAO.findObj");
	}

	/**
	 * <p>
	 * This function is supplied with a DBAssistant instance.
	 * <p>
	 * 
	 * @param dba
	 *            a DBAssistant instance.
	 * @see DBAssistant
	 */
	public BizRoleDAO(DBAssistant dba) throws Exception {

		super(dba);

	}

	/**
	 * Runs the query with inHashMap as parameters. WORK_ID must be present in the map before
	 * the query runs.
	 */
	public List findByActId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find Act ID");
			String queryKey = "com.ellenix.cfclient.user.biz.findByActId";
			crset = this.executeQuery(queryKey, inHashMap);
			// The result set is released in finally after the list is built, and so is this DAO,
			// even when the query throws.
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * Unlike findByActId and findByBizIDRec, no key is checked here, so the map goes to the named
	 * query as it is.
	 */
	public List findByProcID(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.biz.findByProcID";
			crset = this.executeQuery(queryKey, inHashMap);
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	public List findByBizID2(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.biz.findByBizId2";
			crset = this.executeQuery(queryKey, inHashMap);
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	public List getConfUserByBizId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.biz.confUserByBizId";
			crset = this.executeQuery(queryKey, inHashMap);
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	public HashMap getConfUserByInstId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.biz.getConfUserByInstId";
			crset = this.executeQuery(queryKey, inHashMap);
			// This is the only finder here that converts the rows to a single HashMap instead of a
			// List.
			return (DBHelper.cacheResultSet2HashMap(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	public List findByBizIDRec(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull(inHashMap.get("BIZ_ID"), "Can't find Business ID");
			String queryKey = "com.ellenix.cfclient.user.biz.findByBizIdRec";
			crset = this.executeQuery(queryKey, inHashMap);
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	public List findByPersonName(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {

			String queryKey = "com.ellenix.cfclient.user.biz.findByPersonName";
			crset = this.executeQuery(queryKey, inHashMap);
			return (DBHelper.cacheResultSet2List(crset));
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 根据输入的内容更新配置身份
	 * 
	 */

	public void save(HashMap inHashMap) throws Exception {

		try {
			ValidationHelper.validNull(inHashMap.get("BIZ_ID"), "Can't find Business ID");
			// Every value is cast to String, so an entry of another type throws ClassCastException
			// and takes the rollback path.
			String BIZ_ID = (String) inHashMap.get("BIZ_ID");
			String DEP_ID = (String) inHashMap.get("DEP_ID");
			String DEL_IDS = (String) inHashMap.get("DEL_IDS");
			String EDIT_IDS = (String) inHashMap.get("EDIT_IDS");
			String NEW_IDS = (String) inHashMap.get("NEW_IDS");
			String ALL_ACT_USER_IDS = (String) inHashMap.get("ALL_ACT_USER_IDS");

			String deleteKey = "com.ellenix.cfclient.user.biz.BizRole.Delete";
			String updateKey = "com.ellenix.cfclient.user.biz.BizRole.Update";
			String insertKey = "com.ellenix.cfclient.user.biz.BizRole.Insert";
			String midStr = ",";
			String endStr = "; ";
			// begin() comes after the BIZ_ID check, so a missing BIZ_ID throws before any
			// transaction starts; the catch block still calls rollback().
			begin();

			if (DEL_IDS != null && DEL_IDS.length() > 0) {

				// Entries are split on a semicolon followed by a space, then on commas: "u1,a1;
				// u2,a2" gives two pairs, but "u1,a1;u2,a2" gives one piece with three fields and
				// is skipped.
				String[] tempArr1 = DEL_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", BIZ_ID);
				transHash.put("DEP_ID", DEP_ID);

				HashMap transDelHash = new HashMap();
				transDelHash.put("BIZ_ID", "-1");
				transDelHash.put("DEP_ID", "0");
				// Each pair deletes twice, once for the given BIZ_ID/DEP_ID and once for BIZ_ID -1
				// with DEP_ID 0. transHash is reused, so each pass overwrites DEL_ID and ACT_ID.
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if (tempArr2.length == 2) {
						transHash.put("DEL_ID", tempArr2[0]);
						transHash.put("ACT_ID", tempArr2[1]);
						// 根据用户在相应节点分配的权限
						executeRepeatUpdate(deleteKey, transHash);
						transDelHash.put("DEL_ID", tempArr2[0]);
						transDelHash.put("ACT_ID", tempArr2[1]);
						executeRepeatUpdate(deleteKey, transDelHash);

					}

				}

			}

			// Inserts run only after every delete above, inside the same transaction.
			if (NEW_IDS != null && NEW_IDS.length() > 0) {

				String[] tempArr1 = NEW_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", BIZ_ID);
				transHash.put("DEP_ID", DEP_ID);
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if (tempArr2.length == 2) {
						transHash.put("NEW_ID", tempArr2[0]);
						transHash.put("ACT_ID", tempArr2[1]);
						executeRepeatUpdate(insertKey, transHash);

					}

				}

			}

			if (ALL_ACT_USER_IDS != null && ALL_ACT_USER_IDS.length() > 0) {

				String[] tempArr1 = ALL_ACT_USER_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", "-1");
				transHash.put("DEP_ID", "0");
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					// Triples of "id,actId,flag" use BIZ_ID -1 and DEP_ID 0. The id is set as both
					// NEW_ID and DEL_ID, so either statement can read it, and entries with any
					// other field count are skipped.
					if (tempArr2.length == 3) {
						// dep_id ,actIdArr,isChecked
						transHash.put("NEW_ID", tempArr2[0]);
						transHash.put("DEL_ID", tempArr2[0]);
						transHash.put("ACT_ID", tempArr2[1]);
						// 若用户选中当前的业务权限，则通过发布，进行插入操作否则，为删除的参数
						if (new Boolean(tempArr2[2])) {
							executeRepeatUpdate(deleteKey, transHash);// 先删除后数据库中老数据
							executeRepeatUpdate(insertKey, transHash);
						} else {
							executeRepeatUpdate(deleteKey, transHash);
						}

					}

				}

			}

			commit();

		} catch (Exception e) {
			// If rollback itself throws, that exception propagates, and the original one is
			// neither logged nor rethrown.
			try {
				rollback();
			} catch (Exception e1) {
				throw e1;
			}
			this.log.println(128, "BizRolDAO : " + e.toString());
			throw e;
		} finally {
			DBHelper.release(this);
		}
	}

	/**
	 * Parses the same strings as save but uses the BizRoleConf statements and passes PROC_GUBUN
	 * instead of ACT_ID. BIZ_ID is not checked here, and the second field of each DEL_IDS/NEW_IDS
	 * pair only counts toward the length check.
	 */
	public void save1(HashMap inHashMap) throws Exception {

		try {
			String BIZ_ID = (String) inHashMap.get("BIZ_ID");
			String DEP_ID = (String) inHashMap.get("DEP_ID");
			String PROC_GUBUN = (String) inHashMap.get("PROC_GUBUN");
			String DEL_IDS = (String) inHashMap.get("DEL_IDS");
			String EDIT_IDS = (String) inHashMap.get("EDIT_IDS");
			String NEW_IDS = (String) inHashMap.get("NEW_IDS");
			String ALL_ACT_USER_IDS = (String) inHashMap.get("ALL_ACT_USER_IDS");

			String deleteKey = "";
			String updateKey = "";
			String insertKey = "";
			String insertKeyAll = "";
			String deleteKeyAll = "";
			deleteKey = "com.ellenix.cfclient.user.biz.BizRoleConf.Delete";
			updateKey = "com.ellenix.cfclient.user.biz.BizRoleConf.Update";
			insertKey = "com.ellenix.cfclient.user.biz.BizRoleConf.Insert";
			insertKeyAll = "com.ellenix.cfclient.user.biz.BizRoleConf.InsertAll";
			deleteKeyAll = "com.ellenix.cfclient.user.biz.BizRoleConf.delteAll";

			String midStr = ",";
			String endStr = "; ";
			begin();
			if (DEL_IDS != null && DEL_IDS.length() > 0) {

				String[] tempArr1 = DEL_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", BIZ_ID);
				transHash.put("DEP_ID", DEP_ID);
				HashMap transDelHash = new HashMap();
				transDelHash.put("BIZ_ID", "-1");
				transDelHash.put("DEP_ID", "0");
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if (tempArr2.length == 2) {
						transHash.put("DEL_ID", tempArr2[0]);
						transHash.put("PROC_GUBUN", PROC_GUBUN);
						// 根据用户在相应节点分配的权限
						executeRepeatUpdate(deleteKey, transHash);
						transDelHash.put("DEL_ID", tempArr2[0]);
						transDelHash.put("PROC_GUBUN", PROC_GUBUN);
						executeRepeatUpdate(deleteKey, transDelHash);
					}

				}

			}

			if (NEW_IDS != null && NEW_IDS.length() > 0) {

				String[] tempArr1 = NEW_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", BIZ_ID);
				transHash.put("DEP_ID", DEP_ID);
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if (tempArr2.length == 2) {
						transHash.put("NEW_ID", tempArr2[0]);
						transHash.put("PROC_GUBUN", PROC_GUBUN);
						executeRepeatUpdate(insertKey, transHash);

					}

				}

			}

			if (ALL_ACT_USER_IDS != null && ALL_ACT_USER_IDS.length() > 0) {

				String[] tempArr1 = ALL_ACT_USER_IDS.split(endStr);
				HashMap transHash = new HashMap();
				transHash.put("BIZ_ID", "-1");
				transHash.put("DEP_ID", "0");
				for (int i = 0; i < tempArr1.length; i++) {
					String[] tempArr2 = tempArr1[i].split(midStr);
					if (tempArr2.length == 3) {
						// dep_id ,actIdArr,isChecked
						transHash.put("NEW_ID", tempArr2[0]);
						transHash.put("DEL_ID", tempArr2[0]);
						transHash.put("PROC_GUBUN", PROC_GUBUN);
						// 若用户选中当前的业务权限，则通过发布，进行插入操作否则，为删除的参数
						if (new Boolean(tempArr2[2])) {
							executeRepeatUpdate(deleteKeyAll, transHash);// 清理所有该用户在该业务下的所有权限
							executeRepeatUpdate(insertKeyAll, transHash);// 赋予该用户涉及该业务模块下的所有权限
							executeRepeatUpdate(deleteKey, transHash);// 删除个性化的配置
							executeRepeatUpdate(insertKey, transHash);
						} else {
							executeRepeatUpdate(deleteKey, transHash);// 对于非个性化配置用户删除
						}

					}

				}

			}

			commit();

		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception e1) {
				throw e1;
			}
			this.log.println(128, "BizRolDAO : " + e.toString());
			throw e;
		} finally {
			DBHelper.release(this);
		}
	}

	/**
	 * USER_ID, BIZ_ID, DEP_ID and ACT_ID are parallel String arrays read at the same index. The
	 * loop length comes from USER_ID, so a shorter companion array throws
	 * ArrayIndexOutOfBoundsException partway through and the whole batch is rolled back.
	 */
	public void updateBatch(HashMap inHashMap) throws Exception {

		try {
			String[] USER_ID = (String[]) inHashMap.get("USER_ID");
			String[] BIZ_ID = (String[]) inHashMap.get("BIZ_ID");
			String[] DEP_ID = (String[]) inHashMap.get("DEP_ID");
			String[] ACT_ID = (String[]) inHashMap.get("ACT_ID");
			String RECEIVE_ID = (String) inHashMap.get("RECEIVE_USER_ID");
			String FLAG = (String) inHashMap.get("FLAG");
			
			String key = null;
			// FLAG is compared case-sensitively; any value other than DELETE or UPDATE leaves key
			// null when it reaches executeRepeatUpdate.
			if ("DELETE".equals(FLAG)) {
				key = "com.ellenix.cfclient.user.biz.BizRole.DeleteUserID";
			} else if ("UPDATE".equals(FLAG)) {
				key = "com.ellenix.cfclient.user.biz.BizRole.UpdateUserID";
			}
			
			int size = USER_ID.length;
			HashMap transHash = new HashMap();
			// RECEIVE_USER_ID is set once and shared by every row, while the other four keys are
			// overwritten on each pass.
			transHash.put("RECEIVE_USER_ID", RECEIVE_ID);
			
			begin();
			for (int i = 0; i < size; i++) {
				transHash.put("USER_ID", USER_ID[i]);
				transHash.put("BIZ_ID", BIZ_ID[i]);
				transHash.put("ACT_ID", ACT_ID[i]);
				transHash.put("DEP_ID", DEP_ID[i]);
				executeRepeatUpdate(key, transHash);
			}
			commit();
		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception e1) {
				throw e1;
			}
			this.log.println(128, "BizRolDAO : " + e.toString());
			throw e;
		} finally {
			DBHelper.release(this);
		}
	}

}
