/*
 * Immutable value object for one call: session id, numeric call id, call type, and the originating
 * and receiving devices. The constructor rejects null references and then renders the toString
 * text once. equals and hashCode both use all five fields, and the hash is computed on first use
 * and cached in a volatile field.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.Call;
import com.syratec.cti.calabrio.data.CallType;
import com.syratec.cti.calabrio.data.Device;
import com.google.common.base.Preconditions;

public final class CallImpl implements Call {

	private final long Id;
	private final String SessionId;
	private final CallType Type;
	private final Device From;
	private final Device To;

	private final transient String toString;
	private transient volatile int hashCode;

	/**
	 * Creates a new Call instance.
	 *
	 * @param sessionId session unique identifier of the call instance
	 * @param callId call identifier
	 * @param callType call type descriptor
	 * @param from device initiated the call
	 * @param to device received the call
	 *
	 * @throws NullPointerException if one of the arguments is {@code null}
	 */
	public CallImpl(final String sessionId, final long callId, final CallType callType,
	                final Device from, final Device to) {
		// The null checks come first because equals, hashCode and the toString build below use
		// these fields without further guards. A null argument makes Preconditions throw
		// NullPointerException.
		this.SessionId = Preconditions.checkNotNull(sessionId);
		this.Id = callId;
		this.Type = Preconditions.checkNotNull(callType);
		this.From = Preconditions.checkNotNull(from);
		this.To = Preconditions.checkNotNull(to);
		final StringBuilder toString = new StringBuilder(128);
		// For example, a call with id 42 renders as "<type> call id:42 session uuid:<session> from
		// <from device> to <to device>".
		this.toString = toString.append(callType.toString()).append(" call id:").append(Long.toString(callId))
				.append(" session uuid:").append(sessionId).append(" from ").append(from.toString())
				.append(" to ").append(to.toString()).toString();
		this.hashCode = 0;
	}

	@Override
	public String getSessionId() {
		return SessionId;
	}

	@Override
	public long getCallId() {
		return Id;
	}

	@Override
	public CallType getCallType() {
		return Type;
	}

	@Override
	public Device getFrom() {
		return From;
	}

	@Override
	public Device getTo() {
		return To;
	}

	@Override
	public String toString() {
		return toString;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Any Call implementation is accepted, and it is compared through its getters rather than
		// its fields.
		if (!(obj instanceof Call)) {
			return false;
		}
		final Call call = (Call) obj;
		return SessionId.equals(call.getSessionId()) && Id == call.getCallId() && Type.equals(call.getCallType())
				&& From.equals(call.getFrom()) && To.equals(call.getTo());
	}

	@Override
	public int hashCode() {
		// Zero means "not yet computed". Threads racing here each compute the same value from
		// final fields. A hash that really is 0 gets recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = 17;
			result = 31 * result + SessionId.hashCode();
			// This folds the 64-bit id into 32 bits. For Id = (1L << 32) | 5, the high word 1 XOR
			// the low word 5 gives 4.
			result = 31 * result + (int)(Id ^ (Id >>> 32));
			result = 31 * result + Type.hashCode();
			result = 31 * result + From.hashCode();
			result = 31 * result + To.hashCode();
			hashCode = result;
		}
		return result;
	}
}
