package com.ellenix.wfapplication.dao.meta;

import com.ellenix.cf.rt.common.AbstractCFCommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

/**
 * Each method runs one named query through the inherited executeQuery or executeUpdate, and the
 * map supplies its parameters.
 */
public class MetaInfoDAO extends AbstractCFCommonDAO {

	/**
	 * Query keys use the com.ellenix.cfclient.actions.meta prefix, not this class's package, and
	 * must match the query definitions exactly.
	 */
	private static final String FIND_OBJS_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.findObjs";

	private static final String FIND_OBJ_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.findObj";

	private static final String INSERT_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.insert";

	private static final String UPDATE_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.update";

	private static final String INSERT_HISTORY_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.insertHistory";

	private static final String FIND_HISTORY_OBJ_KEY = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.findHistoryObj";

	public MetaInfoDAO() throws Exception {
		super();
	}

	public MetaInfoDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	public CacheResultSet findObj(HashMap inHash) throws Exception {
		return executeQuery(FIND_OBJ_KEY, inHash);
	}

	public CacheResultSet findObjs(HashMap inHash) throws Exception {
		return executeQuery(FIND_OBJS_KEY.trim(), inHash);
	}

	public int insert(HashMap inHash) throws Exception {
		return executeUpdate(INSERT_KEY.trim(), inHash);
	}

	public int update(HashMap inHash) throws Exception {
		return executeUpdate(UPDATE_KEY.trim(), inHash);
	}

	public CacheResultSet findHistoryObj(HashMap inHash) throws Exception {
		return executeQuery(FIND_HISTORY_OBJ_KEY, inHash);
	}

	public int insertHistory(HashMap inHash) throws Exception {
		return executeUpdate(INSERT_HISTORY_KEY.trim(), inHash);
	}

	public int delete(HashMap inHash) throws Exception {
		return -1;
	}

	/**
	 * <p>키에 해당하는 쿼리문을 실행한다.</p>
	 * @param key - 쿼리키
	 * @return CacheResultSet object - 쿼리 수행 결과값
	 * @exception Exception
	 */
	public CacheResultSet executeQueryByKey(String key, HashMap inHash) throws Exception {
		// The key is trimmed, so surrounding whitespace is ignored; a null key throws
		// NullPointerException.
		return executeQuery(key.trim(), inHash);
	}

	/**
	 * <p>키에 해당하는 쿼리문을 실행한다.</p>
	 * @param key - 쿼리키
	 * @return CacheResultSet object - 쿼리 수행 결과값
	 * @exception Exception
	 */
	public CacheResultSet executeQueryByKey(String key) throws Exception {
		// Same trimming rule as above, for a query that takes no parameter map.
		return executeQuery(key.trim());
	}

	/**
	 * <p>키에 해당하는 업데이트 쿼리문을 실행한다.</p>
	 * @param key - 쿼리키
	 * @return 업데이트 된 레코드 수
	 */
	public int execuTeUpdateByKey(String key, HashMap inHash) throws Exception {
		// This key is passed without trimming, unlike the executeQueryByKey overloads.
		return executeUpdate(key, inHash);
	}
}
