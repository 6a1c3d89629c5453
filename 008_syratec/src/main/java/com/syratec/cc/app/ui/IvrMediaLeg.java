/*
 * Supplies an IVR channel to the bridging logic inherited from ChannelMediaLeg, taking it from a
 * tCall source chosen by role. It also forwards play, digit collection, record and stop requests
 * to that channel. The role must be set before the first bridge from RELEASED, because
 * allocateChannel reads it at that point.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;

import org.jboss.logging.Logger;

public class IvrMediaLeg extends ChannelMediaLeg<IvrChannel> {

    public enum IvrRole {
        IVR,                        /**Channel for processing leg in incoming tCall*/
        IVR_AMD,                    /**Channel for processing leg in leg transfered from AMD*/
        IVR_CAMPAIGN,                /**Channel for processing leg in leg transferred from campaign*/
        IVR_NO_MEDIA                /**Channel for processing leg in incoming tCall without media*/
    }

    /**
     * Defaults to IVR; changing it later does not affect a channel that is already allocated.
     */
    IvrRole role = IvrRole.IVR;

    public void setIvrRole(IvrRole role) {
        this.role = role;
    }

    public IvrMediaLeg(ChannelService cs, AppTCall tCall, Logger log) {
        super(cs, tCall, log);
    }

    @Override
    protected void allocateChannel() {
        // A second allocation is rejected with an exception rather than overwriting the channel
        // already held.
        if (getChannel() != null) {
            throw new CallProcessingException("IVR channel has been already allocated");
        }
        IvrChannel channel;
        switch (role) {
            case IVR_AMD:
                channel = getAppTCall().getIvrChannelForIvrTransfer();
                break;
            case IVR_CAMPAIGN:
                channel = getAppTCall().getIvrChannelForCampaignTransfer();
                break;
            case IVR_NO_MEDIA:
                channel = getAppTCall().getIvrChannelNoMedia();
                break;
            // IVR takes the tCall's ordinary IVR channel.
            default:
                channel = getAppTCall().getIvrChannel();
        }
        // The throw leaves the leg in RELEASED, because bridge does not store a new state.
        if (channel == null) {
            throw new OutOfResources("Could not get IVR channel");
        }
        setChannel(channel);
    }

    @Override
    protected void releaseChannel() {
        // Only logs when no channel is held, so a release without a channel does not throw.
        if (getChannel() == null) {
            getLog().error("Ivr channel is null on releaseIvrChannel");
        }
        else {
            getCS().releaseMediaChannel(getChannel());
            setChannel(null);
        }
    }

    /**
     * These operations need an allocated channel, meaning the leg has left RELEASED; the given
     * listener receives the channel's results.
     */
    public void play(PlayOperationListener listner, PlayParams params) {
        getChannel().play(listner, params);
    }

    public void getDigits(DigitOperationListener listner, GetDigitParams params) {
        getChannel().getDigits(listner, params);
    }

    public void record(RecordOperationListener listener, RecordParams params) {
        getChannel().record(listener, params);
    }

    public void stop() {
        getChannel().stop();
    }

}
