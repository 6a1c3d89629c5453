/*
 * Keeps the last capacity values twice: in arrival order in elements, and in ascending order in
 * sortedElements. add drops the oldest value once full and inserts the new one by binary search.
 * getValue(index) reads the sorted copy, so index size()/2 gives the median.
 */
package com.syratec.cc.campaign.statsutils;

import java.util.ArrayList;

/**
 * Ring version of whole statistics. Use it to get median
 */
public class WindowBasedDistribution {
	private final ArrayList<Long> elements;
	private final ArrayList<Long> sortedElements;
	private int capacity;

	/**
	 * Values at or beyond either end skip the search. Otherwise the bounds close in on the
	 * insertion point: for [1,3,5] and 4 they end at index 2, giving [1,3,4,5].
	 */
	private void addToSorted(long value) {
		int index = 0;
		int size = sortedElements.size();
		if (size > 0) {
			// Optimizations for edge cases
			if (value <= sortedElements.get(0)) {
				index = 0;
			} else if (value >= sortedElements.get(size - 1)) {
				index = size;
			} else {
				int leftIdx = 0;
				index = size - 1;
				while (leftIdx != index) {
					int medIdx = (leftIdx + index) / 2;
					long tstValue = sortedElements.get(medIdx);
					if (value < tstValue) {
						index = index == medIdx ? medIdx - 1 : medIdx;
					} else {
						leftIdx = leftIdx == medIdx ? leftIdx + 1 : medIdx;
					}
				}
			}
		}
		sortedElements.add(index, value);
	}

	private void removeFromSorted(long value) {
		if (sortedElements.size() == 0) {
			return;
		}
		int leftIdx = 0;
		int index = sortedElements.size() - 1;
		while (leftIdx <= index && sortedElements.get(leftIdx) <= value) {
			int medIdx = (leftIdx + index) / 2;
			long tstValue = sortedElements.get(medIdx);
			if (tstValue == value) {
				sortedElements.remove(medIdx);
				return;
			}
			if (value < tstValue) {
				index = index == medIdx ? medIdx - 1 : medIdx;
			} else {
				leftIdx = leftIdx == medIdx ? leftIdx + 1 : medIdx;
			}
		}
	}

	public WindowBasedDistribution(int capacity) {
		elements = new ArrayList<Long>(capacity);
		sortedElements = new ArrayList<Long>(capacity);
		this.capacity = capacity;
	}

	public void add(long value) {
		if (elements.size() == capacity) {
			// If the evicted value equals the new one, the sorted copy already holds the right
			// values, so only the arrival order changes.
			long removed = elements.remove(0);
			if (removed == value) {
				elements.add(value);
				return;
			} else {
				removeFromSorted(removed);
			}
		}
		elements.add(value);
		addToSorted(value);
	}

	public int size() {
		return elements.size();
	}

	public long getValue(int index) {
		return sortedElements.get(index);
	}
}
