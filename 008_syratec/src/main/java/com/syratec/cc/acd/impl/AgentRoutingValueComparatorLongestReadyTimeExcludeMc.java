/*
 * Same ordering as the longest-ready-time comparator, but it reads the
 * last-available-moment-exclude-Mc value instead. All instances are interchangeable.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorLongestReadyTimeExcludeMc implements Comparator<AgentRoutingValue> {

    @Override
    public int compare(AgentRoutingValue lhs, AgentRoutingValue rhs) {
        final long diff = lhs.getLastAvailableMomentExcludeMc() - rhs.getLastAvailableMomentExcludeMc();
        // The sign of the long difference is mapped to -1, 0 or 1, so very distant moments still
        // compare correctly.
        return 0L == diff ? 0 : (0L < diff ? 1 : -1);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof AgentRoutingValueComparatorLongestReadyTimeExcludeMc;
    }

    @Override
    public int hashCode() {
        return AgentRoutingValueComparatorLongestReadyTimeExcludeMc.class.hashCode();
    }
}
