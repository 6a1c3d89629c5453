package com.syratec.ivr.common.util.systeminfo;

import java.util.Comparator;

/**
 * Orders lists item by item with the given order of items; a shorter list that is the start of a
 * longer one comes first, and a missing list comes first of all.
 */
public class ArrayCriteriaComparator<T> implements Comparator<T[]> {

    private final Comparator<T> itemComparator;

    public ArrayCriteriaComparator(Comparator<T> itemComparator) {
        this.itemComparator = itemComparator;
    }

    @Override
    public int compare(T[] left, T[] right) {
        if (left == null || right == null) {
            // A missing list is smaller than any list, and two missing lists are equal.
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        // The first differing item decides, e.g. [1, 2] before [1, 3]. When no item differs, the
        // shorter list comes first, e.g. [1, 2] before [1, 2, 0].
        for (int i = 0; i < Math.min(left.length, right.length); i++) {
            int result = itemComparator.compare(left[i], right[i]);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(left.length, right.length);
    }
}
