/*
 * Maps RTP channel operations, addressed by registration id, onto RtpChannel objects returned by a
 * subclass-supplied getRegisteredChannel. SDP accept and offer, address queries, digit relay,
 * codec changes and stopping media pass straight through and return the channel's result.
 * acceptAsync and setQualityListener instead install listeners that push results as asynchronous
 * responses under the request id. These listeners call finishAsyncOp when transmission ends and
 * ignore network errors.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.RtpChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;
import com.syratec.telecom.sdp.Sdp;

import java.net.InetSocketAddress;

import org.jboss.logging.Logger;

public abstract class TsRtpCtrlImpl extends TsIvrCtrlImpl implements RtpChannelsController {
	private static final Logger log_s = Logger.getLogger(TsRtpCtrlImpl.class);

	@Override
	protected Logger getLogger() {
		return log_s;
	}

	@Override
	public int accept(Long id, Sdp Offer) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("accept(self=%d, ... )", id));
		}
		RtpChannel channel = getRegisteredChannel(id);
		// Synchronous variant: the channel's int result goes back to the caller, whereas
		// acceptAsync reports through a response.
		return channel.accept(Offer);
	}

	@Override
	public InetSocketAddress getRemoteAddress(Long id) {
		RtpChannel channel = getRegisteredChannel(id);
		return channel.getRemoteAddress();
	}

	@Override
	public InetSocketAddress getLocalAddress(Long id) {
		RtpChannel channel = getRegisteredChannel(id);
		return channel.getLocalAddress();
	}

	@Override
	public void acceptAsync(final Long chanId, final Long rqId, Sdp Offer, final String callid) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("acceptAsync(self=%d, opId=%s, callid=%s)", chanId, rqId, callid));
		}
		RtpChannel channel = getRegisteredChannel(chanId);
		// The call ID is passed to the channel and also comes back in the result callback, which
		// forwards result, cause and call ID unchanged under rqId.
		channel.accept(new RtpOperationListener() {
			@Override
			public void onAcceptResult(Integer result, ResultCause cause, String callid) {
				sendAsynRsp(rqId, result, cause, callid);
			}

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onTransmissionEnded() {
				finishAsyncOp(rqId);
			}
		}, Offer, callid);
	}

	@Override
	public Sdp offer(Long id, String callid, Sdp Offer) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("offer(self=%d, ..)", id));
		}
		RtpChannel channel = getRegisteredChannel(id);
		// Returns whatever Sdp the channel produces for this call ID and offer.
		return channel.offer(callid, Offer);
	}

	@Override
	public int relayDigits(Long id, String digits, int duration) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("relayDigits(self=%d, digits=%s, duration=%d)", id, digits, duration));
		}
		RtpChannel channel = getRegisteredChannel(id);
		// Digits and duration are forwarded unchanged, and the channel's int result is returned as
		// is.
		return channel.relayDigits(digits, duration);
	}

	@Override
	public void stopRtp(Long id) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("stopRtp(self=%d)", id));
		}
		RtpChannel channel = getRegisteredChannel(id);
		channel.stopRtp();
	}

	/**
	 * The locator is only forwarded to the TsIvrCtrlImpl constructor.
	 */
	public TsRtpCtrlImpl(String locator, TsChannelRegistry registry, ListenerInvoker notifier) throws Exception {
		super(locator, registry, notifier);
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		super.notifyHostDown(hostname, type);
	}

	@Override
	public void resetQualityListener(Long chanId) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("resetQualityListener(self=%d)", chanId));
		}

		RtpChannel channel = getRegisteredChannel(chanId);
		// Passing null to the channel clears whatever quality listener setQualityListener
		// installed.
		channel.setQualityListener(null);
	}

	@Override
	public void setQualityListener(Long chanId, final Long opId) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("setQualityListener(self=%d, rqId=%d)", chanId, opId));
		}

		RtpChannel channel = getRegisteredChannel(chanId);
		// first response element tells the kind of statistics: 0 avg local, 1 avg remote, 2 RT local, 3 RT remote
		channel.setQualityListener(new RtpQualityStatsListener() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onTransmissionEnded() {
				finishAsyncOp(opId);
			}

			// Every statistics callback reports under the same opId, so a client sees a stream of
			// tagged responses until onTransmissionEnded closes it. For example, an average remote
			// report arrives as opId, 1, RTT, Loss, Jitter, MOS.
			@Override
			public void onAvgLocalQualityStatistics(double RTT, double Loss, double Jitter, double MOS) {
				sendAsynRsp(opId, 0, RTT, Loss, Jitter, MOS);
			}

			@Override
			public void onAvgRemoteQualityStatistics(double RTT, double Loss, double Jitter, double MOS) {
				sendAsynRsp(opId, 1, RTT, Loss, Jitter, MOS);
			}

			@Override
			public void onRTLocalQualityStatistics(double RTT, double Loss, double Jitter, double MOS) {
				sendAsynRsp(opId, 2, RTT, Loss, Jitter, MOS);
			}

			@Override
			public void onRTRemoteQualityStatistics(double RTT, double Loss, double Jitter, double MOS) {
				sendAsynRsp(opId, 3, RTT, Loss, Jitter, MOS);
			}

		});
	}

	@Override
	public void setCodecProfile(Long id, CodecProfile codecProfile) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("setCodecProfile(self=%d, ... )", id));
		}
		RtpChannel channel = getRegisteredChannel(id);
		channel.setCodecProfile(codecProfile);
	}

	/**
	 * Narrows the channel type to RtpChannel, and each concrete subclass decides how ids map to
	 * channels.
	 */
	@Override
	public abstract RtpChannel getRegisteredChannel(Long id);
}
