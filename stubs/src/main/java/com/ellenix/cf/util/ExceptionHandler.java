/* Stand-in for the missing framework class com.ellenix.cf.util.ExceptionHandler: records an exception in the error log, written from its callers. */
package com.ellenix.cf.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import jspeed.base.log.LogService;
import jspeed.base.log.Logger;

public class ExceptionHandler {

	/** Writes the exception and its stack trace to the "cf.error.trace" log. */
	public static void handleException(Throwable e) {
		Logger logger = null;
		try {
			logger = LogService.getInstance().getLogger("cf.error.trace");
		} catch (Throwable t) {
		}
		handleException(e, logger);
	}

	/** Writes the exception and its stack trace to the given log (stderr when there is none). */
	public static void handleException(Throwable e, Logger logger) {
		if (e == null) return;
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		if (logger != null) {
			logger.println(1, sw.toString());
		} else {
			System.err.println(sw.toString());
		}
	}
}
