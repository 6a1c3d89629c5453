/*
 * Maps voice operations, addressed by registration id, onto VoiceChannel objects from a
 * subclass-supplied getRegisteredChannel. Tone calls return the channel's result at once. Digit
 * collection, playback and recording run asynchronously. Each installs a listener that sends the
 * outcome as a response under the request id, ends the request through finishAsyncOp when
 * transmission ends, and ignores network errors. Recording first resolves the ids of the channels
 * to record through the shared registry.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.Channel;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;
import com.syratec.telecom.registration.interfaces.channels.VoiceChannelsController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jboss.logging.Logger;

public abstract class TsVoiceCtrlImpl extends TsChannelCtrlImpl implements VoiceChannelsController {
	private static final Logger log_s = Logger.getLogger(TsChannelCtrlImpl.class);

	@Override
	protected Logger getLogger() {
		return log_s;
	}

	public TsVoiceCtrlImpl(TsChannelRegistry registry, ListenerInvoker notifier) {
		super(registry, notifier);
	}

	@Override
	public void notifyHostDown(String hostname, long type) {
		super.notifyHostDown(hostname, type);
	}

	@Override
	public void getDigitsAsync(final Long chanId, final Long rqId, GetDigitParams params) {
		if (log.isDebugEnabled()) {
			String msg = String.format("getDigitsAsync(self=%s, opId=%d)", getDesc(chanId), rqId);
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(chanId);
		// Collected digits arrive as a SecureValue and are forwarded with the cause as they are,
		// without being read here.
		channel.getDigits(new DigitOperationListener() {
			@Override
			public void onDigitResult(SecureValue digits, ResultCause cause) {
				sendAsynRsp(rqId, digits, cause);
			}

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onTransmissionEnded() {
				finishAsyncOp(rqId);
			}
		}, params);
	}

	@Override
	public void playAsync(final Long chanId, final Long rqId, PlayParams params) {
		if (log.isDebugEnabled()) {
			String msg = String.format("playAsync(self=%s, opId=%d)", getDesc(chanId), rqId);
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(chanId);
		channel.play(new PlayOperationListener() {

			@Override
			public void onPlayResult(Long playTime, ResultCause cause) {
				// The play time reported by the channel goes back in the response together with
				// the cause.
				sendAsynRsp(rqId, playTime, cause);
			}

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onTransmissionEnded() {
				finishAsyncOp(rqId);
			}
		}, params);
	}

	@Override
	public int playTone(Long id, int freq1, int freg2, int dcb1, int dcb2, int duration) {
		if (log.isDebugEnabled()) {
			String msg = String.format("playTone(self=%s, fq1=%d, dcb1=%s, dcb2=%d, drtn=%d)", getDesc(id), freq1, dcb1, dcb2, duration);
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(id);
		// Both frequencies and both levels go to the channel in this order: freq1, freg2, dcb1,
		// dcb2, then duration.
		return channel.playTone(freq1, freg2, dcb1, dcb2, duration);
	}

	@Override
	public int playTone(Long id, Tone tone, boolean toInternalSide) {
		if (log.isDebugEnabled()) {
			String msg = String.format("playTone(self=%s, tone=%s)", getDesc(id), tone.toString());
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(id);
		return channel.playTone(tone, toInternalSide);
	}

	@Override
	public int startPlayingTone(Long id, List<Tone> tones, boolean toInternalSide, long duration) {
		if (log.isDebugEnabled()) {
			String msg = String.format("startPlaying(self=%s, type=%s, toInternalSide=%s, duration=%d)", getDesc(id), tones.toString(),
			        toInternalSide ? "true" : "false", duration);
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(id);
		// The tone list, side flag and duration are passed to the channel unchanged.
		return channel.startPlayingTone(tones, toInternalSide, duration);
	}

	@Override
	public int stopPlayingTone(Long id) {
		if (log.isDebugEnabled()) {
			String msg = String.format("stopPlaying(self=%s)", getDesc(id));
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(id);
		return channel.stopPlayingTone();
	}

	@Override
	public void recordAsync(final Long chanId, final Long rqId, RecordParams params, Collection<Long> channels) {
		if (log.isDebugEnabled()) {
			String msg = String.format("recordAsync(self=%s, opId=%d)", getDesc(chanId), rqId);
			log.debug(msg);
		}
		VoiceChannel channel = getRegisteredChannel(chanId);
		List<com.syratec.telecom.Channel> channelsToRecord = new ArrayList<com.syratec.telecom.Channel>(channels.size());
		TsChannelRegistry registry = getRegistry();
		// Each id is resolved through the registry, and ids with no channel are logged and left
		// out, so the list can be shorter than the input. For example, ids 5 and 9 where only 5 is
		// registered yield a one-element list.
		for (Long eachId : channels) {
			Channel eachChannel = registry.findChannel(eachId);
			if (eachChannel != null) {
				channelsToRecord.add(eachChannel);
			} else {
				log.error("Asyn record: no channel with id " + eachId);
			}
		}
		// The resolved list is written into params, so the caller's RecordParams object is changed
		// before record starts.
		params.setChannels(channelsToRecord);
		RecordOperationListener rspHandler = new RecordOperationListener() {
			@Override
			public void onRecordResult(RecordResultCause cause) {
				sendAsynRsp(rqId, cause);
			}

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onTransmissionEnded() {
				finishAsyncOp(rqId);
			}
		};

		// Only the RecordResultCause is sent back under rqId, and onTransmissionEnded later closes
		// the request.
		channel.record(rspHandler, params);
	}

	@Override
	protected abstract VoiceChannel getRegisteredChannel(Long id);

}
