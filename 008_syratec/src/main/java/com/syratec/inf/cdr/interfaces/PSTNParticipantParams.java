/*
 * Holds a PSTN participant's starting values: the common base fields plus call type, ANI, DNIS,
 * the user the leg was dialed for, and a bill rate. builder(callType) fixes the call type, which
 * is final and carries over into the copy update() makes, while the other fields go through
 * Builder.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.acct.interfaces.CallBillRate;

/**
 * What a new PSTN participant starts with.
 */
public class PSTNParticipantParams extends ParticipantParamsBase {

	private final CallType callType;
	private String ani;
	private String dnis;
	private long userId;
	private CallBillRate billRate;

	private PSTNParticipantParams(CallType callType) {
		super(ParticipantType.PSTN);
		this.callType = callType;
	}

	public static Builder builder(CallType callType) {
		return new Builder(new PSTNParticipantParams(callType));
	}

	/**
	 * The copy is shallow: billRate on the new builder points to the same CallBillRate object as
	 * this one until it is replaced.
	 */
	public Builder update() {
		return new Builder(this.<PSTNParticipantParams>copy());
	}

	public CallType getCallType() {
		return callType;
	}

	public String getANI() {
		return ani;
	}

	public String getDNIS() {
		return dnis;
	}

	/** The user a PSTN leg was dialed for (a station or a 3rd party call), 0 for none. */
	public long getUserId() {
		return userId;
	}

	public CallBillRate getBillRate() {
		return billRate;
	}

	/**
	 * The bill rate is the only field that can also be changed on the built object, without a
	 * builder.
	 */
	public void setBillRate(CallBillRate billRate) {
		this.billRate = billRate;
	}

	public static class Builder extends ParticipantParamsBase.Builder<PSTNParticipantParams, Builder> {

		Builder(PSTNParticipantParams params) {
			super(params);
		}

		public Builder setANI(String ani) {
			params.ani = ani;
			return this;
		}

		public Builder setDNIS(String dnis) {
			params.dnis = dnis;
			return this;
		}

		public Builder setUserId(long userId) {
			params.userId = userId;
			return this;
		}

		public Builder setBillRate(CallBillRate billRate) {
			params.billRate = billRate;
			return this;
		}
	}
}
