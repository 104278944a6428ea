/*
 * Reads and writes user records through named queries run by the CFCommonDAO base class. Most
 * lookups take a HashMap of bind values, execute a query key, turn the CacheResultSet into a List
 * or HashMap and release it in finally. Several list lookups go through getList, which builds
 * extra SQL fragments from comma-separated ROLE_IDS, GROUP_IDS and DEP_IDS values and gives them
 * to QueryService to fill the query template, while the original map still supplies the bind
 * values. getListByIds and findUsersByDepBiz fill templates the same way. Writes wrap their
 * statements in begin, commit and rollback on this DAO. updateUserInfo and findUserInfoByID hand
 * this DAO's DBAssistant to a CuserdetailDAO for the per-user detail rows.
 */
package com.ellenix.wfapplication.dao.user;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.DBHelper;
import com.ellenix.cf.util.ValidationHelper;
import com.ellenix.express.util.DateUtil;
import com.itplus.common.dao.CuserdetailDAO;
import com.itplus.common.server.common.CodeHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;
import jspeed.base.util.StringHelper;

public class UserDAO extends CFCommonDAO {
	public UserDAO() throws Exception{
		super();

	}

	public UserDAO(DBAssistant dba) throws Exception{
		super(dba);

	}
	
	/**
	 * Runs the findReportUserID query with the caller's map as bind values, after DEP_ID has gone
	 * through ValidationHelper.validNull, and returns every row as a list; the result set is
	 * released in finally even if the conversion throws.
	 */
	public List findReportUserID(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper
					.validNull(inHashMap.get("DEP_ID"), "Can't find Department ID");
			String queryKey = "com.ellenix.cfclient.user.user.findReportUserID";
			crset = executeQuery(queryKey, inHashMap);
			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 사용자 ID List를 이용해서 사용자 정보 조회
	 * 
	 * @param params
	 * @param ids
	 * @return
	 * @throws Exception
	 */
	public CacheResultSet getListByIds(HashMap params, ArrayList ids)
			throws Exception {
		String queryKey = "com.ellenix.cfclient.user.user.findListByIds";

		// ETC 정보
		HashMap detailCds = CodeHandler.getInstance().getCodeGroup("4400", "ko-KR");

		// Each code key in the group gets its own alias A0, A1 and so on, and a LEFT OUTER JOIN
		// per code adds that code's DETAIL as a column named by the key, so a user with no row for
		// a code still appears with a null there. With keys K and M the fields become ",A0.DETAIL
		// AS K,A1.DETAIL AS M". Column order follows the HashMap's iteration order.
		Iterator it = detailCds.keySet().iterator();
		StringBuffer fields = new StringBuffer();
		StringBuffer outerTable = new StringBuffer();

		int i = 0;
		while (it.hasNext()) {
			String field = (String) it.next();
			String tableAlias = "A" + i;
			fields.append(",").append(tableAlias).append(".DETAIL AS ")
					.append(field);
			outerTable.append("\n LEFT OUTER JOIN C_USER_DETAIL ").append(
					tableAlias).append(" ON ( U.USER_ID=").append(tableAlias)
					.append(".USER_ID AND ").append(tableAlias).append(
							".DETAIL_CD='").append(field).append("')");
			i++;
		}

		StringBuffer sb = new StringBuffer();

		// One placeholder per id, so three ids give " AND U.USER_ID in (?,?,?)". The ids
		// themselves are bound by position from ids.toArray(), in list order, and are never
		// written into the SQL text.
		sb.append(" AND U.USER_ID in (");
		for (int j = 0; j < ids.size(); j++) {
			if (j > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");

		// The three fragments are written into the caller's params map, which only fills the
		// template here. The bind values come from the ids alone.
		params.put("USER_IDS", sb.toString());
		params.put("ETC_FIELDS", fields.toString());
		params.put("ETC_JOIN", outerTable.toString());
		
		String sql = jspeed.base.query.QueryService.getInstance().getSQL(queryKey, params);

		return executeQuery(queryKey, sql, ids.toArray());
	}

	

	/**
	 * 부서 ID로 사용자 목록 검색 .
	 */
	public List findUsersByDepId(HashMap inHashMap) throws Exception {
		// Delegates to getList, so optional ROLE_IDS, GROUP_IDS and DEP_IDS in the map narrow the
		// users of the department. crset is never assigned in this method.
		CacheResultSet crset = null;
		try {
			ValidationHelper
					.validNull(inHashMap.get("DEP_ID"), "Can't find Department ID");
			String queryKey = "com.ellenix.cfclient.user.user.findUsersByDepId";
			this.log.println(128, "UserDAO.findUsersByDepId : Start Query");
			return getList(queryKey, inHashMap);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * BIZ ID로 사용자 목록 검색 .
	 */
	public List findUsersByBizId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper
					.validNull("BIZ_ID", "Can't find BIZ ID");
			// Goes through getList like the department lookup, so the same optional id filters
			// apply to the BIZ query.
			String queryKey = "com.ellenix.cfclient.user.user.findUsersByBizId";

			return getList(queryKey, inHashMap);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}
		

	/**
	 * 부서 구분 코드 조회 .
	 */
	public String findUsersByDepGubun(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		String gubun_cd = "";
		try {
			ValidationHelper
					.validNull(inHashMap.get("DEP_ID"), "Can't find Department ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUsersByDepGubun";
			this.log.println(128, "UserDAO.findUsersByDepId : Start Query");
			crset = executeQuery(queryKey, inHashMap);
			this.log.println(128, "UserDAO.findUsersByDepId : End Query");
			// Only the first column of the first row is read. With no row, the method returns the
			// empty string.
			if(crset.next())
			{
				gubun_cd = crset.getString(1) + "";
			}
			return gubun_cd;
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/** A comma-separated id list (ROLE_IDS, GROUP_IDS, DEP_IDS) written as numbers only. */
	private static String numberList(Object ids) {
		// Each comma-separated part is trimmed and parsed as a BigDecimal, so the output holds
		// only numeric text: "3, 07,12" becomes "3,7,12". A part such as "x", or the empty part in
		// "3,,4", throws NumberFormatException before any SQL is built.
		String[] parts = String.valueOf(ids).split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(new BigDecimal(parts[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * Collects the template fragments in a separate dynaSql map, so they reach only the SQL
	 * template. It then executes the filled query with values bound from inHashMap and returns
	 * every row as a list.
	 */
	private List getList(String key, HashMap inHashMap) throws Exception {
		HashMap dynaSql = new HashMap();

		if(!StringHelper.isNull((String)inHashMap.get("ROLE_IDS")))
		{
			dynaSql.put("C_USER_GROUP_ROLE_TBL", new StringBuilder(", ( SELECT DISTINCT USER_ID FROM   C_USER_GROUP_ROLE WHERE ROLE_ID IN (").append(numberList(inHashMap.get("ROLE_IDS"))).append(")) ugr ").toString());
			dynaSql.put("C_USER_GROUP_ROLE_WHERE", " AND u.USER_ID=ugr.USER_ID");
			dynaSql.put("GROUP_ROLE_IDS", new StringBuilder(" AND  G.ROLE_ID IN (").append(numberList(inHashMap.get("ROLE_IDS"))).append(")").toString());
		}
		// GROUP_IDS writes the same three keys as ROLE_IDS. When both are present, the group
		// filter replaces the role filter rather than adding to it.
		if(!StringHelper.isNull((String)inHashMap.get("GROUP_IDS")))
		{
			dynaSql.put("C_USER_GROUP_ROLE_TBL", new StringBuilder(", ( SELECT DISTINCT USER_ID FROM   C_USER_GROUP_ROLE WHERE GROUP_ID IN (").append(numberList(inHashMap.get("GROUP_IDS"))).append(")) ugr ").toString());
			dynaSql.put("C_USER_GROUP_ROLE_WHERE", " AND u.USER_ID=ugr.USER_ID");
			dynaSql.put("GROUP_ROLE_IDS", new StringBuilder(" AND  G.GROUP_ID IN (").append(numberList(inHashMap.get("GROUP_IDS"))).append(")").toString());
		}
		// The department filter uses its own key, so it combines with either the role filter or
		// the group filter.
		if(!StringHelper.isNull((String)inHashMap.get("DEP_IDS")))
		{
			dynaSql.put("DEP_IDS", new StringBuilder(" AND  U.DEP_ID IN (").append(numberList(inHashMap.get("DEP_IDS"))).append(")").toString());
		}
		
		String query = jspeed.base.query.QueryService.getInstance().getSQL(key, dynaSql);
		CacheResultSet crset = null;
		try {
			crset = executeQuery(key, query, inHashMap);
			return DBHelper.cacheResultSet2List(crset);
		} finally {
			DBHelper.release(crset);
		}
	}


	/**
	 * Same path as findUsersByDepId: DEP_ID is checked, then getList applies the optional id
	 * filters to this query key.
	 */
	public List findUsersByNameDep(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		String gubun_cd = "";
		try {
			ValidationHelper
					.validNull(inHashMap.get("DEP_ID"), "Can't find Department ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUsersByNameDep";
			return getList(queryKey, inHashMap);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
		}
	}

	/**
	 * 사용자 조회
	 */
	public List findUsersByName(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("SNAME", "Can't find User Name");

			String queryKey = "com.ellenix.cfclient.user.user.findUsersByName";

			this.log.println(128,
					"UserDAO.findUsersByName : Start Query");

			// Name search also runs through getList, so role, group and department ids narrow it
			// as well.
			return getList(queryKey, inHashMap);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}


	/**
	 * Unlike the name lookups above, this runs the query directly with the map, so ROLE_IDS,
	 * GROUP_IDS and DEP_IDS are not turned into SQL here.
	 */
	public List findUsersByNameNId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.findUsersByNameNId";

			this.log.println(128,
					"UserDAO.findUsersByNameNId : Start Query");

			crset = executeQuery(queryKey, inHashMap);

			this.log.println(128,
					"UserDAO.findUsersByNameNId : End Query");

			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * ID와 Login ID가 일치하는 사용자수 검색 .
	 */
	public int duplicationCheckOfLoginID(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("LOGIN_ID", "Can't find Login ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUsersByLoginID";
			this.log
					.println(128,
							"UserDAO.duplicationCheckOfLoginID : Start Query");
			crset = executeQuery(queryKey, inHashMap);
			this.log.println(128,
					"UserDAO.duplicationCheckOfLoginID : End Query");

			// The first column of the first row is returned as the match count. When the query
			// returns no row, the method returns 1, not 0.
			if (crset.next()) {
				return crset.getInt(1);
			} else {
				return 1;
			}

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * User Name 리스트 검색
	 */
	public List duplicationUserNm(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		List list = new ArrayList();
		try {

			String queryKey = "com.ellenix.cfclient.user.user.findUsersByUserNm";
			this.log
					.println(128,
							"UserDAO.duplicationUserNm : Start Query");
			crset = executeQuery(queryKey, inHashMap);

			this.log
					.println(128,
							"UserDAO.duplicationUserNm : End Query");

			// The result set is turned into a list of all matching rows. An empty result gives
			// whatever DBHelper returns for no rows.
			list = DBHelper.cacheResultSet2List(crset);

			return list;

		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * ID와 일치하는 사용자정보 조회
	 */
	public HashMap findUserInfoByID(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("USER_ID", "Can't find USER_ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUserInfoByID";
			this.log.println(128,
					"UserDAO.findUserInfoByID : Start Query");
			crset = executeQuery(queryKey, inHashMap);

			// The user row is kept as a map. The first result set is released and nulled before
			// the detail query, so the finally block releases the detail result set that is open
			// at that point.
			HashMap userInfo = DBHelper.cacheResultSet2HashMap(crset);
			DBHelper.release(crset);
			crset = null;

			// The detail DAO is built on this DAO's DBAssistant and reads with the same inHashMap,
			// so USER_ID must be in the map under the key it expects.
			CuserdetailDAO detailDao = new CuserdetailDAO(this.getDBAssistant());

			crset = detailDao.findCUserDetailListByUserId(inHashMap);
			// Each detail row becomes an entry keyed by its DETAIL_CD. A code that equals a column
			// name of the user row replaces that column's value.
			while (crset.next()) {
				userInfo.put(crset.getString("DETAIL_CD"), crset
						.getString("DETAIL"));
			}

			this.log.println(128,
					"UserDAO.findUserInfoByID : End Query");

			return userInfo;
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}


	public List findUsersByDepBiz(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.findUsersByDepBiz";

			// These fragments go into the caller's own map, which both fills the template and
			// supplies the bind values, so GROUP_ROLE_IDS stays in the map after the call.
			// GROUP_IDS overwrites the ROLE_IDS fragment when both are given.
			if(!StringHelper.isNull((String)inHashMap.get("ROLE_IDS")))
			{
				inHashMap.put("GROUP_ROLE_IDS", new StringBuilder(" AND  R.ROLE_ID IN (").append(numberList(inHashMap.get("ROLE_IDS"))).append(")").toString());
			}
			if(!StringHelper.isNull((String)inHashMap.get("GROUP_IDS")))
			{
				inHashMap.put("GROUP_ROLE_IDS", new StringBuilder(" AND  R.GROUP_ID IN (").append(numberList(inHashMap.get("GROUP_IDS"))).append(")").toString());
			}
			
			String sql = jspeed.base.query.QueryService.getInstance().getSQL(queryKey, inHashMap);
			crset = executeQuery(queryKey, sql, inHashMap);
			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}


	/**
	 * User ID의 Biz 정보 조회
	 */
	public List findUserBiz(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("USER_ID", "Can't find USER_ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUserBiz";

			this.log.println(128,
					"UserDAO.findUserInfoByID : Start Query");

			crset = executeQuery(queryKey, inHashMap);

			this.log.println(128,
					"UserDAO.findUserInfoByID : End Query");

			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}


	/**
	 * ID와 일치하는 휴가자(대결자) 정보 조회
	 */
	public HashMap findUserOffDuty(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("USER_ID", "Can't find USER_ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUserOffDuty";
			crset = executeQuery(queryKey, inHashMap);

			return DBHelper.cacheResultSet2HashMap(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * userId로 대결자 조회
	 */
	public List findUserOffDutyByAgentId(Object userId) throws Exception {
		CacheResultSet crset = null;
		try {
			// Builds its own bind map from the given id and the current time under TODAY, so no
			// caller map is changed.
			HashMap inHashMap = new HashMap();
			inHashMap.put("USER_ID", userId);
			inHashMap.put("TODAY", DateUtil
					.getCurrentTime());

			String queryKey = "com.ellenix.cfclient.user.user.findUserOffDutyByAgentId";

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
	 * ID와 일치하는 사용자 정보 List 조회
	 */
	public List findUserListInfoByLoginId(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			ValidationHelper.validNull("USER_ID", "Can't find USER_ID");

			String queryKey = "com.ellenix.cfclient.user.user.findUserInfoByLoginId";
			this.log.println(128,
					"UserDAO.findUserListInfoByLoginId : Start Query");

			crset = executeQuery(queryKey, inHashMap);

			this.log.println(128,
					"UserDAO.findUserListInfoByLoginId : End Query");

			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}
	
	/**
	 * 사용자 Insert .
	 */
	public int insertUserInfo(HashMap inHashMap) throws Exception {
		int result = 0;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.insertUser";

			// begin, the insert and commit run in that order, and any failure calls rollback. If
			// rollback itself fails, its exception is thrown instead of the original one and
			// nothing is logged.
			this.begin();
			result = this.executeUpdate(queryKey, inHashMap);
			this.commit();

			return result;

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(this);
		}
	}
	/**
	 * User Detail 추가
	 * @param cuserdetailDAO
	 * @param inHashMap
	 * @param code
	 * @throws Exception
	 */
	private void updateUserDetail(CuserdetailDAO cuserdetailDAO,
			HashMap inHashMap, String code) throws Exception {
		// Skips the code when the map holds no value for it. Otherwise DETAIL_CD and DETAIL are
		// overwritten in the shared map, so each call's insert must run before the next call
		// reuses those keys.
		String val = (String) inHashMap.get(code);
		if(StringHelper.isNull(val))
		{
			return;
		}
		
		inHashMap.put("DETAIL_CD", code);
		inHashMap.put("DETAIL", val);
		cuserdetailDAO.executeUpdate("common.CuserdetailDAO.insert", inHashMap);
	}

	/**
	 * 사용자 Update .
	 */
	public int updateUserInfo(HashMap inHashMap) throws Exception {
		int result = 0;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.updateUser";

			this.begin();
			this.log.println(128,
					"UserDAO.updateUserInfo : Start Update");

			result = this.executeUpdate(queryKey, inHashMap);

			CuserdetailDAO cuserdetailDAO = new CuserdetailDAO(this
					.getDBAssistant());

			// Every detail row for the user is deleted, and only MAIL_REC_YN and SMS_REC_YN are
			// written back. Any other detail codes the user had are gone after this call. All
			// steps sit between begin and commit, so rollback is called if any of them fails.
			cuserdetailDAO.executeUpdate("common.CuserdetailDAO.deleteByUserId",
					inHashMap);

			updateUserDetail(cuserdetailDAO, inHashMap, "MAIL_REC_YN");
			updateUserDetail(cuserdetailDAO, inHashMap, "SMS_REC_YN");

			this.log.println(128,
					"UserDAO.updateUserInfo : End Update");
			this.commit();

			return result;

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(this);
		}
	}

	/**
	 * Clear Password 사용자 확인
	 */
	public int findUserClearPass(HashMap inHashMap) throws Exception {
		int result = 0;
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.clearFindId";

			int count = 0;

			// No row, or a count of 0, returns 0 without opening a transaction. Otherwise the
			// clearPass update runs, and the method returns 1 whatever the update count is.
			crset = executeQuery(queryKey, inHashMap);
			if (crset.next()) {
				count = crset.getInt(1);
			}
			if (count == 0) {
				return 0;
			}

			queryKey = "com.ellenix.cfclient.user.user.clearPass";

			this.begin();
			result = this.executeUpdate(queryKey, inHashMap);
			this.commit();

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(crset);
			DBHelper.release(this);
		}

		return 1;
	}

	/**
	 * 사용자 이력 정보 추가 .
	 */
	public int insertUserActive(HashMap inHashMap) throws Exception {
		int result = 0;
		try {
			
			// The sequence is read through findUserActiveSeq before begin. It is then stored in
			// the map as text under SEQ for the insert.
			int seq = findUserActiveSeq(inHashMap);
			
			inHashMap.put("SEQ",String.valueOf(seq));
			String queryKey = "com.ellenix.cfclient.user.user.insertUserActive";

			this.begin();
			this.log.println(128,
					"UserDAO.insertUserActive : Start Insert");

			result = this.executeUpdate(queryKey, inHashMap);

			this.log.println(128,
					"UserDAO.insertUserActive : End End");

			this.commit();
			return result;

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(this);
		}
	}

	/**
	 * 사용자 이력 정보 count 조회 후, 0이면 FLAG에 따라 사용자 등록 또는 수정
	 */
	public String findUserActive(HashMap inHashMap) throws Exception {
		int result = 0;
		int result1 = 0;
		int result2 = 0;
		String flag = "";
		String count = "";
		
		CacheResultSet crset = null;
		CacheResultSet crset1 = null;
		try {
			flag = (String) inHashMap.get("FLAG");
			String queryKey = "com.ellenix.cfclient.user.user.findUserActive";

			
			crset = executeQuery(queryKey, inHashMap);
			
			// count stays "" when the query returns no row, so writes happen only when the
			// returned text is exactly "0". FLAG is read only in that case, and any value other
			// than insert or update writes nothing.
			if (crset.next()) {
				count = crset.getString(1);
			}

			if (count.equals("0")) {
				if (flag.equals("insert")) {
					// Insert path: the user row goes in first. The business links are deleted and
					// then written back with one insertUserBiz per BIZ_ARRAY entry, which leaves
					// BIZ_ID holding the last entry. A history row follows, whose SEQ comes from
					// the findUserActiveSeq query run inside the same transaction. All of this is
					// committed together.
					queryKey = "com.ellenix.cfclient.user.user.insertUser";
					this.begin();
					result = this.executeUpdate(queryKey, inHashMap);
					queryKey = "com.ellenix.cfclient.user.user.deleteUserBiz";
					result2 = this.executeUpdate(queryKey, inHashMap);
					
					queryKey = "com.ellenix.cfclient.user.user.insertUserBiz";
					String[] BIZ_ARRAY = (String[]) inHashMap.get("BIZ_ARRAY");
					if(BIZ_ARRAY != null){
						for(int i = 0; i < BIZ_ARRAY.length; i++){
							inHashMap.put("BIZ_ID", BIZ_ARRAY[i]);
							result2 = this.executeUpdate(queryKey, inHashMap);
						}
					}
					
					
					queryKey = "com.ellenix.cfclient.user.user.findUserActiveSeq";
					int cnt = 0;
					crset1 = executeQuery(queryKey, inHashMap);
					if(crset1.next()){
						cnt = crset1.getInt(1);	
					}
					inHashMap.put("SEQ",String.valueOf(cnt));
					queryKey = "com.ellenix.cfclient.user.user.insertUserActive";
					result1 = this.executeUpdate(queryKey, inHashMap);
					this.commit();
				} else if (flag.equals("update")) {
					// The update path replaces the user row and the business links the same way,
					// but adds no history row.
					queryKey = "com.ellenix.cfclient.user.user.updateUser";
					this.begin();
					result = this.executeUpdate(queryKey, inHashMap);
					queryKey = "com.ellenix.cfclient.user.user.deleteUserBiz";
					result2 = this.executeUpdate(queryKey, inHashMap);
					
					queryKey = "com.ellenix.cfclient.user.user.insertUserBiz";
					String[] BIZ_ARRAY = (String[]) inHashMap.get("BIZ_ARRAY");
					if(BIZ_ARRAY != null){
						for(int i = 0; i < BIZ_ARRAY.length; i++){
							inHashMap.put("BIZ_ID", BIZ_ARRAY[i]);
							result2 = this.executeUpdate(queryKey, inHashMap);
						}
					}
					this.commit();
				}
			}

			// The result is the count text followed by the insert or update count. "0" with 1
			// gives "01", a count of "2" gives "20" with nothing written, and no row gives "0".
			return String.valueOf(count) + String.valueOf(result);

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(crset);
			DBHelper.release(crset1);
			DBHelper.release(this);
		}
	}

	/**
	 * 사용자 이력 일련번호 Max
	 */
	public int findUserActiveSeq(HashMap inHashMap) throws Exception {
		int result = 0;
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.findUserActiveSeq";
			int count = 0;
			crset = executeQuery(queryKey, inHashMap);
			

			// Returns the first column of the first row, or 0 when there is no row.
			// insertUserActive and findUserActive both use this value directly as the SEQ of the
			// new history row.
			if (crset.next()) {
				count = crset.getInt(1);
			}
			
			return count;

		} catch (Exception e) {
			try {
				this.rollback();
			} catch (Exception e1) {
				throw e1;
			}

			this.log.println(128, "UserDAO : " + e.toString());

			throw e;
		} finally {
			

			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 사용자 상태 기준 사용자 목록 검색
	 */
	public List findUsersByStatus() throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.findUsersByStatus";
			// Runs the key with no bind map, so the status filter is fixed in the query itself.
			crset = executeQuery(queryKey);

			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}

	/**
	 * 사용자 이력 정보 수정.
	 */
	public int updateUserActive(HashMap inHashMap) throws Exception {
		int result = 0;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.updateUserActive";

			// Same begin, update and commit sequence as the other writes, but a failure here is
			// rethrown without a log line.
			begin();
			result = this.executeUpdate(queryKey, inHashMap);
			commit();
			return result;

		} catch (Exception e) {
			try {
				rollback();
			} catch (Exception e1) {
				throw e1;
			}
			throw e;
		} finally {
			

			DBHelper.release(this);
		}
	}

	/**
	 * 사용자 대결자 상세조회
	 */
	public HashMap checkAgentUser(HashMap inHashMap) throws Exception {
		CacheResultSet crset = null;
		try {
			String queryKey = "com.ellenix.cfclient.user.user.checkAgentUser";

			crset = executeQuery(queryKey, inHashMap);

			// The agent lookup is returned as a map through DBHelper.cacheResultSet2HashMap rather
			// than as a list of rows.
			return DBHelper.cacheResultSet2HashMap(crset);
		} catch (Exception e) {
			throw e;
		} finally {
			DBHelper.release(crset);
			DBHelper.release(this);
		}
	}
}
