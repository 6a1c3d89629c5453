/*
 * Orders Long values by number, with null before any number and two nulls equal, so null < -5 < 3.
 */
package com.syratec.ivr.common.util.systeminfo;

import java.util.Comparator;

/**
 * Orders numbers; a missing number comes first.
 */
public class LongCriteriaComparator implements Comparator<Long> {

    @Override
    public int compare(Long left, Long right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return left.compareTo(right);
    }
}
