/* Stand-in for the missing framework class com.ellenix.cf.process.AbstractWorkFlowDataDAO: base of the DAOs behind workflow step data (a jspeed CommonDAO over named SQL), written from its subclasses. */
package com.ellenix.cf.process;

import jspeed.base.dao.CommonDAO;
import jspeed.base.query.DBAssistant;

public abstract class AbstractWorkFlowDataDAO extends CommonDAO implements IWorkFlowData {

	/** Opens its own connection (released with DBHelper.release). */
	public AbstractWorkFlowDataDAO() throws Exception {
		super();
	}

	/** Works on the connection of the given DBAssistant (the workflow engine's transaction). */
	public AbstractWorkFlowDataDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
}
