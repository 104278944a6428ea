/* Plain stand-in part of the workflow engine (com.itplus.wf): reads and writes the WF_ tables of the program's database. */
package com.itplus.wf.internal;

import com.itplus.wf.def.act.WfactModel;
import com.itplus.wf.def.proc.WfprocModel;

import java.math.BigDecimal;
import java.util.ArrayList;

import jspeed.base.jdbc.CacheResultSet;
import jspeed.base.jdbc.QueryHelper;

public class WfDB {

	public static final String ACT_COLUMNS = "ACT_ID, PROC_ID, PROC_VER_ID, ACT_NAME, LANE_ID, ACT_INVK_TP_CD, APP_AUTO_YN, ACT_ORDER";

	/** Runs a query on the given helper (its transaction), or on a connection of its own when qh is null. */
	public static CacheResultSet query(QueryHelper qh, String sql, Object[] params) throws Exception {
		if (qh != null) return new CacheResultSet(qh.executeQuery(sql, params));
		QueryHelper own = new QueryHelper();
		try {
			return new CacheResultSet(own.executeQuery(sql, params));
		} finally {
			own.close();
		}
	}

	public static int update(QueryHelper qh, String sql, Object[] params) throws Exception {
		if (qh != null) return qh.executeUpdate(sql, params);
		QueryHelper own = new QueryHelper();
		try {
			return own.executeUpdate(sql, params);
		} finally {
			own.close();
		}
	}

	public static BigDecimal dec(Object value) {
		if (value == null) return null;
		if (value instanceof BigDecimal) return (BigDecimal) value;
		String s = value.toString().trim();
		if (s.length() == 0) return null;
		return new BigDecimal(s);
	}

	public static int nextVal(QueryHelper qh, String sequence) throws Exception {
		CacheResultSet rs = query(qh, "SELECT " + sequence + ".NEXTVAL FROM DUAL", new Object[0]);
		rs.next();
		return rs.getBigDecimal(1).intValue();
	}

	// ---- definitions ----

	public static WfprocModel loadProc(int procId) throws Exception {
		CacheResultSet rs = query(null, "SELECT PROC_ID, PROC_NAME, PROC_PRIORITY, TABLE_ID FROM WF_PROC WHERE PROC_ID = ?",
				new Object[] { new Integer(procId) });
		if (!rs.next()) return null;
		WfprocModel proc = new WfprocModel();
		proc.setProcid(rs.getBigDecimal("PROC_ID"));
		proc.setProcname(rs.getString("PROC_NAME"));
		proc.setProcpriority(rs.getBigDecimal("PROC_PRIORITY"));
		proc.setTableid(rs.getBigDecimal("TABLE_ID"));
		proc.setProcEtcInfo();
		return proc;
	}

	public static WfprocModel[] loadProcs(String where, Object[] params) throws Exception {
		CacheResultSet rs = query(null, "SELECT PROC_ID FROM WF_PROC P WHERE " + where + " ORDER BY PROC_ID", params);
		ArrayList list = new ArrayList();
		while (rs.next()) {
			list.add(loadProc(rs.getBigDecimal("PROC_ID").intValue()));
		}
		return (WfprocModel[]) list.toArray(new WfprocModel[list.size()]);
	}

	public static WfactModel loadAct(int actId) throws Exception {
		WfactModel[] acts = loadActs("ACT_ID = ?", new Object[] { new Integer(actId) });
		return acts.length == 0 ? null : acts[0];
	}

	/** Activities matching the condition (on WF_ACT columns), in their order, with attributes and parameters. */
	public static WfactModel[] loadActs(String where, Object[] params) throws Exception {
		CacheResultSet rs = query(null, "SELECT " + ACT_COLUMNS + " FROM WF_ACT WHERE " + where + " ORDER BY ACT_ORDER, ACT_ID", params);
		ArrayList list = new ArrayList();
		while (rs.next()) {
			WfactModel act = new WfactModel();
			act.setActid(rs.getBigDecimal("ACT_ID"));
			act.setProcid(rs.getBigDecimal("PROC_ID"));
			act.setProcverid(rs.getBigDecimal("PROC_VER_ID"));
			act.setActname(rs.getString("ACT_NAME"));
			act.setProclaneid(rs.getBigDecimal("LANE_ID"));
			act.getActconf().setActinvktpcd(rs.getString("ACT_INVK_TP_CD"));
			act.getActconf().setAppautoyn(rs.getString("APP_AUTO_YN"));
			act.setActorder(rs.getInt("ACT_ORDER"));
			CacheResultSet attrs = query(null, "SELECT ATTR_KIND, ATTR_NAME, ATTR_VALUE FROM WF_ACT_ATTR WHERE ACT_ID = ?",
					new Object[] { act.getActid() });
			while (attrs.next()) {
				if ("P".equals(attrs.getString("ATTR_KIND"))) act.addParameter(attrs.getString("ATTR_NAME"), attrs.getString("ATTR_VALUE"));
				else act.addAttribute(attrs.getString("ATTR_NAME"), attrs.getString("ATTR_VALUE"));
			}
			list.add(act);
		}
		return (WfactModel[]) list.toArray(new WfactModel[list.size()]);
	}

	/** The activities that the transitions of WF_TRANS lead to from the given one. */
	public static WfactModel[] nextActs(int actId) throws Exception {
		return loadActs("ACT_ID IN (SELECT TO_ACT_ID FROM WF_TRANS WHERE FROM_ACT_ID = ?)", new Object[] { new Integer(actId) });
	}

	public static WfactModel findAct(int procId, int procVerId, String invokeType) throws Exception {
		WfactModel[] acts = loadActs("PROC_ID = ? AND PROC_VER_ID = ? AND ACT_INVK_TP_CD = ?",
				new Object[] { new Integer(procId), new Integer(procVerId), invokeType });
		return acts.length == 0 ? null : acts[0];
	}
}
