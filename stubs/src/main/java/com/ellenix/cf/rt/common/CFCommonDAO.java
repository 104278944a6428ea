/* Stand-in for the missing class com.ellenix.cf.rt.common.CFCommonDAO: the product's common DAO (a jspeed CommonDAO over named SQL), written from its callers. */
package com.ellenix.cf.rt.common;

import jspeed.base.dao.CommonDAO;
import jspeed.base.query.DBAssistant;

public class CFCommonDAO extends CommonDAO {

	public CFCommonDAO() throws Exception {
		super();
	}

	public CFCommonDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
}
