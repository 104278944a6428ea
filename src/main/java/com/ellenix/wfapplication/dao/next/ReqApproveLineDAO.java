package com.ellenix.wfapplication.dao.next;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;
import jspeed.base.query.DBAssistant;
import jspeed.base.query.QueryService;

/**
 * Reads and writes approval-line rows. Unlike NextUserDAO, the finders here release only their
 * CacheResultSet, never the DAO itself.
 */
public class ReqApproveLineDAO extends AbstractWorkFlowDataDAO {

	public ReqApproveLineDAO() throws Exception {
	}

	public ReqApproveLineDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/**
	 * 주어진 USER에 의한 부서 사원들을 검색 하기 위함
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------
	 *  USER_ID           user id to be queried
	 * --------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * --------------------------------------------------------
	 *  LOGGIN_ID
	 *  USER_NAME
	 * --------------------------------------------------------
	 * </pre>
	 * @throws Exception
	 */
	public List findAllUserListByUserId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		// No keys are validated here; the map goes straight to the query.
		try {
			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findAllUserListByUserId";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 인스턴스아이디와 ACT_ID에 의한 결재선 정보를 검색한다
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------
	 *  INST_ID       instance ID
	 *  ACT_ID        act ID
	 * --------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * -----------------------------------------------------------------------
	 *  INST_ID               instance ID
	 *  ACT_ID                act ID
	 *  APPROVAL_USER_ID      user ID
	 *  SEQ            합의자절차로 진행되는 경우에  같은 SEQ를 가진 결재자는 같은 차수로 처리
	 *  USER_NAME              가상의 컬럼으로 USERS.USER_NAME 의 정보가 포함됨
	 *  ORGN_NAME              가상의 컬럼으로 USERS.ORGN_NAME 의 정보가 포함됨
	 *  APPROVAL_USER_TYPE  탄다임부서장, 최종 관리자  에 대한 Type정보이며 StockCode에 부류된다
	 *  APPROVAL_USER_LEVEL 사용자 레벨 부장,과장,... StockCode를 참조함
	 *  ID,REVISION,AUTHOR,CREATE_TIME 기본 정보들은 APPROVAL_USER_TYPE를 -1 일경우만 들어가며 이는 1단계 이상 적용시 에 필요한 정보만 들어가도록함
	 * -----------------------------------------------------------------------
	 * </pre>
	 */
	public List findApproveLineByInstIdNActId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findApproveLineByInstIdNActId";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 사용자 아이디 리스트에 대한 사용자 정보를 쿼리한다.
	 * @param actId Object   act ID
	 * @param ids List 	   user ID List, this List contains String elements
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * -----------------------------------------------------------------------
	 *  LOGIN_ID             사용자 아이디
	 *  USER_NAME             user name
	 *  INST_ID               instance ID
	 *  ACT_ID                act ID 
	 *  APPROVAL_USER_ID      user ID
	 *  SEQ            합의자절차로 진행되는 경우에  같은 SEQ를 가진 결재자는 같은 차수로 처리
	 *  USER_NAME              가상의 컬럼으로 USERS.USER_NAME 의 정보가 포함됨
	 *  ORGN_NAME              가상의 컬럼으로 USERS.ORGN_NAME 의 정보가 포함됨
	 * -----------------------------------------------------------------------
	 * </pre>
	 */
	public List findUsers(Object actId, List ids) throws Exception {

		CacheResultSet crset = null;

		try {
			// A null or empty id list returns a new empty list without touching the database.
			if (ids == null || ids.size() == 0) {
				return new ArrayList();
			}

			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findUsers";

			// Ids are joined with bare commas, with no quoting or spaces. For example,
			// ["A01","B02"] becomes "A01,B02". A null element is appended as the text "null".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(ids.get(i));
			}

			HashMap inHashMap = new HashMap();
			inHashMap.put("ACT_ID", actId);
			inHashMap.put("USER_IDS", sb.toString());

			// This getSQL overload also receives the map, unlike the single-argument form used
			// elsewhere. The text it returns is then executed with the same map.
			String sql = QueryService.getInstance().getSQL(queryKey, inHashMap);
			crset = executeQuery(queryKey, sql, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	public List findApproveLineByInst(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findApproveLineByInst";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 사용중인 문서 종류별 결재선을 반환한다.  INST_ID 가 FIND_KEY 인 이하 인스턴스들중 PROC_ID , BIZ_ID , ACT_ID 값이 같은것들만 필터링하며
	 * @param inHashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------
	 *  FIND_KEY      조건으로 쓰이는 KEY (PDM의 OID TYPE)
	 *  TOP_INST_ID    "PDM+"일경우 해당 문서 인스턴스 ID 를 넣는다
	 *  BASE_DATE     해당일 이전기준으로의 문서의 검색을 의미 BETWEEN :BASE_DATE AND SYSDATE
	 * --------------------------------------------------------
	 * </pre>
	 * @return List	List of HashMap
	 * <pre>
	 * Result format of return list
	 * -----------------------------------------------------------------------
	 *  INST_ID             instance ID
	 *  ACT_ID               act ID 
	 *  APPROVAL_USER_ID     user ID 
	 *  SEQ            합의자절차로 진행되는 경우에  같은 SEQ를 가진 결재자는 같은 차수로 처리
	 *  ID,REVISION,AUTHOR,CREATE_TIME 기본 정보들은 APPROVAL_USER_TYPE를 -1 일경우만 들어가며 이는 1단계 이상 적용시 에 필요한 정보만 들어가도록함
	 *  FIND_KEY      Key used as a condition
	 * --------------------------------------------------------
	 * </pre>
	 */
	public List findApproveLineByProcNBizId(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		try {
			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findApproveLineByProcNBizId";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2List(crset);

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 서브밋 인스턴스 아이디에 의한 결재선 정보를 검색한다
	 * @param inHashMap HashMap
	 * <pre>
	 * Key information of inHashMap
	 * --------------------------------------------------------
	 *  INST_ID   instance ID
	 *  ACT_ID    act ID
	 *  WF_LINE_GBN
	 *  WORK_ID          primary key of target instance work
	 * --------------------------------------------------------
	 * </pre>
	 * @return CacheResultSet
	 * <pre>
	 * Result format of return list
	 * -----------------------------------------------------------------------
	 *  INST_ID               instance ID
	 *  ACT_ID                act ID
	 *  APPROVAL_USER_ID      user ID
	 *  SEQ            합의자절차로 진행되는 경우에  같은 SEQ를 가진 결재자는 같은 차수로 처리
	 *  USER_NAME              가상의 컬럼으로 USERS.USER_NAME 의 정보가 포함됨
	 *  ORGN_NAME              가상의 컬럼으로 USERS.ORGN_NAME 의 정보가 포함됨
	 *  APPROVAL_USER_TYPE  탄다임부서장, 최종 관리자  에 대한 Type정보이며 StockCode에 부류된다
	 *  APPROVAL_USER_LEVEL 사용자 레벨 부장,과장,... StockCode를 참조함
	 *  ID,REVISION,AUTHOR,CREATE_TIME 기본 정보들은 APPROVAL_USER_TYPE를 -1 일경우만 들어가며 이는 1단계 이상 적용시 에 필요한 정보만 들어가도록함
	 * -----------------------------------------------------------------------
	 * </pre>
	 */
	public CacheResultSet findApproveLineByInstIdNActIdRs(HashMap inHashMap) throws Exception {

		CacheResultSet crset = null;

		// Runs the same query as findApproveLineByInstIdNActId, but returns the CacheResultSet
		// without releasing it. The caller owns it and must release it.
		try {
			String queryKey = "com.ellenix.cfclient.dao.next.approveline.findApproveLineByInstIdNActId";
			crset = executeQuery(queryKey, inHashMap);
			return crset;
		} catch (Exception e) {
			throw e;
		}
	}

	public int insertUpdate(QueryHelper qHelper, Object obj) throws Exception {

		// A missing APPROVAL_USER_LIST returns -1 and deletes nothing. An empty list returns 0,
		// also deleting nothing. The return value is the entry count, not the number of rows
		// affected.
		HashMap inHashMap = (HashMap) obj;
		ArrayList approveUserList = (ArrayList) inHashMap.get("APPROVAL_USER_LIST");
		if (approveUserList == null)
			return -1;

		int approveSize = approveUserList.size();
		HashMap userMap = null;

		// bActId holds the previous entry's ACT_ID, so the list should be grouped by ACT_ID. The
		// delete runs once for each run of equal ACT_IDs, so A,A,B,A runs it three times, the last
		// time for an A entry again.
		String bActId = "";
		String cActId = "";
		for (int i = 0; i < approveSize; i++) {
			userMap = (HashMap) approveUserList.get(i);

			// ACT_ID must be a String, or the cast throws. Every entry but the last needs a
			// non-null ACT_ID, because it becomes the receiver of equals on the next pass.
			cActId = (String) userMap.get("ACT_ID");
			// Act IDが変更のときデータを削除する。
			if (!bActId.equals(cActId)) {
				// The delete uses the current entry's whole map, so that entry must carry every
				// key the delete query needs, not just ACT_ID.
				deleteByInstIdNActId(qHelper, userMap);
				bActId = cActId;
			}

			// userMap is declared HashMap, so this binds to insert(QueryHelper, HashMap). The
			// Object overload would re-enter insertUpdate.
			insert(qHelper, userMap);
		}

		return approveSize;
	}

	public int deleteByInstIdNActId(QueryHelper qHelper, HashMap inHashMap) throws Exception {
		String queryKey = "com.ellenix.cfclient.dao.next.approveline.delete";
		String sql = QueryService.getInstance().getSQL(queryKey);
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);
		return qHelper.executeUpdate(sql, param);
	}

	public int insert(QueryHelper qHelper, HashMap inHashMap) throws Exception {
		String queryKey = "com.ellenix.cfclient.dao.next.approveline.insert";
		String sql = QueryService.getInstance().getSQL(queryKey);
		Object[] param = DBAssistant.createParam(queryKey, inHashMap);
		return qHelper.executeUpdate(sql, param);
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

	public int insert(QueryHelper qHelper, Object obj) throws Exception {
		return insertUpdate(qHelper, obj);
	}

	@Override
	public int update(QueryHelper qHelper, Object obj) throws Exception {
		return insertUpdate(qHelper, obj);
	}
}
