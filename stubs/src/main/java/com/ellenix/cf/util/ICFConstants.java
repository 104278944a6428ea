/* Stand-in for the missing framework interface com.ellenix.cf.util.ICFConstants: constants the code reads, written from its callers. */
package com.ellenix.cf.util;

public interface ICFConstants {

	/** Language of server-side messages (MessageHelper.getMessage(code, LOCALE)); the code's default language code. */
	public static final String LOCALE = "ko-KR";
}
