package com.syratec.cc.campaign.statsutils;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Fixed-capacity ring buffer that overwrites the oldest element when full.
 */
public final class RingBuffer<T> {
	private T[] values;
	private int head = 0;
	private int size = 0;

	/**
	 * The oldest element sits size slots behind head, wrapping around the array. For example, with
	 * head=1, size=3 and capacity 4, the index is -2 + 4 = 2.
	 */
	private int getFirstIdx() {
		int idx = head - size;
		if (idx < 0) {
			idx += values.length;
		}
		return idx;
	}

	private void checkSize() {
		if (size == 0) {
			throw new NoSuchElementException("Ring buffer is empty");
		}
	}

	@SuppressWarnings("unchecked")
	public RingBuffer(int capacity) {
		this.values = (T[]) new Object[capacity];
	}

	/**
	 * even when full add is always successful removing the first element if needed
	 * 
	 * @return The removed element, or null if nothing was removed.
	 */
	public T add(T value) {
		T result = null;
		if (size < values.length) {
			size++;
		} else {
			// When the buffer is full, head points at the oldest element, which is about to be
			// overwritten.
			result = values[head];
		}
		values[head++] = value;
		if (head >= values.length) {
			head = 0;
		}
		return result;
	}

	public T first() {
		checkSize();
		return values[getFirstIdx()];
	}

	public T last() {
		checkSize();
		int idx = head - 1;
		if (idx < 0) {
			idx += values.length;
		}
		return values[idx];
	}

	public T removeFirst() {
		checkSize();
		int idx = getFirstIdx();
		T result = values[idx];
		// The slot is cleared so the buffer stops referencing the removed object. Head is
		// unchanged, so the next oldest element follows on.
		values[idx] = null;
		size--;
		return result;
	}

	public void clear() {
		head = 0;
		size = 0;
		Arrays.fill(this.values, null);
	}

	public int size() {
		return this.size;
	}

	public int capacity() {
		return this.values.length;
	}

	@Override
	public String toString() {
		return "head=" + head + ", size=" + size + ", capacity=" + values.length;
	}
}
