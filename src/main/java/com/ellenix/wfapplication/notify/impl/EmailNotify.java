/*
 * Email channel for next-step notifications. sendMsg keeps the receivers whose MAIL_REC_YN is not
 * "N" and who have an email address. When code EMAIL/SEND_YN (default "Y") is "Y", it sends one
 * mail to all of them from the sender's address; otherwise it only prints the list. The subject
 * and body come from getSubject and getContent, both filled from the same parameter map. Any
 * failure is printed and swallowed, and the DAO is closed in finally whenever it was created.
 */
package com.ellenix.wfapplication.notify.impl;

import com.ellenix.cf.rt.common.CFCommonDAO;
import com.ellenix.cf.rt.file.FileManager;
import com.ellenix.cf.util.CodeServiceUtil;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.cf.web.services.IMailClient;
import com.ellenix.wfapplication.notify.INotify;
import com.ellenix.wfapplication.notify.NotifyUserInfo;
import com.itplus.wf.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jspeed.base.util.StringHelper;

public class EmailNotify implements INotify {
	
	
	public void sendMsg(  NotifyUserInfo sender, ArrayList nextParticipant  , HashMap param ) {
		CFCommonDAO dao = null;
		try{
			
			IMailClient mail = CFAppInit.getMailClient();
			dao = new CFCommonDAO();			
			// 메일을 실제로 보낼 것인가..
			ArrayList nextUserEmail = new ArrayList();  
			for( int i = 0 ; i < nextParticipant.size(); i ++ ){
				NotifyUserInfo receiver = (NotifyUserInfo ) nextParticipant.get(i);
				// A missing MAIL_REC_YN counts as consent; only an explicit "N" opts out.
				if( "N".equals(receiver.getEtcInfo().get("MAIL_REC_YN"))
						|| StringHelper.isNull( receiver.getEmail() ) ){
					continue; // 이메일을 받지 않겠다고 했음..
				}else{
					nextUserEmail.add( receiver.getEmail());					
				}
				
			}
			
			String sendYn = CodeServiceUtil.findCode("EMAIL", "SEND_YN", "Y" );
			// An empty recipient list returns before sending, even when sending is switched on.
			if( nextUserEmail.size() == 0 ){	
				return ;
				
			}else if( "Y".equals(sendYn)){
				
				mail.sendMail(dao.getQueryHelper(), 
							  nextUserEmail, sender.getEmail(), sender.getName(), getSubject(  param ) , getContent(param));
				 
			
			}else{
				System.out.println( "MAIL SEND [ NOT REAL ]=>" + nextUserEmail );
			}
			
			 
		}catch( Exception ignore){
			ignore.printStackTrace();
			
		}finally{
			if( dao != null ) dao.close();
		}
		 
		
	}
	
	protected String getSubject( HashMap param ){
		
		// The subject template comes from code EMAIL/SUBJECT, falls back to "CF Notify", and is
		// filled in from param.
		String subject = CodeServiceUtil.findCode("EMAIL", "SUBJECT" , "CF Notify");
		return CommonUtil.getDynamicQuery(subject, param);
	}
	
	protected String getContent( HashMap param ){
		
		
		try{
			
			String fileName = CodeServiceUtil.findCode("EMAIL", "CONTENT_TEMPLATE");
			if( StringHelper.isNull( fileName )){
				return "";
			}else{
				// The template code holds a path relative to CFAppInit.WEB_INF_REAL_PATH. The
				// file's bytes are decoded with the platform default charset.
				fileName = CFAppInit.WEB_INF_REAL_PATH +"/"+ fileName;
				byte[] bytes = FileManager.viewFile(fileName) ;
				String mailContent = new String( bytes);
				return CommonUtil.getDynamicQuery(mailContent, param);
			}
			 
			 
		}catch( Exception ignore){
			// Any failure while reading or filling the template yields an empty body, so the mail
			// is still sent.
			return "";
		}
		
		
	}

}
