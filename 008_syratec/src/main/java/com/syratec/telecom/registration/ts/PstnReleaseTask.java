/*
 * Releases a PSTN channel by id through the core operations and returns the core's boolean result.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

class PstnReleaseTask implements ReleaseTask {
	public PstnReleaseTask(Long chanId) {
		this.chanId = chanId;
	}
	
	@Override
	public boolean releaseChannel(ChannelOperations requestor) {
		return requestor.releasePstnChannel(chanId);
	}

	private final Long chanId;
}
