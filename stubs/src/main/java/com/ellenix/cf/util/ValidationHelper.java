/* Stand-in for the missing framework class com.ellenix.cf.util.ValidationHelper: argument checks that throw with the caller's message, written from its callers. */
package com.ellenix.cf.util;

/**
 * The checks throw an unchecked IllegalArgumentException carrying the caller's message: some
 * callers (the SOAP service) call them from methods that declare no exception, the others catch
 * Exception and report getMessage().
 */
public class ValidationHelper {

	/** Throws with msg when value is null or an empty (blank) string. */
	public static void validNull(Object value, String msg) {
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			throw new IllegalArgumentException(msg);
		}
	}

	/** Throws when the value itself is missing. */
	public static void validNull(Object value) {
		validNull(value, "value is null");
	}

	/** Throws with msg when value is missing or its length differs from len. */
	public static void validLength(String value, int len, String msg) {
		if (value == null || value.length() != len) {
			throw new IllegalArgumentException(msg);
		}
	}
}
