/*
 * SMS channel for next-step notifications, parallel to the email channel. sendMsg keeps the
 * receivers whose SMS_REC_YN is not "N" and who have a cell phone, and returns if none remain.
 * When code SMS/SEND_YN (default "Y") is "Y", it sends one message to all of them from the
 * sender's phone; otherwise it prints the list. The message text is only the filled subject
 * template, and failures are printed and swallowed.
 */
package com.ellenix.wfapplication.notify.impl;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.ISMSClient;
import com.ellenix.wfapplication.notify.INotify;
import com.ellenix.wfapplication.notify.NotifyUserInfo;
import com.itplus.wf.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.util.StringHelper;

public class SMSNotify implements INotify {
	
	
	public void sendMsg(  NotifyUserInfo sender, ArrayList nextParticipant  , HashMap param ) {
		CFCommonDAO dao = null;
		try{
			
			
			dao = new CFCommonDAO();			
			// SMS을 실제로 보낼 것인가..
			ArrayList nextUserPhone = new ArrayList(); 			
			for( int i = 0 ; i < nextParticipant.size(); i ++ ){
				NotifyUserInfo receiver = (NotifyUserInfo ) nextParticipant.get(i);
				// Only an explicit "N" opts out; a receiver with no flag still gets the message.
				if( "N".equals(receiver.getEtcInfo().get("SMS_REC_YN"))  || StringHelper.isNull( receiver.getCellPhone() ) ){
					continue; // SMS를 받지 않겠다고 했음..
				}else{
					nextUserPhone.add( receiver.getCellPhone());					
				}				
			}
			if( nextUserPhone.size() == 0 ){				
				return ;				
			}
			
			String sendYn = CodeServiceUtil.findCode("SMS", "SEND_YN", "Y" );
			if( "Y".equals( sendYn )){	
				// The SMS client is fetched only when a real send happens.
				ISMSClient sms = CFAppInit.getSMSClient();				 
				sms.sendMsg(dao.getQueryHelper() , nextUserPhone, 
						        sender.getCellPhone(), sender.getName(), getSubject( param   ) );	
				 
				
			}else{
				System.out.println("SMS NOT SENDED=>" + nextUserPhone);
			}
			 
			 
		}catch( Exception ignore){
			ignore.printStackTrace();
			
		}finally{
			if( dao != null ) dao.close();
		}
		
		 
		
	}
	
	protected String getSubject( HashMap param ){
		// The text comes from code SMS/SUBJECT, defaults to "CF Notify", and is filled from param.
		String subject = CodeServiceUtil.findCode("SMS", "SUBJECT" , "CF Notify");
		return CommonUtil.getDynamicQuery(subject, param);
	}

	
	
}
