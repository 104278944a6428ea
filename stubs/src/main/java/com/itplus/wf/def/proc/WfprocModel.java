/* Plain stand-in for the workflow engine's process definition (com.itplus.wf.def.proc.WfprocModel), read from WF_PROC, WF_PROC_ATTR and WF_PROCVER. */
package com.itplus.wf.def.proc;

import com.itplus.wf.internal.WfDB;

import java.math.BigDecimal;
import java.util.HashMap;

import jspeed.base.jdbc.CacheResultSet;

public class WfprocModel {
	private BigDecimal procid;
	private String procname;
	private BigDecimal procpriority;
	private BigDecimal tableid;
	private HashMap attributes = new HashMap();

	public BigDecimal getProcid() {
		return procid;
	}

	public void setProcid(BigDecimal procid) {
		this.procid = procid;
	}

	public String getProcname() {
		return procname;
	}

	public void setProcname(String procname) {
		this.procname = procname;
	}

	/** Order of the process in lists; a negative or missing priority keeps it out of them. */
	public BigDecimal getProcpriority() {
		return procpriority;
	}

	public void setProcpriority(BigDecimal procpriority) {
		this.procpriority = procpriority;
	}

	/** The main table of the process's document (WF_TABLE). */
	public BigDecimal getTableid() {
		return tableid;
	}

	public void setTableid(BigDecimal tableid) {
		this.tableid = tableid;
	}

	public String getAttribute(String name) {
		Object value = attributes.get(name);
		return value == null ? null : value.toString();
	}

	public HashMap getAttributes() {
		return attributes;
	}

	/** (Re)reads the process attributes (VIEW_JSP, DELETE_APP, APPROVE_APP, REJECT_APP, AFTER_URL ...). */
	public void setProcEtcInfo() {
		try {
			HashMap map = new HashMap();
			CacheResultSet rs = WfDB.query(null, "SELECT ATTR_NAME, ATTR_VALUE FROM WF_PROC_ATTR WHERE PROC_ID = ?", new Object[] { procid });
			while (rs.next()) {
				map.put(rs.getString("ATTR_NAME"), rs.getString("ATTR_VALUE"));
			}
			attributes = map;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public WfprocverModel getActiveVer() {
		try {
			CacheResultSet rs = WfDB.query(null,
					"SELECT PROC_VER_ID FROM WF_PROCVER WHERE PROC_ID = ? AND ACTIVE_YN = 'Y' ORDER BY PROC_VER_ID DESC", new Object[] { procid });
			if (!rs.next()) return null;
			return new WfprocverModel(procid, rs.getBigDecimal("PROC_VER_ID"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
