package com.syratec.util;

/**
 * A {@link ResourceCounter} whose maximum does not limit: every request is granted (and counted),
 * and the requesting methods return what is left, never less than 0.
 */
public class ResourceCounterOverBooking extends ResourceCounter {

	public ResourceCounterOverBooking(String name) {
		super(name);
	}

	@Override
	protected boolean grant(int check) {
		return true;
	}

	@Override
	public synchronized int get(Object requestor, int num) {
		// super.get counts the units even when check is negative. Only the returned number is
		// clamped, and reserved may exceed max.
		return Math.max(0, super.get(requestor, num));
	}

	@Override
	public synchronized int add(Object requestor, int num) {
		return Math.max(0, super.add(requestor, num));
	}
}
