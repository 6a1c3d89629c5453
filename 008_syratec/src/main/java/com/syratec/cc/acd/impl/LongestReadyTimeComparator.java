/*
 * Lower level comes first, then the smaller getLastAvailMoment value; equal moments fall back to
 * the ids' string forms in reverse order.
 */
package com.syratec.cc.acd.impl;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ranked agents by level, then by last available moment, then by id (descending)
 */
class LongestReadyTimeComparator implements Comparator<RankedAgent>, Serializable {
    public int compare(RankedAgent o1, RankedAgent o2) {
        if (o1 == o2) {
            return 0;
        }

        if (o1.level > o2.level) {
            return 1;
        }

        if (o1.level < o2.level) {
            return -1;
        }

        if (o1.agent.getLastAvailMoment() < o2.agent.getLastAvailMoment()) {
            return -1;
        }

        if (o1.agent.getLastAvailMoment() > o2.agent.getLastAvailMoment()) {
            return 1;
        }

        // Operands are swapped for reverse order, e.g. id text 9 sorts before 10, and b before a.
        return o2.agent.getId().toString().compareTo(
                o1.agent.getId().toString());
    }
}
