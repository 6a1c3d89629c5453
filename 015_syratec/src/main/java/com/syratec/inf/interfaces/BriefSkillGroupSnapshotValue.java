/*
 * Immutable, serializable snapshot of one skill's queue: queued calls and callbacks plus longest
 * wait in seconds.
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

	public BriefSkillGroupSnapshotValue(long skillId, int inQueueCallCount, int inQueueCallbackCount, int longestTimeInQueueSec) {
		this.skillId = skillId;
		// Narrowing to short wraps counts above 32767, e.g. 40000 becomes -25536.
		this.inQueueCallCount = (short) inQueueCallCount;
		this.inQueueCallbackCount = inQueueCallbackCount;
		// The wait time is narrowed the same way.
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
	 * Ignores the longest wait; a wrapped negative call count reads as none.
	 */
	public boolean isNonzeroStats() {
		return inQueueCallCount > 0 || inQueueCallbackCount > 0;	
	}

}
