/*
 * Keeps restrictive time intervals as an ordered, non-overlapping list and builds it up one
 * interval at a time. Each added interval is compared in turn with the stored ones. It is inserted
 * before the first stored interval that lies entirely past it, or that touches it on the left but
 * has different restrictions. When it overlaps a stored interval, or touches one with equal
 * restrictions, that stored interval is removed and both are handed to
 * RestrictiveTimeInterval.mergeIntervals. The resulting pieces are queued and each is re-inserted
 * by the same scan from the start of the list.
 */
package com.syratec.cc.campaign.services.util;

import com.syratec.cc.campaign.interfaces.RestrictiveTimeInterval;
import com.syratec.cc.campaign.interfaces.TimeInterval;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RestrictiveTimeIntervalLinearNormalizer {

    private final List<RestrictiveTimeInterval> intervals = new LinkedList<RestrictiveTimeInterval>();

    public void add(RestrictiveTimeInterval newInterval) {
        // Work queue of intervals still to place, starting with the new one and growing with merge
        // results.
        List<RestrictiveTimeInterval> needToInsertIntervals = new LinkedList<RestrictiveTimeInterval>();
        needToInsertIntervals.add(newInterval);

        while(needToInsertIntervals.size() > 0) {
            RestrictiveTimeInterval toInsertInterval = needToInsertIntervals.remove(0);
            ListIterator<RestrictiveTimeInterval> iterator = intervals.listIterator();
            boolean skipInsert = false;
            while(iterator.hasNext()) {
                RestrictiveTimeInterval interval = iterator.next();
                TimeInterval.IntersectionType res = interval
                        .calcIntersectionWith(toInsertInterval);

                boolean sameRestrictions = toInsertInterval.getRestrictions().equals(interval.getRestrictions());
                if (res == TimeInterval.IntersectionType.IS_IN_LEFT
                        || !sameRestrictions && res == TimeInterval.IntersectionType.COMMON_LEFT_BORDER) {
                    // Steps back over the current element so that iterator.add places the new
                    // interval in front of it.
                    iterator.previous();
                    break;
                }
                if (res == TimeInterval.IntersectionType.IS_IN_RIGHT
                        || !sameRestrictions && res == TimeInterval.IntersectionType.COMMON_RIGHT_BORDER) {
                    continue;
                }

                List<RestrictiveTimeInterval> mergedIntervals = RestrictiveTimeInterval.mergeIntervals(toInsertInterval, interval);

                iterator.remove();
                // Merged pieces go to the front of the queue, so they are placed next, each by a
                // fresh scan from the list head.
                needToInsertIntervals.addAll(0, mergedIntervals);
                skipInsert = true;
                break;
            }

            // If the scan ends without a break, the iterator sits at the end and the interval is
            // appended, which is also what happens on an empty list.
            if (!skipInsert) {
                iterator.add(toInsertInterval);
            }
        }
    }

    public List<RestrictiveTimeInterval> getNormalizedIntervals() {
        return Collections.unmodifiableList(new LinkedList<RestrictiveTimeInterval>(intervals));
    }

}
