/*
 * Orders AgentRoutingValues by ascending skill level, lowest first; it holds no state, so all
 * instances are equal and share one hash.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorBySkillLevel implements Comparator<AgentRoutingValue> {

    @Override
    public int compare(final AgentRoutingValue lhs, final AgentRoutingValue rhs) {
        // A value left at the default -1 sorts ahead of any non-negative skill level.
        return lhs.getSkillLevel() - rhs.getSkillLevel();
    }

    @Override
    public boolean equals(final Object that) {
        return that instanceof AgentRoutingValueComparatorBySkillLevel;
    }

    @Override
    public int hashCode() {
        return AgentRoutingValueComparatorBySkillLevel.class.hashCode();
    }
}
