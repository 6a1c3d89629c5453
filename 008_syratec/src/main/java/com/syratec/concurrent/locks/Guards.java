/*
 * Locks the given lock and returns a Guard whose close unlocks it, so try-with-resources releases
 * it on every exit.
 */
package com.syratec.concurrent.locks;

import java.util.concurrent.locks.Lock;

/**
 * Takes locks for try-with-resources blocks.
 */
public final class Guards {

	private Guards() {
	}

	public static Guard lock(Lock lock) {
		lock.lock();
		return lock::unlock;
	}

	public static Guard lockInterruptibly(Lock lock) throws InterruptedException {
		lock.lockInterruptibly();
		return lock::unlock;
	}
}
