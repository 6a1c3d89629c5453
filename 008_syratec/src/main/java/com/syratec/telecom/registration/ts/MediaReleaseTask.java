/*
 * Releases a media channel by id through the core operations and returns the core's boolean
 * result.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

class MediaReleaseTask implements ReleaseTask {
	public MediaReleaseTask(Long chanId) {
		this.chanId = chanId;
	}
	
	@Override
	public boolean releaseChannel(ChannelOperations requestor) {
		return requestor.releaseMediaChannel(chanId);
	}

	private final Long chanId;
}
