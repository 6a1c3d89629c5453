/*
 * Orders agents by how many tasks they handled for one task type within one time window, fewest
 * first. Two instances are equal when both settings match, so equal comparators hash alike.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;

import java.util.Comparator;

public class AgentRoutingValueComparatorMinCallsHandled implements Comparator<AgentRoutingValue> {

    private final int taskType;
    private final SkillTransferAlgorithmTimeWindow timeWindow;

    public AgentRoutingValueComparatorMinCallsHandled(int taskType, SkillTransferAlgorithmTimeWindow timeWindow) {
        this.taskType = taskType;
        this.timeWindow = timeWindow;
    }

    @Override
    public int compare(AgentRoutingValue lhs, AgentRoutingValue rhs) {
        // The stored int code is converted to an AcdTaskType on every comparison.
        AcdTaskType taskTypeAcd = AcdTaskType.valueOf(taskType);
        // Looks up task type, then time window, and unboxes to int. A missing entry at either
        // level fails with a NullPointerException.
        final int lhsCount = lhs.getHandledTaskCounts().get(taskTypeAcd).get(timeWindow);
        final int rhsCount = rhs.getHandledTaskCounts().get(taskTypeAcd).get(timeWindow);
        // The agent with fewer handled tasks sorts first; for example, counts 3 and 5 give -2.
        return lhsCount - rhsCount;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (null != that && that instanceof AgentRoutingValueComparatorMinCallsHandled) {
            final AgentRoutingValueComparatorMinCallsHandled cmp = (AgentRoutingValueComparatorMinCallsHandled) that;
            // The time window is compared by reference, and the same two fields feed hashCode.
            return taskType == cmp.taskType && timeWindow == cmp.timeWindow;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = AgentRoutingValueComparatorMinCallsHandled.class.hashCode();
        result = result * 31 + taskType;
        result = result * 31 + timeWindow.hashCode();
        return result;
    }

}
