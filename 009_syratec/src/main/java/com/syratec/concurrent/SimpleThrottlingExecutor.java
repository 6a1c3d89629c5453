package com.syratec.concurrent;

import com.google.common.util.concurrent.RateLimiter;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An executor that starts at most a given number of tasks a second; the others wait in its queue.
 */
public class SimpleThrottlingExecutor extends ThreadPoolExecutor {

	private final RateLimiter rateLimiter;

	private SimpleThrottlingExecutor(double tasksPerSecond, String threadNameFormat) {
		// One thread and an unbounded queue: tasks run one at a time in submit order, and none is
		// refused for a full queue.
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
				new ThreadFactoryBuilder().setNameFormat(threadNameFormat).setDaemon(true).build());
		// Guava refuses a rate that is not positive with IllegalArgumentException.
		this.rateLimiter = RateLimiter.create(tasksPerSecond);
	}

	/**
	 * @param tasksPerSecond how many tasks may start a second (0.5: one every two seconds)
	 * @param threadNameFormat the name of the thread, %d standing for its number
	 */
	public static ExecutorService newSingleThreadExecutor(double tasksPerSecond, String threadNameFormat) {
		return new SimpleThrottlingExecutor(tasksPerSecond, threadNameFormat);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Blocks the worker, not the caller, before each task starts. Example: at 2.0 a task
		// starts at most every half second, and waiting tasks stay queued.
		rateLimiter.acquire();
		super.beforeExecute(t, r);
	}
}
