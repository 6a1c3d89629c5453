/*
 * Permissions, each tied to a numeric id and a NiceFeature.
 */
package com.syratec.nice.cti;

import com.syratec.nice.NiceFeature;

public enum CtiPermission {

	NICE_AGENT(0, NiceFeature.NICE_AGENT),
	SCREEN_RECORDED_NICE_AGENT(1, NiceFeature.SCREEN_RECORDED_NICE_AGENT),
	NICE_AGENT_SCHEDULED_BY_IEX(2, NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX);

	/**
	 * getId returns this explicit value, not the ordinal, so reordering the constants does not
	 * change the ids.
	 */
	private final long permissionId;
	private final NiceFeature niceFeature;

	private CtiPermission(long permissionId, NiceFeature niceFeature) {
		this.permissionId = permissionId;
		this.niceFeature = niceFeature;
	}

	public long getId() {
		return permissionId;
	}

	public NiceFeature getNiceFeature() {
		return niceFeature;
	}

}
