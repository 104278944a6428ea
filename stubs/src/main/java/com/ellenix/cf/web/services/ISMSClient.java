/* Stand-in for the missing framework interface com.ellenix.cf.web.services.ISMSClient: the SMS sender that CFAppInit.getSMSClient() hands out, written from its implementation DefaultSMSClient and its callers. */
package com.ellenix.cf.web.services;

import java.util.List;

import jspeed.base.jdbc.QueryHelper;

public interface ISMSClient {

	/** qHelper: the caller's connection (may be null); toPhones: List of phone number Strings. */
	public void sendMsg(QueryHelper qHelper, List toPhones, String fromPhone, String fromName, String msg) throws Exception;
}
