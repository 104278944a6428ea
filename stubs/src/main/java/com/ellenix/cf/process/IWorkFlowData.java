/* Stand-in for the missing framework interface com.ellenix.cf.process.IWorkFlowData: the row operations a workflow step application runs on its data, written from its implementations. */
package com.ellenix.cf.process;

import jspeed.base.jdbc.QueryHelper;

public interface IWorkFlowData {

	public int insert(QueryHelper qHelper, Object obj) throws Exception;

	public int update(QueryHelper qHelper, Object obj) throws Exception;

	public int delete(QueryHelper qHelper, Object obj) throws Exception;

	public Object findByCondition(QueryHelper qHelper, Object obj) throws Exception;

	public Object findByPrimaryKey(QueryHelper qHelper, Object obj) throws Exception;
}
