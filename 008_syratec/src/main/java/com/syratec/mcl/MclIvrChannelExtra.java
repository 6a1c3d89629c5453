/*
 * Supplies default bodies for the media, text-to-speech, MCL channel and recognizer interfaces, so
 * a concrete subclass only has to write the operations it supports. Most methods log an error with
 * a stack trace through one shared helper, then return a neutral value such as null, 0, -1 or
 * false, and touch no channel state. Listener registration and resource calls are silent no-ops
 * instead, and getUserId and isActive answer null and false without logging. The class holds no
 * fields beyond its logger.
 */
package com.syratec.mcl;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsException;

import java.net.InetSocketAddress;

import org.jboss.logging.Logger;

public abstract class MclIvrChannelExtra implements MediaChannel, TtsChannel, MclChannel, RecognizerChannel {
	private static final Logger log = Logger.getLogger(MclIvrChannelExtra.class);
	/**
	 * Passing a freshly built exception puts a stack trace in the log entry, which shows which
	 * caller reached the stub. Nothing is thrown, so the caller carries on with the stub's return
	 * value.
	 */
	private static void error() {
		log.error("Unused method invoked", new Exception());
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		error();
		return null;
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		error();
		return null;
	}

	@Override
	public void shutdown() {
		error();
	}

	@Override
	public int bridge(Channel bridgeTo) {
		error();
		// The other int stubs return 0, but bridge returns -1, so a caller that tests for a
		// negative result treats the bridge as failed.
		return -1;
	}

	@Override
	public int stopPlayingTone() {
		error();
		return 0;
	}

	@Override
	public void Pause() throws TtsException {
		error();
	}

	@Override
	public void Resume() throws TtsException {
		error();
	}

	@Override
	public Sdp offer(String callid, Sdp remoteOffer) {
		error();
		return null;
	}

	@Override
	public int accept(Sdp offer) {
		error();
		return 0;
	}

	@Override
	public void accept(RtpOperationListener listener, Sdp offer, String callid) {
		error();
	}

	@Override
	public void stopRtp() {
		error();
	}

	@Override
	public int relayDigits(String digits, int duration) {
		error();
		return 0;
	}

	@Override
	public void setQualityListener(RtpQualityStatsListener lst) {
		error();
	}

	@Override
	public void setCodecProfile(CodecProfile codecProfile) {
		error();
	}

	@Override
	public boolean hasConnection() {
		error();
		return false;
	}

	@Override
	public int acceptIncomingCall(Long participantId) {
		error();
		return 0;
	}

	@Override
	public CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
		error();
		return null;
	}

	@Override
	public int dial(DialOperationListener listener, DialParams params) {
		error();
		return 0;
	}

	@Override
	public int hangUp() {
		error();
		return 0;
	}

	@Override
	public String getANI() {
		error();
		return null;
	}

	@Override
	public String getDNIS() {
		error();
		return null;
	}

	public void removeAllListeners() {
		error();
	}

	public void removeAllListenersExcept(NetworkListener listener) {
		error();
	}

	@Override
	public int getBoardId() {
		error();
		return 0;
	}

	@Override
	public void analyze(AnalyzeListener listener, AnalyzeParams params) {
		error();
	}

	@Override
	public boolean canDoCallAnalysis() {
		error();
		return false;
	}

	@Override
	public void setCanDoCallAnalysis(boolean b) {
		error();
	}

	@Override
	public boolean isColocatedWith(Channel chan) {
		error();
		return false;
	}

	/**
	 * From here down to removeListener, the listener and resource calls do nothing and log
	 * nothing, so registering or releasing on this channel leaves no trace.
	 */
	@Override
	public void addListener(NetworkListener listener, MclPstnChannel.NotificationPriority priority) {

	}

	@Override
	public void allocateResources(ChannelMode mode) {

	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void addChannelListener(ChannelListener listener) {

	}

	@Override
	public void removeChannelListener(ChannelListener listener) {

	}

	@Override
	public void addListener(NetworkListener listener) {

	}

	@Override
	public void removeListener(NetworkListener listener) {

	}

	@Override
	public Long getUserId() {
		// Returns null without logging, so callers must handle a missing user id themselves.
		return null;
	}

	@Override
	public void subscribe(MclChannelListener.MclChannelEvent event, MclChannelListener l) {
		error();
	}

	@Override
	public void unsubscribe(MclChannelListener.MclChannelEvent event, MclChannelListener l) {
		error();
	}

	@Override
	public boolean isActive() {
		// Reports the channel as inactive without logging, so a status check never writes the
		// error stack trace.
		return false;
	}
}
