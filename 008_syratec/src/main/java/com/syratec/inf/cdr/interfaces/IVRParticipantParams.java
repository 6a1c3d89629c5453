/*
 * Holds an IVR participant's starting values: the common base fields plus the script id and the
 * channel participant whose call the script handles. Only Builder sets them, and update() wraps a
 * shallow copy, so changes there leave this object as it was while callToProcess stays shared.
 */
package com.syratec.inf.cdr.interfaces;

/**
 * What a new IVR participant starts with.
 */
public class IVRParticipantParams extends ParticipantParamsBase {

	private long scriptId;
	private ChannelParticipant callToProcess;

	/**
	 * Private, so instances come only from builder() or from the copy in update(), and the type is
	 * always IVR.
	 */
	private IVRParticipantParams() {
		super(ParticipantType.IVR);
	}

	public static Builder builder() {
		return new Builder(new IVRParticipantParams());
	}

	public Builder update() {
		return new Builder(this.<IVRParticipantParams>copy());
	}

	public long getScriptId() {
		return scriptId;
	}

	public ChannelParticipant getCallToProcess() {
		return callToProcess;
	}

	public static class Builder extends ParticipantParamsBase.Builder<IVRParticipantParams, Builder> {

		Builder(IVRParticipantParams params) {
			super(params);
		}

		public Builder setScriptId(long scriptId) {
			params.scriptId = scriptId;
			return this;
		}

		public Builder setCallToProcess(ChannelParticipant callToProcess) {
			params.callToProcess = callToProcess;
			return this;
		}
	}
}
