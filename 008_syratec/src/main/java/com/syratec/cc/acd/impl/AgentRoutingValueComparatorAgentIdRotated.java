/*
 * Orders AgentRoutingValues by creation time rotated around a checkpoint. Agents created after the
 * checkpoint come first in ascending order, then those created at or before it, also ascending.
 * Equality and hash depend only on the checkpoint.
 */
package com.syratec.cc.acd.impl;

import java.util.Comparator;

public class AgentRoutingValueComparatorAgentIdRotated implements Comparator<AgentRoutingValue> {
    private final long checkpoint;

    public AgentRoutingValueComparatorAgentIdRotated(final long checkpoint) {
        this.checkpoint = checkpoint;
    }

    public AgentRoutingValueComparatorAgentIdRotated(final AgentRoutingValueComparatorAgentIdRotated that) {
        this.checkpoint = that.checkpoint;
    }

    public AgentRoutingValueComparatorAgentIdRotated() {
        this(0);
    }

    public long getCheckpoint() {
        return checkpoint;
    }

    @Override
    public int compare(final AgentRoutingValue lhs, final AgentRoutingValue rhs) {
        // With checkpoint 100, comparing 150 with 50 gives signum(100)*(+1)*(-1) = -1, so 150
        // sorts first. Comparing 50 with 80 gives signum(-30)*(-1)*(-1) = -1, which keeps
        // ascending order. A value equal to the checkpoint counts as before it.
        return Long.signum(lhs.getAgentCreatedAt() - rhs.getAgentCreatedAt())
                * (0 < lhs.getAgentCreatedAt() - this.checkpoint ? +1 : -1)
                * (0 < rhs.getAgentCreatedAt() - this.checkpoint ? +1 : -1);
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        } else if (null == that || !(that instanceof AgentRoutingValueComparatorAgentIdRotated)) {
            return false;
        } else {
            final AgentRoutingValueComparatorAgentIdRotated cmp = (AgentRoutingValueComparatorAgentIdRotated) that;
            return cmp.getCheckpoint() == this.checkpoint;
        }
    }

    @Override
    public int hashCode() {
        return AgentRoutingValueComparatorAgentIdRotated.class.hashCode() * 31 + (int) (this.checkpoint % Integer.MAX_VALUE);
    }
}
