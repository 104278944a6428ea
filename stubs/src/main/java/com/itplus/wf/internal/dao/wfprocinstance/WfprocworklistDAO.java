/* Plain stand-in for the workflow engine's work list DAO (com.itplus.wf.internal.dao.wfprocinstance.WfprocworklistDAO): reads WF_WORKLIST. */
package com.itplus.wf.internal.dao.wfprocinstance;

import com.itplus.wf.internal.WfDB;

import java.util.HashMap;

import jspeed.base.dao.CommonDAO;
import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.query.DBAssistant;

public class WfprocworklistDAO extends CommonDAO {

	public WfprocworklistDAO(DBAssistant dba) throws Exception {
		super(dba);
	}

	/** The active work items (WORK_ID) of the instance INST_ID. */
	public CacheResultSet findNotFinishedWorkIdByInstId(HashMap input) throws Exception {
		return WfDB.query(getDBAssistant().getQueryHelper(), "SELECT WORK_ID FROM WF_WORKLIST WHERE INST_ID = ? AND WORK_STATUS_CD = 'ACTIVE' ORDER BY WORK_ID",
				new Object[] { WfDB.dec(input.get("INST_ID")) });
	}
}
