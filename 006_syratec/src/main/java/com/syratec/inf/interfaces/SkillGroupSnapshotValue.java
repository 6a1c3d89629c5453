package com.syratec.inf.interfaces;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Snapshot of SkillGroup Agents and Contacts
 */
@Data
@NoArgsConstructor(force = true)
@AllArgsConstructor
public final class SkillGroupSnapshotValue implements Serializable {

    private final long skillId;

    /** Number of logged-in (logged in to this skill_id) agents in the Agents pool */
    private int loggedInAgentCount;

    /** Number of active (LOGGED_IN or NOT_READY for any reason) agents in the Agents pool */
    private int activeAgentCount;

    /** Number of on-call agents in the Agents pool */
    private int onCallAgentCount;

    /** Number of READY_FOR_CALL agents in the Agents pool. */
    private int readyForCallAgentCount;

    /** Number of Calls in the In-Queue pool. */
    private int inQueueCallCount;

    /** Number of Callbacks in the Callback pool. */
    private int inQueueCallbackCount;

    /** Number of VIVR callbacks linked to this skill. */
    private int vivrCallbackCount;

    /** Maximum time in an Agent-less pool of Agents [seconds]. */
    private int maxQueueTimeSec;

    /** Number of READY_FOR_VOICEMAIL agents in the Agents pool. */
    private int readyForVoicemailAgentCount;

    /** Number of Voicemails in the In-Queue pool. */
    private int voicemailCount;

    /** Number of Voicemails in-progress. */
    private int inProgressVoicemailCount;

    /**
     * Field-by-field copy, so add can be called on the copy without changing the source snapshot.
     */
    public SkillGroupSnapshotValue(SkillGroupSnapshotValue v) {
        this.skillId = v.skillId;
        this.loggedInAgentCount = v.loggedInAgentCount;
        this.activeAgentCount = v.activeAgentCount;
        this.onCallAgentCount = v.onCallAgentCount;
        this.readyForCallAgentCount = v.readyForCallAgentCount;
        this.inQueueCallCount = v.inQueueCallCount;
        this.inQueueCallbackCount = v.inQueueCallbackCount;
        this.vivrCallbackCount = v.vivrCallbackCount;
        this.maxQueueTimeSec = v.maxQueueTimeSec;
        this.readyForVoicemailAgentCount = v.readyForVoicemailAgentCount;
        this.voicemailCount = v.voicemailCount;
        this.inProgressVoicemailCount = v.inProgressVoicemailCount;
    }

    /**
     * Merges another skill group's counts into this one: counts are summed, but maxQueueTimeSec
     * takes the larger value, since a maximum does not add. skillId is kept from this instance.
     * Example: max 30 and 45 gives 45, not 75.
     */
    public void add(SkillGroupSnapshotValue v) {
        this.loggedInAgentCount += v.loggedInAgentCount;
        this.activeAgentCount += v.activeAgentCount;
        this.onCallAgentCount += v.onCallAgentCount;
        this.readyForCallAgentCount += v.readyForCallAgentCount;
        this.inQueueCallCount += v.inQueueCallCount;
        this.inQueueCallbackCount += v.inQueueCallbackCount;
        this.vivrCallbackCount += v.vivrCallbackCount;
        if (this.maxQueueTimeSec < v.maxQueueTimeSec) {
            this.maxQueueTimeSec = v.maxQueueTimeSec;
        }
        this.readyForVoicemailAgentCount += v.readyForVoicemailAgentCount;
        this.voicemailCount += v.voicemailCount;
        this.inProgressVoicemailCount += v.inProgressVoicemailCount;
    }

    /**
     * Active agents that are neither ready nor on a call; e.g. 10 active, 4 ready, 3 on call gives
     * 3. Goes negative if the counts are inconsistent.
     */
    public int getNotReadyForCallAgentCount() {
        return this.activeAgentCount - (this.readyForCallAgentCount + this.onCallAgentCount);
    }

    /**
     * Voicemails still waiting: total in queue minus those being handled, e.g. 7 - 2 = 5.
     */
    public int getInQueueVoicemailCount() {
        return this.voicemailCount - this.inProgressVoicemailCount;
    }
}
