/*
 * Orders AgentRoutingValues by ascending busyness, so the least busy agent comes first; the
 * comparator holds no state, so all instances are equal and share one hash.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorByBusyness implements Comparator<AgentRoutingValue> {
    @Override
    public int compare(final AgentRoutingValue lhs, final AgentRoutingValue rhs) {
        // A value left at the default -1 sorts ahead of any non-negative busyness.
        return lhs.getBusyness() - rhs.getBusyness();
    }

    @Override
    public boolean equals(final Object that) {
        return that instanceof AgentRoutingValueComparatorByBusyness;
    }

    @Override
    public int hashCode() {
        return AgentRoutingValueComparatorByBusyness.class.hashCode();
    }
}
