package com.ellenix.cfws;

import java.io.Serializable;

/**
 * Response bean of the web service: the common part with the result code (CFWSCommon) and the reply Message.
 */
public class CF_WS_Resp implements Serializable {

	private CFWSCommon common;
	private Message message;

	public CF_WS_Resp() {
	}

	public CF_WS_Resp(CFWSCommon common, Message message) {
		this.common = common;
		this.message = message;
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
