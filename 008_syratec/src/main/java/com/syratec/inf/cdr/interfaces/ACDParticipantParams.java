/*
 * Holds the starting values of an ACD participant, a call waiting in skill queues. The constructor
 * is private, so instances come only from the nested Builder: builder() starts from defaults, and
 * update() starts from a copy of an existing instance with its own skill list. Each Builder setter
 * writes straight into the params object it wraps and returns the builder for chaining. The params
 * class itself has only getters.
 */
package com.syratec.inf.cdr.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What a new ACD participant (a call waiting in skill queues) starts with.
 */
public class ACDParticipantParams extends ParticipantParamsBase {

	/**
	 * Skill ids in queue order, and getFirstSkill reads index 0. It is never null: it starts
	 * empty, and every setter puts in a new list.
	 */
	private List<Long> skillList = new ArrayList<Long>();
	private IVRParticipant ivr;
	private ChannelParticipant callToProcess;
	private boolean voicemailRecording;
	private Long voicemailId;
	private String previewTaskId;
	private long queueTimeout;

	private ACDParticipantParams() {
		super(ParticipantType.ACD);
	}

	public static Builder builder() {
		return new Builder(new ACDParticipantParams());
	}

	/** A builder over a copy of these params (the skill list is copied too). */
	public Builder update() {
		ACDParticipantParams copy = this.<ACDParticipantParams>copy();
		// Gives the copy a list of its own, so skill changes made through the new builder do not
		// reach this instance's list.
		copy.skillList = new ArrayList<Long>(skillList);
		return new Builder(copy);
	}

	public List<Long> getSkillList() {
		return skillList;
	}

	/** The first skill of the list, null for none. */
	public Long getFirstSkill() {
		// An empty list gives null instead of an IndexOutOfBoundsException; for example, the list
		// [7, 3] gives 7.
		return skillList.isEmpty() ? null : skillList.get(0);
	}

	public IVRParticipant getIvr() {
		return ivr;
	}

	public ChannelParticipant getCallToProcess() {
		return callToProcess;
	}

	public boolean isVoicemailRecording() {
		return voicemailRecording;
	}

	public Long getVoicemailId() {
		return voicemailId;
	}

	public String getPreviewTaskId() {
		return previewTaskId;
	}

	public long getQueueTimeout() {
		return queueTimeout;
	}

	public static class Builder extends ParticipantParamsBase.Builder<ACDParticipantParams, Builder> {

		Builder(ACDParticipantParams params) {
			super(params);
		}

		public Builder setSkillList(Collection<Long> skills) {
			// Copies the given skills, so later changes to the caller's collection do not reach
			// the params; a null collection throws a NullPointerException.
			params.skillList = new ArrayList<Long>(skills);
			return this;
		}

		/** A single skill to queue in. */
		public Builder setSkill(Long skillId) {
			// Replaces any earlier list, and a null skill leaves it empty, so getFirstSkill then
			// returns null.
			params.skillList = new ArrayList<Long>();
			if (skillId != null) {
				params.skillList.add(skillId);
			}
			return this;
		}

		public Builder setIVR(IVRParticipant ivr) {
			params.ivr = ivr;
			return this;
		}

		public Builder setCallToProcess(ChannelParticipant callToProcess) {
			params.callToProcess = callToProcess;
			return this;
		}

		/** The participant records a voicemail. */
		public Builder setIsVoicemailRecording() {
			// Only ever sets the flag; this builder has no way to clear it.
			params.voicemailRecording = true;
			return this;
		}

		public Builder setVoicemailId(Long voicemailId) {
			params.voicemailId = voicemailId;
			return this;
		}

		public Builder setPreviewTaskId(String previewTaskId) {
			params.previewTaskId = previewTaskId;
			return this;
		}

		public Builder setQueueTimeout(long queueTimeout) {
			params.queueTimeout = queueTimeout;
			return this;
		}
	}
}
