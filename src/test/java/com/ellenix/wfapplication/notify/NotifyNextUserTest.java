/*
 * Checks the notices sent when a request reaches a step: queued mail rows in CF_MAIL_QUEUE and an
 * SMS line printed to standard output. Notices arrive asynchronously, so both tests poll up to 50
 * times with 100 ms pauses, about five seconds, before asserting. Each test first records the
 * highest mail id and then only looks at rows above it, so mails from earlier tests are ignored.
 */
package com.ellenix.wfapplication.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ellenix.test.WebTestSupport;
import com.ellenix.wfapplication.WorkHost;

/**
 * When the request reaches the approval step, the next user gets the notices that code group NOTIFY_NEXT_KUBUN
 * and the process's notice settings name: a mail queued from the sender's address (SMTPMailClient) and an SMS.
 */
public class NotifyNextUserTest extends WebTestSupport {

	@Test
	public void theApproverGetsAMailFromTheWriterAndAnSms() throws Exception {
		WorkHost host = new WorkHost(context.getServletContext());
		MockHttpSession user1 = signIn("user1", "user1234");
		String instId = host.newDocument(user1);
		// NVL turns an empty queue into 0, so the MAIL_ID > ? filter still works.
		String before = WorkHost.value("SELECT NVL(MAX(MAIL_ID), 0) FROM CF_MAIL_QUEUE");

		// Standard output is swapped for a buffer because the SMS text is printed there; autoflush
		// makes the printed text visible while polling.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		List mails;
		try {
			host.call(user1, "INST_ID", instId, "flag", "approve", "CHANGE_TITLE", "Notice me", "NEXT_USER_ID_102", "1");
			// mails is assigned inside the try so it is definitely set before the asserts after
			// the finally.
			mails = null;
			for (int i = 0; i < 50; i++) {
				mails = WorkHost.rows("SELECT FROM_ADDR, FROM_NAME, TO_ADDR FROM CF_MAIL_QUEUE WHERE MAIL_ID > ? AND SUBJECT IS NOT NULL"
						+ " AND TO_ADDR = 'admin@localhost' ORDER BY MAIL_ID", new Long(before));
				// The loop stops early only when both a mail and the SMS line have appeared.
				if (!mails.isEmpty() && printed.toString().indexOf("SMS Msg=") >= 0) break;
				Thread.sleep(100);
			}
		} finally {
			// The original output stream is restored even if the call or the sleep throws.
			System.setOut(out);
		}
		assertTrue(mails.size() >= 1);
		// Every queued mail to the approver must carry the writer's sender address and name, not a
		// fixed sender.
		for (int i = 0; i < mails.size(); i++) {
			HashMap mail = (HashMap) mails.get(i);
			assertEquals("user1@localhost", mail.get("FROM_ADDR"));
			assertEquals("User One", mail.get("FROM_NAME"));
		}
		// The printed buffer is the assertion message, so a failure shows what was printed.
		assertTrue(printed.toString(), printed.toString().indexOf("to=[010-0000-0001]") >= 0);
	}

	@Test
	public void theDeployStepGetsAMailNamingTheDocumentAndTheStep() throws Exception {
		String before = WorkHost.value("SELECT NVL(MAX(MAIL_ID), 0) FROM CF_MAIL_QUEUE");
		new WorkHost(context.getServletContext()).toDeployStep(signIn("user1", "user1234"), signIn("admin", "admin1234"), "Notice 96201");
		String body = null;
		// Thread.sleep sits in the update clause, so it runs only after a miss, and the loop ends
		// as soon as body is set.
		for (int i = 0; i < 50 && body == null; i++, Thread.sleep(100)) {
			// MAX collapses any matching rows to one value, which is null until a matching mail
			// appears.
			body = WorkHost.value("SELECT MAX(CAST(CONTENT AS VARCHAR2(4000))) FROM CF_MAIL_QUEUE WHERE MAIL_ID > ? AND TO_ADDR = 'admin@localhost'"
					+ " AND SUBJECT = '[CF] Notice 96201: Deploy'", new Long(before));
		}
		assertNotNull(body);
		assertTrue(body, body.indexOf("\"Notice 96201\"") >= 0 && body.indexOf("reached the step Deploy") >= 0);
	}
}
