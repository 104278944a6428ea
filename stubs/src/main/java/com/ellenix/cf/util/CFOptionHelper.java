/* Stand-in for the missing framework class com.ellenix.cf.util.CFOptionHelper: program options from the CF_OPTIONS code group, written from its callers. */
package com.ellenix.cf.util;

public class CFOptionHelper {

	/** Character set for texts exchanged with remote hosts: code CF_OPTIONS/ENCODING, else the JVM default. */
	public static String getEncoding() {
		String enc = CodeServiceUtil.findCode("CF_OPTIONS", "ENCODING");
		if (enc == null || enc.trim().length() == 0) enc = System.getProperty("file.encoding", "UTF-8");
		return enc.trim();
	}
}
