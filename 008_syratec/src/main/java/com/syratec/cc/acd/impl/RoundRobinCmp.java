/*
 * Sorts ranked agents by ascending level. Agents on the same level rotate around the checkpoint:
 * those created after it come first, and each group is ordered by ascending createdAt.
 */
package com.syratec.cc.acd.impl;

import java.io.Serializable;
import java.util.Comparator;

class RoundRobinCmp implements Comparator<RankedAgent>, Serializable {
    /**
     * Public and mutable; changing it between sorts moves the point where the rotation starts.
     */
    public long checkpoint = 0;

    @Override
    public int compare(RankedAgent lhs, RankedAgent rhs) {
        if (lhs == rhs) {
            return 0;
        }
        int result = lhs.level - rhs.level;
        if (result == 0) {

            // avoid java.lang.IllegalArgumentException: Comparison method violates its general contract!
            // caused by checkpoint change
            if (lhs.agent.getCreatedAt() > checkpoint && rhs.agent.getCreatedAt() > checkpoint || lhs.agent.getCreatedAt() <= checkpoint
                    && rhs.agent.getCreatedAt() <= checkpoint) {
                result = Long.signum(lhs.agent.getCreatedAt() - rhs.agent.getCreatedAt());
            } else if (lhs.agent.getCreatedAt() == checkpoint) {
                result = 1;
            } else {
                // With checkpoint 100, createdAt values 50, 100, 150 and 200 sort as 150, 200, 50,
                // 100.
                result = Long.signum(checkpoint - lhs.agent.getCreatedAt());
            }
        }
        return result;
    }
}
