/* Stand-in for the missing framework class com.ellenix.cf.util.LocaleHelper: locale to text, written from its callers. */
package com.ellenix.cf.util;

import java.util.Locale;

public class LocaleHelper {

	/** "ko-KR" style text of a locale ("ko" when it has no country); ICFConstants.LOCALE for null. */
	public static String convertLocale2String(Locale locale) {
		if (locale == null || locale.getLanguage().length() == 0) return ICFConstants.LOCALE;
		if (locale.getCountry().length() == 0) return locale.getLanguage();
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
