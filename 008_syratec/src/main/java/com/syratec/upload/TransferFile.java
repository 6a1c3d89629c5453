/*
 * Supervises one transfer: run starts the transfer task on its own daemon thread and polls it
 * until the thread ends or fail is called. Two watchdogs can call fail: a TimeKeeper that fires
 * when the wrapped InputStreamTiming has gone unread for longer than maxDelayInDataTransfer, and
 * an optional TimerTask on a shared timer that enforces the whole-transfer timeout. On exit both
 * watchdogs are stopped and, if the task has not ended, the stream is interrupted so that its next
 * read throws. Callers read isFinished and getCause once run returns, and the setters only take
 * effect if called before run.
 */
package com.syratec.upload;

import com.syratec.inf.fileTransfer.core.FTAssistantImpl;

import java.util.Timer;
import java.util.TimerTask;

import org.jboss.logging.Logger;

public class TransferFile implements Runnable {

	private static final org.jboss.logging.Logger log = Logger.getLogger(TransferFile.class);

	/**
	 * Poll interval in ms, overridable by system property; fail is noticed only when a join
	 * returns, so detection can lag by up to one period.
	 */
	private static final long defaultPeriod = Long.getLong("five9.ftp.transferController.pollPeriod", 5 * 1000);

	private static final long maxDelayInDataTransfer = Long.getLong("five9.ftp.maxDelayInDataTransfer", 60 * 1000);

	/**
	 * One daemon timer is shared by all instances; it is replaced when scheduling on it fails.
	 */
	private static Timer fileTransferTimer = new Timer("The timer for file transfer", true);

	static int lazyPurgeCall = 0;

	public TransferFile(Runnable transferTask, InputStreamTiming inputStreamTiming) {
		this.transferTask = transferTask;
		this.inputStreamTiming = inputStreamTiming;
	}

	/**
	 * Runs the transfer task in a separate thread and wakes up periodically to check whether it has finished or was
	 * failed by a stalled data transfer or by the whole transfer timeout. The result is available via
	 * {@link #isFinished()} and {@link #getCause()}.
	 */
	@Override
	public void run() {

		final Thread uploadThread = new Thread(transferTask, "transfer " + transferTask);
		TimerTask fileTransferTimeoutTask = null;

		TimeKeeper timeKeeper = new TimeKeeper(inputStreamTiming, maxDelayInDataTransfer, new Runnable() {
			@Override
			public void run() {
				fail("data transfer stalled for more then " + getHumanReadableDuration(maxDelayInDataTransfer));
			}
		});
		Thread timeKeeperThread = new Thread(timeKeeper, "timeKeeper");
		timeKeeperThread.setDaemon(true);
		uploadThread.setDaemon(true);
		log.trace("going to set timeout: " + fileTransferTimeout + " = " + getHumanReadableDuration(fileTransferTimeout));
		// A timeout of 0 or less schedules no whole-transfer limit; the stall watchdog still runs.
		if (fileTransferTimeout > 0) {
			fileTransferTimeoutTask = new TimerTask() {
				@Override
				public void run() {
					fail("whole transfer timeout is exceeded: " + getHumanReadableDuration(fileTransferTimeout));
				}
			};
			try {
				fileTransferTimer.schedule(fileTransferTimeoutTask, fileTransferTimeout);
			} catch (Exception e) {
				log.error("failed to schedule the file transfer timeout", e);
				// Timer.schedule throws IllegalStateException once the timer is cancelled or its
				// thread has died, so a fresh timer is created and the schedule is tried once
				// more.
				fileTransferTimer = new Timer("The timer for file transfer", true);
				try {
					fileTransferTimer.schedule(fileTransferTimeoutTask, fileTransferTimeout);
				} catch (Exception e1) {
					// ignore
					log.error("failed to schedule the file transfer timeout twice - ignore", e);
				}
			}
		}

		uploadThread.start();
		timeKeeperThread.start();

		while (!interrupted) {
			try {
				// Waits up to period ms and returns early when the upload thread ends; the loop
				// ends only through a dead upload thread, fail, or an interrupt of the supervising
				// thread.
				uploadThread.join(period);
				if (!uploadThread.isAlive()) {
					finished = true;
					break;
				}
			} catch (InterruptedException e) {
				break;
			}
		}
		// cancel stops the TimeKeeper loop and interrupt wakes it from its sleep, so it exits
		// promptly; cancelling the timer task keeps a late fail from overwriting the result of a
		// finished transfer.
		timeKeeper.cancel();
		if (null != fileTransferTimeoutTask) {
			fileTransferTimeoutTask.cancel();
		}
		timeKeeperThread.interrupt();
		if (!finished) {
			inputStreamTiming.interrupt();
		}
		// Cancelled tasks stay in the timer queue until purge, which runs on every
		// lazyPurgeThreashold-th call; with a threshold of 3, the counter goes 1, 2, 0 and the
		// third run purges.
		lazyPurgeCall = (lazyPurgeCall + 1) % FTAssistantImpl.lazyPurgeThreashold;
		if (lazyPurgeCall == 0) {
			fileTransferTimer.purge();
		}
	}

	public void fail(String cause) {
		interrupted = true;
		this.cause = cause;
		if (log.isDebugEnabled()) {
			log.debug("fail, cause: " + cause);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	private final Runnable transferTask;

	private final InputStreamTiming inputStreamTiming;

	private boolean finished = false;

	private boolean interrupted = false;

	/**
	 * Whole-transfer limit in ms, taken from FTPPool when the object is created.
	 */
	private long fileTransferTimeout = FTPPool.fileTransferTimeout.intValue();

	private long period = defaultPeriod;

	private String cause = null;

	public void setPeriod(long period) {
		this.period = period;
	}

	public void setFileTransferTimeout(long fileTransferTimeout) {
		this.fileTransferTimeout = fileTransferTimeout;
	}

	/**
	 * Whole seconds are printed as seconds below five minutes and as minutes:seconds above that,
	 * so 60000 gives "60 sec" and 600000 gives "10:00".
	 */
	private String getHumanReadableDuration(long durationMs) {
		if ((durationMs % 1000) != 0) {
			if (durationMs < 10 * 1000) {
				return ((int) durationMs) / 1000 + "." + ((int) durationMs) % 1000 + " ms";
			} else {
				return Long.toString(durationMs / 1000) + " sec";
			}
		} else {
			long durationSec = durationMs / 1000;
			if (durationSec < 5 * 60) {
				return durationSec + " sec";
			} else {
				return ((int) durationSec) / 60 + ":" + ((((int) durationSec) % 60 < 10) ? "0" : "") + ((int) durationSec) % 60;
			}
		}
	}

	public String getCause() {
		return cause;
	}
}
