package com.syratec.util;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Stopping and describing thread pools.
 */
public final class ThreadPoolUtils {

	private ThreadPoolUtils() {
	}

	/** Stops the pool at once (running tasks are interrupted, queued ones dropped). */
	public static void immediateShutdown(ExecutorService pool, String name, Logger log) {
		if (pool == null) {
			return;
		}
		// shutdownNow returns the tasks that never started; only their count is logged.
		int dropped = pool.shutdownNow().size();
		log.info(name + " pool stopped; " + dropped + " queued task(s) dropped");
	}

	public static void immediateShutdown(Collection<? extends ExecutorService> pools, String name, Logger log) {
		for (ExecutorService pool : pools) {
			immediateShutdown(pool, name, log);
		}
	}

	/**
	 * Shuts the pools down (queued tasks still run) and waits, at most timeout milliseconds in
	 * all, for them to end.
	 *
	 * @return whether all ended in time
	 */
	public static boolean shutdownAndWait(Collection<? extends ExecutorService> pools, String name, long timeout, Logger log) {
		for (ExecutorService pool : pools) {
			// All pools are shut down first so that they wind down together under one deadline.
			pool.shutdown();
		}
		long deadline = System.currentTimeMillis() + timeout;
		try {
			for (ExecutorService pool : pools) {
				// The time left shrinks from pool to pool: with a timeout of 1000, if the first
				// pool takes 700, the next gets 300.
				long left = deadline - System.currentTimeMillis();
				if (left <= 0 || !pool.awaitTermination(left, TimeUnit.MILLISECONDS)) {
					log.warn(name + " pools did not stop within " + timeout + " ms");
					return false;
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the caller still sees the interruption.
			Thread.currentThread().interrupt();
			log.warn(name + " pools: waiting for the stop was interrupted");
			return false;
		}
		return true;
	}

	public static boolean shutdownAndWait(ExecutorService pool, String name, long timeout, Logger log) {
		return shutdownAndWait(Collections.singletonList(pool), name, timeout, log);
	}

	/**
	 * Waits until all the (already shut down) pools have ended, at most the timeout in all.
	 *
	 * @return whether all ended in time
	 */
	public static boolean awaitTermination(long timeout, TimeUnit unit, ExecutorService... pools) throws InterruptedException {
		// nanoTime measures elapsed time and is unaffected by changes of the wall clock.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		for (ExecutorService pool : pools) {
			long left = deadline - System.nanoTime();
			if (left <= 0 || !pool.awaitTermination(left, TimeUnit.NANOSECONDS)) {
				return false;
			}
		}
		return true;
	}

	/** The pool's sizes and counts, e.g. "[active=2, pool=4, core=4, max=8, queued=10, completed=100]". */
	public static String getPoolStatus(ThreadPoolExecutor pool) {
		// Each count is read separately, so the figures need not agree with one another.
		return "[active=" + pool.getActiveCount() + ", pool=" + pool.getPoolSize() + ", core=" + pool.getCorePoolSize()
				+ ", max=" + pool.getMaximumPoolSize() + ", queued=" + pool.getQueue().size() + ", completed="
				+ pool.getCompletedTaskCount() + "]";
	}
}
