/*
 * Lists resource entries filtered by path and name patterns, and sets a manage type on a batch of
 * resource ids inside one transaction. Both operations share one lazily created DAO, which each of
 * them releases through DBHelper in its finally block, whether or not the work succeeded.
 */
package com.ellenix.cfclient.actions.resource;

import com.ellenix.express.server.helper.DBHelper;

import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class ResourceManageManager {

	/** Logger */
	protected final Logger logger = LogService.getInstance().getLogger("cf.error.trace");

	private ResourceManageDAO resourceManageDao;

	/**
	 * Creates the DAO on first use and returns the same instance afterwards, so begin, update,
	 * commit and rollback in changeResourceMangeType all act on one object.
	 */
	public ResourceManageDAO getResourceManageDao() throws Exception{
		if (resourceManageDao == null) resourceManageDao = new ResourceManageDAO();
		return resourceManageDao;
	}

	@SuppressWarnings("unchecked")
	public List<HashMap<String, String>> getResourceManageList(HashMap inHash) throws Exception {
		List<HashMap<String, String>> resultList = null;

		try {

			String filePath = inHash.get("FILE_PATH") == null ? "" : String.valueOf(inHash.get("FILE_PATH"));
			String fileName = inHash.get("FILE_NAME") == null ? "" : String.valueOf(inHash.get("FILE_NAME"));
			// A user-typed asterisk becomes the SQL wildcard, and each value is then wrapped in
			// further percent signs; for example FILE_NAME "a*b" gives FILE_NAME LIKE '%a%b%'.
			filePath = filePath.replaceAll("\\*", "%");
			fileName = fileName.replaceAll("\\*", "%");

			String queryKey = "cf.resource.ResourceManageDAO.findObjs";
			StringBuffer where = new StringBuffer();

			// quotes are doubled so the values stay inside the SQL literals
			if (!StringHelper.isNull(filePath)) {
				where.append(" AND FILE_PATH LIKE '%").append(filePath.replace("'", "''")).append("%'");
			}

			if (!StringHelper.isNull(fileName)) {
				where.append(" AND FILE_NAME LIKE '%").append(fileName.replace("'", "''")).append("%'");
			}

			// The built conditions fill the named query's template under the WHERE key; with
			// neither filter set the string is empty and no extra condition is added.
			HashMap whereMap = new HashMap();
			whereMap.put("WHERE", where.toString());

			String returnQuery = QueryService.getInstance().getSQL(queryKey, whereMap);
			resultList = DBHelper.cacheResultSet2List(DBHelper.findObjs(queryKey, returnQuery, inHash));

		} finally {
			DBHelper.release(getResourceManageDao());
		}
		return resultList;
	}

	public void changeResourceMangeType(HashMap inHash) throws Exception {
		try {
			HashMap param = new HashMap();
			param.put("MANAGE_TYPE", inHash.get("MANAGE_TYPE"));

			// Ids arrive comma-separated, so "7,9" gives two updates; a missing CHECK_RES_ID
			// becomes the text "null" through String.valueOf and is sent as one id.
			String[] resIds = String.valueOf(inHash.get("CHECK_RES_ID")).split(",");

			getResourceManageDao().begin();

			if (resIds != null) {
				for (String id : resIds) {
					// The same param map is reused, so each update carries the shared MANAGE_TYPE
					// with only SRC_ID replaced.
					param.put("SRC_ID", id);
					getResourceManageDao().update(param);
				}
			}


			getResourceManageDao().commit();

		} catch (Exception e) {
			// Any failed update rolls back the transaction opened by begin, so earlier updates of
			// the batch are not committed, and the exception is then passed on.
			getResourceManageDao().rollback();
			throw e;
		} finally {
			DBHelper.release(getResourceManageDao());
		}
	}
}
