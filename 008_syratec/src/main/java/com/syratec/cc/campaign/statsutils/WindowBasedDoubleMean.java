/*
 * Keeps a running mean of the last capacity doubles, using RingBuffer to evict the oldest and
 * subtracting it from total.
 */
package com.syratec.cc.campaign.statsutils;

public final class WindowBasedDoubleMean {
	private final RingBuffer<Double> elements;
	private double total = 0L;

	public WindowBasedDoubleMean(int capacity) {
		this.elements = new RingBuffer<Double>(capacity);
	}

	public void add(double value) {
		Double removed = elements.add(value);
		if (removed != null) {
			total -= removed;
		}
		total += value;
	}

	public int size() {
		return elements.size();
	}

	public void adjustTo(double value) {
		// Clearing first and then filling every slot makes the window full, so the mean equals
		// value. Total is set directly instead of summed.
		elements.clear();
		for (int idx = 0; idx < elements.capacity(); idx++) {
			elements.add(value);
		}
		total = value * elements.capacity();
	}

	public double getMean() {
		return size() == 0 ? 0 : total / size();
	}

	@Override
	public String toString() {
		return new StringBuilder("WindowBasedDoubleMean{ ").append("elements=").append(elements.size()).append("(").append((100 * size()) / elements.capacity()).append("% completion)").append(", mean=")
				.append(String.format("%10.5f", getMean())).append("} ").toString();
	}
}
