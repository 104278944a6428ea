/* Plain stand-in part of the workflow engine (com.itplus.wf.work): reads work items from WF_WORKLIST. */
package com.itplus.wf.work;

import com.itplus.wf.internal.WfDB;

import java.util.ArrayList;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

public class ProcWork {

	static final String WORK_COLUMNS = "WORK_ID, INST_ID, ACT_ID, PREV_WORK_ID, WORK_STATUS_CD";

	public WorkItem getWorkItemByWorkId(int workId) throws Exception {
		return getWorkItemByWorkId(null, workId);
	}

	WorkItem getWorkItemByWorkId(QueryHelper qh, int workId) throws Exception {
		WorkItem[] items = findWorkItems(qh, "WORK_ID = ?", new Object[] { new Integer(workId) });
		return items.length == 0 ? null : items[0];
	}

	WorkItem[] findWorkItems(QueryHelper qh, String where, Object[] params) throws Exception {
		CacheResultSet rs = WfDB.query(qh, "SELECT " + WORK_COLUMNS + " FROM WF_WORKLIST WHERE " + where + " ORDER BY WORK_ID", params);
		ArrayList list = new ArrayList();
		while (rs.next()) {
			WorkItem item = new WorkItem();
			item.setWorkId(rs.getBigDecimal("WORK_ID"));
			item.setInstId(rs.getBigDecimal("INST_ID"));
			item.setActId(rs.getBigDecimal("ACT_ID"));
			item.setPrevWorkId(rs.getBigDecimal("PREV_WORK_ID"));
			item.setWorkStatusCd(rs.getString("WORK_STATUS_CD"));
			list.add(item);
		}
		return (WorkItem[]) list.toArray(new WorkItem[list.size()]);
	}
}
