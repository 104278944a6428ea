/* Plain stand-in for the workflow engine's participant DAO (com.itplus.wf.internal.dao.wfprocinstance.WfworkparticipantDAO): a connection (and transaction) over WF_WORKPARTICIPANT. */
package com.itplus.wf.internal.dao.wfprocinstance;

import jspeed.base.dao.CommonDAO;
import jspeed.base.query.DBAssistant;

public class WfworkparticipantDAO extends CommonDAO {

	public WfworkparticipantDAO() throws Exception {
		super();
	}

	public WfworkparticipantDAO(DBAssistant dba) throws Exception {
		super(dba);
	}
}
