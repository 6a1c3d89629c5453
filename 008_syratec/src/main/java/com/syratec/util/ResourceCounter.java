package com.syratec.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the units of a limited resource (lines, sessions, conferences) that requestors hold.
 * A request is granted only when it fits under the maximum; the methods that request units
 * return what is left after the request (max - reserved - requested), negative when it was
 * refused.
 */
public class ResourceCounter {

	private final String name;
	/**
	 * Only holds above 0 are kept. showRequestors lists them in the order they were first added.
	 */
	private final Map<Object, Integer> holders = new LinkedHashMap<Object, Integer>();
	private int max;
	private int reserved;

	public ResourceCounter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized int getMax() {
		return max;
	}

	/** Units held by all requestors. */
	public synchronized int getReserved() {
		return reserved;
	}

	public synchronized int getAvailable() {
		return max - reserved;
	}

	/**
	 * Makes the requestor hold num units (in place of what it held before).
	 *
	 * @return units left after the request; negative when it was refused (nothing changes then)
	 */
	public synchronized int get(Object requestor, int num) {
		int held = held(requestor);
		// The requestor's old hold is freed first. With max 10 and reserved 8, of which it holds
		// 3, asking 5 gives 10 - 5 - 5 = 0, which is granted.
		int check = max - (reserved - held) - num;
		if (grant(check)) {
			set(requestor, num);
		}
		return check;
	}

	/**
	 * Adds num units to what the requestor holds.
	 *
	 * @return units left after the request; negative when it was refused (nothing changes then)
	 */
	public synchronized int add(Object requestor, int num) {
		// Unlike get, the current hold stays. With max 10 and reserved 8, adding 3 gives -1, which
		// is refused.
		int check = max - reserved - num;
		if (grant(check)) {
			set(requestor, held(requestor) + num);
		}
		return check;
	}

	/** Whether a request leaving check units is granted. */
	protected boolean grant(int check) {
		// Subclasses may grant more, as ResourceCounterOverBooking does.
		return check >= 0;
	}

	/** Gives back num of the requestor's units (at most what it holds). */
	public synchronized void free(Object requestor, int num) {
		set(requestor, Math.max(0, held(requestor) - num));
	}

	/** Gives back all the requestor's units; returns how many it held. */
	public synchronized int release(Object requestor) {
		int held = held(requestor);
		set(requestor, 0);
		return held;
	}

	private int held(Object requestor) {
		Integer held = holders.get(requestor);
		return held == null ? 0 : held;
	}

	private void set(Object requestor, int num) {
		// reserved always equals the sum of the holds. Every change to a hold must go through
		// here.
		reserved += num - held(requestor);
		// A hold of 0 drops the entry, so holders lists only requestors holding units.
		if (num > 0) {
			holders.put(requestor, num);
		} else {
			holders.remove(requestor);
		}
	}

	/** The counter's state and what each requestor holds. */
	public synchronized String showRequestors() {
		StringBuilder sb = new StringBuilder(toString());
		for (Map.Entry<Object, Integer> e : holders.entrySet()) {
			sb.append("\n  ").append(e.getKey()).append(": ").append(e.getValue());
		}
		return sb.toString();
	}

	@Override
	public synchronized String toString() {
		return name + " [max=" + max + ", reserved=" + reserved + ", requestors=" + holders.size() + "]";
	}
}
