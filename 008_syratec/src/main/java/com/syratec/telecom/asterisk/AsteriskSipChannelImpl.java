package com.syratec.telecom.asterisk;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.SipChannel;

import java.net.InetAddress;
import java.util.Map;

/**
 * A SIP station (agent phone) known to AsteriskSipService. The stations register with the
 * Asterisk SIP proxy as its SIP peers; the station is rung and hung up over AMI as the base class
 * says, the dial naming the peer ("peer") and the domain's From id ("from"). Bridges go through
 * the RTP channel.
 */
public class AsteriskSipChannelImpl extends AsteriskNetworkChannelImpl implements SipChannel {

    private final String fromId;
    private final InetAddress proxyAddr;
    private final InetAddress backupProxyAddr;
    /**
     * False until setLocal is called, so a new station counts as remote.
     */
    private volatile boolean local;
    private volatile RtpChannel rtpChannel;

    public AsteriskSipChannelImpl(AsteriskService service, String username, String fromId, InetAddress proxyAddr,
                                  InetAddress backupProxyAddr) {
        super(service, username);
        this.fromId = fromId;
        this.proxyAddr = proxyAddr;
        this.backupProxyAddr = backupProxyAddr;
    }

    public String getUsername() {
        return name;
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

    @Override
    public String getInfo() {
        return name + " [from=" + fromId + ", proxy=" + hostOf(proxyAddr) + ", backup=" + hostOf(backupProxyAddr)
                + (local ? ", local" : ", remote") + (rtpChannel == null ? "" : ", rtp=" + rtpChannel)
                + (channelId == null ? "" : ", call=" + channelId) + "]";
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

    @Override
    protected Map<String, String> dialRoute(DialParams p) {
        // The dialled number itself is the SIP peer name.
        return fields("peer", p.getNumber(), "from", fromId);
    }

    /** The stations are kept by AsteriskSipService, not by the channel registrar. */
    @Override
    protected void doRegister(String regGroup) {
    }

    @Override
    protected void doUnregister() {
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        // Only END drops the RTP channel. Other shutdown states keep it.
        if (shutdownState == ChannelShutdownState.END) {
            rtpChannel = null;
        }
    }

    // ---------------------------------------------------------------- Channel

    @Override
    public int bridge(Channel bridgeTo) {
        // The field is read once so a concurrent shutdown can't null it between check and use.
        // Without an RTP channel the result is -1.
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
    public boolean isColocatedWith(Channel chan) {
        RtpChannel rtp = rtpChannel;
        // Without an RTP channel a station is colocated with nothing.
        return rtp != null && rtp.isColocatedWith(chan);
    }

    @Override
    public void releaseResources() {
        // Only drops the link to the RTP channel. A call in progress is not hung up here.
        rtpChannel = null;
    }

    @Override
    public int getBoardId() {
        RtpChannel rtp = rtpChannel;
        return rtp == null ? -1 : rtp.getBoardId();
    }
}
