/*
 * Immutable, serializable snapshot of one skill group's queue: its call, voicemail and callback
 * counts plus the longest wait in seconds, with a check for whether any count is positive.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;

@ToString
public final class BriefSkillGroupSnapshotValue implements Serializable {
    private final long skillId;
    private final short inQueueCallCount;
    @Getter
    private final int inQueueVmCount;
    private final int inQueueCallbackCount;
    private final short longestTimeInQueueSec;

    @SuppressWarnings("all")
    public BriefSkillGroupSnapshotValue(long skillId, int inQueueCallCount, int inQueueVmCount, int inQueueCallbackCount, int longestTimeInQueueSec) {
        this.skillId = skillId;
        // The narrowing cast keeps only the low 16 bits, so counts above 32767 wrap; for example,
        // 40000 becomes -25536. The queue time below is cast the same way.
        this.inQueueCallCount = (short) inQueueCallCount;
        this.inQueueVmCount = inQueueVmCount;
        this.inQueueCallbackCount = inQueueCallbackCount;
        this.longestTimeInQueueSec = (short) longestTimeInQueueSec;
    }

    public long getId() {
        return this.skillId;
    }

    public short getInQueueCallCount() {
        return this.inQueueCallCount;
    }

    public int getInQueueCallbackCount() {
        return this.inQueueCallbackCount;
    }

    public short getLongestQueueTimeSec() {
        return this.longestTimeInQueueSec;
    }

    /**
     * Returns true when any of the three counts is above zero; the longest queue time is not
     * considered.
     */
    public boolean isNonzeroStats() {
        return (this.inQueueCallCount > 0
                || this.inQueueCallbackCount > 0
                || this.inQueueVmCount > 0
        );
    }
}
