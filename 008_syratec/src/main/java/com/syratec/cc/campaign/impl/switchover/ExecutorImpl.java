/*
 * Runs tasks on a ScheduledThreadPoolExecutor and wraps each one in a retry loop that sleeps
 * retransmissionTimeout milliseconds between attempts. All wrapped tasks share one volatile
 * retransmissionEnabled flag. A success sets it true, and an IllegalStateException or an exhausted
 * retry budget sets it false. While the flag is false, a failing task gives up after one attempt.
 * The Callable overload blocks the caller until a result is ready, while the Runnable overload
 * returns at once and only logs failures.
 */
package com.syratec.cc.campaign.impl.switchover;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class ExecutorImpl implements Executor {
	
	
	private final int retransmissionTimeout;
	private final int retryCountLimit;
	private final ScheduledThreadPoolExecutor scheduler;
	private final Logger log;

	/**
	 * Shared by every task of this executor, so one task's failure turns retries off for the tasks
	 * that follow until some task succeeds again.
	 */
	private volatile boolean retransmissionEnabled;
	
	ExecutorImpl(int retransmissionTimeout, int retryCountLimit, ThreadFactory threadFactory, int corePoolSize, Logger log) {
		this.retransmissionTimeout = retransmissionTimeout;
		this.retryCountLimit = retryCountLimit;
		this.scheduler = new ScheduledThreadPoolExecutor(corePoolSize, threadFactory );
		this.log = log;
		this.retransmissionEnabled = true;
	}
	
	private class RunnableExecutor implements Runnable {

		private final Runnable runnable;
		
		RunnableExecutor(Runnable runnable) {
			this.runnable = runnable;
		}
		
		@Override
		public void run() {
			// Attempts run while retry >= 0. A limit of 3 allows up to four attempts (retry 3, 2,
			// 1, 0), and each failed attempt, the last included, is followed by a sleep.
			int retry = retryCountLimit;			
			try {				
				while (retry >= 0) {
					try {
						runnable.run();
						ExecutorImpl.this.retransmissionEnabled = true;
						return;
					} catch (IllegalStateException e) {
						ExecutorImpl.this.retransmissionEnabled = false;
						if (log.isDebugEnabled()) log.debug("Can't execute task=" + runnable, e); 
						// The outer handler below catches this rethrow, so the task ends with a
						// debug log instead of propagating to the pool.
						throw e; // Rethrow exception
					} catch (Exception e) {
						if (ExecutorImpl.this.retransmissionEnabled) {
							if (log.isDebugEnabled()) log.debug("Reexecute task=" + runnable + ", retryCount= " + retry + ", timeout=" + retransmissionTimeout, e);
							--retry;
							// An InterruptedException from this sleep also reaches the outer
							// handler and ends the task.
							Thread.sleep(retransmissionTimeout);
						} else {
							if (log.isDebugEnabled()) log.debug("Can't process task=" + runnable, e);
							retry = -1;
						}
					}
				}
			} catch (Throwable t) {
				if (log.isDebugEnabled()) log.debug("Can't execute task=" + runnable, t);
			}
			ExecutorImpl.this.retransmissionEnabled = false;
		}
	}
	
	private class CallableExecutor<T> implements Callable<T> {

		private final Callable<T> callable;
		
		CallableExecutor(Callable<T> callable) {
			this.callable = callable;
		}
		
		@Override
		public T call() throws Exception {
			int retry = retryCountLimit;
			Exception cause = null;	
			while (retry >= 0) {
				try {
					T result = callable.call();
					ExecutorImpl.this.retransmissionEnabled = true;
					return result;
				} catch (IllegalStateException e) {
					ExecutorImpl.this.retransmissionEnabled = false;
					throw e; // Rethrow exception
				} catch (ExecutionException e) {
					// Passed straight through without a retry, and retransmission stays enabled.
					ExecutorImpl.this.retransmissionEnabled = true;
					throw e; // Rethrow exception
				} catch (Exception e) {
					cause = e;
					if (ExecutorImpl.this.retransmissionEnabled) {
						if (log.isDebugEnabled()) log.debug("Reexecute task=" + callable + ", retryCount= " + retry + ", timeout=" + retransmissionTimeout, e);
						--retry;
						Thread.sleep(retransmissionTimeout);
					} else {
						if (log.isDebugEnabled()) log.debug("Can't process task=" + callable, e);
						retry = -1;
					}
				}
			}
			ExecutorImpl.this.retransmissionEnabled = false;
			// The last caught exception becomes the cause, and the pool wraps it in the
			// ExecutionException that execute(Callable) receives.
			throw new Exception("Can't process task", cause);
		}
	}
	
	@Override
	public <T> T execute(Callable<T> callable) throws ExecutionException, InterruptedException, IllegalStateException {
		try {
			// get() blocks the calling thread until the whole retry loop finishes, sleeps
			// included.
			return scheduler.submit(new CallableExecutor<T>(callable)).get();
		} catch (RejectedExecutionException e) {
			throw new IllegalStateException("Can't submit task=" + callable, e);
		} catch (ExecutionException e) {
			// Unwraps an IllegalStateException that CallableExecutor rethrew so callers see it
			// directly, and other failures stay wrapped.
			if (e.getCause() instanceof IllegalStateException) throw (IllegalStateException) e.getCause();
			throw e;
		}
	}
	
	@Override 
	public void execute(Runnable task) {
		// Returns without waiting, and the outcome of the task is never reported back to the
		// caller.
		scheduler.execute(new RunnableExecutor(task));
	}

	@Override
	public void shutdown() {
		scheduler.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return scheduler.shutdownNow();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit)throws InterruptedException {
		return scheduler.awaitTermination(timeout, unit);
	}
}
