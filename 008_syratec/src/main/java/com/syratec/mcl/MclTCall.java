/*
 * Adapts a generic call to MCL channels. A connection request for a PSTN channel that has no call
 * id yet is parked in delayedChannels, and a channel-create listener routes it later under the
 * call lock; every other request goes to the base routing. Removing a leg checks the parked map
 * first. Each IVR accessor asks the channel service for the channel type its use needs. Playing a
 * tone or running AI attaches a temporary leg, then removes it and releases the IVR channel: in
 * finally for the tone, and in the result callback for AI.
 */
package com.syratec.mcl;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.AppConnectionRequest;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.AppTLeg;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.app.exceptions.TCallConcurrentException;
import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.mcl.api.MclApi;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.NASFile;
import com.syratec.util.StrUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public class MclTCall extends AppTCall {
    final MclChannelService chanService;
    final ExecutorService executor;
    final MclApi api;
    final MclTCallSchema scheema;
    /**
     * Legs created for PSTN channels that still lack a call id, keyed by channel. An entry lives
     * from leg creation until the channel-create event or removeLegForChannelEx takes it out,
     * whichever comes first.
     */
    final Map<VoiceChannel, AppTLeg> delayedChannels = new HashMap();

    public MclTCall(CallCenterService ccs, MclApi api, ExecutorService executor, MclChannelService chanService,
                    MclTCallSchema scheema) {
        super(ccs, scheema);
        this.api = api;
        this.executor = executor;
        this.chanService = chanService;
        this.scheema = scheema;
    }

    @Override
    protected AppTLeg createAndRouteLegEx(AppConnectionRequest req)
            throws TCallConcurrentException {
        var voiceChannel = req.getVoiceChannel();
        // Only MCL PSTN channels can be delayed. Any other channel, or a PSTN channel that already
        // has a call id, is routed right away by the base class at the end.
        if (voiceChannel instanceof MclPstnChannel) {
            MclPstnChannel chan = (MclPstnChannel) voiceChannel;
            if (StrUtils.isEmpty(chan.getCallId())) {
                // routing is delayed until the channel gets its call id
                boolean result = chan.addChannelCreateListener((event, obj) ->
                {
                    // The listener runs as a callback from the channel, so it takes the call lock
                    // itself before it touches delayedChannels and routes.
                    TCLock lock = lock();
                    try {
                        // Removing the entry, rather than reading it, means the leg is routed at
                        // most once. A leg already taken out by removeLegForChannelEx is skipped
                        // here.
                        AppTLeg leg = delayedChannels.remove(voiceChannel);
                        if (leg != null) {
                            super.routeLegsEx(legAsMap(leg));
                        }
                    } catch (TCallConcurrentException ex) {
                        error("TCallConcurrentException", ex);
                    } finally {
                        lock.unlock();
                    }
                });
                // When addChannelCreateListener returns false, nothing is parked and the request
                // falls through to normal routing below.
                if (result) {
                    AppTLeg leg = scheema.createLeg(req, this);
                    delayedChannels.put(voiceChannel, leg);
                    return leg;
                }
            }
        }
        return super.createAndRouteLegEx(req);
    }

    @Override
    protected AppTLeg removeLegForChannelEx(VoiceChannel voiceChannel)
            throws TCallConcurrentException {
        // A parked leg was never routed, so it is returned directly and the base removal is not
        // called for it.
        AppTLeg leg = delayedChannels.remove(voiceChannel);
        if (leg != null) {
            return leg;
        }
        return super.removeLegForChannelEx(voiceChannel);
    }

    @Override
    public IvrChannel getIvrChannelForRecording() {
        // The recorder joins as a silent conferee in RECORD mode. MclTCallSchema.isConfNeeded does
        // not count RECORD legs as IVRs, so adding a recorder does not by itself force a
        // conference.
        MclIvrChannel channel = chanService.getIvrChannel(MclChannel.MclChannelType.IVR);
        addLegForChannels(channel, null, ConferenceChannel.ConfereeRole.SILENT_ROLE, ChannelDuplexMode.RECORD, "record");
        return channel;
    }

    @Override
    public IvrChannel getIvrChannel() {
        return chanService.getIvrChannel(MclChannel.MclChannelType.IVR);
    }

    @Override
    public IvrChannel getIvrChannelForCampaignTransfer() {
        return chanService.getIvrChannel(MclChannel.MclChannelType.CAMPAIGN);
    }

    @Override
    public IvrChannel getIvrChannelNoMedia() {
        // Domain config picks the type: IVR_NO_MEDIA when the bridge is used for supervised
        // transfer, otherwise IVR. The schema ignores IVR_NO_MEDIA legs when it decides whether a
        // conference is needed.
        return chanService.getIvrChannel(api.getMclService()
                                         .getConfigMgr()
                                         .isUseBridgeForSupTransfer(api.getDomainId()) ?
                                         MclChannel.MclChannelType.IVR_NO_MEDIA :
                                         MclChannel.MclChannelType.IVR);
    }

    @Override
    public IvrChannel getIvrChannelForIvrTransfer() {
        MclIvrChannel ivr = chanService.getIvrChannel(MclChannel.MclChannelType.IVR);
        ivr.setRealSilenceDetection();
        return ivr;
    }

    @Override
    public void playConferenceTone() {
        IvrChannel ivr = chanService.getIvrChannel(MclChannel.MclChannelType.PLAYER);
        // The PLAYER channel can be null, and that case is only logged. Otherwise the leg is added
        // before the tone and removed after it, and releaseIvrChannel in finally returns the
        // channel whether or not the tone played.
        if (ivr != null) {
            try {
                addLegForChannel(ivr, "Conference connection tone");
                ivr.playTone(500, 0, 0, 0, 200);
                removeLegForChannel(ivr);
            } catch (CallProcessingException e) {
                error(" - Couldn't play connection tone", e);
            } finally {
                releaseIvrChannel(ivr);
            }
        } else {
            error(" - Could not get ivr channel to play tone to conference", null);
        }
    }

    @Override
    public NASFile getNasFileForRecording(String callSessionId, Long agentId) {
        // Mcl don't record to NAS
        return null;
    }

    @Override
    public void playAI(Consumer<AiTransferResult> listener, AiTransferParams params) {
        MclIvrChannel ai = chanService.getIvrChannel(MclChannel.MclChannelType.IVR);
        addLegForChannel(ai, "AI processing");
        // Cleanup happens in the result callback: the leg is removed and the channel released
        // before the caller's listener gets the result.
        ai.playAI(r -> {
            removeLegForChannel(ai);
            releaseIvrChannel(ai);
            listener.accept(r);
        }, params);
    }

    @Override
    public void acceptCallForChannel(NetworkInterfaceChannel channel, Long participantId,
                                     Consumer<Boolean> listener) {
        var chan = chanService.retrievePstnChannel(channel);
        if (chan != null) {
            chan.acceptIncomingCall(participantId, listener);
        } else {
            // With no PSTN channel found, the listener still receives false, but on the executor
            // rather than on the calling thread.
            executor.execute(() -> listener.accept(false));
        }
    }

    @Override
    public IvrChannel getAgentIvrChannel(Long userId) {
        // The agent IVR is tagged with the user id. In MclTCallSchema.bridge, a channel with a
        // non-null user id issues its bridge toward each peer first.
        var ivrChannel = chanService.getIvrChannel(MclChannel.MclChannelType.AGENT_IVR);
        ivrChannel.setUserId(userId);
        return ivrChannel;
    }
}
