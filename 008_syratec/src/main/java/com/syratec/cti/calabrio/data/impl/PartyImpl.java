/*
 * Immutable party bound to a non-null Device, plus a flag telling whether it is a user. The
 * description is built once in the constructor. The hash covers both the device and the flag, and
 * it is computed lazily and cached the same way as in CallImpl.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.Device;
import com.syratec.cti.calabrio.data.Party;
import com.google.common.base.Preconditions;

public final class PartyImpl implements Party {

	private final transient boolean isUser;
	private final Device Device;

	private final transient String toString;
	private transient volatile int hashCode;

	public PartyImpl(final Device device, final boolean isUser) {
		this.isUser = isUser;
		this.Device = Preconditions.checkNotNull(device);
		final StringBuilder toString = new StringBuilder(64);
		// The flag is left out, so two parties that differ only in isUser both print as "party on
		// <device>".
		this.toString = toString.append("party on ").append(device).toString();
		this.hashCode = 0;
	}

	@Override
	public boolean isUser() {
		return isUser;
	}

	@Override
	public Device getDevice() {
		return Device;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		// Comparing getClass means only another PartyImpl can be equal, never a different Party
		// implementation.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		final Party party = (Party) obj;
		return getDevice().equals(party.getDevice()) && (isUser() == party.isUser());
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = 17;
			result = 31 * result + Device.hashCode();
			result = 31 * result + (isUser() ? 1 : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		return toString;
	}
}
