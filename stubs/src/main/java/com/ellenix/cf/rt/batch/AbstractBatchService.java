/* Stand-in for the missing class com.ellenix.cf.rt.batch.AbstractBatchService: the in-process scheduler of the batch jobs
   (deploy runs, build object loads), on one java.util.Timer; jobs are kept by key in one list shared by every service. */
package com.ellenix.cf.rt.batch;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractBatchService {

	private static final Map batchList = Collections.synchronizedMap(new HashMap());
	private static final Map runners = Collections.synchronizedMap(new HashMap());
	private static Timer timer = null;

	private static synchronized Timer getTimer() {
		if (timer == null) timer = new Timer("cf-batch", true);
		return timer;
	}

	/** The scheduled jobs by key (a job stays listed until it has run or is removed). */
	public Map getBatchList() {
		return batchList;
	}

	public boolean isScheduled(String key) {
		return batchList.containsKey(key);
	}

	/** Schedules the task at the date (now when the date is past or null). An existing job under the key is replaced. */
	protected void createScheduler(String key, final TimerTask task, Date date) throws Exception {
		removeScheduler(key);
		batchList.put(key, task);
		// the timer runs a wrapper, so that a job that throws does not stop the shared timer thread
		TimerTask runner = new TimerTask() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		runners.put(key, runner);
		Date when = date == null || date.before(new Date()) ? new Date() : date;
		getTimer().schedule(runner, when);
	}

	protected void modifyScheduler(String key, TimerTask task, Date date) throws Exception {
		createScheduler(key, task, date);
	}

	protected void removeScheduler(String key) throws Exception {
		TimerTask old = (TimerTask) batchList.remove(key);
		if (old != null) old.cancel();
		TimerTask runner = (TimerTask) runners.remove(key);
		if (runner != null) runner.cancel();
	}

	/** Called by a job when it has run: drops it from the list unless another job took its key. */
	protected void finished(String key, TimerTask task) {
		synchronized (batchList) {
			if (batchList.get(key) == task) {
				batchList.remove(key);
				runners.remove(key);
			}
		}
	}

	/** A date string yyyyMMddHHmmss (or yyyyMMddHHmm) as a Date. */
	protected Date getScheduleDate(String date) throws Exception {
		if (date == null || date.trim().length() == 0) return new Date();
		String d = date.replaceAll("[^0-9]", "");
		if (d.length() == 12) d = d + "00";
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(d);
	}
}
