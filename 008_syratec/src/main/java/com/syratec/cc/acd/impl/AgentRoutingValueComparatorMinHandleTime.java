/*
 * Orders agents by their accumulated handling time for one task type within one time window,
 * smallest first. Equality and hash code depend on exactly those two settings, so equal
 * comparators hash alike.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;

import java.util.Comparator;

public class AgentRoutingValueComparatorMinHandleTime implements Comparator<AgentRoutingValue> {

    private final int taskType;
    private final SkillTransferAlgorithmTimeWindow timeWindow;

    public AgentRoutingValueComparatorMinHandleTime(int taskType, SkillTransferAlgorithmTimeWindow timeWindow) {
        this.taskType = taskType;
        this.timeWindow = timeWindow;
    }

    @Override
    public int compare(AgentRoutingValue lhs, AgentRoutingValue rhs) {
        AcdTaskType taskTypeAcd = AcdTaskType.valueOf(taskType);
        // Both agents must have a time recorded for this task type and window. A missing entry
        // fails on unboxing to long.
        final long lhsTime = lhs.getHandledTaskTimes().get(taskTypeAcd).get(timeWindow);
        final long rhsTime = rhs.getHandledTaskTimes().get(taskTypeAcd).get(timeWindow);
        final long diff = lhsTime - rhsTime;
        // The long difference is reduced to its sign; for example, times 120 and 300 give -1.
        return 0L == diff ? 0 : (0L < diff ? 1 : -1);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (null != that && that instanceof AgentRoutingValueComparatorMinHandleTime) {
            final AgentRoutingValueComparatorMinHandleTime cmp = (AgentRoutingValueComparatorMinHandleTime) that;
            // The time window must be the identical object, matching the field used in hashCode.
            return taskType == cmp.taskType && timeWindow == cmp.timeWindow;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = AgentRoutingValueComparatorMinHandleTime.class.hashCode();
        result = result * 31 + taskType;
        result = result * 31 + timeWindow.hashCode();
        return result;
    }

}
