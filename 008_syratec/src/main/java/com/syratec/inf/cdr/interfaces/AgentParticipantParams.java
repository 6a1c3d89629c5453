/*
 * Holds the starting values of an agent participant, made only through the nested Builder:
 * builder() starts from defaults and update() from a copy of this instance. Unlike the ACD params,
 * the call type and the originating flag also have setters on the params object itself, so they
 * can still change after building.
 */
package com.syratec.inf.cdr.interfaces;

/**
 * What a new agent participant starts with.
 */
public class AgentParticipantParams extends ParticipantParamsBase {

	/**
	 * Starts as UNKNOWN, not null, so getCallType gives a non-null value unless a setter passes
	 * null.
	 */
	private CallType callType = CallType.UNKNOWN;
	private long userId;
	/**
	 * Boxed, so null can mean no skill, while userId falls back to 0.
	 */
	private Long skillId;
	private boolean originating;
	private boolean voicemailRecording;
	private boolean supervisor;
	private AgentStationInfo stationInfo;

	private AgentParticipantParams() {
		super(ParticipantType.AGENT);
	}

	public static Builder builder() {
		return new Builder(new AgentParticipantParams());
	}

	public Builder update() {
		return new Builder(this.<AgentParticipantParams>copy());
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public long getUserId() {
		return userId;
	}

	public Long getSkillId() {
		return skillId;
	}

	public boolean isOriginating() {
		return originating;
	}

	public void setIsOriginating(boolean originating) {
		this.originating = originating;
	}

	public boolean isVoicemailRecording() {
		return voicemailRecording;
	}

	public boolean isSupervisor() {
		return supervisor;
	}

	public AgentStationInfo getStationInfo() {
		return stationInfo;
	}

	public static class Builder extends ParticipantParamsBase.Builder<AgentParticipantParams, Builder> {

		Builder(AgentParticipantParams params) {
			super(params);
		}

		public Builder setCallType(CallType callType) {
			params.callType = callType;
			return this;
		}

		public Builder setUserId(long userId) {
			params.userId = userId;
			return this;
		}

		public Builder setSkillId(Long skillId) {
			params.skillId = skillId;
			return this;
		}

		public Builder setIsOriginating(boolean originating) {
			params.originating = originating;
			return this;
		}

		/** The participant records a voicemail. */
		public Builder setIsVoicemailRecording() {
			// Only ever sets the flag; this builder has no way to clear it.
			params.voicemailRecording = true;
			return this;
		}

		public Builder setSupervisor(boolean supervisor) {
			params.supervisor = supervisor;
			return this;
		}

		public Builder setStationInfo(AgentStationInfo stationInfo) {
			params.stationInfo = stationInfo;
			return this;
		}
	}
}
