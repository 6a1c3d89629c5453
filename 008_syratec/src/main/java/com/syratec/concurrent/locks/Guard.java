package com.syratec.concurrent.locks;

/**
 * Holds a lock until closed: {@code try (Guard g = Guards.lock(lock)) { ... }}.
 */
public interface Guard extends AutoCloseable {

	/** Releases the lock. */
	@Override
	void close();
}
