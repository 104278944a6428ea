/*
 * Passes an email's addresses, subject and content to a workflow data DAO, by default SMTPMailDAO,
 * as one update call on the caller's QueryHelper.
 */
package com.ellenix.wfapplication.util;

import com.ellenix.cf.process.AbstractWorkFlowDataDAO;
import com.ellenix.cf.util.SMTPMailDAO;
import com.ellenix.cf.web.services.IMailClient;

import java.util.HashMap;
import java.util.List;

import jspeed.base.jdbc.QueryHelper;

/**
 * SMTP DB Server를 이용하여 Email 전송
 */
public class SMTPMailClient implements IMailClient {

	AbstractWorkFlowDataDAO dao;
	
	
	public AbstractWorkFlowDataDAO getDao() throws Exception {
		// Creates an SMTPMailDAO on first use unless setDao has already supplied a DAO.
		if(dao == null) this.dao = new SMTPMailDAO();
		return this.dao;
	}
	
	public void setDao(AbstractWorkFlowDataDAO dao) {
		this.dao = dao;
	}
	/**
	 * FROM
	 * FROM_NAME
	 * TO(LIST)
	 * CHANGE_REASON
	 * CHANGE_TITLE
	 */
	public void sendMail(QueryHelper qHelper, List toAddr, String fromAddr, 
			String fromName, String subject, String content) throws Exception {
		HashMap inHashMap = new HashMap();
		inHashMap.put("FROM", fromAddr);
		inHashMap.put("FROM_NAME", fromName);
		// TO holds the whole recipient list as one value, and the body and subject are stored
		// under CHANGE_REASON and CHANGE_TITLE.
		inHashMap.put("TO", toAddr);
		inHashMap.put("CHANGE_REASON", content);
		inHashMap.put("CHANGE_TITLE", subject);
		this.getDao().update(qHelper, inHashMap);
	}
	
}
