package com.ellenix.wfapplication.notify;

import java.util.HashMap;
import java.util.Map;

/**
 * Sender or receiver of a step notification: id, name, e-mail, cell phone and the rest of the
 * user's row (etcInfo, e.g. MAIL_REC_YN and SMS_REC_YN).
 */
public class NotifyUserInfo {

	private Object id;
	private String name;
	private String email;
	private String cellPhone;
	private Map etcInfo = new HashMap();

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public Map getEtcInfo() {
		return etcInfo;
	}

	public void setEtcInfo(Map etcInfo) {
		this.etcInfo = etcInfo;
	}

	public String toString() {
		return "NotifyUserInfo[" + id + "," + name + "," + email + "," + cellPhone + "]";
	}
}
