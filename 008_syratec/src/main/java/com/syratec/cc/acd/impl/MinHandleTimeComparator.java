/*
 * Orders RankedAgent entries by lower level first, then by a smaller total handled time for the
 * given task type in the given time window, then by an earlier last-available moment, and finally
 * by agent id in reverse string order. After sorting, the first element is the lowest-level agent
 * with the least handled time.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;

import java.io.Serializable;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MinHandleTimeComparator implements Comparator<RankedAgent>, Serializable {
    int taskType;

	SkillTransferAlgorithmTimeWindow period;
    
    MinHandleTimeComparator(int taskType, SkillTransferAlgorithmTimeWindow period) {
    	this.taskType =  taskType;
        this.period = period;
    }

    private static final Logger log = LoggerFactory.getLogger(SkillGroupImpl.class);

    @Override
    public int compare(RankedAgent ai1, RankedAgent ai2) {
        // Both time sums are computed for logging before the identity check, even when ai1 == ai2.
        log.debug("MinHandleTimeComparator, ai1: " + ai1.agent + "(" + ai1.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) + ")ai2: " + ai2.agent + "(" + ai2.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) + ")");
        
        if ( ai1 == ai2 ) return 0;
        if ( ai1.level > ai2.level) return 1;
        if ( ai1.level < ai2.level) return -1;

        // A smaller sum sorts first; for example, 120 precedes 300 when levels are equal.
        if (ai1.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) < ai2.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) ) {
            return -1;
        }
        if (ai1.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) > ai2.agent.getHandledTaskTimeSum(AcdTaskType.valueOf(taskType), this.period) ) {
            return 1;
        }

        if (ai1.agent.getLastAvailMoment() < ai2.agent.getLastAvailMoment() ) {
            return -1;
        }
        if (ai1.agent.getLastAvailMoment() > ai2.agent.getLastAvailMoment() ) {
            return 1;
        }

        // The arguments are swapped, so ids compare in descending order: "b" sorts before "a".
        return ai2.agent.getId().toString().compareTo(ai1.agent.getId().toString());
    }
}
