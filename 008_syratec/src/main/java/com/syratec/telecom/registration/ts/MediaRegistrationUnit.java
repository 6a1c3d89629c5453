/*
 * Registration task for one media channel with given capabilities. start adds the channel to the
 * registry under the task's id. doRegister and doUnregister ask the core to launch or stop
 * allocation for the channel's board under that id. stop removes the channel locally and then asks
 * the core to stop notifications.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.registration.interfaces.ChannelOperations;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MediaRegistrationUnit extends RegistrationTask {
	private static final Logger log = LoggerFactory.getLogger(MediaRegistrationUnit.class);
	
	MediaRegistrationUnit(MediaChannel chan, int caps) {
		super(chan);
		this.channel = chan;
		this.caps = caps;
	}

	@Override
	public void doRegister(ChannelOperations performer) {
		performer.launchMediaChannel(channel.getBoardId(), caps, getRegId());
	}

	@Override
	public void doUnregister(ChannelOperations performer) {
		performer.stopMediaChannelAllocation(channel.getBoardId(),getRegId());
	}

	@Override
	protected long getIdOffset() {
		return MEDIA_ID_OFFSET;
	}
	
	@Override
	public void start(TsChannelRegistry registry, ChannelOperations performer) {
		registry.addMediaChannel(getRegId(), channel);
	}

	@Override
	public void stop(TsChannelRegistry registry, ChannelOperations performer) {
		registry.removeMediaChannel(getRegId());
		// A failed remote call is only logged, so the local removal already done still stands.
		try {
			performer.stopMediaChannelNotification(channel.getBoardId(), getRegId());
		} catch(Exception e) {
			log.warn("Remote call failed", e);
		}
	}
	
	private static final long MEDIA_ID_OFFSET = 5000000;

	private final int caps;
	private final MediaChannel channel;
}
