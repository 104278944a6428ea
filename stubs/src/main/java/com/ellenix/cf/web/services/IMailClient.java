/* Stand-in for the missing framework interface com.ellenix.cf.web.services.IMailClient: the mail sender that CFAppInit.getMailClient() hands out, written from its implementation SMTPMailClient and its callers. */
package com.ellenix.cf.web.services;

import java.util.List;

import jspeed.base.jdbc.QueryHelper;

public interface IMailClient {

	/** qHelper: the caller's connection (may be null); toAddr: List of address Strings. */
	public void sendMail(QueryHelper qHelper, List toAddr, String fromAddr, String fromName, String subject, String content) throws Exception;
}
