/*
 * Inserts business and collect 96801, starts an SMTP server, runs the notice batch, and waits
 * until CF_CM_NOTIFY marks both rows sent. It then flushes queued mail and looks among the
 * received messages for the notice, checking its body, subject and recipient. The finally block
 * stops the SMTP server even when an assertion fails.
 */
package com.ellenix.cfclient.interfaces;

import static com.ellenix.cfclient.web.controller.ConfigControllerTest.sql;
import static com.ellenix.cfclient.web.controller.ConfigControllerTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.ellenix.cf.util.SMTPMailDAO;
import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.util.SMTPMailClientTest;
import com.icegreen.greenmail.util.GreenMail;

/** The notice batch (started with the program) mails a new business and collect to the CM staff (rows 9680x). */
public class NotifyToCMBatchTest extends WebTestSupport {

	@Test
	public void newBusinessAndCollectAreMailedToTheCmStaff() throws Exception {
		sql("INSERT INTO CF_BIZ (BIZ_ID, BIZ_NM, USE_YN) VALUES (96801, 'Notice Biz 96801', 'Y')");
		sql("INSERT INTO CF_COLLECT (COLLECT_ID, COLLECT_NAME, BIZ_ID, REMOTE_PATH, USE_YN) VALUES (96801, 'Notice Collect 96801', 96801, '/src/n96801', 'Y')");
		GreenMail smtp = SMTPMailClientTest.startSmtp();
		try {
			new NotifyToCMBatch().runNotifyBatch();
			long until = System.currentTimeMillis() + 20000;
			// The loop waits up to 20 seconds in 200 ms steps, because the SEND_YN update may land
			// after runNotifyBatch returns. It waits on the collect row, ID_TYPE C, and the
			// business row, ID_TYPE B, is checked afterwards.
			while (!"Y".equals(value("SELECT SEND_YN FROM CF_CM_NOTIFY WHERE ID_TYPE = 'C' AND ID = 96801")) && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			assertEquals("Y", value("SELECT SEND_YN FROM CF_CM_NOTIFY WHERE ID_TYPE = 'B' AND ID = 96801"));
			assertEquals("Y", value("SELECT SEND_YN FROM CF_CM_NOTIFY WHERE ID_TYPE = 'C' AND ID = 96801"));

			// Queued mail is sent only by deliverQueued, so the loop below polls for up to 10
			// seconds after it.
			SMTPMailDAO.deliverQueued();
			MimeMessage notice = null;
			until = System.currentTimeMillis() + 10000;
			while (notice == null && System.currentTimeMillis() < until) {
				MimeMessage[] received = smtp.getReceivedMessages();
				for (int i = 0; i < received.length; i++) {
					// Other mail may be in the server, so the notice is picked out by the business
					// name in its content.
					if (String.valueOf(received[i].getContent()).indexOf("Notice Biz 96801") >= 0) notice = received[i];
				}
				if (notice == null) Thread.sleep(200);
			}
			assertTrue("notice received", notice != null);
			String body = String.valueOf(notice.getContent());
			// The body names business and collect joined by " > " and then the collect's
			// REMOTE_PATH in brackets.
			assertTrue(body, body.indexOf("Notice Biz 96801 > Notice Collect 96801") >= 0);
			assertTrue(body, body.indexOf("[Path=/src/n96801]") >= 0);
			assertEquals("New business and collect codes", notice.getSubject());
			Address[] to = notice.getRecipients(MimeMessage.RecipientType.TO);
			// Only the first TO recipient is checked.
			assertEquals("admin@[127.0.0.1]", ((InternetAddress) to[0]).getAddress());
		} finally {
			SMTPMailClientTest.stopSmtp(smtp);
		}
	}
}
