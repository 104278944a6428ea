/* Stand-in for the missing framework class com.ellenix.cf.daemon.cmd.BaseCommand: the reply of a remote agent command (file transfer, job submit), written from its callers. */
package com.ellenix.cf.daemon.cmd;

import java.io.Serializable;

public class BaseCommand implements Serializable {

	private boolean success;
	private String message;
	private String errorMessage;
	private Object resultData;

	public BaseCommand(boolean success, String message, String errorMessage, Object resultData) {
		this.success = success;
		this.message = message;
		this.errorMessage = errorMessage;
		this.resultData = resultData;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The agent's reply text (e.g. an FTP server reply). */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Data the command brought back (e.g. a FileModel of a fetched file). */
	public Object getResultData() {
		return resultData;
	}
}
