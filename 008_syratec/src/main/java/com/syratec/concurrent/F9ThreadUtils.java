package com.syratec.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools of the project.
 */
public final class F9ThreadUtils {

	private F9ThreadUtils() {
	}

	/**
	 * @return a pool of at most maxThreads threads, which end after a minute idle; tasks beyond
	 *         them wait in the queue
	 */
	public static ExecutorService newBoundedExecutor(int maxThreads, ThreadFactory threadFactory) {
		// Core size 0 lets every thread end after 60 s idle. Threads are added up to maxThreads
		// before tasks queue, and the queue is unbounded.
		return new BoundedThreadPoolExecutor(0, maxThreads, 60L, TimeUnit.SECONDS, threadFactory);
	}
}
