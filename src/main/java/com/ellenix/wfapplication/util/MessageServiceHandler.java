/*
 * Sends one email through JavaMail, built from a map of fields, and reads the session settings
 * from the classpath resource mail.properties on every call. The singleton is created lazily and
 * is used only to reach a Class for loading that resource. sendEmailService takes the body from
 * MSG_DESC, the addresses from RECEIVER and SENDER, and the subject from MSG_SUBJECT. It then
 * picks HTML or plain text by MSG_TYPE and passes the message to Transport.
 */
package com.ellenix.wfapplication.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public class MessageServiceHandler{

	
	private static MessageServiceHandler m_singleton = null;
	
	/**
	 *	생성자.
	 */
	private MessageServiceHandler() {
	}
	/**
	 *	MessageServiceHandler 타입의 싱글톤 인스턴스를 반환 한다.
	 */
	public static MessageServiceHandler getInstance() {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each creating one.
		if( m_singleton == null ) {
			synchronized(MessageServiceHandler.class) {
				if( m_singleton == null ) {
					m_singleton = new MessageServiceHandler();
				}
			}
		}
		return m_singleton;
	}
	
	public static void sendEmailService(HashMap emailmap) {
		
		if( emailmap == null ) return;
		
		StringBuffer msgBuf = new StringBuffer();

		try {
			Properties mail_prof = new Properties();
			
			InputStream in = getInstance().getClass().getResourceAsStream("/mail.properties");
			
			mail_prof.load(in);
			in.close();
			/**
			 * 메시지 바디 생성.
			 * MSG_DESC에서 가져온다.
			 */
			msgBuf.append( ( String )emailmap.get( "MSG_DESC" ) );
			/**
			 * JAVAX.AMIL, JAVAX.AMIL.INTERNEL의 Session, Message, Address,
			 * Transport 등 JavaMail API 관련 객체를이용하여
			 * MSG_SUBJCT, RECEIVER를 이용하여 메세지 전송 
			 */
			
				Session s = Session.getDefaultInstance(mail_prof, null);
				
				MailMessage msg = new MailMessage(s);
				try {
					// A NullPointerException from this call is only printed, so the send continues
					// without the TO recipients from this call.
					msg.setRecipients(Message.RecipientType.TO, ( String )emailmap.get("RECEIVER"));
				}catch(NullPointerException ne) {
					ne.printStackTrace();
				}
				msg.setFrom( (String)emailmap.get("SENDER") );
				
			msg.setSubject( ( String )emailmap.get("MSG_SUBJECT") );
			// Only the exact string "HTML" selects the HTML branch; a null or any other MSG_TYPE
			// sends plain text.
			if("HTML".equals( ( String )emailmap.get("MSG_TYPE") ) ) {
				msg.setContent( new String( msgBuf.toString().getBytes("KSC5601"),"8859_1") ,"text/html" );
			}else {
				msg.setText( msgBuf.toString());
			}
				
			Transport.send(msg);
	
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
			// Every failure is printed and rethrown wrapped in RuntimeException, so callers get no
			// checked exceptions. This includes a missing mail.properties, which leaves in null.
			throw new RuntimeException(npe);
		}
		catch( MessagingException me) {
			me.printStackTrace();
			throw new RuntimeException(me);
		}
		catch(Exception e ) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
