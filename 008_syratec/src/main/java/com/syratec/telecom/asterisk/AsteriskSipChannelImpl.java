package com.syratec.telecom.asterisk;

import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DialOperationListener;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.logging.Logger;

/**
 * A SIP station (agent phone) known to AsteriskSipService. In the Asterisk setup the stations
 * register with the Asterisk SIP proxy and their calls are set up by Asterisk itself, so this
 * channel only holds the station's identity and proxies: it places no calls of its own (dial
 * answers RESOURCE_UNAVAILABLE) and bridges through its RTP channel when one is set.
 */
public class AsteriskSipChannelImpl implements SipChannel {

    private static final Logger log = Logger.getLogger(AsteriskSipChannelImpl.class);

    private final String username;
    private final String fromId;
    private final InetAddress proxyAddr;
    private final InetAddress backupProxyAddr;
    private volatile boolean local;
    private volatile RtpChannel rtpChannel;
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();
    private final List<ChannelListener> channelListeners = new CopyOnWriteArrayList<ChannelListener>();

    public AsteriskSipChannelImpl(String username, String fromId, InetAddress proxyAddr, InetAddress backupProxyAddr) {
        this.username = username;
        this.fromId = fromId;
        this.proxyAddr = proxyAddr;
        this.backupProxyAddr = backupProxyAddr;
    }

    public String getUsername() {
        return username;
    }

    public String getFromId() {
        return fromId;
    }

    /** The channel was made on this host (not a copy of another host's station). */
    public void setLocal() {
        this.local = true;
    }

    public boolean isRemote() {
        return !local;
    }

    public String getInfo() {
        return username + " [from=" + fromId + ", proxy=" + hostOf(proxyAddr) + ", backup=" + hostOf(backupProxyAddr)
                + (local ? ", local" : ", remote") + (rtpChannel == null ? "" : ", rtp=" + rtpChannel) + "]";
    }

    private static String hostOf(InetAddress a) {
        return a == null ? null : a.getHostAddress();
    }

    @Override
    public RtpChannel getRtpChannel() {
        return rtpChannel;
    }

    @Override
    public void setRtpChannel(RtpChannel rtpChannel) {
        this.rtpChannel = rtpChannel;
    }

    // ---------------------------------------------------------------- NetworkInterfaceChannel

    @Override
    public int acceptIncomingCall(Long participantId) {
        return -1;
    }

    @Override
    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int dial(DialOperationListener listener, DialParams params) {
        log.warn(username + ": calls to SIP stations are placed by Asterisk, not by this channel");
        listener.onDialResult(new CallData(-8), ResultCause.OK());
        listener.onTransmissionEnded();
        return 0;
    }

    @Override
    public CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
        CallData data = new CallData(-8);
        data.setCallID(callId);
        return data;
    }

    @Override
    public String getANI() {
        return null;
    }

    @Override
    public String getDNIS() {
        return null;
    }

    @Override
    public String getSipCallId() {
        return null;
    }

    /** Nothing to hang up: the station's calls belong to Asterisk. */
    @Override
    public int hangUp() {
        return 0;
    }

    @Override
    public boolean hasConnection() {
        return false;
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        if (shutdownState == ChannelShutdownState.END) {
            rtpChannel = null;
        }
    }

    // ---------------------------------------------------------------- Channel

    @Override
    public int bridge(Channel bridgeTo) {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.bridge(bridgeTo);
    }

    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.bridge(bridgeTo, duplexFlag);
    }

    @Override
    public int breakBridge(Channel breakFrom) {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.breakBridge(breakFrom);
    }

    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.breakBridge(breakFrom, duplexFlag);
    }

    @Override
    public String getChannelName() {
        return username;
    }

    @Override
    public boolean isColocatedWith(Channel chan) {
        RtpChannel rtp = rtpChannel;
        return rtp != null && rtp.isColocatedWith(chan);
    }

    @Override
    public int reset() {
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public void shutdown() {
        for (ChannelListener l : channelListeners) {
            l.onChannelShutdown(ChannelShutdownState.END);
        }
    }

    @Override
    public void allocateResources(ChannelMode mode) {
    }

    @Override
    public void releaseResources() {
        rtpChannel = null;
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        if (listener != null && !channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    @Override
    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    @Override
    public int getBoardId() {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.getBoardId();
    }

    @Override
    public String toString() {
        return "AsteriskSipChannel[" + username + "]";
    }
}
