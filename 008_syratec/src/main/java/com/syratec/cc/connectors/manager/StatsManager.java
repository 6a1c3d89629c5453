/*
 * Counts connector execution results in two buckets, one for runs started by an agent and one for
 * all other runs, and on a fixed-rate timer writes a summary to the event log. onExecutionResult
 * and update both lock on this instance, and update swaps in fresh buckets under that lock before
 * formatting the old ones outside it. An interval whose results include no failures produces no
 * event log entry. shutdown cancels the timer and lets a run already in progress finish.
 */
package com.syratec.cc.connectors.manager;

import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.connectors.ConnectorExecutionUtil;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

class StatsManager {

	private static final String MESSAGE = "Connector summary for this quarter of hour.";
	private static final String MESSAGE_DETAILS_HEADER = "Details\n";
	private static final String MESSAGE_DETAILS_TOTAL_HEADER = "[Total]\n";
	/**
	 * The failed count is argument 1 and the success count is argument 2, so callers pass failed
	 * first.
	 */
	private static final String MESSAGE_DETAILS_STATS = "[%1$d]  - Calls with unsuccessful connector execution\n" +
		"[%2$d]  - Calls with successful connector execution\n";
	private static final String MESSAGE_DETAILS_SERVER_HEADER = "[System]:\n";
	private static final String MESSAGE_DETAILS_USER_HEADER = "[Agent]:\n";
	private static final String MESSAGE_DETAILS_REASON_HEADER = "[Reason]\n";
	private static final String MESSAGE_DETAILS_REASON = "[%1$d]  - %2$s\n";

	private final Logger log;

	private final int maxLoggedReason;
	private final EventLogger eventLogger;

	/**
	 * update replaces these buckets instead of clearing them, so a call to onExecutionResult
	 * holding the lock updates either the old bucket or the new one, never one that is being
	 * formatted.
	 */
	private Stats clientStats =  new Stats();
	private Stats serverStats =  new Stats();

	private static class Stats {
		/**
		 * Maps a reason code to how many times it occurred, and only failed results add to it. One
		 * failure with three reasons adds three, so the counts can sum to more than failedCount.
		 */
		Map<Integer, Integer> errorStats = new HashMap<Integer, Integer>();
		int successCount;
		int failedCount;

		public int getTotal(){
			return successCount + failedCount;
		}

		public int getSuccess(){
			return successCount;
		}

		public int getFailed() {
			return failedCount;
		}

		public List<Map.Entry<Integer, Integer>> getReasons(){
			List<Map.Entry<Integer, Integer>> reasons = new ArrayList<Map.Entry<Integer, Integer>>(errorStats.entrySet());

			// Sorts descending by count, so the most frequent reasons come first and
			// maxLoggedReason keeps those.
			if (reasons.size() > 1){
				Collections.sort(reasons, new ErrorEntryStatsComparator());
			}

			return reasons;
		}

		private static class ErrorEntryStatsComparator implements Comparator<Map.Entry<Integer, Integer>> {
			@Override
			public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
				// Compares o2 to o1 to sort in descending order. Collections.sort is stable, so
				// entries with equal counts keep the HashMap iteration order, which is
				// unspecified.
				return o2.getValue().compareTo(o1.getValue());
			}
		}
	}

	/**
	 * Prints at most maxLoggedReason reasons, most frequent first. For example, with a limit of 2
	 * and reasons {5:7, 9:4, 3:2}, it prints count 7 for code 5 and count 4 for code 9, and drops
	 * code 3. The reason header appears only when some reason was recorded.
	 */
	private void appendStats(StringBuilder details, Stats stats){
		details.append(String.format(MESSAGE_DETAILS_STATS, stats.getFailed(), stats.getSuccess()));

		List<Map.Entry<Integer, Integer>> reasons = stats.getReasons();

		if (reasons.size() > 0){
			details.append(MESSAGE_DETAILS_REASON_HEADER);

			for (int i = 0; i < reasons.size() && i < maxLoggedReason; i++) {
				Map.Entry<Integer, Integer> reason = reasons.get(i);
				details.append(String.format(MESSAGE_DETAILS_REASON, reason.getValue(),
						ConnectorExecutionUtil.getReasonMessage(reason.getKey())));
			}
		}
	}

	private void update() {
		try {
			log.info("Stats logging task activated");
			Stats oldClientStats;
			Stats oldServerStats;

			// After this block, onExecutionResult can reach only the new buckets, so the old ones
			// can be read without the lock and no later result is lost.
			synchronized (this) {
				oldClientStats = this.clientStats;
				oldServerStats = this.serverStats;
				clientStats = new Stats();
				serverStats = new Stats();
			}

			// An interval with only successes is discarded without a log entry.
			if (oldClientStats.getFailed() + oldServerStats.getFailed() > 0 ) {
				if (log.isDebugEnabled()){
					log.debug("Stats logging task: have something to log");
				}

				StringBuilder details = new StringBuilder();
				details.append(MESSAGE_DETAILS_HEADER);
				details.append(MESSAGE_DETAILS_TOTAL_HEADER);
				// The totals add the two buckets. For example, an agent bucket with 2 failed and 5
				// successful and a system bucket with 1 failed and 0 successful print [3]
				// unsuccessful and [5] successful.
				details.append(String.format(MESSAGE_DETAILS_STATS, oldClientStats.getFailed() + oldServerStats.getFailed(),
						oldClientStats.getSuccess() + oldServerStats.getSuccess()));
				details.append('\n');
				details.append(MESSAGE_DETAILS_SERVER_HEADER);
				appendStats(details, oldServerStats);
				details.append('\n');
				details.append(MESSAGE_DETAILS_USER_HEADER);
				appendStats(details, oldClientStats);
				details.append('\n');
				eventLogger.log(EventLogger.Source.CONNECTORS, 0, MESSAGE, details.toString());
			} else if (log.isDebugEnabled()) {
				log.debug("Stats logging task completed: there is nothing to log");
			}
		} catch (Throwable th){
			log.error("Error when write connector execution result to EventLogger", th);
		}
	}

	/**
	 * This one single-thread executor is shared by every instance, so the updates of different
	 * managers run one at a time.
	 */
	private static final ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);

	ScheduledFuture<?> scheduledTask;

	StatsManager(long loggingInterval, int maxLoggedReason, EventLogger eventLogger, F9ThreadFactory threadFactory, Logger log) {
		this.maxLoggedReason = maxLoggedReason;
		this.eventLogger = eventLogger;
		this.log = log;
		// The first run comes loggingInterval ms after construction and the next runs follow at
		// the same period. A non-positive interval makes scheduleAtFixedRate throw
		// IllegalArgumentException.
		this.scheduledTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				update();
			}
		}, loggingInterval, loggingInterval, TimeUnit.MILLISECONDS);
	}

	public synchronized void onExecutionResult(ConnectorExecutionResultInfo result, boolean executedByUser) {
		if (log.isDebugEnabled()) {
			log.debug("Connector execution result " + result + " executedByUser=" + executedByUser);
		}
		Stats stats;
		if (executedByUser) {
			stats = clientStats;
		} else {
			stats = serverStats;
		}
		// A result code other than SUCCESS or FAILED changes neither count.
		switch (result.getResultCode()) {
			case SUCCESS: {
				stats.successCount++;
				break;
			}
			case FAILED: {
				stats.failedCount++;
				if (result.getUnsuccessReasons() != null && !result.getUnsuccessReasons().isEmpty()){
					// A code that appears twice in the list is counted twice.
					for (int reason : result.getUnsuccessReasons()) {
						Integer errorCount =  stats.errorStats.get(reason);
						if (errorCount == null){
							errorCount = 1;
						} else {
							errorCount = errorCount + 1;
						}
						stats.errorStats.put(reason, errorCount);
					}
				}
				break;
			}
		}
	}

	void shutdown(){
		log.info("Shutting down stats logging task");
		// Results counted since the last run are not logged.
		scheduledTask.cancel(false);
	}

}
