package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.Device;
import com.syratec.cti.calabrio.data.DeviceType;
import com.google.common.base.Preconditions;

/**
 * Immutable device value; address may be null, while the type is required.
 */
public final class DeviceImpl implements Device {

	private final String Address;
	private final DeviceType Type;

	private final transient String toString;
	private transient volatile int hashCode;

	/**
	 * Create a new Device instance with specified device address and type components.
	 *
	 * @param address device address; {@code null} indicates un-routable address
	 * @param deviceType Device type component
	 *
	 * @throws NullPointerException if {@code deviceType} is {@code null}
	 */
	public DeviceImpl(final String address, final DeviceType deviceType) {
		this.Address = address;
		this.Type = Preconditions.checkNotNull(deviceType);
		final StringBuilder toString = new StringBuilder(64);
		// A null address appears as the text "null" in toString.
		this.toString = toString.append(deviceType.toString()).append(' ').append(address).toString();
		this.hashCode = 0;
	}

	@Override
	public String getAddress() {
		return Address;
	}

	@Override
	public DeviceType getType() {
		return Type;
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
		if (!(obj instanceof Device)) {
			return false;
		}
		final Device device = (Device) obj;
		// Two null addresses count as equal when the types match.
		return Type.equals(device.getType()) && (Address == null ? (device.getAddress() == null): Address.equals(device.getAddress()));
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = 17;
			result = 31 * result + Type.hashCode();
			// A null address contributes 0, which keeps hashCode consistent with equals.
			result = 31 * result + (Address != null ? Address.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
}
