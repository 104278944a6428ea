/* Plain stand-in for the workflow engine's document table definition (com.itplus.wf.def.table.WftableModel), read from WF_TABLE. */
package com.itplus.wf.def.table;

import com.itplus.wf.def.ProcessDefService;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WftableModel {
	private BigDecimal tableid;
	private BigDecimal procid;
	private String tablename;
	private String dbTablename;
	private BigDecimal parTableid;
	private String[] pkFieldNames = new String[0];
	private ArrayList childTable = new ArrayList();

	public BigDecimal getTableid() {
		return tableid;
	}

	public void setTableid(BigDecimal tableid) {
		this.tableid = tableid;
	}

	public BigDecimal getProcid() {
		return procid;
	}

	public void setProcid(BigDecimal procid) {
		this.procid = procid;
	}

	/** The name pages and query keys use (RequestInfoGetAction.<name>, <name>__VAL). */
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	/** The database table the engine writes the document's fields into. */
	public String getDbTablename() {
		return dbTablename;
	}

	public void setDbTablename(String dbTablename) {
		this.dbTablename = dbTablename;
	}

	public void setParTableid(BigDecimal parTableid) {
		this.parTableid = parTableid;
	}

	public boolean isMainTable() {
		return parTableid == null;
	}

	public WftableModel getParentTable() throws Exception {
		if (parTableid == null) return null;
		return ProcessDefService.getInstance().getTableDef().getTable(parTableid);
	}

	/** Key fields besides INST_ID that tie the rows of a child table to its parent's rows. */
	public String[] getPKFieldNameList() {
		return pkFieldNames;
	}

	public void setPKFieldNameList(String[] pkFieldNames) {
		this.pkFieldNames = pkFieldNames == null ? new String[0] : pkFieldNames;
	}

	/** Table ids (BigDecimal) of the child tables. */
	public ArrayList getChildTable() {
		return childTable;
	}
}
