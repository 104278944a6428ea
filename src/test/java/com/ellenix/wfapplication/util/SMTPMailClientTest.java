package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.ellenix.cf.util.SMTPMailDAO;
import com.ellenix.cf.web.CFAppInit;
import com.ellenix.test.WebTestSupport;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The program's mail client queues a mail that the SMTP DB server's part delivers to the SMTP server of the
 * settings, with the sender's address and name each in its place.
 */
public class SMTPMailClientTest extends WebTestSupport {

	private static String oldPort;

	/** A GreenMail SMTP server on a free local port, set as the program's cf.smtp.port until stopSmtp. */
	public static GreenMail startSmtp() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		oldPort = System.getProperty("cf.smtp.port");
		System.setProperty("cf.smtp.port", String.valueOf(port));
		return smtp;
	}

	/** Stops the server and puts cf.smtp.port back. */
	public static void stopSmtp(GreenMail smtp) {
		if (oldPort == null) System.clearProperty("cf.smtp.port");
		else System.setProperty("cf.smtp.port", oldPort);
		smtp.stop();
	}

	@Test
	public void queuedMailReachesTheSmtpServerFromTheSender() throws Exception {
		GreenMail smtp = startSmtp();
		try {
			List to = new ArrayList();
			to.add("approver96820@localhost");
			CFAppInit.getMailClient().sendMail(null, to, "cf96820@localhost", "Change Flow 96820", "Approval 96820", "Please approve 96820.");
			SMTPMailDAO.deliverQueued();

			MimeMessage mail = null;
			long until = System.currentTimeMillis() + 10000;
			while (mail == null && System.currentTimeMillis() < until) {
				MimeMessage[] received = smtp.getReceivedMessages();
				for (int i = 0; i < received.length; i++) {
					if ("Approval 96820".equals(received[i].getSubject())) mail = received[i];
				}
				if (mail == null) Thread.sleep(200);
			}
			assertTrue("mail received", mail != null);
			InternetAddress from = (InternetAddress) mail.getFrom()[0];
			assertEquals("cf96820@localhost", from.getAddress());
			assertEquals("Change Flow 96820", from.getPersonal());
			assertEquals("approver96820@localhost", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
		} finally {
			stopSmtp(smtp);
		}
	}
}
