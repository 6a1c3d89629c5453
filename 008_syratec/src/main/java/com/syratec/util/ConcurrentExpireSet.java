package com.syratec.util;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * A set whose elements stay for a given time each; an expired element is no longer contained.
 * Thread safe.
 */
public class ConcurrentExpireSet<E> {

	/**
	 * Each element maps to its expiry in epoch milliseconds. Expired entries stay until contains()
	 * or remove() drops them, or add() replaces them.
	 */
	private final Map<E, Long> expiries = new ConcurrentHashMap<>();
	private final LongSupplier clock;

	public ConcurrentExpireSet() {
		this(System::currentTimeMillis);
	}

	/**
	 * The clock gives the time in milliseconds; the public constructor uses the system clock.
	 */
	ConcurrentExpireSet(LongSupplier clock) {
		this.clock = clock;
	}

	/**
	 * Adds the element for the duration from now, replacing the expiry it had.
	 *
	 * @param durationMs milliseconds the element stays
	 * @return true when the element was in the set already (so its time was extended), false
	 *         when it is new
	 */
	public boolean add(E element, long durationMs) {
		long now = clock.getAsLong();
		Long previous = expiries.put(element, now + durationMs);
		// An expired entry counts as new. E.g. added at 1000 for 500, the expiry is 1500; adding
		// again at 1200 returns true, and at 1600 returns false.
		return previous != null && previous > now;
	}

	/** @return whether the element was in the set and not expired */
	public boolean remove(E element) {
		Long expiry = expiries.remove(element);
		return expiry != null && expiry > clock.getAsLong();
	}

	public boolean contains(E element) {
		Long expiry = expiries.get(element);
		if (expiry == null)
			return false;
		if (expiry > clock.getAsLong())
			return true;
		// The two-argument remove drops the entry only if its expiry is unchanged, so an add()
		// from another thread that extended it is kept.
		expiries.remove(element, expiry);
		return false;
	}

	public void clear() {
		expiries.clear();
	}

	/** One line per live element: the element and when it expires. */
	@Override
	public String toString() {
		long now = clock.getAsLong();
		StringBuilder sb = new StringBuilder();
		expiries.forEach((e, expiry) -> {
			// Expired entries are left out here but not removed.
			if (expiry > now)
				sb.append(e).append(": ").append(new Date(expiry)).append('\n');
		});
		return sb.toString();
	}
}
