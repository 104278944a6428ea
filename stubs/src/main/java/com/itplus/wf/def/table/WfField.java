/* Plain stand-in for the workflow engine's document field definition (com.itplus.wf.def.table.WfField), read from WF_FIELD. */
package com.itplus.wf.def.table;

import java.math.BigDecimal;

public class WfField {
	private BigDecimal fieldid;
	private BigDecimal tableid;
	private BigDecimal actid;
	private String dbFieldName;
	private String fieldTitle;
	private String fieldinstpcd = "text";
	private String hiddenYn = "N";
	private String notNullYn = "N";
	private String fieldattr;

	public void setFieldid(BigDecimal fieldid) {
		this.fieldid = fieldid;
	}

	public BigDecimal getTableid() {
		return tableid;
	}

	public void setTableid(BigDecimal tableid) {
		this.tableid = tableid;
	}

	/** The activity the field is entered in; null for every activity. */
	public BigDecimal getActid() {
		return actid;
	}

	public void setActid(BigDecimal actid) {
		this.actid = actid;
	}

	public String getDbFieldName() {
		return dbFieldName;
	}

	public void setDbFieldName(String dbFieldName) {
		this.dbFieldName = dbFieldName;
	}

	public String getFieldTitle(String langType) {
		return fieldTitle;
	}

	public void setFieldTitle(String fieldTitle) {
		this.fieldTitle = fieldTitle;
	}

	/** Input type: text, file, or multi... for a repeated block that stands for a child table. */
	public String getFieldinstpcd() {
		return fieldinstpcd;
	}

	public void setFieldinstpcd(String fieldinstpcd) {
		this.fieldinstpcd = fieldinstpcd == null ? "text" : fieldinstpcd;
	}

	public String getHiddenYn() {
		return hiddenYn;
	}

	public void setHiddenYn(String hiddenYn) {
		this.hiddenYn = hiddenYn == null ? "N" : hiddenYn;
	}

	public String getNotNullYn() {
		return notNullYn;
	}

	public void setNotNullYn(String notNullYn) {
		this.notNullYn = notNullYn == null ? "N" : notNullYn;
	}

	public String getFieldattr() {
		return fieldattr;
	}

	public void setFieldattr(String fieldattr) {
		this.fieldattr = fieldattr;
	}
}
