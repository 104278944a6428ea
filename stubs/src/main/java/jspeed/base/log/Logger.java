/* Stand-in for the missing framework class jspeed.base.log.Logger: a named log written to a file under target/logs and to the console, written from its callers. */
package jspeed.base.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A named log. Each line goes to the console and to the file "<name>.log" in the log folder
 * (the setting cf.dir.log, default target/logs). The levels the code passes are bit values:
 * 1 = error, 2 = warning, 4 = information, 128 = debug.
 */
public class Logger {

	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 4;
	public static final int DEBUG = 128;

	private static final HashMap writers = new HashMap();

	private final String name;

	public Logger(String name) {
		this.name = (name == null || name.length() == 0) ? "out" : name;
	}

	public String getName() {
		return name;
	}

	private static String levelName(int level) {
		if ((level & ERROR) != 0) return "ERROR";
		if ((level & WARN) != 0) return "WARN";
		if ((level & INFO) != 0) return "INFO";
		if ((level & DEBUG) != 0) return "DEBUG";
		return "L" + level;
	}

	static File logDir() {
		String dir = null;
		try {
			dir = jspeed.base.property.PropertyService.getInstance().getProperty("cf.dir", "log");
		} catch (Throwable t) {
		}
		if (dir == null || dir.length() == 0) dir = "target/logs";
		return new File(dir);
	}

	private PrintWriter writer() {
		synchronized (writers) {
			PrintWriter w = (PrintWriter) writers.get(name);
			if (w == null) {
				try {
					File dir = logDir();
					dir.mkdirs();
					w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".log"), true), "UTF-8"), true);
					writers.put(name, w);
				} catch (Exception e) {
					return null;
				}
			}
			return w;
		}
	}

	private void write(int level, String text, boolean newLine) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + levelName(level) + "] [" + name + "] " + text;
		if ((level & (ERROR | WARN)) != 0) {
			if (newLine) System.err.println(line); else System.err.print(line);
		} else {
			if (newLine) System.out.println(line); else System.out.print(line);
		}
		PrintWriter w = writer();
		if (w != null) {
			synchronized (w) {
				if (newLine) w.println(line); else w.print(line);
				w.flush();
			}
		}
	}

	public void println(int level, String text) {
		write(level, text, true);
	}

	public void println(int level, Object o) {
		if (o instanceof Throwable) {
			java.io.StringWriter sw = new java.io.StringWriter();
			((Throwable) o).printStackTrace(new PrintWriter(sw));
			write(level, sw.toString(), true);
		} else {
			write(level, String.valueOf(o), true);
		}
	}

	public void println(String text) {
		write(INFO, text, true);
	}

	public void println(Object o) {
		println(INFO, o);
	}

	public void print(int level, String text) {
		write(level, text, false);
	}

	public void print(String text) {
		write(INFO, text, false);
	}

	public void debug(String text) {
		write(DEBUG, text, true);
	}

	public void debug(Object o) {
		println(DEBUG, o);
	}

	public void error(String text) {
		write(ERROR, text, true);
	}

	public void error(Object o) {
		println(ERROR, o);
	}
}
