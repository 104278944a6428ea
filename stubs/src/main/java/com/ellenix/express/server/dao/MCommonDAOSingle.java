/* Stand-in for the missing framework class com.ellenix.express.server.dao.MCommonDAOSingle: runs one named
   query on a connection of its own, closed again before it returns (the result is a detached copy). */
package com.ellenix.express.server.dao;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;

public class MCommonDAOSingle {

	public CacheResultSet executeQuery(String key, HashMap map) throws Exception {
		MCommonDAO dao = new MCommonDAO();
		try {
			return dao.executeQuery(key, map);
		} finally {
			dao.close();
		}
	}
}
