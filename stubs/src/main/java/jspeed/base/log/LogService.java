/* Stand-in for the missing framework class jspeed.base.log.LogService: hands out the named loggers, written from its callers. */
package jspeed.base.log;

import java.util.HashMap;

public class LogService {

	/** The name of the logger that getLogger() without a name returns. */
	public static final String DEFAULT = "out";

	private static LogService instance;

	private final HashMap loggers = new HashMap();

	public static synchronized LogService getInstance() {
		if (instance == null) instance = new LogService();
		return instance;
	}

	public Logger getLogger() {
		return getLogger(DEFAULT);
	}

	public synchronized Logger getLogger(String name) {
		if (name == null) name = DEFAULT;
		Logger l = (Logger) loggers.get(name);
		if (l == null) {
			l = new Logger(name);
			loggers.put(name, l);
		}
		return l;
	}
}
