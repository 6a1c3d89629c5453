package com.syratec.cc.campaign.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.Immutable;

/**
 * Restrictive time interval specialization of {@link TimeInterval}
 */
public class RestrictiveTimeInterval extends TimeInterval {

    /**
     * Restriction abstraction.
     */
    @Immutable
    public static class Restriction {

        /**
         * Restriction type.
         *
         */
        public enum RestrictionType {
            /**
             * Interval is always restricted
             */
            UNCONDITIONAL,

            /**
             * interval is restricted for certain state, see params.
             */
            STATE_RELATIVE;
        }

        private final RestrictionType type;
        private final boolean isFixedTimeZone;
        private final Object[] params;

        public Restriction(RestrictionType type, boolean isFixedTimeZone, Object... params) {
            this.type = type;
            this.isFixedTimeZone = isFixedTimeZone;
            // The array is stored as passed. equals and hashCode use its contents, so changing it
            // later changes equality.
            this.params = params;
        }

        /**
         * Does restriction use single time zone for interval interpretation?
         *
         * @return whether restriction use single time zone for interval interpretation.
         */
        public boolean isFixedTimeZone() {
            return isFixedTimeZone;
        }

        /**
         * Get restriction type
         *
         * @return restriction type
         */
        public RestrictionType getType() {
            return type;
        }

        /**
         * Get restriction parameters
         *
         * @return restriction parameters
         */
        public Object[] getParams() {
            return params;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the same constants Boolean.hashCode uses.
            result = prime * result + (isFixedTimeZone ? 1231 : 1237);
            result = prime * result + Arrays.hashCode(params);
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Restriction)) {
                return false;
            }
            Restriction other = (Restriction) obj;
            if (isFixedTimeZone != other.isFixedTimeZone) {
                return false;
            }
            if (!Arrays.equals(params, other.params)) {
                return false;
            }
            if (type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!type.equals(other.type)) {
                return false;
            }
            return true;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Restriction [type=")
                    .append(type)
                    .append(", isFixedTimeZone=")
                    .append(isFixedTimeZone)
                    .append(", params=")
                    .append(Arrays.toString(params))
                    .append("]");
            return builder.toString();
        }
    }

    /**
     * Time interval restrictions
     */
    private final Set<Restriction> restrictions = new HashSet<RestrictiveTimeInterval.Restriction>();

    /**
     * Creates new restricted interval
     * @param start start pointer
     * @param end end pointer
     * @param restriction restriction
     */
    public RestrictiveTimeInterval(long start, long end, Restriction restriction) {
        super(start, end);
        // A single restriction set; a later restriction equal to one already present is not added.
        restrictions.add(restriction);
    }

    /**
     * Creates new intersected time interval
     * @param start start pointer
     * @param end end pointer
     * @param restrictions set of restrictions
     */
    public RestrictiveTimeInterval(long start, long end, Set<Restriction> restrictions) {
        super(start, end);
        // Copies into this instance's own set, so later changes to the argument do not affect it.
        this.restrictions.addAll(restrictions);
    }


    /**
     * Returns the live set. mergeIntervals clears and refills it on the pieces it builds.
     */
    public Set<Restriction> getRestrictions() {
        return restrictions;
    }

    /**
     * Merges two intervals into one or multiple non-intersecting elements, or returns an empty list
     * when one interval lies inside the other
     */
    public static List<RestrictiveTimeInterval> mergeIntervals(RestrictiveTimeInterval interval1, RestrictiveTimeInterval interval2) {
        // When one interval contains the other, the result is an empty list, not a merge.
        final IntersectionType intersectionType = interval1.calcIntersectionWith(interval2);
        //we can't merge into single interval, because we don't know what
        //interval we must cut
        if (intersectionType == IntersectionType.IS_IN_LEFT || intersectionType == IntersectionType.IS_IN_RIGHT) {
            return Collections.emptyList();
        }
        final List<RestrictiveTimeInterval> result = new LinkedList<RestrictiveTimeInterval>();
        //we can merge two intervals into one if their restrictions are the same
        if (interval1.restrictions.equals(interval2.restrictions)) {
            long start = 0;
            long end = 0;
            start = Math.min(interval1.start, interval2.start);
            end = Math.max(interval1.end, interval2.end);
            result.add(new RestrictiveTimeInterval(
                    start,
                    end,
                    interval1.restrictions
            ));
            return result;
        }
        //the intervals are the same
        if (interval2.start == interval1.start && interval2.end == interval1.end) {
            final Set<Restriction> restrictions = new HashSet<Restriction>();
            restrictions.addAll(interval1.restrictions);
            restrictions.addAll(interval2.restrictions);
            result.add(new RestrictiveTimeInterval(
                    interval1.start,
                    interval1.end,
                    restrictions
            ));
            //result is finished
            return result;
        }
        //we have intersecting intervals
        final Set<Restriction> intersection = new HashSet<Restriction>(interval1.restrictions);
        // Every piece starts with the union of both sets; the loop below narrows it.
        intersection.addAll(interval2.restrictions);
        //lefts are the same or right are the same
        if (
                (interval2.start == interval1.start) ||
                        (interval2.start == interval1.end) ||
                        (interval2.end == interval1.end) ||
                        (interval2.end == interval1.start)
                ) {
            // A shared endpoint needs three cut points, e.g. [0,10] and [0,15] give [0,10] and
            // [10,15].
            final long[] points;
            points = new long[3];
            points[0] = interval1.start;
            points[1] = interval1.end;
            if (interval2.end == interval1.end || interval2.end == interval1.start) {
                points[2] = interval2.start;
            } else {
                points[2] = interval2.end;
            }
            Arrays.sort(points);
            result.add(new RestrictiveTimeInterval(points[0], points[1], intersection));
            result.add(new RestrictiveTimeInterval(points[1], points[2], intersection));
        } else {
            // Overlap with no shared endpoint gives three pieces, e.g. [0,10] and [5,15] give
            // [0,5], [5,10] and [10,15].
            final long[] points;
            points = new long[4];
            points[0] = interval1.start;
            points[1] = interval1.end;
            points[2] = interval2.start;
            points[3] = interval2.end;
            Arrays.sort(points);
            result.add(new RestrictiveTimeInterval(points[0], points[1], intersection));
            result.add(new RestrictiveTimeInterval(points[1], points[2], intersection));
            result.add(new RestrictiveTimeInterval(points[2], points[3], intersection));
        }
        //restriction rebalancing, so if one interval matched at least one
        //of the subintervals we need to set restrictions for the subinterval to have
        //only this restriction
        for (final RestrictiveTimeInterval interval : result) {
            // A piece inside both intervals keeps the union, one inside only interval1 gets
            // interval1's set, and any other gets interval2's. With the example above: [0,5] gets
            // 1's, [5,10] the union, [10,15] 2's.
            if (interval1.start <= interval.start && interval1.end >= interval.end) {
                if (interval2.start <= interval.start && interval2.end >= interval.end) {
                    //nothing to do - we can keep all restrictions
                } else {
                    //rebalancing for 1
                    interval.restrictions.clear();
                    interval.restrictions.addAll(interval1.restrictions);
                }
            } else {
                interval.restrictions.clear();
                interval.restrictions.addAll(interval2.restrictions);
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Restrictions count toward the hash, matching equals.
        result = prime * result + ((restrictions == null) ? 0 : restrictions.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Exact class match, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RestrictiveTimeInterval other = (RestrictiveTimeInterval) obj;
        if (restrictions == null) {
            if (other.restrictions != null) {
                return false;
            }
        } else if (!restrictions.equals(other.restrictions)) {
            return false;
        }
        return true;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RestrictiveTimeInterval [restrictions=")
                .append(restrictions)
                .append(", start=")
                .append(String.format("%1$tc(%1$d) ", start))
                .append(", end=")
                .append(String.format("%1$tc(%1$d) ", end))
                .append("]");
        return builder.toString();
    }
}
