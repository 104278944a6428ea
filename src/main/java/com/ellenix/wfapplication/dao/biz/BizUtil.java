/*
 * Fetches SQL text by key from QueryService, runs it through DBHelper and returns the rows as a
 * List. findBizListByDepId first checks comma lists of role or group IDs and stores them in the
 * map as an IN filter for the SQL template.
 */
package com.ellenix.wfapplication.dao.biz;

import com.ellenix.cf.util.DBHelper;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.log.LogService;
import jspeed.base.log.Logger;
import jspeed.base.query.QueryService;
import jspeed.base.util.StringHelper;

public class BizUtil {
	
	protected Logger log = null;
	
	/**
	 * A literal is an optionally negative integer or decimal, or a single-quoted string with
	 * doubled quotes and no backslash. For example "1, -2.5,'a''b'" matches the list, while "1;2"
	 * does not.
	 */
	private static final String LITERAL = "(?:-?\\d+(?:\\.\\d+)?|'(?:[^'\\\\]|'')*')";
	
	private static final Pattern LITERAL_LIST = Pattern.compile(
			"\\s*" + LITERAL + "\\s*(?:,\\s*" + LITERAL + "\\s*)*");
	
	private static String literalList(Object value) {
		String list = (String) value;
		if (!LITERAL_LIST.matcher(list).matches()) {
			throw new IllegalArgumentException("Invalid ID list");
		}
		return list;
	}
	
	public BizUtil() throws Exception {
		this.log = LogService.getInstance().getLogger();
	}
	
	public List findBizListByUserId(HashMap inHash) throws Exception {
		try {
			String key = "com.ellenix.cfclient.biz.findBizListByUserId";
			String sql = QueryService.getInstance().getSQL(key);
			CacheResultSet crset = DBHelper.findObjs(key, sql, inHash);
			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public List findBizListByDepId(HashMap inHash) throws Exception {
		try {
			String key = "com.ellenix.cfclient.biz.findBizListByDepId";
			// Both branches write GROUP_ROLE_IDS into the caller's own map, so a set GROUP_IDS
			// replaces the role filter.
			if(!StringHelper.isNull((String)inHash.get("ROLE_IDS"))){
				inHash.put("GROUP_ROLE_IDS", " AND  R.ROLE_ID IN ("+literalList(inHash.get("ROLE_IDS"))+")");
			}
			if(!StringHelper.isNull((String)inHash.get("GROUP_IDS"))){
				inHash.put("GROUP_ROLE_IDS", " AND  R.GROUP_ID IN ("+literalList(inHash.get("GROUP_IDS"))+")");
			}
			
			String sql = QueryService.getInstance().getSQL(key,inHash);
			CacheResultSet crset = DBHelper.findObjs(key, sql, inHash);
			return DBHelper.cacheResultSet2List(crset);
		} catch (Exception e) {
			throw e;
		}
	}

}
