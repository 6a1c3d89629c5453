package com.syratec.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A request whose answer arrives later, apart from the call that makes it. {@link #start()} runs
 * {@link #construct()} on a background thread; the request then waits for {@link #done()}, called
 * when the awaited answer arrives (possibly while construct is still running). Exactly one of the
 * callbacks then runs on the given executor: {@link #failed(Throwable)} when construct throws,
 * {@link #finished()} once construct has returned and done() was called, {@link #timedout()} when
 * done() does not come within the timeout (counted from start()).
 */
public abstract class Request<T> {

	/**
	 * Shared by all requests. A cached pool gives each running construct its own thread.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new NamedThreadFactory("Request"));
	private static final ScheduledExecutorService TIMER =
			Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RequestTimer"));

	private final long timeout;
	private final Executor executor;

	/**
	 * All three flags are guarded by this Request's lock. completed turns true only once, so at
	 * most one callback is ever scheduled.
	 */
	private boolean constructed;
	private boolean answered;
	private boolean completed;

	/**
	 * @param timeout milliseconds to wait for {@link #done()}
	 * @param executor runs the callbacks
	 */
	protected Request(long timeout, Executor executor) {
		this.timeout = timeout;
		this.executor = executor;
	}

	/** Makes the request: the call runs in the background, and the wait for the answer begins. */
	public void start() {
		// The timer counts from start(), not from when construct returns. It does nothing if
		// another callback has already claimed the request.
		TIMER.schedule(new Runnable() {
			@Override
			public void run() {
				if (complete()) {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							timedout();
						}
					});
				}
			}
		}, timeout, TimeUnit.MILLISECONDS);
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					construct();
				} catch (final Throwable t) {
					// Once the timeout has fired, a later throw sends no failed callback.
					if (complete()) {
						executor.execute(new Runnable() {
							@Override
							public void run() {
								failed(t);
							}
						});
					}
					return;
				}
				boolean finish;
				synchronized (Request.this) {
					constructed = true;
					// done() may have come first. If so, the worker finishes the request;
					// otherwise done() will.
					finish = answered && !completed;
					completed |= finish;
				}
				if (finish) {
					fireFinished();
				}
			}
		});
	}

	/** The awaited answer has arrived. */
	public void done() {
		boolean finish;
		synchronized (this) {
			answered = true;
			// This mirrors the worker's check. Both run under the lock, so exactly one of them
			// fires finished.
			finish = constructed && !completed;
			completed |= finish;
		}
		if (finish) {
			fireFinished();
		}
	}

	/**
	 * Claims the request; true only for the first caller.
	 */
	private synchronized boolean complete() {
		if (completed) {
			return false;
		}
		completed = true;
		return true;
	}

	private void fireFinished() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				finished();
			}
		});
	}

	/** Makes the call; runs on a background thread. */
	public abstract T construct() throws Exception;

	/** The call threw. */
	public void failed(Throwable t) {
	}

	/** The call returned and its answer arrived. */
	public void finished() {
	}

	/** The answer did not arrive in time. */
	public void timedout() {
	}
}
