/*
 * Immutable user record with a numeric user id, an optional extension and a required Device;
 * isUser always returns true. The description is built once in the constructor. equals and
 * hashCode cover all three fields, a null extension matches only another null, and the hash is
 * cached after its first computation.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.Device;
import com.syratec.cti.calabrio.data.User;
import com.google.common.base.Preconditions;

public final class UserImpl implements User {

	private final long Id;
	private final String Ext;
	private final Device Device;

	private final transient String toString;
	private transient volatile int hashCode;

	public UserImpl(final long userId, final String extension, final Device device) {
		this.Id = userId;
		// The extension is not checked, so null is allowed and prints as "null", e.g. "user id:7
		// ext:null on <device>".
		this.Ext = extension;
		this.Device = Preconditions.checkNotNull(device);
		final StringBuilder toString = new StringBuilder(128);
		this.toString = toString.append("user id:").append(userId).append(" ext:").append(extension).append(" on ").append(device).toString();
		this.hashCode = 0;
	}

	@Override
	public long getUserId() {
		return Id;
	}

	@Override
	public String getExtension() {
		return Ext;
	}

	@Override
	public boolean isUser() {
		return true;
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

		// An exact class match is required, so a UserImpl never equals an object of another class,
		// even when the id, extension and device agree.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		final User user = (User) obj;
		return (getUserId() == user.getUserId()) && (Ext != null ? Ext.equals(user.getExtension()) : user.getExtension() == null) && getDevice().equals(user.getDevice());
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = 17;
			result = 31 * result + (int)(Id ^ (Id >>> 32));
			result = 31 * result + (Ext != null ? Ext.hashCode() : 0);
			result = 31 * result + Device.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		return toString;
	}
}
