/* Plain stand-in for the workflow engine's activity definition (com.itplus.wf.def.act.WfactModel), read from WF_ACT and WF_ACT_ATTR. */
package com.itplus.wf.def.act;

import java.math.BigDecimal;
import java.util.HashMap;

public class WfactModel {
	private BigDecimal actid;
	private BigDecimal procid;
	private BigDecimal procverid;
	private BigDecimal proclaneid;
	private String actname;
	private int actorder;
	private HashMap attributes = new HashMap();
	private HashMap parameters = new HashMap();
	private WfactconfModel actconf = new WfactconfModel();

	public BigDecimal getActid() {
		return actid;
	}

	public void setActid(BigDecimal actid) {
		this.actid = actid;
	}

	public BigDecimal getProcid() {
		return procid;
	}

	public void setProcid(BigDecimal procid) {
		this.procid = procid;
	}

	public BigDecimal getProcverid() {
		return procverid;
	}

	public void setProcverid(BigDecimal procverid) {
		this.procverid = procverid;
	}

	/** Lane of the activity; activities of one lane are done by the same participants. */
	public BigDecimal getProclaneid() {
		return proclaneid;
	}

	public void setProclaneid(BigDecimal proclaneid) {
		this.proclaneid = proclaneid;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public int getActorder() {
		return actorder;
	}

	public void setActorder(int actorder) {
		this.actorder = actorder;
	}

	public HashMap getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		Object value = attributes.get(name);
		return value == null ? null : value.toString();
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public HashMap getParameters() {
		return parameters;
	}

	public String getParameter(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public WfactconfModel getActconf() {
		return actconf;
	}
}
