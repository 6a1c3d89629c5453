package com.syratec.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of threads working through a queue of requests in the order they came.
 */
public class ThreadPool {

	private final ThreadPoolExecutor executor;

	/**
	 * @param group the group of the threads; null for the group of the creating thread
	 * @param name prefix of the thread names ({@code <name>-<n>})
	 * @param size number of threads
	 * @param daemon whether the threads are daemons
	 */
	public ThreadPool(ThreadGroup group, String name, int size, boolean daemon) {
		AtomicInteger counter = new AtomicInteger();
		// Core and maximum sizes are equal and the queue is unbounded, so at most size threads
		// run, each started on demand. Extra requests wait in arrival order.
		executor = new ThreadPoolExecutor(size, size, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
			Thread t = new Thread(group, r, name + "-" + counter.incrementAndGet());
			t.setDaemon(daemon);
			return t;
		});
	}

	/** Queues the request; it runs when a thread is free. */
	public void addRequest(Runnable request) {
		executor.execute(request);
	}
}
