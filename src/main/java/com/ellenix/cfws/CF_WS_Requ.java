package com.ellenix.cfws;

import java.io.Serializable;

/**
 * Request bean of the web service: the common part (CFWSCommon) and the request parameters (Message).
 */
public class CF_WS_Requ implements Serializable {

	private CFWSCommon common;
	private Message message;

	public CF_WS_Requ() {
	}

	public CFWSCommon getCommon() {
		return common;
	}

	public void setCommon(CFWSCommon common) {
		this.common = common;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
