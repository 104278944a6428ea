/*
 * Plain stand-in for the CM analysis server (com.itplus.cm.common): runs in the caller's process at the address of
 * the settings cf.cm.ip / cf.cm.port. It takes analysis jobs (execute.do_job: one job a request, carrying the
 * request's sources and steps), answers with the job id it gives them, and lists the jobs still waiting
 * (monitor5.waiting_job_list). No analyser runs here, so the jobs stay waiting. The jobs are kept in the file
 * cm/cm-jobs.txt of the data folder (cf.dir.data), one line a job: JOB_ID, status, analyze type ids, source ids.
 */
package com.itplus.cm.common.net;

import com.itplus.cm.common.data.CMRequest;
import com.itplus.cm.common.data.CMResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jspeed.base.property.PropertyService;
import jspeed.base.util.StringHelper;

public class CMServer {
	public static final String WAITING = "WAITING";

	/** The configured address of the server (settings cf.cm.ip and cf.cm.port). */
	public static String getIp() {
		return PropertyService.getInstance().getProperty("cf.cm", "ip");
	}

	public static int getPort() {
		String port = PropertyService.getInstance().getProperty("cf.cm", "port");
		return port == null ? -1 : Integer.parseInt(port.trim());
	}

	private static File jobFile() {
		String data = PropertyService.getInstance().getProperty("cf.dir", "data");
		if (data == null || data.trim().length() == 0) data = "target/data";
		return new File(new File(data, "cm"), "cm-jobs.txt");
	}

	public static synchronized CMResponse handle(CMRequest request) throws IOException {
		String command = request.getCommand();
		CMResponse response = new CMResponse();
		if ("execute.do_job".equals(command)) {
			ArrayList jobs = readJobs();
			long jobId = 1;
			for (int i = 0; i < jobs.size(); i++) {
				jobId = Math.max(jobId, Long.parseLong(((String[]) jobs.get(i))[0]) + 1);
			}
			String[] job = { String.valueOf(jobId), WAITING, StringHelper.join(distinct(request.getParams("ANALYZE_TYPE_ID")).toArray()), StringHelper.join(request.getParams("SRC_ID")) };
			jobs.add(job);
			writeJobs(jobs);
			response.addParam("JOB_ID", job[0]);
		} else if ("monitor5.waiting_job_list".equals(command)) {
			ArrayList jobs = readJobs();
			// The three lists are given even when no job waits.
			response.setParams("W_JOB_SEQ", new String[0]);
			response.setParams("W_JOB_DEPTH", new String[0]);
			response.setParams("W_JOB_ID", new String[0]);
			int seq = 0;
			for (int i = 0; i < jobs.size(); i++) {
				String[] job = (String[]) jobs.get(i);
				if (!WAITING.equals(job[1])) continue;
				seq++;
				response.addParam("W_JOB_SEQ", String.valueOf(seq));
				// Depth: the number of sources the job analyses.
				response.addParam("W_JOB_DEPTH", String.valueOf(job[3].length() == 0 ? 0 : job[3].split(",").length));
				response.addParam("W_JOB_ID", job[0]);
			}
		} else {
			throw new IOException("Unknown command: " + command);
		}
		return response;
	}

	private static ArrayList distinct(String[] values) {
		ArrayList list = new ArrayList();
		for (int i = 0; values != null && i < values.length; i++) {
			if (!list.contains(values[i])) list.add(values[i]);
		}
		return list;
	}

	private static ArrayList readJobs() throws IOException {
		ArrayList jobs = new ArrayList();
		File file = jobFile();
		if (!file.exists()) return jobs;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0) continue;
				String[] job = line.split("\t", -1);
				if (job.length == 4) jobs.add(job);
			}
		} finally {
			in.close();
		}
		return jobs;
	}

	private static void writeJobs(ArrayList jobs) throws IOException {
		File file = jobFile();
		file.getParentFile().mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			for (int i = 0; i < jobs.size(); i++) {
				String[] job = (String[]) jobs.get(i);
				out.write(job[0] + "\t" + job[1] + "\t" + job[2] + "\t" + job[3] + "\n");
			}
		} finally {
			out.close();
		}
	}
}
