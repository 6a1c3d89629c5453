/*
 * Immutable, serializable snapshot of one skill group's queue figures, exposed through getters and
 * a check for queued work.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

import lombok.ToString;

@ToString
public final class BriefSkillGroupSnapshotValue implements Serializable {
    private final long skillId;

    private final short inQueueCallCount;

    private final int inQueueCallbackCount;

    private final short longestTimeInQueueSec;

    /**
     * Call count and longest queue time are narrowed to short, so values outside -32768..32767
     * wrap, e.g. 40000 is stored as -25536.
     */
    public BriefSkillGroupSnapshotValue(final long skillId, final int inQueueCallCount,
            final int inQueueCallbackCount,
            final int longestTimeInQueueSec) {
        this.skillId = skillId;
        this.inQueueCallCount = (short) inQueueCallCount;
        this.inQueueCallbackCount = inQueueCallbackCount;
        this.longestTimeInQueueSec = (short) longestTimeInQueueSec;
    }

    public long getId() {
        return skillId;
    }

    public short getInQueueCallCount() {
        return inQueueCallCount;
    }

    public int getInQueueCallbackCount() {
        return inQueueCallbackCount;
    }
    
    public short getLongestQueueTimeSec() {
        return longestTimeInQueueSec;
    }

    /**
     * Longest queue time is ignored here; only a positive call or callback count makes this true.
     */
    public boolean isNonzeroStats() {
        return (inQueueCallCount > 0) || (inQueueCallbackCount > 0);
    }
}
