/*
 * Reads and updates participant ids through named queries under the common CommonDAO namespace.
 * The read uses executeQuery and returns a CacheResultSet. The two updates use executeUpdate and
 * return its int result.
 */
package com.ellenix.site.dao.common;

import com.ellenix.express.server.db.CommonDAO;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class WorkParticipantDAO extends CommonDAO {

	public WorkParticipantDAO() throws Exception {
		super();
	}

	public WorkParticipantDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	@SuppressWarnings("rawtypes")
	public CacheResultSet getParticipantId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.CommonDAO.getParticipantId";
		return executeQuery(queryId, input);
	}

	@SuppressWarnings("rawtypes")
	public int updateParticipantId(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.CommonDAO.updateParticipantId";
		return executeUpdate(queryId, input);
	}

	@SuppressWarnings("rawtypes")
	public int updateParticipantId1(HashMap input) throws Exception {
		String queryId = "com.ellenix.site.dao.common.CommonDAO.updateParticipantId1";
		return executeUpdate(queryId, input);
	}


}
