package com.ellenix.wfapplication.dao.next;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

/**
 * Reads and writes next-user rows for a workflow instance act. Most methods pass this DAO to
 * DBHelper.release in their finally block, so it is released after each such call, whether the
 * call succeeds or fails.
 */
public class NextUserDAO extends AbstractWorkFlowDataDAO {

	public NextUserDAO() throws Exception {
	}

	public NextUserDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * 인스턴스 ACT_ID에 의한 NextUser Id를 검색한다.
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * @return String String[] next user id list
	 * @throws Exception
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                             Instance Id
	 *  WORK_ID                         primary key of target instance work
	 *  ACT_ID                               primary key of target instance act
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public String[] findNextUserMapByInstActId(QueryHelper qHelper, HashMap inHashMap) throws Exception {

		// Runs on the caller's QueryHelper. INST_ID, ACT_ID and WORK_ID must be present, or
		// ValidationHelper throws before any query runs. The result holds one NEXT_USER_ID per
		// row, in query order. No rows gives a zero-length array, never null.
		ResultSet rset = null;

		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
			ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");

			String queryKey = "com.ellenix.cfclient.user.next.nextuserdao.findNextUserMapByInstActId";
			String sql = QueryService.getInstance().getSQL(queryKey);
			Object[] param = DBAssistant.createParam(queryKey, inHashMap);

			rset = qHelper.executeQuery(sql, param);

			ArrayList nextUserList = new ArrayList();
			while (rset.next()) {
				nextUserList.add(rset.getString("NEXT_USER_ID"));
			}

			String[] nextUserIds = new String[nextUserList.size()];
			nextUserList.toArray(nextUserIds);
			return nextUserIds;

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(rset);
			DBHelper.release(this);
		}
	}

	/**
	 * 인스턴스 ACT_ID에 의한 NextUserList를 검색한다.
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                              Instance Id
	 *  WORK_ID                         primary key of target instance work
	 *  ACT_ID                               primary key of target instance act
	 *  WRITER                              primary key of target instance work user
	 * --------------------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * --------------------------------------
	 *  WORK_ID                                 primary key of target instance work
	 *  __WORK_STATE                               primary key of target instancework state     
	 *  __NOT_USED_WORK_STATE_ALIAS    status of alias not used
	 *  __USED_WORK_STATE_ALIAS           status of alias  used 
	 * --------------------------------------
	 * </pre>
	 */
	public List findAllNextUserListByInstActIdWorkId(HashMap inHashMap) throws Exception {

		// Uses the same query key as findNextUserMapByInstActId, but goes through the inherited
		// executeQuery and returns whole row maps instead of the id column. WRITER is required
		// here, though the array-returning finder does not check it.
		CacheResultSet crset = null;

		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
			ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");
			ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");

			String queryKey = "com.ellenix.cfclient.user.next.nextuserdao.findNextUserMapByInstActId";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 인스턴스 아이디에 의한 Next User리스트를 검색한다
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                              Instance Id
	 *  LOCALE                                       locale
	 * --------------------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * --------------------------------------------------------
	 *  WORK_ID             primary key of target instance work
	 *  __NEXT_USER_ID                          next user id
	 *  __ORGN_NAME                             nextuser orgn name
	 *  __WORK_USER_NAME                        nextuser work user
	 *  ALIAS                                   alias name
	 *  WORK_STATE                              workstate
	 * --------------------------------------------------------
	 * </pre>
	 */
	public List findByInstId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			// Only INST_ID is checked before the query. Any other key, such as LOCALE, is left to
			// the query definition.
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");

			String queryKey = "com.ellenix.cfclient.user.next.user.findByInstId";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 주어진 인스턴스 정보에 의한 주어진 writer를 제외한 current user들을 검색한다.
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                              Instance Id
	 *  WORK_ID                         primary key of target instance work
	 * 	ACT_ID                               primary key of target instance act
	 * 	WRITER                                           writer
	 * 	LOCALE                                                   locale
	 * --------------------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * --------------------------------------------------------
	 *  __INST_ID          INST_ID
	 *  __USER_ID          USER_ID
	 *  __ORGN_NAME        __USER_ID.ORGN_NAME
	 *  __WORK_USER_NAME   STR__WORK_USER
	 *  ALIAS					alias
	 *  WORK_STATE         STR__WORK_STATE
	 * --------------------------------------------------------
	 * </pre>
	 */
	public List findWithoutWriter(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			// All four keys must be present, or the query never runs.
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
			ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");
			ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");

			String queryKey = "com.ellenix.cfclient.user.next.user.findWithoutWriter";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 주어진 인스턴스 정보의 writer와 CF_WORKUSER정보를 연결하여 검색한다.
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                                          Instance Id
	 *  WORK_ID                                     primary key of target instance work
	 *  ACT_ID                                           primary key of target instance act
	 *  WRITER                                           primary key of target instance writer
	 *  WORK_USER	                                     primary key of target work user
	 *  WORK_STATE                                       primary key of target work state
	 *  LOCALE                                                   locale
	 * --------------------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * --------------------------------------------------------
	 *  INST_ID                             Instance ID
	 *  WORKUSER_ID            separately organized together USER_ID ,next USER_ID
	 *  ORGN_NAME               WORKUSER_ID.ORGN_NAME
	 *  WORK_USER_NAME   user name
	 *  ALIAS                            user work alias name
	 *  WORK_STATE         status of writer and user
	 * --------------------------------------------------------
	 * </pre>
	 */
	public List findByWriter(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			// All four keys must be present, or the query never runs.
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
			ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");
			ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");

			String queryKey = "com.ellenix.cfclient.user.next.user.findByWriter";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 인스턴스 ACT_ID에 대한 NextUserId를 Insert/Update한다. 이때, 기존의 Next Id 목록을 삭제하고 다시 Insert한다. 
	 * @param qHelper QueryHelper
	 * @param obj Object
	 * <pre>
	 * obj => HashMap
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                             Instance ID
	 *  ACT_ID                               primary key of target instance act
	 *  WORK_ID                              primary key of target instance work
	 *  WRITER                              primary key of target instance writer
	 *  NEXT_USER_IDS                       next user id
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public int insertUpdate(QueryHelper qHelper, Object obj) throws Exception {

		try {
			// Replaces the whole next-user set. The delete always runs first, so a null or empty
			// NEXT_USER_IDS leaves no rows and returns 0. obj must be a HashMap and NEXT_USER_IDS
			// a String[], or the casts throw ClassCastException. The return value is the number of
			// ids, not an update count.
			HashMap inHashMap = (HashMap) obj;

			// inHashMap is declared HashMap, so this binds to delete(QueryHelper, HashMap) and
			// really deletes; the Object overload returns 0 without a query. Its validation also
			// throws before any insert if INST_ID, ACT_ID, WORK_ID or WRITER is missing.
			delete(qHelper, inHashMap);

			String[] nextUserIds = (String[]) inHashMap.get("NEXT_USER_IDS");
			if (nextUserIds != null && nextUserIds.length > 0) {
				int nextUserSize = nextUserIds.length;
				HashMap[] insertHash = new HashMap[nextUserSize];
				for (int i = 0; i < nextUserSize; i++) {
					// Every slot refers to the caller's own map, so NEXT_USER_ID is overwritten on
					// each pass and the map keeps the last id after return. The insert must stay
					// inside the loop, right after put; moving it after the loop would write the
					// last id N times. For example, ids {"u1","u2"} insert u1 and then u2, leaving
					// NEXT_USER_ID as "u2".
					insertHash[i] = inHashMap;
					insertHash[i].put("NEXT_USER_ID", nextUserIds[i]);
					// Binds to the HashMap overload. If the argument were typed Object, the call
					// would route back into insertUpdate.
					insert(qHelper, insertHash[i]);
				}
				return nextUserSize;
			} else
				return 0;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 인스턴스 ACT_ID에 대한 NextUserId를 Insert한다.
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                             Instance ID
	 *  WORK_ID                         primary key of target work
	 *  ACT_ID                               primary key of target instance act
	 *  WRITER                             primary key of target instance writer 
	 *  NEXT_USER_ID                              next user id
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public int insert(QueryHelper qHelper, HashMap inHashMap) throws Exception {

		// Only these four keys are checked; NEXT_USER_ID is not. Returns the row count from
		// executeUpdate.
		ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
		ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
		ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");
		ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

		String queryKey = "com.ellenix.cfclient.user.next.user.insert";
		String sql = QueryService.getInstance().getSQL(queryKey);
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);

		return qHelper.executeUpdate(sql, param);
	}

	/**
	 * 인스턴스 ACT_ID에 대한 NextUserId를 Update한다. 이때, 기존의 Next Id 목록을 삭제하고 다시 Insert한다. 
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                             Instance ID
	 *  ACT_ID                               primary key of target instance act
	 *  WORK_ID                              primary key of target instance work
	 *  WRITER                               primary key of target instance writer
	 *  NEXT_USER_ID                        next user id
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public int update(QueryHelper qHelper, HashMap inHashMap) throws Exception {

		// Delete and insert share the caller's QueryHelper. If a key is missing, delete's
		// validation throws first, so nothing is removed.
		delete(qHelper, inHashMap);
		return insert(qHelper, inHashMap);
	}

	/**
	 * 인스턴스 ACT_ID에 대한 NextUserId를 삭제한다.
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                            Instance ID
	 *  ACT_ID                              primary key of target instance act
	 *  WORK_ID                             primary key of target instance work
	 *  WRITER                              primary key of target instance writer
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public int delete(QueryHelper qHelper, HashMap inHashMap) throws Exception {

		// A missing key throws here, before any rows are removed.
		ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
		ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");
		ValidationHelper.validNull(inHashMap.get("WORK_ID"), "Can't find primary key Work ID");
		ValidationHelper.validNull(inHashMap.get("WRITER"), "Can't find primary key writer");

		String queryKey = "com.ellenix.cfclient.user.next.user.delete";
		String sql = QueryService.getInstance().getSQL(queryKey);
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);

		return qHelper.executeUpdate(sql, param);
	}

	/**
	 * 인스턴스 ACT_ID에 의한 NextUserId를 검색한다.
	 * @param qHelper QueryHelper
	 * @param inHashMap HashMap
	 * @return String String[] next user id list
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------------------
	 *  INST_ID                                    Instance ID
	 *  ACT_ID                                     primary key of target instance act
	 * --------------------------------------------------------------------
	 * </pre>
	 */
	public String[] findNextUserIdByInstActId(QueryHelper qHelper, HashMap inHashMap) throws Exception {

		ResultSet rset = null;

		try {
			ValidationHelper.validNull(inHashMap.get("INST_ID"), "Can't find Instance ID");
			ValidationHelper.validNull(inHashMap.get("ACT_ID"), "Can't find primary key Act ID");

			// Inline SQL filtered only by INST_ID and ACT_ID, so ids from every WORK_ID and WRITER
			// are merged, and DISTINCT drops duplicates.
			StringBuffer buffer = new StringBuffer();
			buffer.append(" SELECT DISTINCT NEXT_USER_ID  ");
			buffer.append(" FROM    CF_USER_NEXT_USER ");
			buffer.append(" WHERE  INST_ID=?  ");
			buffer.append(" AND      ACT_ID = ?  ");

			// Order must match the placeholders: INST_ID first, then ACT_ID.
			Object oParam[] = { inHashMap.get("INST_ID"), inHashMap.get("ACT_ID") };
			rset = qHelper.executeQuery(buffer.toString(), oParam);

			ArrayList nextUserList = new ArrayList();
			while (rset.next()) {
				nextUserList.add(rset.getString("NEXT_USER_ID"));
			}

			String[] nextUserIds = new String[nextUserList.size()];
			nextUserList.toArray(nextUserIds);
			return nextUserIds;

		} catch (Exception e) {
			throw e;
		} finally {
			// Unlike the other finders, only the result set is closed here, and an error from
			// close is ignored. This DAO is not released.
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public int delete(QueryHelper qHelper, Object obj) throws Exception {
		return 0;
	}

	public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception {
		return null;
	}

	public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception {
		return null;
	}

	/**
	 * Both Object-based insert and update go through insertUpdate, so each replaces the full
	 * next-user set.
	 */
	public int insert(QueryHelper qHelper, Object obj) throws Exception {
		return insertUpdate(qHelper, obj);
	}

	@Override
	public int update(QueryHelper qHelper, Object obj) throws Exception {
		return insertUpdate(qHelper, obj);
	}
}
