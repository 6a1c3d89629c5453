/*
 * Immutable, serializable snapshot of one skill's counts. The constructor fills every field once,
 * the getters read them back, and toString lists them all for logging.
 */
package com.syratec.inf.wfm.verint.value;

import java.io.Serializable;

/**
 * Current load of one skill: active agents and the calls and callbacks waiting in its queue.
 */
public final class SkillSnapshotValue implements Serializable {

	/**
	 * Explicit serial version that Java serialization checks when reading a snapshot back; it has
	 * to change if the serialized fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private final long skillId;
	private final String skillName;
	private final int activeAgentCount;
	private final int inQueueCallCount;
	private final int inQueueCallbackCount;

	/**
	 * The counts and the name are stored as given, with no check for negative numbers or null.
	 */
	public SkillSnapshotValue(long skillId, String skillName, int activeAgentCount, int inQueueCallCount,
			int inQueueCallbackCount) {
		this.skillId = skillId;
		this.skillName = skillName;
		this.activeAgentCount = activeAgentCount;
		this.inQueueCallCount = inQueueCallCount;
		this.inQueueCallbackCount = inQueueCallbackCount;
	}

	public long getSkillId() {
		return skillId;
	}

	public String getSkillName() {
		return skillName;
	}

	public int getActiveAgentCount() {
		return activeAgentCount;
	}

	public int getInQueueCallCount() {
		return inQueueCallCount;
	}

	public int getInQueueCallbackCount() {
		return inQueueCallbackCount;
	}

	@Override
	public String toString() {
		return "SkillSnapshotValue [skillId=" + skillId + ", skillName=" + skillName + ", activeAgentCount="
				+ activeAgentCount + ", inQueueCallCount=" + inQueueCallCount + ", inQueueCallbackCount="
				+ inQueueCallbackCount + "]";
	}
}
