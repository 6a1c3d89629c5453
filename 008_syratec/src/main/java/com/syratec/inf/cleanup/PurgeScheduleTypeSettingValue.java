/*
 * Holds an immutable purge schedule setting: a schedule type, an int bit mask of enabled hours,
 * and whether the value counts as the default. Equality and hashing cover all three fields. The
 * static factories are the intended way to build one.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.PurgeScheduleType;

import java.util.Objects;

public class PurgeScheduleTypeSettingValue {

	private final PurgeScheduleType type;

	// Bit Vector for hour times.  If hour time is ON then its bit is set
	private final int hourEnabledFlags;

	// Is this setting the same as default setting?
	private final boolean isDefault;

	/**
	 * @see {@link #createDefault(PurgeScheduleType)}
	 */
	public PurgeScheduleTypeSettingValue(PurgeScheduleType type, int hourEnabledFlags, boolean isDefault) {

		// Use factory methods instead
		this.type = type;
		this.hourEnabledFlags = hourEnabledFlags;
		this.isDefault = isDefault;
	}

	public static PurgeScheduleTypeSettingValue createDefault(PurgeScheduleType type) {
		// The default mask is taken from the type itself rather than supplied by the caller.
		return new PurgeScheduleTypeSettingValue(type, type.getDefaultHourFlags(), true);
	}

	public static PurgeScheduleTypeSettingValue createDefault(PurgeScheduleType type, int hourFlags) {
		return new PurgeScheduleTypeSettingValue(type, hourFlags, true);
	}

	public static PurgeScheduleTypeSettingValue createCustom(PurgeScheduleType type, int hourEnabledFlags) {
		return new PurgeScheduleTypeSettingValue(type, hourEnabledFlags, false/* isDefault */);
	}

	public PurgeScheduleType getType() {
		return type;
	}

	public int getHourEnabledFlags() {
		return hourEnabledFlags;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isHourEnabled(int hour) {
		// Bit n of the mask stands for hour n, so flags 6 (binary 110) enable hours 1 and 2; only
		// hours 0 to 31 fit in the int.
		return (hourEnabledFlags & (1 << hour)) != 0;
	}

	@Override
	public String toString() {
		return "PurgeScheduleTypeSettingValue [type=" + type + ", hourEnabledFlags=" + hourEnabledFlags +
				", isDefault=" + isDefault + "]";
	}

	@Override
	public int hashCode() {
		return Objects.hash(hourEnabledFlags, isDefault, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PurgeScheduleTypeSettingValue other = (PurgeScheduleTypeSettingValue) obj;
		// type is compared by reference, and isDefault takes part, so a custom value with the same
		// mask as a default one is not equal to it.
		return hourEnabledFlags == other.hourEnabledFlags && isDefault == other.isDefault && type == other.type;
	}
}
