/*
 * Runs AlertAclTag with the NO_DISP_MESSAGE_KEYS system property unset and then set to a comma
 * list, and checks that only a listed key skips its body.
 */
package com.ellenix.cfclient.web.tag;

import static org.junit.Assert.assertEquals;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

/** A notice is hidden when its key is one of the server's NO_DISP_MESSAGE_KEYS. */
public class AlertAclTagTest {

	private static int start(String key) throws Exception {
		AlertAclTag tag = new AlertAclTag();
		tag.setMessageKey(key);
		return tag.doStartTag();
	}

	@Test
	public void listedKeysAreHidden() throws Exception {
		// The earlier value is kept and restored in the finally block, so other tests see the
		// property as it was.
		String old = System.getProperty("express.config.NO_DISP_MESSAGE_KEYS");
		try {
			System.clearProperty("express.config.NO_DISP_MESSAGE_KEYS");
			// With the property cleared, no key is hidden.
			assertEquals(Tag.EVAL_BODY_INCLUDE, start("WF_DOC_PAGE_HELP"));
			System.setProperty("express.config.NO_DISP_MESSAGE_KEYS", "WF_DOC_PAGE_HELP,DEPLOY_HELP");
			assertEquals(Tag.SKIP_BODY, start("WF_DOC_PAGE_HELP"));
			assertEquals(Tag.EVAL_BODY_INCLUDE, start("CHECK_IN_HELP"));
		} finally {
			if (old == null) System.clearProperty("express.config.NO_DISP_MESSAGE_KEYS");
			else System.setProperty("express.config.NO_DISP_MESSAGE_KEYS", old);
		}
	}
}
