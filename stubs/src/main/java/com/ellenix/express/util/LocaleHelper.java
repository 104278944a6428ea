/* Stand-in for the missing framework class com.ellenix.express.util.LocaleHelper: locale helpers written from its callers. */
package com.ellenix.express.util;

import java.util.Locale;

public class LocaleHelper {

	/** Language code used by the code when none is known. */
	public static final String DEFAULT_LANG_CD = "ko-KR";

	/** The language code of a locale in the "ko-KR" form (language alone when it has no country). */
	public static String getLangCD(Locale locale) {
		if (locale == null || locale.getLanguage().length() == 0) {
			return DEFAULT_LANG_CD;
		}
		if (locale.getCountry().length() == 0) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
