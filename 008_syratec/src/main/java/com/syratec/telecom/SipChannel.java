package com.syratec.telecom;

/**
 * A SIP signalling channel; its media runs on the RTP channel set on it.
 */
public interface SipChannel extends NetworkInterfaceChannel, ChannelListener {

    RtpChannel getRtpChannel();

    /**
     * The media of this signalling channel runs on the RTP channel set here.
     */
    void setRtpChannel(RtpChannel rtpChannel);
}
