/*
 * Checks the set operators of TimeScale on closed integer intervals, reading each result through
 * findNearInterval. That method returns the given point when it lies inside the scale, otherwise
 * the next point inside, and POSITIVE_INFINITY when none follows.
 */
package com.syratec.cc.campaign.nlm.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeScaleTest {

    @Test
    void andKeepsOnlyTheOverlapAndASharedBorderPoint() {
        // [0,10] and [5,20] overlap in [5,10]: from 0 the next point is 5, 10 is inside, and
        // nothing follows 11.
        TimeScale overlap = TimeScale.OPERATORS.and(TimeScale.buildWithInterval(0, 10), TimeScale.buildWithInterval(5, 20));
        assertEquals(5, overlap.findNearInterval(0));
        assertEquals(10, overlap.findNearInterval(10));
        assertEquals(TimeScale.POSITIVE_INFINITY, overlap.findNearInterval(11));

        // intervals are closed, so [0,5] and [5,10] still meet at 5
        TimeScale touching = TimeScale.OPERATORS.and(TimeScale.buildWithInterval(0, 5), TimeScale.buildWithInterval(5, 10));
        assertEquals(5, touching.findNearInterval(0));
        assertEquals(TimeScale.POSITIVE_INFINITY, touching.findNearInterval(6));

        assertTrue(TimeScale.OPERATORS.and(TimeScale.buildWithInterval(0, 4), TimeScale.buildWithInterval(6, 9)).isEmpty());
    }

    @Test
    void notAndXorLeaveTheRightGaps() {
        TimeScale outside = TimeScale.OPERATORS.not(TimeScale.buildWithInterval(5, 10));
        assertEquals(4, outside.findNearInterval(4));
        // 5 starts the excluded [5,10], so the next point outside is 11, one whole unit past the
        // interval's end.
        assertEquals(11, outside.findNearInterval(5));

        // contains: [0,10] xor [3,4] leaves [0,2] and [5,10]
        TimeScale xor = TimeScale.OPERATORS.xor(TimeScale.buildWithInterval(0, 10), TimeScale.buildWithInterval(3, 4));
        assertEquals(2, xor.findNearInterval(2));
        assertEquals(5, xor.findNearInterval(3));

        TimeScale union = TimeScale.OPERATORS.or(TimeScale.buildWithInterval(0, 5), TimeScale.buildWithInterval(3, 8));
        // [0,5] or [3,8] merge into [0,8], so 8 is inside and nothing follows 9.
        assertEquals(8, union.findNearInterval(8));
        assertEquals(TimeScale.POSITIVE_INFINITY, union.findNearInterval(9));
    }
}
