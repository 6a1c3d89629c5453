package com.syratec.util.expirable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.LongSupplier;

/**
 * Entries that live for a fixed time after they are added. Expired entries are dropped whenever
 * the set is used. Thread safe.
 */
public class ExpirableDataset<T> {

	private static final class Entry<T> {
		final long addedAt;
		final T value;

		Entry(long addedAt, T value) {
			this.addedAt = addedAt;
			this.value = value;
		}
	}

	private final long expirationTimeMs;
	private final LongSupplier clock;
	/** Oldest first, since entries are added with the current time. */
	private final Deque<Entry<T>> entries = new ArrayDeque<>();

	public ExpirableDataset(long expirationTimeMs) {
		this(expirationTimeMs, System::currentTimeMillis);
	}

	/**
	 * The clock gives milliseconds and must not run backwards, or a newer entry could sit behind
	 * an older one and outlive it.
	 */
	ExpirableDataset(long expirationTimeMs, LongSupplier clock) {
		this.expirationTimeMs = expirationTimeMs;
		this.clock = clock;
	}

	public synchronized void add(T value) {
		long now = clock.getAsLong();
		// Purging on add too keeps the deque from growing when find is never called.
		purge(now);
		entries.addLast(new Entry<>(now, value));
	}

	/**
	 * Folds the live entries, oldest first, starting from {@code initial}.
	 *
	 * @return the result of the last {@link Extractor#extract} call, or {@code initial} when no
	 *         entry is alive
	 */
	public synchronized <R> R find(R initial, Extractor<R, T> extractor) {
		// The extractor runs while the lock is held, so a slow extractor also holds up add.
		purge(clock.getAsLong());
		R result = initial;
		for (Entry<T> e : entries)
			result = extractor.extract(result, e.value);
		return result;
	}

	private void purge(long now) {
		// An entry dies once exactly expirationTimeMs have passed: added at 1000 with 500 ms, it
		// goes at 1500. Stopping at the first live entry relies on the oldest-first order.
		while (!entries.isEmpty() && now - entries.peekFirst().addedAt >= expirationTimeMs)
			entries.removeFirst();
	}
}
