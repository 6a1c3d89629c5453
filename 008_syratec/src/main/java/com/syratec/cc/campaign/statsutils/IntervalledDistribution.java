package com.syratec.cc.campaign.statsutils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ring version of whole statistics. Use it to calculate quantiles
 */
public final class IntervalledDistribution {
	/**
	 * Intervals tile the range from MIN_ALLOWED_VALUE to MAX_ALLOWED_VALUE in ascending order, and
	 * each carries the count of stored values that lie at or below its left end.
	 */
	public interface Interval {
		long getLeft();

		long getRight();

		long getCount();
	}

	private static class IntervalImpl implements Interval {
		private final long left;
		private long right;
		private int count = 0;

		/**
		 * The count is kept as an int but exposed as a long through the Interval getters.
		 */
		IntervalImpl(long left, long right, int count) {
			this.left = left;
			this.right = right;
			this.count = count;
		}

		// returns 0 if value is between right and left; 1 if value is less than left; -1 if value is higher than right
		int compareTo(long value) {
			if (left > value) {
				return 1;
			} else if (right < value) {
				return -1;
			}
			return 0;
		}

		/**
		 * Removes from this interval value and all higher. Returns a newly created interval, or null if no split happened.
		 */
		IntervalImpl split(long value) {
			IntervalImpl result = null;
			// A split happens only strictly inside the interval, so the lower part is never empty
			// and the new part starts exactly at value.
			if (left < value && right > value) {
				// Both halves keep the old count; the caller adjusts counts afterwards.
				result = new IntervalImpl(value, right, count);
				right = value - 1;
			}
			return result;
		}

		/**
		 * Merges this interval with the other one if they are adjacent.
		 */
		boolean mergeWith(IntervalImpl i) {
			// This takes the other interval's count, so callers merge only when the two counts are
			// already equal.
			if (right == i.left - 1) {
				right = i.right;
				count = i.count;
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return new StringBuilder(100).append("I{").append("left:").append(left).append(", right").append(right).append(", count:").append(count).append("}").toString();
		}

		@Override
		public long getCount() {
			return count;
		}

		@Override
		public long getLeft() {
			return left;
		}

		@Override
		public long getRight() {
			return right;
		}
	}

	private static class RingCollection {
		private long[] values;
		private int head = 0;
		private int size = 0;

		RingCollection(int capacity) {
			this.values = new long[capacity];
		}

		// Returns the overwritten value once the collection is full, -1 otherwise.
		long add(long value) {
			long result = -1;
			// The size keeps growing past the capacity; only the comparison against the length
			// matters.
			if (++size > values.length) {
				result = values[head];
			}
			values[head++] = value;
			if (head >= values.length) {
				head = 0;
			}
			return result;
		}
	}

	private final RingCollection history;
	private int total = 0;
	private ArrayList<IntervalImpl> intervals = new ArrayList<IntervalImpl>(100);

	// returns the index of the interval containing the value
	private int getIntervalIndexByValue(long value) {
		int index = 0;
		int size = intervals.size();
		if (size > 0) {
			// Optimizations for edge cases
			if (intervals.get(0).compareTo(value) == 0) {
				index = 0;
			} else if (intervals.get(size - 1).compareTo(value) == 0) {
				index = size - 1;
			} else {
				index = size - 1;
				int leftIdx = 0;
				while (leftIdx != index) {
					int medIdx = (leftIdx + index) / 2;
					IntervalImpl i = intervals.get(medIdx);
					int compareResult = i.compareTo(value);
					if (compareResult == 0) { // found
						return medIdx;
					} else if (compareResult > 0) {
						index = index == medIdx ? medIdx - 1 : medIdx;
						continue;
					}
					leftIdx = leftIdx == medIdx ? leftIdx + 1 : medIdx;
				}
				if (intervals.get(index).compareTo(value) != 0) {
					throw new InternalError(toDebugString());
				}
			}
		}
		return index;
	}

	/**
	 * This returns an interval whose count equals the argument. With no exact match it returns
	 * wherever the search stops, which can be a neighbouring interval.
	 */
	private int getIntervalIndexByCount(int count) {
		int index = 0;
		int size = intervals.size();
		if (size > 0) {
			// Optimizations for edge cases
			if (intervals.get(0).count == count) {
				index = 0;
			} else if (intervals.get(size - 1).count == count) {
				index = size - 1;
			} else {
				index = size - 1;
				int leftIdx = 0;
				while (leftIdx != index) {
					int medIdx = (leftIdx + index) / 2;
					IntervalImpl i = intervals.get(medIdx);
					if (i.count == count) { // found
						return medIdx;
					} else if (i.count > count) {
						index = index == medIdx ? medIdx - 1 : medIdx;
						continue;
					}
					leftIdx = leftIdx == medIdx ? leftIdx + 1 : medIdx;
				}
			}
		}
		return index;
	}

	// Starts from interval startIdx, ends with the end of interval endIdx. Intervals are assumed to have the same counter (no check provided though, caller should guarantee)
	private void changeIntevalsCounter(int startIdx, int endIdx, int value) {
		for (; startIdx < endIdx; startIdx++) {
			IntervalImpl currentInterval = intervals.get(startIdx);
			currentInterval.count += value;
			// Looking for next steps and merging if possible
			int nextIdx = startIdx + 1;
			while (nextIdx < intervals.size()) {
				IntervalImpl nextInterval = intervals.get(nextIdx);
				// Intervals still inside the range are compared using the count they will have
				// once value is applied, which lets merging happen early.
				int nextCount = nextIdx >= endIdx ? nextInterval.count : nextInterval.count + value; // we already added value to the first idx
				if (currentInterval.count == nextCount) {
					if (currentInterval.mergeWith(nextInterval)) {
						intervals.remove(nextIdx);
						endIdx--;
						continue;
					}
				}
				break;
			}
			// Now back-side
			int prevIdx = startIdx - 1;
			while (prevIdx >= 0) {
				IntervalImpl prevInterval = intervals.get(prevIdx);
				if (currentInterval.count == prevInterval.count) {
					if (prevInterval.mergeWith(currentInterval)) {
						intervals.remove(startIdx); // actually remove(prevIdx + 1)
						startIdx--;
						endIdx--;
						continue;
					}
				}
				break;
			}
		}
	}

	public static final long MIN_ALLOWED_VALUE = 0;
	public static final long MAX_ALLOWED_VALUE = Long.MAX_VALUE;

	public IntervalledDistribution(int capacity) {
		if (capacity <= 0) {
			throw new IllegalArgumentException("Capacity should be positive");
		}
		this.history = new RingCollection(capacity);
		this.intervals.add(new IntervalImpl(MIN_ALLOWED_VALUE, MAX_ALLOWED_VALUE, 0));
	}

	public void add(long value) {
		if (value < MIN_ALLOWED_VALUE || value > MAX_ALLOWED_VALUE) {
			throw new IllegalArgumentException(this + " value=" + value + " is not allowed");
		}
		// Clearing the low bit maps 7 to 6 and 6 to 6. Every stored value is even, so an odd
		// boundary such as value - 1 is never a stored value.
		value = value & ~1; // we always skip uneven values to allow interval add simmetrically
		// Ends are on the left side of intervals. We either move (and increment values) right interval towards the left one, or move (and decrement) left one towards the right one. Might be neutral thing as well.
		int startIdx = getIntervalIndexByValue(value);
		int endIdx = intervals.size();
		// The evicted value is located before the split below, so a split can shift its index by
		// one.
		long removedVal = history.add(value);
		if (removedVal >= 0) {
			endIdx = getIntervalIndexByValue(removedVal);
		} else {
			total++;
		}
		// Adding a value splits the containing interval if needed
		IntervalImpl i = intervals.get(startIdx);
		IntervalImpl newInterval = i.split(value);
		if (newInterval != null) {
			if (endIdx > startIdx) {
				endIdx++; // compensating adding new element to the array
			}
			intervals.add(++startIdx, newInterval);
		}
		// The new value's start lies above the evicted value's start when endIdx is below
		// startIdx, so the intervals between them lose one.
		if (endIdx < startIdx) {
			changeIntevalsCounter(endIdx, startIdx, -1);
		} else if (endIdx > startIdx) {
			changeIntevalsCounter(startIdx, endIdx, +1);
		}
	}

	public int getTotal() {
		return total;
	}

	public Interval getIntervalByValue(long value) {
		if (value < MIN_ALLOWED_VALUE || value > MAX_ALLOWED_VALUE) {
			throw new IllegalArgumentException(this + " value=" + value + " is not allowed");
		}
		// This applies the same rounding as add so that lookups land in the interval the stored
		// value was counted in.
		value = value & ~1; // we always skip uneven values to allow interval add simmetrically
		return intervals.get(getIntervalIndexByValue(value));
	}

	public Interval getIntervalByCount(int count) {
		if (count < 0 || count > total) {
			throw new IllegalArgumentException(this + " count=" + count + " is not allowed");
		}
		return intervals.get(getIntervalIndexByCount(count));
	}

	public java.lang.String toDebugString() {
		return new StringBuilder(100 + 50 * intervals.size()).append("IntervalledDistribution (DEBUG info): {").append("capacity=").append(history.values.length).append(", total=").append(total).append(", intervals=")
				.append(intervals.size()).append(", details=").append(Arrays.toString(intervals.toArray())).append("}").toString();
	}

	@Override
	public java.lang.String toString() {
		return new StringBuilder(100 + 50 * intervals.size()).append("IntervalledDistribution: {").append("capacity=").append(history.values.length).append(", total=").append(total).append(", intervals=")
				.append(intervals.size()).append("}").toString();
	}
}
