/* Stand-in for the missing framework class com.ellenix.express.server.helper.MessageHelper: texts by message
   code and language, from the message files read by MessageBundle. */
package com.ellenix.express.server.helper;

import com.ellenix.express.server.util.MessageBundle;

public class MessageHelper {

	private static MessageHelper instance = new MessageHelper();

	public static MessageHelper getInstance() {
		return instance;
	}

	/** The text of the message code in the language langCd; the code itself when no text is known. */
	public String getMessage(String code, String langCd) {
		return MessageBundle.getInstance().getMessage(code, langCd, code);
	}
}
