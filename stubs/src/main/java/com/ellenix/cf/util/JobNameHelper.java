/* Stand-in for the missing framework class com.ellenix.cf.util.JobNameHelper: mainframe job names, written from its callers. */
package com.ellenix.cf.util;

import java.util.HashMap;

public class JobNameHelper {

	private static int seq = 0;

	/**
	 * PREFIX followed by SUFFIX. A missing SUFFIX means "append a unique one": a letter A..Z
	 * that turns with every call. The name is cut to the 8 characters a job name may have,
	 * keeping the suffix.
	 */
	public static String getJobName(HashMap inHash) {
		String prefix = inHash.get("PREFIX") == null ? "" : inHash.get("PREFIX").toString().trim().toUpperCase();
		Object s = inHash.get("SUFFIX");
		String suffix;
		if (s == null) {
			synchronized (JobNameHelper.class) {
				suffix = String.valueOf((char) ('A' + seq));
				seq = (seq + 1) % 26;
			}
		} else {
			suffix = s.toString().trim().toUpperCase();
		}
		int room = Math.max(0, 8 - suffix.length());
		if (prefix.length() > room) prefix = prefix.substring(0, room);
		String name = prefix + suffix;
		return name.length() > 8 ? name.substring(0, 8) : name;
	}
}
