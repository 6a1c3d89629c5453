/*
 * Orders agents by their last-available moment, earliest first. All instances equal each other and
 * share one hash code.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorLongestReadyTime implements Comparator<AgentRoutingValue> {

    @Override
    public int compare(AgentRoutingValue lhs, AgentRoutingValue rhs) {
        final long diff = lhs.getLastAvailableMoment() - rhs.getLastAvailableMoment();
        // Reduces the long difference to -1, 0 or 1 instead of casting, which could flip or drop
        // the sign for large gaps.
        return 0L == diff ? 0 : (0L < diff ? 1 : -1);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof AgentRoutingValueComparatorLongestReadyTime;
    }

    @Override
    public int hashCode() {
        return AgentRoutingValueComparatorLongestReadyTime.class.hashCode();
    }
}
