/*
 * Covers the two halves of MailBatch: getConnection looks up a DataSource by JNDI name, and
 * sendMail delivers a map-described mail through the SMTP server of the settings. The naming
 * factory system property is set only around the lookup and restored afterwards, and the SMTP
 * server from SMTPMailClientTest is started before sending and stopped in a finally.
 */
package com.ellenix.wfapplication.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.ellenix.test.WebTestSupport;
import com.icegreen.greenmail.util.GreenMail;

/**
 * The reminder batch finds its DataSource by JNDI name (the naming stand-in named by java.naming.factory.initial)
 * and mails through the SMTP server of the settings, not a fixed address.
 */
public class MailBatchTest extends WebTestSupport {

	@Test
	public void dataSourceIsTheProgramsDatabaseAndReminderGoesToTheSmtpOfTheSettings() throws Exception {
		// The previous value is kept so the JVM-wide property can be put back for other tests.
		String oldFactory = System.getProperty("java.naming.factory.initial");
		// getConnection's JNDI lookup goes through the initial context factory named by this
		// property.
		System.setProperty("java.naming.factory.initial", "com.ellenix.cf.naming.LocalContextFactory");
		try {
			Connection conn = new MailBatch().getConnection("jdbc/ITPDataSource");
			try {
				// User 1 in C_USER has login id admin, which shows the connection reaches the
				// program's database.
				ResultSet rs = conn.createStatement().executeQuery("SELECT LOGIN_ID FROM C_USER WHERE USER_ID = 1");
				assertTrue(rs.next());
				assertEquals("admin", rs.getString(1));
			} finally {
				conn.close();
			}
		} finally {
			// Clears the property when it was unset before, since setProperty cannot store null.
			if (oldFactory == null) System.clearProperty("java.naming.factory.initial");
			else System.setProperty("java.naming.factory.initial", oldFactory);
		}

		GreenMail smtp = SMTPMailClientTest.startSmtp();
		try {
			HashMap mail = new HashMap();
			mail.put("FROM", "noreply@mail.example");
			mail.put("USER_NAME", "Reminder");
			mail.put("TO", "approver@localhost");
			mail.put("SUBJECT", "Pending approvals");
			// replaceStr substitutes the placeholder, so the body reads "You have 3 documents to
			// approve."
			mail.put("CONTENT", MailBatch.replaceStr("You have ${APPROVAL_COUNT} documents to approve.", "${APPROVAL_COUNT}", "3"));
			// The sendMail map also carries SMTP credentials under USER_ID and USER_PWD.
			mail.put("USER_ID", "<SMTP_USER>");
			mail.put("USER_PWD", "<SMTP_PASSWORD>");
			new MailBatch().sendMail(mail);

			// Waits up to 10 seconds for a single message.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage received = smtp.getReceivedMessages()[0];
			assertEquals("Pending approvals", received.getSubject());
			assertEquals("approver@localhost", ((InternetAddress) received.getAllRecipients()[0]).getAddress());
			assertTrue(String.valueOf(received.getContent()).indexOf("You have 3 documents to approve.") >= 0);
		} finally {
			SMTPMailClientTest.stopSmtp(smtp);
		}
	}
}
