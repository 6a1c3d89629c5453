/*
 * Closes an MRCPv2 TTS channel. It cancels any pending close task, closes the MRCP connection,
 * hangs up the SIP call and deregisters it from the factory, then always notifies listeners that
 * the channel closed.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.telecom.SipChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChannelCloseTask extends Mrcpv2TtsChannelTask {
	private static final Logger	log	= LoggerFactory.getLogger(ChannelCloseTask.class);

	ChannelCloseTask(final Mrcpv2TtsChannel owner) {
		super(owner);
	}

	@Override
	public void run() {
		// Each resource is set to null after release, so running the task again skips those parts
		// and only repeats the closed notification.
		if (channel.getCloseTask() != null) {
			log.debug(logPrefix() + "cancelling close task");
			channel.getCloseTask().cancel(false);
			channel.setCloseTask(null);
		}
		if (channel.getMrcp() != null) {
			log.debug(logPrefix() + "closing MRCP channel");
			channel.getMrcp().close();
			channel.setMrcp(null);
		}
		final SipChannel sipChannel = channel.getSip();
		if (sipChannel != null) {
			log.debug(logPrefix() + "closing SIP channel");
			sipChannel.hangUp();
			channel.getFactory().removeSipChannel(sipChannel.getChannelName());
			channel.setSip(null);
		}
		channel.notifyChannelClosed();
	}
}
