package com.syratec.util;

/**
 * Holds a value that code in another scope (e.g. an inner class) sets and reads.
 */
public class Reference<T> {

	private T value;

	public Reference() {
	}

	public Reference(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	/**
	 * Neither synchronized nor volatile. Share it across threads only under other synchronization.
	 */
	public void set(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
