package com.syratec.cc.campaign.pa.interfaces;

public enum DialerType {
	PREDICTIVE, POWER, PROGRESSIVE, PREVIEW, AUTO;

	/**
	 * Only identical values are always compatible; otherwise both must be dynamic. For example,
	 * PREVIEW and AUTO are compatible with nothing but themselves.
	 */
	public boolean isCompatible(DialerType dt) {
		if (this == dt) {
			return true;
		}

		boolean isDynamic = dt == PREDICTIVE || dt == PROGRESSIVE || dt == POWER;
		boolean isDynamicAnother = this == PREDICTIVE || this == PROGRESSIVE || this == POWER;

		// Logic is simple. "Static" set of types can't be compatible with other types.
		// Dynamic types are compatible to each other.
		return isDynamic && isDynamicAnother;
	}
}
