package com.syratec.concurrent;

/**
 * Hands one result from the thread that produces it to a thread that waits for it.
 */
public class SyncResultListener<T> {

	private T result;
	private boolean notified;

	/** Sets the result and wakes the waiting threads; a later result replaces it. */
	public synchronized void notifyResult(T result) {
		this.result = result;
		this.notified = true;
		notifyAll();
	}

	/** Waits for the result as long as it takes. */
	public synchronized T getResult() throws InterruptedException {
		// The loop guards against spurious wakeups.
		while (!notified) {
			wait();
		}
		return result;
	}

	/**
	 * Waits at most timeoutMs milliseconds for the result (0: does not wait).
	 *
	 * @return the result, or null if none came in time
	 */
	public synchronized T getResult(long timeoutMs) throws InterruptedException {
		// A timeout of 0 or less returns null at once unless a result is already there. A null
		// result cannot be told apart from a timeout.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!notified) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			// Here left is always positive, so wait never gets 0, which would wait forever.
			wait(left);
		}
		return result;
	}
}
