/*
 * Runs submitted tasks one at a time on a single worker thread. Each run starts at least the
 * minimum interval after the previous run ended, and a queued task is dropped once a newer one has
 * been scheduled. schedule tags each task with an increasing id and queues a wrapper for it. On
 * the worker thread, execute checks the closing flag, waits out the interval, compares its id with
 * the latest one, and then runs the task. close lets queued work drain for up to one minute before
 * forcing shutdown.
 */
package com.syratec.inf.acct;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;

/**
 * Single thread executor with limit on execution rate.
 * Scheduled tasks run sequentially, at least minRetryIntervalMillis
 * elapses between the end of one execution and the beginning of the
 * next one, and a task is skipped if a newer one was scheduled meanwhile.
 */
public class LimitedRateExecutor {
	
	private final static Logger LOG = Logger.getLogger(LimitedRateExecutor.class);

	private final String name;
	
	private final long minRetryIntervalMillis;
	
	/**
	 * Holds the id of the most recently scheduled task; execute compares its own id against it to
	 * skip superseded tasks.
	 */
	private final AtomicInteger taskIdGenerator = new AtomicInteger();
	
	private boolean closed;
	private boolean closing;
	
	private ExecutorService executor;

	/**
	 * End time of the last completed run, starting at zero; only the worker thread reads or writes
	 * it.
	 */
	private long lastExecutionTime;
	
	public LimitedRateExecutor(ThreadFactory factory, String name, long minRetryIntervalMillis) {
		super();
		this.name = name;
		this.minRetryIntervalMillis = minRetryIntervalMillis;
		this.executor = Executors.newSingleThreadExecutor(factory);
		
		LOG.info("Created limited rate executor " + name + " minRetryIntervalMillis = " + minRetryIntervalMillis);
	}
	
	public void close() {
		if (closed) {
			return;
		}
		// Set before shutdown so tasks still in the queue return at once instead of waiting and
		// running.
		closing = true;
		LOG.info("Stopping limited rate executor " + name);
		executor.shutdown();
		try {
			if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			LOG.error("Exception while trying to suspend limited rate executor " + name, e);
			executor.shutdownNow();
			Thread.currentThread().interrupt();
        }
		
		closed = true;
		LOG.info("Stopped limited rate executor " + name);
	}
	
	public void schedule(Runnable task) {
		if (closed) {
			LOG.error("Run is called after executor is closed");
			return;
		}
		final long taskId = taskIdGenerator.incrementAndGet();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				execute(task, taskId);
			}
		});		
	}
	
	protected void execute(Runnable task, long taskId) {
		if (closing) {
			LOG.debug("Skipping task " + name + " because executor is being stopped");
			return;
		}
		long ts = System.currentTimeMillis();
		// Example: the last run ended at 1000, the interval is 500 and now is 1200, so the wait is
		// 300 ms.
		long requiredDelay = lastExecutionTime + minRetryIntervalMillis - ts;
		
		if (requiredDelay > 0) {
			LOG.debug("Waiting for minimum of task " + name);
			try {
				Thread.sleep(requiredDelay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.warn("Delay has been interrupted for executor " + name);
				return;
			}
		}
		long lastTaskId = taskIdGenerator.get();
		// If ids 1, 2 and 3 are queued while 1 runs, task 2 sees 3 as the latest and is skipped,
		// and task 3 runs.
		if (taskId < lastTaskId) {
			LOG.debug("Skipped duplicate execution of task " + name);
			return;
		}
		LOG.debug("Starting execution of task " + name);
		try {
			task.run();
		} catch (RuntimeException e) {
			// Runtime exceptions are logged so the worker keeps running and lastExecutionTime is
			// still updated.
			LOG.error("Exception while execution of task " + name, e);
		}
		long endts = System.currentTimeMillis();
		LOG.debug("Finished execution of task " + name + " in " + (endts - ts) + " millis");
		lastExecutionTime = endts;
	}
}
