/*
 * Orders RankedAgent entries by lower level first, then by fewer handled tasks of the given task
 * type in the given time window, then by an earlier last-available moment, and finally by agent id
 * in reverse string order. After sorting, the first element is the lowest-level agent with the
 * fewest handled tasks.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;

import java.io.Serializable;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MinCallsHandledComparator implements Comparator<RankedAgent>, Serializable {

    int taskType;
    SkillTransferAlgorithmTimeWindow period;
    
    MinCallsHandledComparator(int taskType, SkillTransferAlgorithmTimeWindow period) {
        this.taskType =  taskType;
        this.period = period;
    }

    private static final Logger log = LoggerFactory.getLogger(SkillGroupImpl.class);

    @Override
    public int compare(RankedAgent ai1, RankedAgent ai2) {
        // The log line queries both agents' counts before the identity check, so even ai1 == ai2
        // costs two lookups.
        log.debug("MinCallsHandledComparator, ai1: " + ai1.agent + "(" + ai1.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) + ")" +
        					  "ai2: " + ai2.agent + "(" + ai2.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) + ")");
        
        if ( ai1 == ai2 ) return 0;
        if ( ai1.level > ai2.level) return 1;
        if ( ai1.level < ai2.level) return -1;

        // Lower count sorts first; for example, 3 handled tasks precede 7 when levels are equal.
        if (ai1.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) < ai2.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) ) {
            return -1;
        }
        if (ai1.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) > ai2.agent.getHandledTaskNumber(AcdTaskType.valueOf(taskType), period) ) {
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
