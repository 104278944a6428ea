/* Stand-in for the missing framework class com.ellenix.express.util.DateUtil: date helpers written from its callers. */
package com.ellenix.express.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** The current time as yyyyMMddHHmmss, the form the code stores in its *_DT columns. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
