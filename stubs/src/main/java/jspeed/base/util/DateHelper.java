/* Stand-in for the missing framework class jspeed.base.util.DateHelper: date helpers written from its callers. */
package jspeed.base.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/** The current time in the given pattern (java.text.SimpleDateFormat). */
	public static String currentTime(String pattern) {
		return format(new Date(), pattern);
	}

	public static String format(Date date, String pattern) {
		if (date == null) return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Re-formats a date text from one pattern to another. An empty text gives "", a text that
	 * doesn't fit the source pattern is returned as it is. A text shorter than the pattern is
	 * read with the pattern cut to its length (e.g. 14 digits with yyyyMMddHHmmssSSS).
	 */
	public static String format(String value, String fromPattern, String toPattern) {
		if (value == null) return "";
		String v = value.trim();
		if (v.length() == 0) return "";
		Date d = parse(v, fromPattern);
		if (d == null && v.length() < fromPattern.length()) d = parse(v, fromPattern.substring(0, v.length()));
		if (d == null) return value;
		return format(d, toPattern);
	}

	/** Reads a date text with the pattern; null when it doesn't fit. */
	public static Date parse(String value, String pattern) {
		if (value == null) return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(value, pos);
		if (d == null || pos.getIndex() != value.length()) return null;
		return d;
	}

	public static Date addDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	public static Date addMonth(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}
}
