/* Stand-in for the missing framework class com.ellenix.express.server.db.CommonDAO: the base of the table
   DAOs that run named SQL; the work is done by the jspeed CommonDAO it extends. */
package com.ellenix.express.server.db;

import jspeed.base.query.DBAssistant;

public class CommonDAO extends jspeed.base.dao.CommonDAO {

	public CommonDAO() throws Exception {
		super();
	}

	public CommonDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
}
