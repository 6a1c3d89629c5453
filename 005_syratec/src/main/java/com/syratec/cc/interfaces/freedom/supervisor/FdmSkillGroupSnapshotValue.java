package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Contains aggregated information about current state of skill group.
 * Impl description: immutable.
 */
@Getter
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class FdmSkillGroupSnapshotValue implements Serializable {

    /**
     * Agent states hold agent IDs only. The snapshot constructor fills them as sets, so an ID
     * appears at most once per state.
     */
    private final Collection<Long> loggedInAgents;
    private final Collection<Long> activeAgents;
    private final Collection<Long> onCallAgents;
    private final Collection<Long> readyForCallAgents;
    private final Collection<Long> notReadyForCallAgents;
    private final Collection<Long> readyForVoicemailAgents;

    /**
     * Built from the source entries with the number formatter given to the constructor.
     */
    private final Collection<FdmQueuedCallValue> inQueueCalls;
    private final Collection<FdmQueuedVoicemailValue> inAcdQueueVoicemails;
    private final Collection<FdmQueuedVoicemailValue> inProgressVoicemails;

    /**
     * Callbacks are kept as counts only, with no per-callback detail.
     */
    private final int inQueueCallbackCount;
    private final int vivrCallbackCount;

    /**
     * Gets maximum queue time in seconds of all voice interaction queued on this skill.
     */
    private final int maxQueueTimeSecs;
    /**
     * Gets total number of voicemail interactions queued on this skill.
     */
    private final int voicemailCount;


    /**
     * Creates new instance of object for supervisor
     * @param value Source detailed skill group state snapshot
     * @param nf Number formatter for supervisor
     */
    public FdmSkillGroupSnapshotValue(DetailedSkillGroupSnapshotValue value, PhoneUtils.NumberFormat nf) {
        // toSet keeps no order, so consumers must not rely on agent order.
        loggedInAgents = value.getLoggedInAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
        activeAgents = value.getActiveAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
        onCallAgents = value.getOnCallAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
        readyForCallAgents = value.getReadyForCallAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
        notReadyForCallAgents = value.getNotReadyForCallAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
        readyForVoicemailAgents = value.getReadyForVoicemailAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());

        // Converted values that are equal to each other collapse into one set entry.
        inQueueCalls = value.getInQueueCalls().stream().map(c -> new FdmQueuedCallValue(c, nf)).collect(Collectors.toSet());
        inAcdQueueVoicemails = value.getInAcdQueueVoicemails().stream().map(v -> new FdmQueuedVoicemailValue(v, nf)).collect(Collectors.toSet());
        inProgressVoicemails = value.getInProgressVoicemails().stream().map(v -> new FdmQueuedVoicemailValue(v, nf)).collect(Collectors.toSet());

        inQueueCallbackCount = value.getInQueueCallbackCount();
        vivrCallbackCount = value.getVivrCallbackCount();
        // Copied as is from the seconds-named source getter, with no unit conversion.
        maxQueueTimeSecs = value.getMaxQueueTimeSec();
        voicemailCount = value.getVoicemailCount();
    }
}
