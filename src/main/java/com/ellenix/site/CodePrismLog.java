/*
 * Appends lines of the form "[yyyy/MM/dd HH:mm:ss:log1]-log2" to ./log/yyyyMMdd/CodePrism.log,
 * creating the day's folder when needed. error and trace fold their arguments into debug, which
 * opens, writes and closes the file on every call. Write failures are printed to the console, not
 * thrown.
 */
package com.ellenix.site;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class CodePrismLog {

	public void error(String log1, String log2, Exception e) {

		log2 = log2 + ", " + e;
		
		debug(log1, log2);

	}
	
	public void error(String log1, String log2, String e) {

		log2 = log2 + ", " + e;
		
		debug(log1, log2);

	}
	
	public void trace(String log1, String log2) {
		debug(log1, log2);
	}
	
	public void debug(String log1, String log2) {

		PrintWriter out = null;

		try {

			Calendar now = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String today = df.format(now.getTime());

			// mkdir creates only the last directory level, so ./log must already exist; otherwise
			// the FileWriter below throws, and the error is printed.
			File sub = new File("./log/", today);

			if (!sub.exists())
				sub.mkdir();

			File file = null;

			try {

				file = new File(sub.getPath(), "CodePrism.log");

			} catch (NullPointerException e) {
				throw new NullPointerException();
			}

			out = new PrintWriter(new BufferedWriter(new FileWriter(file.getPath(), true)), true);
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			today = df.format(now.getTime());

			out.println("[" + today + ":" + log1 + "]-" + log2);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("message:" + e.getMessage());

		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}

	}	
}
