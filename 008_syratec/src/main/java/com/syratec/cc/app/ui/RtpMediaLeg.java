/*
 * Binds a single RTP channel to a call's media leg. allocateChannel takes an RTP-mode channel from
 * the call and refuses to run while one is held. releaseChannel returns the channel to the channel
 * service and clears it, so a later allocate can succeed again.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.interfaces.ChannelMode;

import org.jboss.logging.Logger;

public class RtpMediaLeg extends ChannelMediaLeg<RtpChannel> {

    public RtpMediaLeg(final ChannelService cs, final AppTCall tCall, final Logger log) {
        super(cs, tCall, log);
    }

    @Override
    protected void allocateChannel() {
        // Allocating twice without a release throws CallProcessingException instead of replacing
        // the held channel.
        if (getChannel() != null) {
            throw new CallProcessingException("RTP channel has been already allocated");
        }
        final RtpChannel channel = getAppTCall().getMediaChannel(ChannelMode.RTP);
        // A null channel from the call is reported as OutOfResources, and the leg stays without a
        // channel.
        if (channel == null) {
            throw new OutOfResources("Could not get RTP channel");
        }
        setChannel(channel);
    }

    @Override
    protected void releaseChannel() {
        // Releasing with no channel only logs an error, so a repeated release does not throw.
        if (getChannel() == null) {
            getLog().error("RTP channel is null on releaseRtpChannel");
        } else {
            getCS().releaseMediaChannel(getChannel());
            setChannel(null);
        }
    }
}
