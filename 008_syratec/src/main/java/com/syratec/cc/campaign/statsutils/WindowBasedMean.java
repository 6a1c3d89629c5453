/*
 * Keeps an integer running mean over the last capacity longs, subtracting each value RingBuffer
 * evicts from total.
 */
package com.syratec.cc.campaign.statsutils;

public final class WindowBasedMean {
	private final RingBuffer<Long> elements;
	private long total = 0L;

	public WindowBasedMean(int capacity) {
		this.elements = new RingBuffer<Long>(capacity);
	}

	public void add(long value) {
		Long removed = elements.add(value);
		if (removed != null) {
			total -= removed;
		}
		total += value;
	}

	public int size() {
		return elements.size();
	}

	public void adjustTo(long value) {
		elements.clear();
		for (int idx = 0; idx < elements.capacity(); idx++) {
			elements.add(value);
		}
		total = value * elements.capacity();
	}

	/**
	 * Integer division truncates, so a total of 7 over 2 elements gives 3. With no elements the
	 * result is 0.
	 */
	public long getMean() {
		return size() == 0 ? 0 : total / size();
	}

	@Override
	public String toString() {
		return new StringBuilder("WindowBasedMean{ ").append("elements=").append(size()).append("(").append((100 * size()) / elements.capacity()).append("% completion)").append(", mean=").append(getMean())
				.append("} ").toString();
	}
}
