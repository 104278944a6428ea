/*
 * Data access for meta information: each public method opens its own MetaInfoDAO, runs one query
 * or a sequence of writes, and releases the DAO in finally; the read methods convert the cached
 * result set into a list or map through DBHelper. On any exception the message is logged at level
 * 1 with the class-name prefix and then rethrown unchanged. mergeMetaInformation performs an
 * upsert, optional tagging and a history insert, in that order, on a single DAO.
 */
package com.ellenix.cfclient.actions.meta;

import com.ellenix.cf.rt.tag.TagManager;
import com.ellenix.express.server.helper.DBHelper;
import com.ellenix.wfapplication.dao.meta.MetaInfoDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class MetaInfoManager  {
	protected static final Logger Logger = LogService.getInstance().getLogger("cf.error.trace");
	/**
	 * Evaluates to "[MetaInfoManager]" and is put in front of every logged message.
	 */
	private final String loggerPrefix = new StringBuilder("[").append(MetaInfoManager.class.getSimpleName()).append("]").toString();
	public MetaInfoManager() {
	}

	public List getMetaInfoListByBizIdNCollectId(HashMap<String, Object> inHash) throws Exception {
		List resultList = null;
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			String queryKey = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.findObjs";

			// The base SQL is fetched by key so that the filter and the ORDER BY can be appended
			// as text; the same key is still passed to executeQuery along with the built SQL and
			// inHash.
			String sql = QueryService.getInstance().getSQL(queryKey);
			StringBuffer query = new StringBuffer(sql);
			if ( null != inHash ) {
				String collectId = String.valueOf(inHash.get("COLLECT_ID"));
				if ( ! StringHelper.isNull(collectId) ) {
					// the id is written into the SQL text, so only plain numbers are let through
					if ( collectId.matches("-?\\d+") ) {
						query.append(new StringBuilder("\n AND COLLECT_ID = ").append(collectId).toString());	
					} else {
						// A non-numeric id adds an always-false condition, which gives an empty
						// list rather than an unfiltered one; e.g. "12" filters on 12, while "12a"
						// returns nothing.
						query.append("\n AND 1 = 0");
					}
				}
			}			
			// Sorting is appended last so that it follows any AND clause added above.
			query.append("\n ORDER BY COLLECT_NM ASC, SNAME ASC");
			
			resultList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey, query.toString(), inHash));
			// Callers get an empty list instead of null when the conversion yields nothing.
			if(resultList == null) {
				resultList = new ArrayList();
			}
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {
			DBHelper.release(dao);
		}
		
		return resultList;		
	}

	public List getMetaHistoryListBySrcId(HashMap<String, Object> inHash) throws Exception {
		List resultList = null;
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			String queryKey = "com.ellenix.cfclient.actions.meta.MetaInfoDAO.findObjHistory";	
			resultList = DBHelper.cacheResultSet2List(dao.executeQuery(queryKey, inHash));
			if(resultList == null) {
				resultList = new ArrayList();
			}
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {
			DBHelper.release(dao);
		}
		return resultList;
	}

	public List<HashMap<String,Object>> getCollectListByBizId(HashMap<String, String> inHash) throws Exception {
		List resultList = null;
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			String key = "cf.biz.BizService.findCollectListByBizId";
			// Unlike the other list methods, this one uses executeQueryByKey and does not replace
			// a null result with an empty list.
			resultList = DBHelper.cacheResultSet2List(dao.executeQueryByKey(key, inHash));
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {
			DBHelper.release(dao);
		}
		return resultList;
	}
	
	public HashMap<String,Object> getMetaInfoByResId(HashMap<String, String> inHash) throws Exception {
		HashMap<String,Object> metaInfoMap = null;
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			metaInfoMap = DBHelper.cacheResultSet2HashMap(dao.findObj(inHash));
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {
			DBHelper.release(dao);
		}
		return metaInfoMap;
	}

	public HashMap<String,Object> getMetaHistoryInfoBySeqNo(HashMap<String, String> inHash) throws Exception {
		HashMap<String,Object> metaInfoMap = null;
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			metaInfoMap = DBHelper.cacheResultSet2HashMap(dao.findHistoryObj(inHash));
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {
			DBHelper.release(dao);
		}
		return metaInfoMap;
	}

	public void mergeMetaInformation(HashMap inHash) throws Exception {
		MetaInfoDAO dao = null;
		
		try {
			dao = new MetaInfoDAO();
			
			//1. metamart update
			int row = dao.update(inHash);
			if(row == 0) {
				dao.insert(inHash);
			}
			
			//2. metamart tag
			String tags = (String)inHash.get("TAGS");
			// Tagging runs only when TAGS is non-empty, and the same DAO is passed to TagManager.
			if ( ! StringHelper.isNull(tags) ) {
				TagManager tagMng = new TagManager();
				tagMng.makeTagByResId(dao, (String)inHash.get("TAGS"), (String)inHash.get("UPD_ID"), inHash.get("SRC_ID"));				
			}
			
			//3. metamart history insert
			dao.insertHistory(inHash);
			
			Logger.println(128,new StringBuilder(loggerPrefix).append("----------------------------- execute merge method... ").toString());
		} catch (Exception e) {
			Logger.println(1, new StringBuilder(loggerPrefix).append(e.getMessage()).toString());
			throw e;
		} finally {			
			DBHelper.release(dao);
		} 
	}

}
