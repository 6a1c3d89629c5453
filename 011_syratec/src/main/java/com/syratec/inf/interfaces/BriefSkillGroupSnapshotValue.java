/*
 * Holds an immutable, serializable snapshot of one skill group's queue: counts of waiting calls,
 * voicemails and callbacks, plus the longest wait in seconds, with isNonzeroStats telling whether
 * calls or callbacks are waiting.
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


    public BriefSkillGroupSnapshotValue(long skillId, int inQueueCallCount, int inQueueVmCount,
            int inQueueCallbackCount, int longestTimeInQueueSec) {
        this.skillId = skillId;
        // Narrowed to short, as is the longest wait below, so values above 32767 wrap: 40000
        // becomes -25536.
        this.inQueueCallCount = (short) inQueueCallCount;
        this.inQueueVmCount = inQueueVmCount;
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
     * Voicemail count and longest wait are not checked; only a call or callback count above zero
     * makes this true.
     */
    public boolean isNonzeroStats() {
        return inQueueCallCount > 0
                || inQueueCallbackCount > 0;
    }

}
