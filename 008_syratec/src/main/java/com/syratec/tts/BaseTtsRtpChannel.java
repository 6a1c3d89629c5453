/*
 * Holds the endpoints of a speech-resource channel. The local RTP address and port come from the
 * constructor, while the MRCP control address, port and channel id and the remote RTP address and
 * port are taken from an SDP offer in accept. The listener form of accept runs the same SDP
 * parsing and reports the outcome with the given call id. The remaining RtpChannel operations here
 * return constants such as 0, false, null or -1, or do nothing. The setters let callers overwrite
 * any stored endpoint directly.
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
import com.syratec.telecom.sdp.SdpConnection;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.tts.interfaces.TtsResourceType;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.jboss.logging.Logger;

public abstract class BaseTtsRtpChannel implements RtpChannel {
    private static final Logger LOGGER = Logger.getLogger(TtsRtpChannel.class);

    protected long id;

    /**
     * Local RTP endpoint, set by the constructors and setters; accept never changes it.
     */
    protected InetAddress localRtpIp = null;
    protected int localRtpPort = 0;

    /**
     * Filled by accept from the audio RTP/AVP media line, and stays null and 0 until then.
     */
    protected InetAddress remoteRtpIp = null;
    protected int remoteRtpPort = 0;

    /**
     * MRCP control endpoint and channel id, filled by accept from the TCP/MRCPv2 application media
     * line.
     */
    protected InetAddress mrcpIP;
    protected int mrcpPort;
    protected String mrcpID;

    protected TtsResourceType resource = TtsResourceType.SPEECHSYNTH;

    /**
     * Delegates with SPEECHSYNTH as the resource.
     */
    BaseTtsRtpChannel(long id, InetAddress rtpIp, int rtpPort) {
        this(id, rtpIp, rtpPort, TtsResourceType.SPEECHSYNTH);
    }

    BaseTtsRtpChannel(long id, InetAddress rtpIp, int rtpPort, TtsResourceType resource) {
        this.id = id;
        localRtpIp = rtpIp;
        localRtpPort = rtpPort;
        this.resource = resource;
    }

    /**
     * Returns 0 for every offer, including null, which changes no field. Media lines are matched
     * case-insensitively on type and transport, and any other media is skipped.
     */
    public int accept(Sdp offer) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("accept processing " + offer);

        if (offer != null) {
            // Starts from the session-level connection. Because conn is reassigned and never
            // reset, a media-level connection on one line also applies to later lines that have
            // none of their own. For example, an MRCP line with its own address followed by an
            // audio line without one sets remoteRtpIp to the MRCP address.
            SdpConnection conn = offer.getConnection();
            for (SdpMedia m : offer.getMedias()) {
                if ("application".equalsIgnoreCase(m.getType()) && "TCP/MRCPv2".equalsIgnoreCase(m.getTransport())) {
                    SdpConnection mc = m.getFirstConnection();
                    if (mc != null) {
                        conn = mc;
                    }
                    if (conn != null) {
                        try {
                            // If the name can't be resolved, the warning is logged and the earlier
                            // mrcpIP stays; the port and channel id below are still taken.
                            mrcpIP = InetAddress.getByName(conn.getAddress());
                        } catch (UnknownHostException e) {
                            LOGGER.warn("Can't parse MRCP IP address", e);
                        }
                    }
                    mrcpPort = m.getPort();

                    // The channel attribute replaces mrcpID only when present, so an offer without
                    // it keeps the previous id.
                    String channel = m.getFirstAttribute("channel");
                    if (channel != null) {
                        mrcpID = channel;
                    }
                } else if ("audio".equalsIgnoreCase(m.getType()) && "RTP/AVP".equalsIgnoreCase(m.getTransport())) {
                    SdpConnection mc = m.getFirstConnection();
                    if (mc != null) {
                        conn = mc;
                    }
                    if (conn != null) {
                        try {
                            // Same rule as for MRCP: a resolve failure keeps the old remoteRtpIp
                            // while the port is still updated.
                            remoteRtpIp = InetAddress.getByName(conn.getAddress());
                        } catch (UnknownHostException e) {
                            LOGGER.warn("Can't parse remote IP address", e);
                        }
                    }
                    remoteRtpPort = m.getPort();
                }
            }
        }
        return 0;
    }

    /**
     * Maps result 0 to cause 0 and anything else to cause -1. With accept(Sdp) as defined here,
     * the listener always gets result 0 and cause 0.
     */
    public void accept(RtpOperationListener listener, Sdp offer, String callid) {
        int cause = 0;
        int result = accept(offer);
        if (result != 0) {
            cause = -1;
        }
        listener.onAcceptResult(result, new ResultCause(cause), callid);
    }

    public InetSocketAddress getRemoteAddress() {
        return null;
    }

    public InetSocketAddress getLocalAddress() {
        return null;
    }

    public InetAddress getMrcpIP() {
        return mrcpIP;
    }

    public int getMrcpPort() {
        return mrcpPort;
    }

    public String getMrcpID() {
        return mrcpID;
    }

    public void stopRtp() {
    }

    public int relayDigits(String digit, int length) {
        return 0;
    }

    public void play(PlayOperationListener listener, PlayParams params) {
    }

    public int playTone(int freq1, int freg2, int dcb1, int dcb2, int duration) {
        return 0;
    }

    public int playTone(Tone tone, boolean toInternalSide) {
        return 0;
    }

    public int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration) {
        return 0;
    }

    public int stopPlayingTone() {
        return 0;
    }

    public void record(RecordOperationListener listener, RecordParams params) {
    }

    public void getDigits(DigitOperationListener listener, GetDigitParams params) {
    }

    public boolean getDigitsAsync(AsyncOpResultListener requestor, int maxDigits, int termChar, int delay,
                                  char termDigit, boolean needsSeq) {
        return false;
    }

    public void cancelAsyncNotify(AsyncOpResultListener requestor) {
    }

    public void shutdown() {
    }

    public String getChannelName() {
        return null;
    }

    public int bridge(Channel br) {
        return 0;
    }

    public int bridge(Channel br, boolean isDeep) {
        return 0;
    }

    public int breakBridge(Channel br) {
        return 0;
    }

    public int breakBridge(Channel br, boolean isDeep) {
        return 0;
    }

    public int reset() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public boolean isColocatedWith(Channel otherChannel) {
        return false;
    }

    public void setQualityListener(RtpQualityStatsListener lst) {
    }

    public void setCodecProfile(CodecProfile profileId) {
    }

    public void analyze(AnalyzeListener listener, AnalyzeParams params) {
    }

    public boolean canDoCallAnalysis() {
        return false;
    }

    public void setCanDoCallAnalysis(boolean canDoAnalysis) {
    }

    public int getBoardId() {
        return -1;
    }

    public void allocateResources(ChannelMode mode) {
    }

    public void releaseResources() {
    }

    public void addChannelListener(ChannelListener listener) {
    }

    public void removeChannelListener(ChannelListener listener) {
    }

    /**
     * These setters overwrite endpoint fields directly, and a later accept can overwrite the
     * remote and MRCP ones again.
     */
    public void setLocalRtpIp(InetAddress localRtpIp) {
        this.localRtpIp = localRtpIp;
    }

    public InetAddress getLocalRtpIp() {
        return localRtpIp;
    }

    public void setLocalRtpPort(int localRtpPort) {
        this.localRtpPort = localRtpPort;
    }

    public int getLocalRtpPort() {
        return localRtpPort;
    }

    public void setRemoteRtpIp(InetAddress remoteRtpIp) {
        this.remoteRtpIp = remoteRtpIp;
    }

    public InetAddress getRemoteRtpIp() {
        return remoteRtpIp;
    }

    public void setRemoteRtpPort(int remoteRtpPort) {
        this.remoteRtpPort = remoteRtpPort;
    }

    public int getRemoteRtpPort() {
        return remoteRtpPort;
    }

    public void setMrcpIP(InetAddress mrcpIP) {
        this.mrcpIP = mrcpIP;
    }

    public void setMrcpPort(int mrcpPort) {
        this.mrcpPort = mrcpPort;
    }

    public void setMrcpID(String mrcpID) {
        this.mrcpID = mrcpID;
    }
}
