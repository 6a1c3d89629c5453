/*
 * Stands in for an RTP media channel. When the class loads it binds two UDP sockets on fixed local
 * ports. offer builds an SDP that advertises the RTP port with PCMU, PCMA and telephone-event
 * formats at the local host address, and accept always reports success to its listener. Most other
 * RtpChannel operations do nothing and return 0, false, null or -1 without touching the sockets.
 * The sockets are shared by every instance; the only per-instance state is the id.
 */
package com.syratec.tts;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.AsyncOpResultListener;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.Tone;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Collection;
import java.util.List;

import org.jboss.logging.Logger;

public class TestRtpChannel implements RtpChannel
{
    private static final Logger log = Logger.getLogger(TestRtpChannel.class);
    /**
     * This is the RTP port advertised in every offer and bound by the static socket; the RTCP port
     * is this value plus one.
     */
    public final static int rtpPort = 10200;
    public final static int rtcpPort = 10201;

    long     id;
    /**
     * Shared by every instance and bound once at class initialization, so creating more channels
     * never opens more sockets.
     */
    static DatagramSocket rtpS;
    static DatagramSocket rtcpS;
    static boolean m_socket_init = false;

    static {
        // Runs during class initialization. If either port is already in use, the exception is
        // logged, m_socket_init stays false and class loading still succeeds. If the RTP bind
        // succeeds but the RTCP bind fails, rtpS stays open and rtcpS stays null.
        try {
            rtpS = new DatagramSocket(rtpPort);
            rtcpS = new DatagramSocket(rtcpPort);
            m_socket_init = true;
        }
        catch (Exception e) {
            log.error("can't create fake RTP socket, exception=", e);
        }
    }

    /**
     * Only stores the id; nothing in the constructor touches a socket.
     */
    public TestRtpChannel(long id) throws SocketException {
        this.id = id;
    }

    /**
     * Ignores callid and remoteOffer, so every call builds the same single-media SDP. Returns null
     * if building the SDP or resolving the local host throws.
     */
    public Sdp offer(String callid, Sdp remoteOffer) {
        if( log.isDebugEnabled() )
            log.debug("do offer");
        Sdp sdp = null;
        try {
            SdpFactory factory = new SdpFactoryImpl();
            sdp = factory.createSdp();

            SdpMedia media = factory.createMedia();
            media.setPort(rtpPort);
            // Static payload types 0 and 8 at 8000 Hz with one channel, plus dynamic type 101 for
            // DTMF events with no channel count.
            media.addFormat("0", "PCMU", 8000, "1");
            media.addFormat("8", "PCMA", 8000, "1");
            media.addFormat("101", "telephone-event", 8000, null);

            sdp.getMedias().add(media);

            // The connection address is whatever InetAddress.getLocalHost resolves to. The sockets
            // are bound on the wildcard address, so the advertised address is not tied to a
            // particular interface.
            sdp.setConnection(factory.createConnection(InetAddress.getLocalHost().getHostAddress()));

            return sdp;
        } catch(Exception e) {
            log.error("could not create session description", e);
            return null;
        }
    }

    /**
     * Logs the offer at debug level and always returns 0, so the listener variant below always
     * reports success.
     */
    public int accept(Sdp offer) {
        if( log.isDebugEnabled() )
            log.debug("accept processing SDP " + offer);
        return 0;
    }

    public void accept(RtpOperationListener listener, Sdp offer, String callid) {
        int cause = 0;
        // A result of 0 maps to cause 0 and any non-zero result maps to cause -1. The listener is
        // called synchronously on the caller's thread.
        int result = accept(offer);
        if( result != 0 )
            cause = -1;
        listener.onAcceptResult(result, new ResultCause(cause), callid);
    }

    public void stopRtp() {}

    public int relayDigits(String digits, int from_local) {
        return 0;
    }

    /**
     * No listener is notified here, and the same holds for record, getDigits and analyze.
     */
    public void play(PlayOperationListener listener, PlayParams params) {
    }

    public int playTone(int freq1, int freg2, int dcb1, int dcb2, int duration) {
        return 0;
    }


    public int playTone(Tone tone, boolean toInternalSide) {
        return 0;
    }


    public int startPlayingTone(List<Tone> toneList, boolean toInternalSide, long duration) {
        return 0;
    }


    public int stopPlayingTone() {
        return 0;
    }


    public void record(RecordOperationListener listener, RecordParams params) {
    }

    public int recordMultipleChannels(String filename, Collection channels) {
        return 0;
    }

    public int recordChannel(String filename, Channel channel) {
        return 0;
    }

    public void getDigits(DigitOperationListener listener, GetDigitParams params) {
    }

    public boolean getDigitsAsync(AsyncOpResultListener requestor, int firstDigTimeout, int interDigTimeout, int maxDigits,
            char termDigit, boolean treatAsDiscAfterDigits) {
        return false;
    }

    public void cancelAsyncNotify(AsyncOpResultListener requestor) {
    }

    public void shutdown() {
    }

    public String getChannelName() {
        return null;
    }

    public int bridge(Channel channel) {
        return 0;
    }

    public int bridge(Channel channel, boolean contextBridge) {
        return 0;
    }

    public int breakBridge(Channel channel) {
        return 0;
    }

    public int breakBridge(Channel channel, boolean contextBridge) {
        return 0;
    }

    public int reset() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public boolean isColocatedWith(Channel channel) {
        return false;
    }

    public void setQualityListener(RtpQualityStatsListener rtpQualityStatsListener) {
    }

    public void setCodecProfile(CodecProfile codecProfile) {
    }

    public void analyze(AnalyzeListener listener, AnalyzeParams params) {
    }

    public boolean canDoCallAnalysis() {
        return false;
    }

    public void setCanDoCallAnalysis(boolean canDoCallAnalysis) {
    }

    public InetSocketAddress getRemoteAddress() {
        return null;
    }

    public InetSocketAddress getLocalAddress() {
        return null;
    }

    public void allocateResources(ChannelMode channelMode) {
    }

    public void releaseResources() {
    }

    public void addChannelListener(ChannelListener channelListener) {
    }

    public void removeChannelListener(ChannelListener channelListener) {
    }

    /**
     * Returns -1 rather than a board index.
     */
    @Override
    public int getBoardId() {
        return -1;
    }

}
