package com.syratec.sweeper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.logging.Logger;

/**
 * Runs the sweep of a {@link Sweepable} every period on the given executor. A sweep is skipped
 * while the previous one still runs, so sweeps never overlap.
 */
public class Sweeper {

	private static final Logger LOG = Logger.getLogger(Sweeper.class);

	private final String name;
	private final Sweepable target;
	/**
	 * Milliseconds, as Timer takes them; must be positive, or Timer.schedule throws in start().
	 */
	private long period;
	private final ExecutorService executor;
	private final AtomicBoolean running = new AtomicBoolean();
	private Timer timer;

	public Sweeper(String name, Sweepable target, long period, ExecutorService executor) {
		this.name = name;
		this.target = target;
		this.period = period;
		this.executor = executor;
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		// A cancelled Timer cannot be reused, so each start makes a new one; daemon so it doesn't
		// keep the JVM running.
		timer = new Timer("Sweeper " + name, true);
		// The first sweep comes one period after start.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				submitSweep();
			}
		}, period, period);
	}

	/**
	 * Changes the period; a running sweeper is rescheduled with the new period at once.
	 */
	public synchronized void setPeriod(long period) {
		this.period = period;
		if (timer != null) {
			// Rescheduling restarts the count: the next sweep comes one new period from now.
			stop();
			start();
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void submitSweep() {
		// Only one sweep is queued or running at a time; the flag is cleared when it ends or is
		// rejected.
		if (!running.compareAndSet(false, true)) {
			LOG.debugf("%s: previous sweep still running, skipped", name);
			return;
		}
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						target.sweep();
					} catch (Throwable t) {
						LOG.error(name + ": sweep failed", t);
					} finally {
						running.set(false);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			running.set(false);
			LOG.warn(name + ": sweep rejected by the executor");
		}
	}

	@Override
	public String toString() {
		return "Sweeper " + name;
	}
}
