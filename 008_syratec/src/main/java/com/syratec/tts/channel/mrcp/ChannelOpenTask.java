/*
 * Opens an MRCPv2 TTS channel for a TtsCreateOperation. It allocates a SIP channel, binds an RTP
 * channel and one transport listener to it, and dials the factory's SIP destination. It then
 * allocates the MRCP connection at the address the RTP channel reports after the dial. On success
 * both connections are stored on the owner, the operation gets the remote RTP endpoint, and
 * listeners are told the channel opened. After the SIP channel exists, each failure removes it
 * from the factory and reports an open-failed result. Listeners hear of the operation start before
 * any work begins.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.telecom.CallData;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.tts.Mrcpv2TtsServer;
import com.syratec.tts.TtsRtpChannel;
import com.syratec.tts.channel.interfaces.TtsChannelOpenResult;
import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsOperation;

import org.mrcp4j.client.MrcpChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChannelOpenTask extends Mrcpv2TtsChannelTask {
	private static final Logger				log	= LoggerFactory.getLogger(ChannelOpenTask.class);

	private final TtsCreateOperation	operation;

	ChannelOpenTask(final Mrcpv2TtsChannel owner, final TtsCreateOperation operation) {
		super(owner);
		this.operation = operation;
	}

	@Override
	public void run() {
		final Mrcpv2Factory factory = channel.getFactory();
		// For channel 42 this gives mrcp_42, used as the SIP channel name, as the caller and as
		// the dialed user.
		final String stationName = "mrcp_" + channel.getId();
		channel.notifyOperationStart(operation);
		log.debug(logPrefix() + "going to create sip channel: stationName={}", stationName);
		SipChannel sipChannel = null;
		MrcpChannel mrcpChannel = null;
		try {
			sipChannel = factory.allocateSipChannel(stationName);
		} catch (SipException ex) {
			log.warn(logPrefix() + "Cant create SipChannel for id={}", operation.server_id, ex);
			operation.result = TtsOperation.OPER_RESULT_FAILED;
			channel.notifyChannelOpenFailed(TtsChannelOpenResult.FAILURE);
			return;
		}
		final TtsRtpChannel rtp = new TtsRtpChannel(operation.server_id, operation.localRtpIp, operation.localRtpPort,
				operation.resource);
		sipChannel.setRtpChannel(rtp);
		final MrcpTtsChannelTransportListener listener = new MrcpTtsChannelTransportListener(channel);
		sipChannel.addListener(listener);
		final String address = factory.getSipDestinationAddress();
		CallData data = null;
		// Remaining time before expiry. Below the minimum dial timeout, the dial is skipped as
		// EXPIRED and the expiration is set to now. Without the use-all-expiration flag, the fixed
		// dial timeout replaces it. With the flag it is capped at the default timeout.
		long timeout = operation.expirationTime - channel.now();
		if (timeout < Mrcpv2TtsServer.MIN_DIAL_TIMEOUT_MS) {
			log.debug(logPrefix() + "timeout for: {} has expired, skipping dial", operation);
			factory.removeSipChannel(stationName);
			operation.expirationTime = channel.now();
			channel.notifyChannelOpenFailed(TtsChannelOpenResult.EXPIRED);
			return;
		} else if (!channel.isUseAllExp()) {
			timeout = Mrcpv2TtsServer.DIAL_TIMEOUT_MS; // use default dial timeout
		} else if (timeout > Mrcpv2TtsServer.DEFAULT_TO_MS) {
			timeout = Mrcpv2TtsServer.DEFAULT_TO_MS; // make sure timeout not too large
		}
		data = sipChannel.dial(stationName + '@' + address, stationName, true, 0, null, (int) timeout);
		if ((data == null) || (data.iVal != 0)) {
			log.warn(logPrefix() + "SipChannel.dial failed for id=" + operation.server_id);
			// A null result or a nonzero iVal means the dial failed.
			factory.removeSipChannel(stationName);
			// dial results that mean the server is temporarily unavailable
			if (!channel.isUseAllExp()
					&& (data != null)
					&& ((data.iVal == -9)
							|| (data.iVal == -3) || (data.iVal == -5))) {
				// Codes -9, -3 and -5 count as temporary unavailability only when the flag is off,
				// and then the result is 0 rather than the failed code.
				operation.result = 0; // rejected
				channel.notifyChannelOpenFailed(TtsChannelOpenResult.TEMPORARY_UNAVAILABLE);
			} else {
				operation.result = TtsOperation.OPER_RESULT_FAILED;
				channel.notifyChannelOpenFailed(TtsChannelOpenResult.FAILURE);
			}
			return;
		}
		try {
			// The MRCP session ID, IP and port come from the RTP channel once the dial has
			// succeeded, so on failure the connected call must be hung up.
			mrcpChannel = factory.allocateMrcpChannel(rtp.getMrcpID(), rtp.getMrcpIP(), rtp.getMrcpPort());
		} catch (Exception ex) {
			log.warn(logPrefix() + "MRCP channel creation failed for id=" + operation.server_id, ex);
			sipChannel.hangUp();
			factory.removeSipChannel(stationName);
			channel.notifyChannelOpenFailed(TtsChannelOpenResult.FAILURE);
			return;
		}
		// The SIP side and the MRCP side share this listener, so call drops and MRCP events reach
		// the owner through one object.
		mrcpChannel.addEventListener(listener);
		operation.remoteRtpIp = rtp.getRemoteRtpIp();
		operation.remoteRtpPort = rtp.getRemoteRtpPort();
		operation.result = TtsOperation.OPER_RESULT_SUCCESS;
		channel.setSip(sipChannel);
		channel.setMrcp(mrcpChannel);
		channel.notifyChannelOpened(operation);
	}
}
