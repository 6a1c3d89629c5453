/*
 * Same ordering rule, but ties on level are broken by getLastAvailMomentExMc, smaller first, and
 * then by reverse order of the ids' string forms.
 */
package com.syratec.cc.acd.impl;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ranked agents by level, then by last available moment excluding MC, then by id (descending)
 */
class LongestReadyTimeExcludeMcComparator implements Comparator<RankedAgent>, Serializable {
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

        if (o1.agent.getLastAvailMomentExMc() < o2.agent.getLastAvailMomentExMc()) {
            return -1;
        }

        if (o1.agent.getLastAvailMomentExMc() > o2.agent.getLastAvailMomentExMc()) {
            return 1;
        }

        // Operands are swapped for reverse order: comparing id 10 with id 9 yields a positive
        // result, placing 9 first.
        return o2.agent.getId().toString().compareTo(
                o1.agent.getId().toString());
    }
}
