/*
 * SMS client that only prints the message and recipients to standard output and ignores the query
 * helper and the sender details.
 */
package com.ellenix.wfapplication.util;

import com.ellenix.cf.web.services.ISMSClient;

import java.util.List;

import jspeed.base.jdbc.QueryHelper;

public class DefaultSMSClient implements ISMSClient{

	public void sendMsg(QueryHelper qHelper, List toPhones, String fromPhone,
			String fromName, String msg) throws Exception{
		System.out.println( "SMS Msg="+msg  + ",to=" + toPhones );
	}
	
}
