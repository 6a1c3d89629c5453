/*
 * Holds a text participant's starting values: the common base fields plus call type, address, bill
 * rate, and the channel participant whose call it processes. Here the call type is an ordinary
 * field set through Builder, starting at CallType.UNKNOWN.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.acct.interfaces.CallBillRate;

/**
 * What a new text participant starts with.
 */
public class TextParticipantParams extends ParticipantParamsBase {

	private CallType callType = CallType.UNKNOWN;
	private String address;
	private CallBillRate billRate;
	private ChannelParticipant callToProcess;

	private TextParticipantParams() {
		super(ParticipantType.TEXT);
	}

	public static Builder builder() {
		return new Builder(new TextParticipantParams());
	}

	/**
	 * A shallow copy: the bill rate and callToProcess objects are shared with this one, though
	 * replacing them through the new builder leaves this object as it was.
	 */
	public Builder update() {
		return new Builder(this.<TextParticipantParams>copy());
	}

	public CallType getCallType() {
		return callType;
	}

	public String getAddress() {
		return address;
	}

	public CallBillRate getBillRate() {
		return billRate;
	}

	/**
	 * The only field that can also be changed on the built object.
	 */
	public void setBillRate(CallBillRate billRate) {
		this.billRate = billRate;
	}

	public ChannelParticipant getCallToProcess() {
		return callToProcess;
	}

	public static class Builder extends ParticipantParamsBase.Builder<TextParticipantParams, Builder> {

		Builder(TextParticipantParams params) {
			super(params);
		}

		public Builder setCallType(CallType callType) {
			params.callType = callType;
			return this;
		}

		public Builder setAddress(String address) {
			params.address = address;
			return this;
		}

		public Builder setBillRate(CallBillRate billRate) {
			params.billRate = billRate;
			return this;
		}

		public Builder setCallToProcess(ChannelParticipant callToProcess) {
			params.callToProcess = callToProcess;
			return this;
		}
	}
}
