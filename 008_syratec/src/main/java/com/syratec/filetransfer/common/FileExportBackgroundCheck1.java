/*
 * Runs a time-limited background loop that moves file export queue entries into a fixed number of
 * upload slots, one slot per recording port. Each pass refreshes a cached map of destination
 * containers keyed by destination id. It first retries backlog entries, then polls the queue table
 * until slots or backlog room run out or a run reports a change. Per-destination counters are
 * rebuilt from slot states to decide error blacklisting, max-connection limits and connect
 * throttling. Runs call onConnect, onError or onFinish, which set a shared change flag and wake
 * the loop's timed wait.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportRuleRunValue;
import com.syratec.util.CustomerLocalHomes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class FileExportBackgroundCheck1 implements Runnable {
	private static final Logger LOG = Logger.getLogger(FileExportBackgroundCheck1.class);

	public static final String ENABLED_PROPERTY = "com.syratec.filetransfer.common.FileExportBackgroundCheck1.enabled";
	public static final String ENABLED_DEFAULT = "true";

	public static final String DESTINATION_CACHE_TTL_PROPERTY = "com.syratec.filetransfer.common.FileExportBackgroundCheck1.destinationCacheTTL";
	public static final long DESTINATION_CACHE_TTL_DEFAULT = 60000L;

	/**
	 * Read once at class load; Long.getLong falls back to 60000 ms when the property is missing or
	 * not a number, so destinations are reloaded at most about once a minute.
	 */
	private static final long DESTINATION_CACHE_TTL = Long.getLong(DESTINATION_CACHE_TTL_PROPERTY, DESTINATION_CACHE_TTL_DEFAULT);

	private final FileTransferManager fileTransferManager;
	private final ExecutorService executor;

	/**
	 * Deadline in epoch ms; the loop works only while the clock is before it, and grant can move
	 * it forward while the worker is active.
	 */
	private volatile long periodEnd;
	/**
	 * Nothing in this class sets this back to true, so once expired or finished the worker refuses
	 * grant and a new instance is needed.
	 */
	private volatile boolean active = true;
	/**
	 * Destination containers by destination id, swapped as a whole by initDestinationContainers.
	 */
	private HashMap<Long,DestinationContainer> ddd = null;
	/**
	 * Time of the last destination load; the initial 0 forces a load on the first call.
	 */
	private long dddInitTs = 0L;
	/**
	 * Set under the monitor by run callbacks and cleared before each queue-polling pass, so only
	 * changes during that pass stop it.
	 */
	private volatile boolean change = false;
	private Backlog backlog;
	/**
	 * Per rule run id: the time of the last positive check in ms, or -1 once the run is found
	 * cancelled.
	 */
	private HashMap<Long,Long> fileExportRuleRunMap = new HashMap<Long,Long>();

	public FileExportBackgroundCheck1(FileTransferManager fileTransferManager, ExecutorService executor, long periodEnd) {
		this.fileTransferManager = fileTransferManager;
		this.executor = executor;
		this.periodEnd = periodEnd;
	}

	/**
	 * Returning false tells the caller this worker has stopped and its deadline can no longer be
	 * extended.
	 */
	public boolean grant(long newPeriodEnd) {
		synchronized (this) {
			if (active) {
				periodEnd = newPeriodEnd;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the remaining ms, or 0 when inactive; reaching the deadline also clears active. For
	 * example, with periodEnd 10000, now 9400 gives 600, and now 10000 gives 0 and deactivates.
	 */
	public long isActive() {
		long remaining = 0;
		long ts = System.currentTimeMillis();

		synchronized (this) {
			if (active) {
				if (periodEnd <= ts) {
					active = false;
					remaining = 0;
				} else {
					remaining = periodEnd - ts;
				}
			}
		}

		return remaining;
	}

	/**
	 * Non-zero only when the worker has stopped before its deadline, for example because it ran
	 * out of work; otherwise 0.
	 */
	public long getPeriodEnd() {
		long ts = System.currentTimeMillis();
		long r = 0;

		synchronized (this) {
			if (!active && periodEnd > ts) {
				r = periodEnd;
			}
		}

		return r;
	}

	public void run() {
		try {
			process();
		} catch (Exception ex) {
			LOG.error("Exception in run()", ex);
		} finally {
			// Done in finally so grant fails after exit even when process threw; backlog stays
			// null if process failed before creating it.
			synchronized (this) {
				active = false;
			}

			if (backlog != null) {
				backlog.close();
			}
		}
	}

	protected void process() throws FinderException {
		int n = fileTransferManager.getMaxRecordingPorts();

		// Parallel arrays: rr[i] is the run in slot i and vv[i] the entry it last took; a null
		// rr[i] is a free slot.
		DestinationRun[] rr = new DestinationRun[n]; // array of runs
		FileExportQueueValue[] vv = new FileExportQueueValue[n]; // corresponding queue entries

		// Exactly one destination uses an in-memory array sized to the slot count; any other count
		// uses the queue-table-backed backlog.
		if (initDestinationContainers().size() == 1) {
			backlog = new BacklogArray(n);
		} else {
			backlog = new BacklogTable(fileTransferManager.getFileExportQueueTable());
		}

		long transferTrackingTs = 0;

		{
			long ms;

			// isActive both reads the time left and expires the worker, so the loop stops at the
			// deadline even mid-backlog.
			while ((ms = isActive()) > 0) {
				LOG.debug("process() trying to do more work, " + (ms / 1000) + " second(s) remaining");

				// refresh destination containers
				initDestinationContainers();

				FileExportQueueValue v = null;

				// try to process backlog using available slots
				while ((v = peek(rr, n)) != null) {
					if (process1(v, n, rr, vv)) {
						LOG.debug("process() removing from backlog feq.id = " + v.getId());
						remove(v);
					} else {
						LOG.debug("process() keep in backlog #" + v.getFtpDestinationId() + " feq.id = " + v.getId());
					}
				}

				boolean returnToBacklog = false;

				// process queue
				{
					synchronized (this) {
						change = false; // reset condition
					}

					// canBacklog refreshes the slot counters on every iteration; polling stops
					// when no slot capacity is left or the backlog cannot accept more, since
					// unstarted entries are added to it.
					while (canBacklog(rr) && (v = fileTransferManager.getFileExportQueueTable().poll()) != null) {
						updateRemoteFilename(v);
						if (process1(v, n, rr, vv)) {
							LOG.debug("process() processing " + v + " feq.id = " + v.getId());
							remove(v); // do not add
						} else {
							LOG.debug("process() no available conn, adding to backlog feq.id = " + v.getId());
							add(v);
						}

						synchronized (this) {
							returnToBacklog = change;
						}

						// A run changed state, so skip the sleep and go straight back to the
						// backlog with the freed or waiting connections.
						if (returnToBacklog) {
							break;
						}
					}
				}

				// Slots whose run reached the ending state were nulled during canMore, so this
				// exits only when no run is left and nothing is waiting.
				if (!containsNonNull(rr) && backlog.isEmpty()) {
					LOG.debug("process() all done, exit");
					return;
				}

				if (!returnToBacklog) {
					LOG.debug("process() backlog.size = " + backlog.size());

					for (DestinationContainer dc : ddd.values()) {
						if (dc.total() > 0) {
							LOG.debug("process() destination " + dc.toString());
						}
					}

					for (int i = 0; i < n; ++i) {
						if (rr[i] != null) {
							LOG.debug("process() rr[" + i + "]: " + rr[i]);
						}
					}

					long delay = 1000;
					long ts1 = System.currentTimeMillis();

					// Stall checks run at most once per transfer tracking interval; stalled
					// listeners run on the manager's executor, not on this worker's executor.
					if (transferTrackingTs + FileExportProcess.getTransferTrackingInterval() < ts1) {
						transferTrackingTs = ts1;

						for (int i = 0; i < n; ++i) {
							DestinationRunProgressListener progressListener = null;

							if (rr[i] != null) {
								progressListener = rr[i].getProgressListener();
							}

							if (progressListener != null && progressListener.isStalled()) {
								LOG.debug("process() Stalled connection detected rr[" + i + "]: " + rr[i]);
								fileTransferManager.getExecutorService().execute(progressListener);
							}
						}
					}

					LOG.debug("process() sleep " + delay + " ms");

					try {
						// wait releases the monitor, letting callbacks notify; without a callback
						// the loop sleeps up to one second.
						synchronized (this) {
							// woken early by onConnect/onError/onFinish
							wait(delay);
						}
					} catch (InterruptedException ex) {
						LOG.error("InterruptedException in process()", ex);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds counters from slot states: 0 connecting, 1 active, 2 waiting, 3 closing; state 4
	 * frees the slot and copies a positive error time and message to its destination. Returns the
	 * number of slots still occupied.
	 */
	private int refreshDestinationContainers(DestinationRun[] rr) {
		for (DestinationContainer dc : ddd.values()) {
			dc.reset();
		}

		// update counters
		int total = 0;
		for (int i = 0; i < rr.length; ++i) {

			if (rr[i] != null) {
				int state = rr[i].getState();

				if (state == 0) {
					ddd.get(rr[i].getFtpDestinationId()).incrementConnecting();
				} else if (state == 1) {
					ddd.get(rr[i].getFtpDestinationId()).incrementActive();
				} else if (state == 2) {
					ddd.get(rr[i].getFtpDestinationId()).incrementWaiting();
				} else if (state == 3) {
					ddd.get(rr[i].getFtpDestinationId()).incrementClosing();
				} else if (state == 4) {
					// update error ts
					if (rr[i].getErrorTs() > 0) {
						ddd.get(rr[i].getFtpDestinationId()).setErrorTs(rr[i].getErrorTs());
						ddd.get(rr[i].getFtpDestinationId()).setErrorMessage(rr[i].getErrorMessage());
					}

					rr[i] = null;
				}
			}

			if (rr[i] != null) {
				++total;
			}
		}

		return total;
	}

	/**
	 * True when any destination has a waiting connection that ack could reuse, or when fewer
	 * connections are tracked than there are slots; for example 3 of 4 slots busy gives true.
	 */
	private boolean canMore(DestinationRun[] rr) {
		// REFRESH
		refreshDestinationContainers(rr);

		int total = 0;

		for (DestinationContainer dc : ddd.values()) {
			// short-circuit if there are waiting connections
			if (dc.getWaiting() > 0) {
				return true;
			}

			total += dc.total();
		}

		return total < rr.length;

	}

	// return element to work on or null if all is busy
	private FileExportQueueValue peek(DestinationRun[] rr, int limit) {
		// shortcut #1
		if (backlog.isEmpty()) {
			return null;
		}

		// shortcut #2
		if (!canMore(rr)) {
			return null;
		}

		// get limited destination ids (all limited)
		ArrayList<Long> limitedDestinationIds = new ArrayList<Long>(ddd.size());
		long ts = System.currentTimeMillis();

		// Destinations with waiting connections are never excluded; the others are excluded when
		// blacklisted, at their maximum, or throttled on connecting, and backlog.peek skips
		// entries for excluded ids.
		for (DestinationContainer dc : ddd.values()) {
			if (dc.getWaiting() <= 0) {
				if (hasError(dc, ts) || isConnectionLimited(dc, limit) || isConnectingLimited(dc, limit)) {
					limitedDestinationIds.add(dc.getFtpDestinationValue().getId());
				}
			}
		}

		return backlog.peek(limitedDestinationIds);
	}

	/**
	 * A non-positive maximum means no per-destination cap, so the slot count is used instead.
	 */
	private int getMaxConnections(DestinationContainer dc, int limit) {
		if (dc == null) {
			return 0;
		}
		int m = dc.getFtpDestinationValue().getMaxConnections();
		if (m <= 0) {
			m = limit;
		}
		return m;
	}

	protected boolean isConnectionLimited(DestinationContainer dc, int limit) {
		if (dc == null) {
			return true;
		}
		return dc.total() >= getMaxConnections(dc, limit);
	}

	protected boolean isConnectingLimited(DestinationContainer dc, int limit) {
		if (dc == null) {
			return true;
		}
		// Allows roughly one connection attempt in flight per ten allowed connections; with max
		// 25, a third connecting run blocks (30 >= 25), and with max 4 a single one does (10 >=
		// 4).
		return dc.getConnecting() * 10 >= getMaxConnections(dc, limit);
	}

	protected boolean remove(FileExportQueueValue v) {
		return backlog.remove(v);
	}

	protected boolean add(FileExportQueueValue v) {
		return backlog.add(v);
	}

	private boolean canBacklog(DestinationRun[] rr) {
		return canMore(rr) && backlog.canAdd();
	}

	private boolean containsNonNull(Object[] vv) {
		for (int i = 0; i < vv.length; ++i) {
			if (vv[i] != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only entries with both a rule id and a run id are checked; results are cached so the rule is
	 * not reloaded for every entry.
	 */
	private boolean cancelled(FileExportQueueValue fileExportQueueValue) throws FinderException {
		// check for CANCELLED if this entry belongs to rule
		if (fileExportQueueValue.getFileExportRuleId() > 0 && fileExportQueueValue.getRunId() > 0) {
			// find rule
			long ts = System.currentTimeMillis();
			Long runId = fileExportQueueValue.getRunId();
			Long t = fileExportRuleRunMap.get(runId); // current run = time of last check, cancelled = -1

			// Reloads when the run was never seen or the last positive check is more than 1500 ms
			// old; a cached -1 is final and is never rechecked.
			if (t == null || (t >= 0 && (t + 1500) < ts)) {
				FileExportRuleRunValue lastRun = CustomerLocalHomes
						.getFileExportRuleLocalHome(fileTransferManager.getTenantId())
						.findByIdDomainId(fileExportQueueValue.getFileExportRuleId(), fileTransferManager.getDomainId())
						.getFileExportRuleValue().getLastRun();

				// Cancelled when the rule has no last run, its last run is a different run, or
				// that run is interrupted.
				if (lastRun == null || lastRun.getId() == null || lastRun.getId() != fileExportQueueValue.getRunId()
						|| lastRun.getFileExportRuleRunState()
								.equals(FileExportRuleRunValue.FileExportRuleRunState.INTERRUPTED)) {
					t = -1L;
				} else {
					t = ts;
				}

				fileExportRuleRunMap.put(runId, t);
			}

			return t < 0L;
		} else {
			return false;
		}
	}

	private void update(FileExportQueueValue v) {
		// Database errors are only logged, so callers still report the entry as handled.
		try {
			fileTransferManager.getFileExportQueueTable().update(v);
		} catch (Exception ex) {
			LOG.error("process1() fileExportQueueTable database exception", ex);
		}
	}

	// return true if done with this value and it can be removed
	protected boolean process1(FileExportQueueValue v, int n, DestinationRun[] rr, FileExportQueueValue[] vv)
			throws FinderException {
		// check
		if (!fileTransferManager.isEnhancedRecordingsExport()) {
			// A next attempt of Long.MAX_VALUE means the entry is not retried.
			v.setNextAttemptTs(Long.MAX_VALUE); // fail
			v.setLastErrorTs(System.currentTimeMillis());
			v.setLastErrorMessage("Advanced export is disabled");

			update(v);
			return true;
		}

		// check for CANCELLED if this entry belongs to rule
		if (cancelled(v)) {
			v.setNextAttemptTs(Long.MAX_VALUE); // fail

			update(v);
			return true;
		}

		// A pause reschedules one shift ahead without counting an error.
		if (fileTransferManager.isFtpUploadPaused()) {
			v.setLastErrorMessage("Paused");
			long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
			v.setNextAttemptTs(System.currentTimeMillis() + nextAttemptShiftMs);

			update(v);
			return true;
		}

		DestinationContainer dc = ddd.get(v.getFtpDestinationId());

		// destination not found
		if (dc == null) {
			v.setErrorCount(v.getErrorCount() + 1);
			v.setLastErrorTs(System.currentTimeMillis());
			v.setLastErrorMessage("Disabled");

			// disabled or deleted destination
			if (v.getErrorCount() > 2L) {
				v.setNextAttemptTs(Long.MAX_VALUE); // fail
			} else {
				long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
				long nextAttemptDelay = v.getErrorCount() * nextAttemptShiftMs;

				if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT) {
					nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
				}

				v.setNextAttemptTs(System.currentTimeMillis() + nextAttemptDelay);
			}

			update(v);
			return true;
		}

		FTPDestinationValue ftpDestinationValue = dc.getFtpDestinationValue();

		// twenty-four-hour ftp is off
		if (!fileTransferManager.isTwentyFourHourFtp()) {
			TimeZone tz = ftpDestinationValue.getTimeZone();

			// The destination's own zone wins; a failure getting the fallback zone backs off by
			// the same error-count rule as above.
			if (tz == null) {
				try {
					tz = fileTransferManager.getRecordingPathPatternTimeZone();
				} catch (Exception ex) {
					v.setErrorCount(v.getErrorCount() + 1);
					v.setLastErrorTs(System.currentTimeMillis());
					v.setLastErrorMessage(FileExportProcess.getErrorMessage(ex));

					long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
					long nextAttemptDelay = v.getErrorCount() * nextAttemptShiftMs;

					if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT) {
						nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
					}

					v.setNextAttemptTs(System.currentTimeMillis() + nextAttemptDelay);

					update(v);
					return true;
				}
			}

			// Uses the manager's clock here, so the allowed hours follow it rather than the system
			// clock.
			long ts = fileTransferManager.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
			simpleDateFormat.setCalendar(Calendar.getInstance(tz));
			// The calendar set to tz makes "HH" yield the local hour 0-23.
			int hh = Integer.valueOf(simpleDateFormat.format(new Date(ts)));

			// off
			if (hh > 6 && hh < 22) {
				// Pushes the attempt to 22:00 local time in whole hours from the current hour; at
				// 09:40 this gives 13 hours, so it lands at 22:40. Hours 0-6 and 22-23 fall
				// through and are sent as usual.
				v.setNextAttemptTs(ts + 60 * 60 * 1000 * (22 - hh));
				v.setLastErrorMessage("Postponed (Twenty-four-hour FTP is off)");

				update(v);
				return true;
			} else {
				// sending allowed, continue
			}
		}

		// is active
		for (int i = 0; i < n; ++i) {
			if (vv[i] != null && rr[i] != null) {
				// Skips an entry that is already handed to an occupied slot so the same queue row
				// is never sent twice.
				if (vv[i].getId() == v.getId()) {
					LOG.debug("process1() already is being processed [" + i + "] => " + v.getId());

					return true;
				}
			}
		}

		// try to use existing (no connection limit checks)
		int a = -1;
		for (int i = 0; i < n; ++i) {
			// ack lets a running connection take this entry; no limit checks apply because no new
			// connection is opened.
			if (rr[i] != null && rr[i].ack(v)) {
				LOG.debug("process1() reusing [" + i + "] => " + v.getId());
				vv[i] = v;
				return true;
			}

			if (rr[i] == null && a == -1) {
				a = i;
			}
		}

		long ts = System.currentTimeMillis();

		// has error
		if (hasError(dc, ts)) {
			LOG.debug("process1() not start, conn blacklisted, a/c/t " + dc.getActive() + "/" + dc.getConnecting() + "/"
					+ dc.total() + " => " + v.getId());

			try {
				v.setErrorCount(v.getErrorCount() + 1);
				v.setLastErrorTs(ts);
				v.setLastErrorMessage(dc.getErrorMessage() + " " + (ts - dc.getErrorTs()) / 1000 + "s ago");

				long nextAttemptShiftMs = fileTransferManager.getFileExportQueueTable().getNextAttemptShiftMs();
				long nextAttemptDelay = v.getErrorCount() * nextAttemptShiftMs;

				if (nextAttemptDelay > FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT) {
					nextAttemptDelay = FileExportProcess.MAX_RETRY_INTERVAL_DEFAULT;
				}

				v.setNextAttemptTs(System.currentTimeMillis() + nextAttemptDelay);
				fileTransferManager.getFileExportQueueTable().update(v);

			} catch (Exception ex) {
				LOG.error("process1() database exception after conn blacklisted", ex);
			}

			return dc.getActive() <= 0; // remove from peek
		}

		// max connections limit check
		if (isConnectionLimited(dc, n)) {
			LOG.debug("process1() not start, max conn limit, a/c/t " + dc.getActive() + "/" + dc.getConnecting() + "/"
					+ dc.total() + " => " + v.getId());

			v.setErrorCount(v.getErrorCount() + 1);
			v.setLastErrorTs(ts);
			v.setLastErrorMessage(
					String.format("Max connections limit, %d of %d in use", dc.total(), getMaxConnections(dc, n)));

			try {
				fileTransferManager.getFileExportQueueTable().update(v);
			} catch (Exception ex) {
				LOG.error("process1() database exception max conn", ex);
			}

			return false;
		}

		// in progress check
		if (isConnectingLimited(dc, n)) {
			LOG.debug("process1() not start, connect in progress , a/c/t " + dc.getActive() + "/" + dc.getConnecting()
					+ "/" + dc.total() + " => " + v.getId());
			return false;
		}

		if (a == -1) {
			LOG.debug("process1() can't start new connection, no slots available => " + v.getId());
			return false;
		}

		// start new connection
		rr[a] = new DestinationRun(fileTransferManager, this, ftpDestinationValue, v, a);
		vv[a] = v;
		executor.submit(rr[a]);
		LOG.debug("process1() start new [" + a + "] => " + v.getId());

		return true;
	}

	/**
	 * Blacklists a destination for 31 s after its last error; an error time of 0 never matches.
	 */
	protected boolean hasError(DestinationContainer dc, long ts) {
		// connection error check (31 secs after the last error)
		return dc.getErrorTs() + 31000 > ts;
	}

	/**
	 * onConnect, onError and onFinish behave the same: they set change and wake the loop.
	 */
	public void onConnect(DestinationRun r, FileExportQueueValue v) {
		synchronized (this) {
			change = true;
			notify();
		}
	}

	public void onError(DestinationRun r, FileExportQueueValue v) {
		synchronized (this) {
			change = true;
			notify();
		}
	}

	public void onFinish(DestinationRun r, FileExportQueueValue v) {
		synchronized (this) {
			change = true;
			notify();
		}
	}

	/**
	 * Within the TTL the cached map is returned; otherwise every destination for the domain is
	 * loaded, and the new containers replace the old ones along with anything stored on them.
	 */
	protected HashMap<Long,DestinationContainer> initDestinationContainers() throws FinderException {
		HashMap<Long, DestinationContainer> values = null;

		// attempt to reuse existing
		if (dddInitTs + DESTINATION_CACHE_TTL > System.currentTimeMillis()) {
			values = ddd;
		}

		// initialize if reuse is not possible
		if (values == null) {
			values = new HashMap<Long,DestinationContainer>();

			for (FTPDestinationValue v : CustomerLocalHomes.getFTPDestinationLocalHome(fileTransferManager.getTenantId())
					.findValuesByDomainId(fileTransferManager.getDomainId())) {
				values.put(v.getId(), new DestinationContainer(v));
			}

			ddd = values;
			dddInitTs = System.currentTimeMillis();
		}

		return values;
	}

	protected void updateRemoteFilename(FileExportQueueValue v) {
		// Only entries without a run id are touched, and only when queued before the rule was last
		// modified; errors are counted but the entry still goes on to process1.
		if (v.getRunId() != 0) {
			return;
		}

		try {
			long ruleId = v.getFileExportRuleId();

			if (v.getQueuedTs() < fileTransferManager.getRuleModifiedTs(ruleId)) {
				fileTransferManager.getFileExportReprocessor(v.getFileExportRuleId()).updateRemoteFilename(v);
			}
		} catch (FinderException | RuntimeException ex) {
			LOG.error("updateRemoteFilename() Exception in updateRemoteFilename() feq.id = " + v.getId(), ex);

			v.setErrorCount(v.getErrorCount() + 1);
			v.setLastErrorMessage(ex.getMessage());
			v.setLastErrorTs(System.currentTimeMillis());
		}
	}

	public boolean isEnabled() throws FinderException {
		String s = System.getProperty(ENABLED_PROPERTY);

		// A missing or empty property means enabled; "limit" enables only if some destination has
		// a positive maximum; any other value except "true" in any case gives false.
		if (s == null || s.isEmpty()) {
			s = ENABLED_DEFAULT;
		}

		if ("limit".equalsIgnoreCase(s)) { // limit connections to destinations
			for (DestinationContainer dc : initDestinationContainers().values()) {
				if (dc.getFtpDestinationValue().getMaxConnections() > 0) {
					return true;
				}
			}

			return false;
		}

		return Boolean.valueOf(s);
	}

	/**
	 * Starts one run for a queue entry directly with slot index 0, outside the slot arrays and
	 * without any limit checks; returns "started", a not-found message, or the exception text.
	 */
	public String test(long fileExportQueueId) {
		try {
			initDestinationContainers();

			FileExportQueueValue v = fileTransferManager.getFileExportQueueTable().get(fileExportQueueId);
			DestinationContainer dc = ddd.get(v.getFtpDestinationId());

			if (dc == null) {
				return "Destination " + v.getFtpDestinationId() + " not found";
			} else {
				DestinationRun destinationRun = new DestinationRun(fileTransferManager, this,
						dc.getFtpDestinationValue(), v, 0);
				executor.submit(destinationRun);

				return "started";
			}
		} catch (Exception ex) {
			LOG.error("test(" + fileExportQueueId + ")", ex);

			return ex.toString();
		}
	}

}
