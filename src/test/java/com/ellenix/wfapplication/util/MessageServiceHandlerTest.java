package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Assume;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** MessageServiceHandler mails through the SMTP server that /mail.properties names (this machine). */
public class MessageServiceHandlerTest {

	@Test
	public void mailGoesToTheSmtpServerOfMailProperties() throws Exception {
		Properties mailProps = new Properties();
		InputStream in = MessageServiceHandler.class.getResourceAsStream("/mail.properties");
		mailProps.load(in);
		in.close();
		String host = mailProps.getProperty("mail.smtp.host");
		int port = Integer.parseInt(mailProps.getProperty("mail.smtp.port"));
		boolean free = true;
		try {
			new ServerSocket(port).close();
		} catch (Exception e) {
			free = false;
		}
		Assume.assumeTrue("port " + port + " of mail.properties is in use", free);
		// The JVM's default mail session is made once, by its first user (MailBatch may have made it in another test):
		// give it the properties of mail.properties, as MessageServiceHandler would have made it.
		Properties session = Session.getDefaultInstance(new Properties()).getProperties();
		session.clear();
		session.putAll(mailProps);

		GreenMail smtp = new GreenMail(new ServerSetup(port, host, ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		try {
			HashMap mail = new HashMap();
			mail.put("SENDER", "cf@localhost");
			mail.put("RECEIVER", "dev1@localhost, dev2@localhost");
			mail.put("MSG_SUBJECT", "Build finished");
			mail.put("MSG_DESC", "Build 42 finished.");
			MessageServiceHandler.sendEmailService(mail);

			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			MimeMessage received = smtp.getReceivedMessages()[0];
			assertEquals("Build finished", received.getSubject());
			assertEquals("cf@localhost", ((InternetAddress) received.getFrom()[0]).getAddress());
			assertEquals(2, received.getAllRecipients().length);
			// MailMessage puts the text in the first part of a multipart body
			Object text = ((Multipart) received.getContent()).getBodyPart(0).getContent();
			assertEquals("Build 42 finished.", text);
		} finally {
			smtp.stop();
		}
	}
}
