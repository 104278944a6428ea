/* Stand-in for the missing class com.ellenix.cf.rt.common.AbstractCFCommonDAO: the abstract base of the table DAOs, written from its subclasses. */
package com.ellenix.cf.rt.common;

import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public abstract class AbstractCFCommonDAO extends CFCommonDAO {

	public AbstractCFCommonDAO() throws Exception {
		super();
	}

	public AbstractCFCommonDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	public abstract CacheResultSet findObj(HashMap inHash) throws Exception;

	public abstract CacheResultSet findObjs(HashMap inHash) throws Exception;

	public abstract int insert(HashMap inHash) throws Exception;

	public abstract int update(HashMap inHash) throws Exception;

	public abstract int delete(HashMap inHash) throws Exception;
}
