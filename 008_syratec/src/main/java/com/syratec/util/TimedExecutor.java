package com.syratec.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a call on another thread and waits for it at most a given time, so a hung call (e.g. to a
 * remote bean) cannot block the caller. A call that times out is interrupted.
 */
public final class TimedExecutor {

	/** A call that may throw. */
	@FunctionalInterface
	public interface Call<T, R> {
		R apply(T argument) throws Exception;
	}

	/** The call threw; the cause is what it threw. */
	public static class ExecutionThrownException extends Exception {
		private static final long serialVersionUID = 1L;

		public ExecutionThrownException(Throwable cause) {
			super(cause);
		}
	}

	/** The call did not end in time, or the wait was interrupted. */
	public static class ExecutionFailedException extends Exception {
		private static final long serialVersionUID = 1L;

		public ExecutionFailedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private static final AtomicInteger COUNTER = new AtomicInteger();
	/**
	 * A cached pool adds a thread when none is free, so a hung call holds only its own; daemon
	 * threads do not keep the JVM alive.
	 */
	private static final ExecutorService THREADS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "TimedExecutor-" + COUNTER.incrementAndGet());
		t.setDaemon(true);
		return t;
	});

	private TimedExecutor() {
	}

	/**
	 * @param timeoutMs milliseconds to wait for the result
	 * @return what the call returned
	 */
	public static <T, R> R execute(Call<T, R> call, T argument, long timeoutMs)
			throws ExecutionThrownException, ExecutionFailedException {
		Future<R> future = THREADS.submit(() -> call.apply(argument));
		try {
			return future.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			// Unwrapped so the caller gets what the call threw as the cause.
			throw new ExecutionThrownException(e.getCause());
		} catch (TimeoutException e) {
			// Interrupts the worker; a call that ignores interrupts keeps running on its thread.
			future.cancel(true);
			throw new ExecutionFailedException("No result within " + timeoutMs + " ms", e);
		} catch (InterruptedException e) {
			future.cancel(true);
			// Restored so code above still sees the interrupt.
			Thread.currentThread().interrupt();
			throw new ExecutionFailedException("Interrupted while waiting for the result", e);
		}
	}
}
