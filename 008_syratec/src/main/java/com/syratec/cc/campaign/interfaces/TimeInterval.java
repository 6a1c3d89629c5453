package com.syratec.cc.campaign.interfaces;

import java.io.Serializable;

/**
 * A closed interval of time points [start, end]; both ends belong to the interval.
 */
public class TimeInterval implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Where another interval lies relative to this one, as seen from this interval.
     */
    public enum IntersectionType {
        /** The other interval ends before this one starts. */
        IS_IN_LEFT,
        /** The other interval starts after this one ends. */
        IS_IN_RIGHT,
        /** This interval contains the other one (equal intervals included). */
        CONTAINS,
        /** This interval lies inside the other one. */
        IS_INSIDE,
        /** The other interval ends exactly where this one starts. */
        COMMON_LEFT_BORDER,
        /** The other interval starts exactly where this one ends. */
        COMMON_RIGHT_BORDER,
        /** The other interval starts before this one and ends inside it. */
        HAS_LEFT_CROSS,
        /** The other interval starts inside this one and ends after it. */
        HAS_RIGHT_CROSS
    }

    protected final long start;
    protected final long end;

    /**
     * start <= end is expected but is not checked.
     */
    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * The position of the other interval against this one. The checks run in the order of the
     * enum: disjoint, containment, shared single border point, then partial overlap.
     */
    public IntersectionType calcIntersectionWith(TimeInterval other) {
        // Both ends are included. For this [10, 20], the other [0, 9] lies to the left, while [0,
        // 10] shares the point 10.
        if (other.end < start) {
            return IntersectionType.IS_IN_LEFT;
        }
        if (other.start > end) {
            return IntersectionType.IS_IN_RIGHT;
        }
        // Containment is tested before the borders, so equal intervals and a single point on a
        // border give CONTAINS. For example, [10, 20] against [10, 10] is CONTAINS, not
        // COMMON_LEFT_BORDER.
        if (start <= other.start && other.end <= end) {
            return IntersectionType.CONTAINS;
        }
        if (other.start <= start && end <= other.end) {
            return IntersectionType.IS_INSIDE;
        }
        // Reached only when neither interval contains the other. For example, [0, 10] against this
        // [10, 20].
        if (other.end == start) {
            return IntersectionType.COMMON_LEFT_BORDER;
        }
        if (other.start == end) {
            return IntersectionType.COMMON_RIGHT_BORDER;
        }
        // From here on, the intervals share more than one point but neither holds the other.
        if (other.start < start) {
            return IntersectionType.HAS_LEFT_CROSS;
        }
        return IntersectionType.HAS_RIGHT_CROSS;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low 32 bits of each long, in the same way as Long.hashCode.
        result = prime * result + (int) (end ^ (end >>> 32));
        result = prime * result + (int) (start ^ (start >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TimeInterval other = (TimeInterval) obj;
        return start == other.start && end == other.end;
    }

    @Override
    public String toString() {
        return "TimeInterval [start=" + start + ", end=" + end + "]";
    }
}
