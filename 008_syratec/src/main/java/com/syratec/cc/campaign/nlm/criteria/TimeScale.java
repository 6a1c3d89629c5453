/*
 * Represents a set of time points as a list of inclusive [start, end] long intervals, and combines
 * such sets through the single stateless Operator instance OPERATORS (brackets, and, or, xor,
 * not). Scales come from the static builders or the EMPTY and FULLED constants. normalize sorts a
 * list by start and folds overlapping pieces, and the operators rely on this to walk pieces left
 * to right. not and xor normalize deep copies of their inputs, while findNearInterval and isFull
 * normalize the receiver in place. LEFT_BOUND and RIGHT_BOUND act as the two infinities.
 */
package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.campaign.interfaces.LogicOperand;
import com.syratec.cc.campaign.interfaces.TimeInterval;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TimeScale {
	/**
	 * Orders by start alone, so intervals with equal starts compare as 0.
	 */
	private static final class TimeIntervalComparator implements Comparator<TimeInterval> {
		@Override
		public int compare(TimeInterval o1, TimeInterval o2) {
			return o1.getStart() < o2.getStart() ? -1 : (o1.getStart() == o2.getStart() ? 0 : 1);
		}
	}
	
	public static class Operator implements LogicOperand<TimeScale>, LogicOperator<TimeScale> {
		private Operator() {
		}

		/**
		 * Brackets only group; the scale inside them is the result.
		 */
		@Override
		public TimeScale brackets(TimeScale operand) {
			return operand;
		}

		/**
		 * Intersects every pair of pieces, one from each scale, and keeps the overlap of each
		 * pair; normalize then merges those overlaps.
		 */
		@Override
		public TimeScale and(TimeScale o1, TimeScale o2) {
			// An empty side gives the shared EMPTY scale, whose list is immutable, and not a fresh
			// scale.
			if (o1.intervals.size() == 0 || o2.intervals.size() == 0)
				return EMPTY;
			TimeScale result = new TimeScale();
			for (TimeInterval ti1 : o1.intervals) {
				for (TimeInterval ti2 : o2.intervals) {
					TimeInterval.IntersectionType intersection = ti1.calcIntersectionWith(ti2);
					switch (intersection) {
					// ti1 contains ti2 here, so the overlap is ti2 itself; IS_INSIDE below is the
					// mirror case.
					case CONTAINS:
						result.intervals.add(ti2);
						break;
					case IS_INSIDE:
						result.intervals.add(ti1);
						break;
					case HAS_LEFT_CROSS:
						// The overlap runs from ti1's start to ti2's end; for example, ti1 [10,20]
						// and ti2 [5,15] give [10,15].
						result.intervals.add(new TimeInterval(ti1.getStart(), ti2.getEnd()));
						break;
					case HAS_RIGHT_CROSS:
						result.intervals.add(new TimeInterval(ti2.getStart(), ti1.getEnd()));
						break;
					case COMMON_LEFT_BORDER:
						// Pieces that touch at one point share only that point, which is kept as a
						// one-point interval unless it lies on a bound.
						if(ti1.getStart()!=LEFT_BOUND && ti1.getStart()!=RIGHT_BOUND) {
							result.intervals.add(new TimeInterval(ti1.getStart(), ti1.getStart()));
						}
						break;
					case COMMON_RIGHT_BORDER:
						if(ti1.getEnd()!=LEFT_BOUND && ti1.getEnd()!=RIGHT_BOUND) {
							result.intervals.add(new TimeInterval(ti1.getEnd(), ti1.getEnd()));
						}
						break;
					}
				}
			}
			result.normalize();
			return result;
		}

		@Override
		public TimeScale not(TimeScale operand) {
			TimeScale result = new TimeScale();
			long start = LEFT_BOUND;
			// Works on a normalized copy, so the gap walk sees sorted pieces and the caller's list
			// is not reordered.
			TimeScale xOperand = operand.getDeepCopy();
			xOperand.normalize();
			for (TimeInterval ti1 : xOperand.intervals) {
				// A piece ending at RIGHT_BOUND moves the cursor to Long.MAX_VALUE, past anything
				// still left to complement.
				if (start >= RIGHT_BOUND) {
					break;
				}
				// Adds the gap before this piece unless the piece begins at the cursor; a
				// one-point gap on a bound is also dropped, so a piece starting at LEFT_BOUND+1
				// leaves no [LEFT_BOUND,LEFT_BOUND] gap.
				if (start != ti1.getStart() && (start != ti1.getStart()-1 || (start!=LEFT_BOUND && start!=RIGHT_BOUND))) {
					result.intervals.add(new TimeInterval(start, ti1.getStart()-1));
				}
				// For operand [10,20], the walk adds [LEFT_BOUND,9] and then moves the cursor to
				// 21.
				start = ti1.getEnd()+1;
			}
			// Adds the tail after the last piece, which is [21,RIGHT_BOUND] in that example; no
			// tail is added once the cursor has reached RIGHT_BOUND.
			if (start < RIGHT_BOUND) {
				result.intervals.add(new TimeInterval(start, RIGHT_BOUND));
			} 
			return result;
		}

		@Override
		public TimeScale or(TimeScale o1, TimeScale o2) {
			// If one side is empty, the other operand itself is returned rather than a copy, so
			// the result shares its list with that input.
			if (o1.intervals.size() == 0)
				return o2;
			if (o2.intervals.size() == 0)
				return o1;
			TimeScale result = new TimeScale();
			for (TimeInterval ti1 : o1.intervals) {
				result.intervals.add(ti1);
			}
			for (TimeInterval ti2 : o2.intervals) {
				result.intervals.add(ti2);
			}
			result.normalize();
			return result;
		}

		@Override
		public TimeScale xor(TimeScale operand1, TimeScale operand2) {
			if (operand1.intervals.size() == 0)
				return operand2;
			if (operand2.intervals.size() == 0)
				return operand1;
			
			TimeScale o1 = operand1.getDeepCopy();
			TimeScale o2 = operand2.getDeepCopy();
			o1.normalize();
			o2.normalize();
			TimeScale result = new TimeScale();
			Iterator<TimeInterval> it1 = o1.intervals.iterator();
			Iterator<TimeInterval> it2 = o2.intervals.iterator();
			TimeInterval ti1 = null;
			TimeInterval ti2 = null;
			long tmpA;
			long tmpB;
			// Merge walk over both normalized copies: ti1 and ti2 hold the unsettled remainder of
			// each side's current piece. Each case emits what only one side covers and clears the
			// piece it has finished, and the top of the loop then refills that piece from its
			// iterator.
			while (it1.hasNext() || it2.hasNext()) {
				if(ti1 == null) {
					ti1 = it1.hasNext() ? it1.next() : null;
				} 
				if(ti2 == null) {
					ti2 = it2.hasNext() ? it2.next() : null;
				}
				if(ti1 == null) {
					result.intervals.add(ti2);
					ti2 = null;
					continue;
				}
				if(ti2 == null) {
					result.intervals.add(ti1);
					ti1 = null;
					continue;
				}
				TimeInterval.IntersectionType intersection = ti1.calcIntersectionWith(ti2);
				switch (intersection) {
				// ti2 lies within ti1. For ti1 [1,10], ti2 [1,4] leaves the remainder [5,10]; ti2
				// [3,10] emits [1,2]; ti2 [3,5] emits [1,2] and keeps [6,10]; an identical ti2
				// cancels both.
				case CONTAINS:
					if(ti1.getStart() == ti2.getStart()) {
						if(ti1.getEnd() == ti2.getEnd()) {
							ti1 =null;
						} else {
							ti1 = new TimeInterval(ti2.getEnd()+1, ti1.getEnd());
						}
					} else if(ti1.getEnd() == ti2.getEnd()) {
						result.intervals.add(new TimeInterval(ti1.getStart(), ti2.getStart()-1));
						ti1 = null;
					} else {
						result.intervals.add(new TimeInterval(ti1.getStart(), ti2.getStart()-1));
						ti1 = new TimeInterval(ti2.getEnd()+1, ti1.getEnd());
					}
					ti2 = null;
					break;
				case IS_INSIDE:
					if(ti1.getStart() == ti2.getStart()) {
						ti2 = new TimeInterval(ti1.getEnd()+1, ti2.getEnd());
					} else if(ti1.getEnd() == ti2.getEnd()) {
						result.intervals.add(new TimeInterval(ti2.getStart(), ti1.getStart()-1));
						ti2 = null;
					} else {
						result.intervals.add(new TimeInterval(ti2.getStart(), ti1.getStart()-1));
						ti2 = new TimeInterval(ti1.getEnd()+1, ti2.getEnd());
					}
					ti1 = null;
					break;
				case HAS_LEFT_CROSS:
					// ti2 starts earlier and overlaps ti1's start. ti2's part before ti1 is
					// emitted, and ti1's part after ti2's end is kept. tmpA saves ti1's start-1
					// before ti1 is replaced.
					tmpA = ti1.getStart() - 1;
					ti1 = new TimeInterval(ti2.getEnd() + 1, ti1.getEnd());
					ti2 = new TimeInterval(ti2.getStart(), tmpA);
					result.intervals.add(ti2);
					ti2 = null;
					break;
				case HAS_RIGHT_CROSS:
					tmpB = ti2.getStart() - 1;
					ti2 = new TimeInterval(ti1.getEnd() + 1, ti2.getEnd());
					ti1 = new TimeInterval(ti1.getStart(), tmpB);
					result.intervals.add(ti1);
					ti1 = null;
					break;
				// The pieces do not overlap, so ti2 is emitted whole and replaced by the next o2
				// piece, while ti1 waits for another comparison.
				case IS_IN_LEFT:
					result.intervals.add(ti2);
					ti2 = null;
					break;
				case IS_IN_RIGHT:
					result.intervals.add(ti1);
					ti1 = null;
					break;
				// The shared border point belongs to both pieces, so this case is handled like a
				// left cross and the point drops out of the result.
				case COMMON_LEFT_BORDER:
					tmpA = ti1.getStart() - 1;
					ti1 = new TimeInterval(ti2.getEnd() + 1, ti1.getEnd());
					ti2 = new TimeInterval(ti2.getStart(), tmpA);
					result.intervals.add(ti2);
					ti2 = null;
					break;
				case COMMON_RIGHT_BORDER:
					tmpB = ti2.getStart() - 1;
					ti2 = new TimeInterval(ti1.getEnd() + 1, ti2.getEnd());
					ti1 = new TimeInterval(ti1.getStart(), tmpB);
					result.intervals.add(ti1);
					ti1 = null;
					break;
				}
			}

			if(ti1 != null) {
				result.intervals.add(ti1);
			}else if (ti2 != null) {
				result.intervals.add(ti2);
			}
			result.normalize();			
			return result;
		}
	}
	
	public static final Operator OPERATORS = new Operator();
	public static final TimeScale EMPTY;
	public static final TimeScale FULLED;
	/**
	 * The bounds sit one step inside the long range, so the start-1 and end+1 steps at either
	 * bound stay representable.
	 */
	private static final long LEFT_BOUND = Long.MIN_VALUE + 1; 
	private static final long RIGHT_BOUND = Long.MAX_VALUE - 1L;
	static {
		EMPTY = new TimeScale(java.util.Collections.<TimeInterval>emptyList());
		TimeInterval fullInt = new TimeInterval(LEFT_BOUND, RIGHT_BOUND);
		FULLED = new TimeScale(new LinkedList<TimeInterval>());
		FULLED.intervals.add(fullInt);
	}

	
	public static TimeScale buildWithInterval(long start, long end) {
		LinkedList<TimeInterval> intervals = new LinkedList<TimeInterval>();
		intervals.add(new TimeInterval(start, end));
		return new TimeScale(intervals);
	}
	
	public static TimeScale buildWithStartFrom(long start) {
		LinkedList<TimeInterval> intervals = new LinkedList<TimeInterval>();
		intervals.add(new TimeInterval(start, POSITIVE_INFINITY));
		return new TimeScale(intervals);
	}
	
	public static TimeScale buildWithEndOn(long end) {
		LinkedList<TimeInterval> intervals = new LinkedList<TimeInterval>();
		intervals.add(new TimeInterval(NEGATIVE_INFINITY, end));
		return new TimeScale(intervals);
	}
	
	/**
	 * Covers everything except the points strictly between start and end, and both endpoints stay
	 * in; for example, (10,20) keeps [NEGATIVE_INFINITY,10] and [20,POSITIVE_INFINITY].
	 */
	public static TimeScale buildWithInversInterval(long start, long end) {
		LinkedList<TimeInterval> intervals = new LinkedList<TimeInterval>();
		intervals.add(new TimeInterval(NEGATIVE_INFINITY, start));
		intervals.add(new TimeInterval(end, POSITIVE_INFINITY));
		return new TimeScale(intervals);
	}
	
	public static final long POSITIVE_INFINITY = RIGHT_BOUND;
	public static final long NEGATIVE_INFINITY = LEFT_BOUND;
	
	private final List<TimeInterval> intervals;
	private static final Comparator<TimeInterval> comparator = new TimeIntervalComparator();
	
	private TimeScale(List<TimeInterval> intervals) {
		this.intervals = intervals;
	}
	
	private TimeScale() {
		this(new LinkedList<TimeInterval>());
	}
	
	/**
	 * Returns currentTime if it lies inside an interval, otherwise the start of the next interval,
	 * or the right bound if there is no later interval.
	 * @param currentTime
	 * @return
	 */
	public long findNearInterval(long currentTime) {
		// Normalizes the receiver in place first. For pieces [5,10] and [20,30], time 7 gives 7,
		// time 12 gives 20 and time 40 gives RIGHT_BOUND.
		long result = RIGHT_BOUND;
		this.normalize();
		for(TimeInterval interval : this.intervals) {
			if(interval.getStart() <= currentTime) {
				if(interval.getEnd() >= currentTime) {
					return currentTime;
				}
			} else {
				return interval.getStart();
			}
		}
		return result;
	}
	
	public boolean isEmpty() {
		return intervals.isEmpty();
	}
	
	public boolean isFull() {
		if(!intervals.isEmpty()) {
			normalize();
			return (((intervals.get(0).getStart() == LEFT_BOUND) && (intervals.get(0).getEnd() == RIGHT_BOUND)));			
		}
		return false;
	}
	
	List<TimeInterval> getIntervals() {
		return Collections.unmodifiableList(intervals);
	}
	
	/**
	 * Sorts by start, then folds neighbours from left to right into first, which holds the run
	 * being grown; lists of 0 or 1 pieces are left untouched.
	 */
	private void normalize() {
		if (intervals.size() > 1) {
			java.util.Collections.sort(intervals, comparator);
			TimeInterval first;
			LinkedList<TimeInterval> newIntervals = new LinkedList<TimeInterval>();
			Iterator<TimeInterval> it = intervals.iterator();
			first = it.next();
			while(it.hasNext()) {
				TimeInterval second = it.next();
				TimeInterval.IntersectionType intersection = first.calcIntersectionWith(second);
				switch (intersection) {
				case IS_IN_RIGHT:
					newIntervals.add(first);
					first = second;
					break;
				// After sorting, second never starts before first, so the cases that place it on
				// the left are treated as impossible and throw.
				case IS_IN_LEFT:
					throw new IllegalStateException("Internal error in TimeScale.TimeInterval.normalize()");
				// When the pieces overlap or touch at first's end, they fold into one piece
				// running from first's start to second's end.
				case HAS_RIGHT_CROSS:
				case COMMON_RIGHT_BORDER:
					first = new TimeInterval(first.getStart(), second.getEnd());
					break;
				case HAS_LEFT_CROSS:
				case COMMON_LEFT_BORDER:
					throw new IllegalStateException("Internal error in TimeScale.TimeInterval.normalize()");
				case CONTAINS:
					break;
				case IS_INSIDE:
					first = second;
					break;
				}
			}
			newIntervals.add(first);
			intervals.clear();
			intervals.addAll(newIntervals);
		}
	}
	
	/**
	 * Rebuilds each piece through createTimeInterval, so copying also checks every piece; an
	 * inverted or out-of-bound piece throws IllegalArgumentException.
	 */
	private TimeScale getDeepCopy() {
		TimeScale copy = new TimeScale();
		for(TimeInterval interval : intervals) {
			copy.intervals.add(createTimeInterval(interval.getStart(), interval.getEnd()));
		}
		return copy;
	}
	
	private TimeInterval createTimeInterval(long start, long end) {
		if (start>end) {
			throw new IllegalArgumentException("Start is greater than end, start="+start+" , end="+end);
		}
		if (((start<LEFT_BOUND) || (start>RIGHT_BOUND))) {
			throw new IllegalArgumentException("Start is out of bound, start="+start);
		}
		if (((end<LEFT_BOUND) || (end>RIGHT_BOUND))) {
			throw new IllegalArgumentException("End is out of bound, end="+end);
		}
		return new TimeInterval(start, end);
	}
	
}
