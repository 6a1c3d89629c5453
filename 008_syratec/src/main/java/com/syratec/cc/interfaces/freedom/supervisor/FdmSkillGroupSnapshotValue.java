/*
 * Turns a DetailedSkillGroupSnapshotValue into a serializable skill-group snapshot for the
 * supervisor view. Agents are reduced to their ids, and queued calls and voicemails are wrapped in
 * FdmQueuedCallValue and FdmQueuedVoicemailValue built with the caller's number format. A second
 * constructor assembles the same snapshot from ready-made parts. Lombok generates the getters,
 * toString, equals and hashCode over every field.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Generated equals and hashCode compare the collections by their own equals, so two sets built by
 * the first constructor match whatever their iteration order.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmSkillGroupSnapshotValue implements Serializable
{
	private final Collection<Long> loggedInAgents;
	private final Collection<Long> activeAgents;
	private final Collection<Long> onCallAgents;
	private final Collection<Long> readyForCallAgents;
	private final Collection<Long> notReadyForCallAgents;
	private final Collection<Long> readyForVoicemailAgents;
	private final Collection<FdmQueuedCallValue> inQueueCalls;
	private final Collection<FdmQueuedVoicemailValue> inAcdQueueVoicemails;
	private final Collection<FdmQueuedVoicemailValue> inProgressVoicemails;
	private final int inQueueCallbackCount;
	private final int vivrCallbackCount;
	private final int maxQueueTimeSecs;
	private final int voicemailCount;

	public FdmSkillGroupSnapshotValue(DetailedSkillGroupSnapshotValue value, PhoneUtils.NumberFormat nf) {
		// Each agent collection is mapped to getId and gathered into a set, so an agent listed
		// twice counts once and source order is lost.
		loggedInAgents = value.getLoggedInAgents().stream().map(a -> a.getId()).collect(Collectors.toSet());
		activeAgents = value.getActiveAgents().stream().map(a-> a.getId()).collect(Collectors.toSet());
		onCallAgents = value.getOnCallAgents().stream().map(a-> a.getId()).collect(Collectors.toSet());
		readyForCallAgents = value.getReadyForCallAgents().stream().map(a-> a.getId()).collect(Collectors.toSet());
		notReadyForCallAgents = value.getNotReadyForCallAgents().stream().map(a-> a.getId()).collect(Collectors.toSet());
		readyForVoicemailAgents = value.getReadyForVoicemailAgents().stream().map(a-> a.getId()).collect(Collectors.toSet());
		// Each call and voicemail is wrapped with the same nf, and the set keeps one of any
		// wrappers that are equal.
		inQueueCalls = value.getInQueueCalls().stream().map(c -> new FdmQueuedCallValue(c, nf)).collect(Collectors.toSet());
		inAcdQueueVoicemails = value.getInAcdQueueVoicemails().stream().map(v -> new FdmQueuedVoicemailValue(v, nf)).collect(Collectors.toSet());
		inProgressVoicemails = value.getInProgressVoicemails().stream().map(v -> new FdmQueuedVoicemailValue(v, nf)).collect(Collectors.toSet());
		// Counts and the longest queue time are copied unchanged from the source snapshot.
		inQueueCallbackCount = value.getInQueueCallbackCount();
		vivrCallbackCount = value.getVivrCallbackCount();
		maxQueueTimeSecs = value.getMaxQueueTimeSec();
		voicemailCount = value.getVoicemailCount();
	}

	/**
	 * The collections are stored as passed, with no copy and no null check, so later changes by
	 * the caller show through the getters and equals.
	 */
	public FdmSkillGroupSnapshotValue(Collection<Long> loggedInAgents, Collection<Long> activeAgents, Collection<Long> onCallAgents, Collection<Long> readyForCallAgents, Collection<Long> notReadyForCallAgents, Collection<Long> readyForVoicemailAgents, Collection<FdmQueuedCallValue> inQueueCalls, Collection<FdmQueuedVoicemailValue> inAcdQueueVoicemails, Collection<FdmQueuedVoicemailValue> inProgressVoicemails, int inQueueCallbackCount, int vivrCallbackCount, int maxQueueTimeSecs, int voicemailCount) {
		this.loggedInAgents = loggedInAgents;
		this.activeAgents = activeAgents;
		this.onCallAgents = onCallAgents;
		this.readyForCallAgents = readyForCallAgents;
		this.notReadyForCallAgents = notReadyForCallAgents;
		this.readyForVoicemailAgents = readyForVoicemailAgents;
		this.inQueueCalls = inQueueCalls;
		this.inAcdQueueVoicemails = inAcdQueueVoicemails;
		this.inProgressVoicemails = inProgressVoicemails;
		this.inQueueCallbackCount = inQueueCallbackCount;
		this.vivrCallbackCount = vivrCallbackCount;
		this.maxQueueTimeSecs = maxQueueTimeSecs;
		this.voicemailCount = voicemailCount;
	}
}
