/*
 * Decides how the legs of one call are connected on MCL: either by direct bridges between pairs of
 * channels, or by putting the PSTN call ids into a single MCL conference. The channels map holds
 * every routed MclChannel with its leg and feeds each routing decision. The conference field is
 * non-null only after createConferenceSync succeeds, and it is cleared when the last leg is split
 * off. routeLegs joins an existing conference, creates one when isConfNeeded says so, or else
 * bridges, and splitLegs undoes whichever path was taken. Creating a conference blocks on MCL
 * events delivered through a registered listener, each wait bounded by a timeout taken from a
 * system property.
 */
package com.syratec.mcl;

import com.syratec.cc.app.AppConnectionRequest;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.AppTLeg;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.app.TCallSchema;
import com.syratec.cc.app.exceptions.TCallConcurrentException;
import com.syratec.concurrent.SyncResultListener;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.api.MclListener;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MclTCallSchema implements TCallSchema, ChannelListener {

    final MclApi api;
    /**
     * Set by a successful createConferenceSync and nulled by clearConf. routeLegs and splitLegs
     * branch on whether it is null.
     */
    MclConference conference;
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Routed channels with their legs. bridge adds its new entries only after all pairwise
     * bridging is done.
     */
    Map<MclChannel, AppTLeg> channels = new HashMap();
    final MclChannelService cs;
    /**
     * In milliseconds, read once when the class loads, 4000 by default. It bounds each of the two
     * waits in createConferenceSync.
     */
    private static final int WAIT_CONFERENCE_TIMEOUT = PropUtil.getSystemPropertyInt("com.syratec.mcl.waitConferenceTimeout", 4000);

    public MclTCallSchema(MclApi api, MclChannelService cs) {
        this.api = api;
        this.cs = cs;
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        // NoOp
    }

    MclChannel getChannel(AppTLeg leg) {
        return cs.getMclChannel(leg.getVoiceChannel());
    }

    /**
     * Counts over both the legs being routed and those already in channels. Example: two PSTN legs
     * plus a playing IVR give true; two PSTN legs plus only a RECORD IVR give false; three PSTN
     * legs give true; any CAMPAIGN leg returns true at once.
     */
    boolean isConfNeeded(Collection<AppTLeg> legs) {
        int numPstn = 0;
        int numIvr = 0;
        Collection<AppTLeg> legSet = legs;
        // first pass counts the new legs, second pass the already routed ones
        for (int i = 0; i < 2; i++, legSet = channels.values()) {
            if (legSet != null) {
                for (AppTLeg leg : legSet) {
                    MclChannel channel = getChannel(leg);
                    switch (channel.getType()) {
                        case BRIDGE_PLAYER:
                        case IVR_NO_MEDIA:
                        case AGENT_IVR:
                            // continue moves to the next leg and skips the RECORD check below.
                            // Only types not listed in this switch reach that check.
                            continue;
                        case PSTN:
                            numPstn++;
                            continue;
                        case CAMPAIGN:
                            return true;
                    }
                    if (!leg.getMode().equals(ChannelDuplexMode.RECORD)) {
                        numIvr++;
                    }
                }
            }
        }
        if (numPstn > 2) {
            return true;
        } else if (numPstn == 2 && numIvr > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the MCL event listener and drops the conference, so the next routeLegs takes the
     * non-conference path again.
     */
    private void clearConf(String confEventId) {
        api.removeMclListener(confEventId);
        conference = null;
    }

    /**
     * Returns the new conference id and sets conference, or returns "" on any failure. The
     * listener is registered before the create request is sent, so the CONFERENCE_CREATE event
     * cannot arrive unheard.
     */
    public String createConferenceSync(Collection<String> chans) {
        var syncCreateConf = new SyncResultListener<MclJsonObject>();
        var syncAdded = new SyncResultListener<Boolean>();

        // Starts at 1, so the first CONFERENCE_ADD event releases syncAdded. Later events push the
        // counter below zero and still pass the check.
        AtomicInteger addCounter = new AtomicInteger(1);
        String confEventId = api.addMclListener(new MclListener() {
            @Override
            public void onMclEvent(String url, MclJsonObject obj) {
                switch (obj.getStatus()) {
                    case CONFERENCE_CREATE:
                        syncCreateConf.notifyResult(obj);
                        break;
                    case CONFERENCE_ADD:
                        if (addCounter.decrementAndGet() <= 0) {
                            syncAdded.notifyResult(true);
                        }
                        break;
                }
            }
        });
        String conferenceId = null;
        String confRegion = null;
        try {
            var createConferenceResult = api.createConference(confEventId, chans);
            if (!createConferenceResult.isOk()) {
                throw new RuntimeException("Could not create conference");
            }
            // The id comes from the synchronous response, while the event confirms the creation.
            // Both are required by the check below.
            conferenceId = getConfId(createConferenceResult.getResponse());
            var conferenceCreated = syncCreateConf.getResult(WAIT_CONFERENCE_TIMEOUT);
            if (conferenceCreated == null || conferenceId == null || conferenceId.isEmpty()) {
                throw new RuntimeException("There is no result from MCL on createConference" +
                                           " within " + WAIT_CONFERENCE_TIMEOUT + "ms");
            }
            confRegion = conferenceCreated.getRegion();
            // With no PSTN call ids there is nothing to add, so only the create event is awaited.
            if (!chans.isEmpty()) {
                api.addToConference(confEventId, conferenceId, chans);
                var addResult = syncAdded.getResult(WAIT_CONFERENCE_TIMEOUT);
                if (addResult == null) {
                    throw new RuntimeException("There is no result from MCL on add to confernce" +
                                               " within " + WAIT_CONFERENCE_TIMEOUT + "ms");
                }
            }
            conference = new MclConference(conferenceId, confEventId, confRegion);
            return conferenceId;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (conferenceId != null) {
                api.removeConference(confEventId, conferenceId);
            }
            clearConf(confEventId);
        }
        return "";
    }

    private static String getConfId(MclJsonObject obj) {
        try {
            // Drops as many leading characters as "conferenceId:" has. A shorter message throws,
            // and the "" returned then makes createConferenceSync fail.
            return obj.optString("responseMessage").substring("conferenceId:".length());
        } catch (IndexOutOfBoundsException ex) {
            return "";
        }
    }

    /**
     * First bridges each routed non-PSTN channel to every new channel, then each new non-PSTN
     * channel to every routed channel. PSTN-to-PSTN pairs are not bridged here because they meet
     * in the conference.
     */
    void bridgeIvrs(Collection<AppTLeg> legs) {
        for (MclChannel chan : channels.keySet()) {
            if (!chan.isPstn()) {
                for (AppTLeg leg : legs) {
                    chan.bridge(getChannel(leg));
                }
            }
        }
        for (AppTLeg leg : legs) {
            MclChannel chan = getChannel(leg);
            if (!chan.isPstn()) {
                for (MclChannel chanToBridge : channels.keySet()) {
                    chan.bridge(chanToBridge);
                }
            }
        }
    }

    /**
     * Mirror of bridgeIvrs. splitLegs calls it before the split channels leave channels.
     */
    void breakIvrs(Collection<AppTLeg> legs) {
        for (MclChannel chan : channels.keySet()) {
            if (!chan.isPstn()) {
                for (AppTLeg leg : legs) {
                    chan.breakBridge(getChannel(leg));
                }
            }
        }
        for (AppTLeg leg : legs) {
            MclChannel chan = getChannel(leg);
            if (!chan.isPstn()) {
                for (MclChannel chanToBridge : channels.keySet()) {
                    chan.breakBridge(chanToBridge);
                }
            }
        }
    }

    @Override
    public String toString() {
        // for logs
        return Optional.ofNullable(conference)
                .map(conf -> "confId=" + conference.getId())
                .orElse("");
    }

    @Override
    public void routeLegs(Collection<AppTLeg> legs) throws TCallConcurrentException {
        // With a conference already running, new legs are bridged to the IVRs, and each channel
        // jumps into the conference before it is recorded in channels.
        if (conference != null) {
            bridgeIvrs(legs);
            for (AppTLeg leg : legs) {
                MclChannel chan = getChannel(leg);
                chan.jumpToConference(conference);
                channels.put(chan, leg);
            }
        } else {
            // New legs are recorded first, so the id list below holds both existing and new PSTN
            // call ids.
            if (isConfNeeded(legs)) {
                bridgeIvrs(legs);
                for (AppTLeg leg : legs) {
                    MclChannel chan = getChannel(leg);
                    channels.put(chan, leg);
                }
                ArrayList<String> chans = new ArrayList();
                for (MclChannel chan : channels.keySet()) {
                    if (chan.isPstn()) {
                        chans.add(chan.getCallId());
                    }
                }
                // On failure the method returns with the new legs already in channels and
                // conference still null.
                if (createConferenceSync(chans).isEmpty()) {
                    return;
                }
                // Every routed channel is told the conference, PSTN or not.
                for (MclChannel chan : channels.keySet()) {
                    chan.setConference(conference);
                }
            } else {
                bridge(legs);
            }
        }
    }

    @Override
    public void splitLegs(Collection<AppTLeg> legs) throws TCallConcurrentException {
        // In a conference, IVR bridges to the split legs are broken and their channels removed. If
        // nothing remains, the MCL conference is removed and the channels detached; otherwise each
        // split channel leaves the conference by id.
        if (conference != null) {
            breakIvrs(legs);
            for (AppTLeg leg : legs) {
                MclChannel chan = getChannel(leg);
                channels.remove(chan);
            }
            if (channels.isEmpty()) {
                api.removeConference(conference.getEventId(), conference.getId());
                for (AppTLeg leg : legs) {
                    MclChannel chan = getChannel(leg);
                    chan.setConference(null);
                }
                // Runs last because it nulls conference, whose ids are read just above.
                clearConf(conference.getEventId());
            } else {
                for (AppTLeg leg : legs) {
                    MclChannel chan = getChannel(leg);
                    chan.removeFromConference(conference.getId());
                }
            }
        } else {
            // Without a conference, every routed channel and every split channel break their
            // bridges in both directions. The split channels are still in channels during this
            // loop, so bridges among them are broken too before removeAll drops them.
            List<MclChannel> oldChannels = new LinkedList();
            for (AppTLeg leg : legs) {
                oldChannels.add(getChannel(leg));
            }
            for (MclChannel channel : channels.keySet()) {
                for (MclChannel oldChannel : oldChannels) {
                    channel.breakBridge(oldChannel);
                    oldChannel.breakBridge(channel);
                }
            }
            channels.keySet().removeAll(oldChannels);
        }
    }

    /**
     * Each new channel is bridged both ways to every routed channel and to the new channels
     * handled before it. Example: for new legs A then B, A has no new peers and B pairs with A.
     * The channel with a user id issues its bridge first.
     */
    void bridge(Collection<AppTLeg> legs) {
        Map<MclChannel, AppTLeg> newChannels = new HashMap();
        for (AppTLeg leg : legs) {
            MclChannel newChannel = getChannel(leg);
            List<MclChannel> peers = new ArrayList(channels.keySet());
            peers.addAll(newChannels.keySet());
            newChannels.put(newChannel, leg);
            for (MclChannel channel : peers) {
                if (newChannel.getUserId() == null) {
                    channel.bridge(newChannel);
                    newChannel.bridge(channel);
                } else {
                    newChannel.bridge(channel);
                    channel.bridge(newChannel);
                }
            }
        }
        // After bridging entire group to prevent bridge to itself
        // Can possibly keep track of bridge status and skip that step
        channels.putAll(newChannels);
    }

    @Override
    public int getBoardId() {
        return 0;
    }

    @Override
    public AppTLeg createLeg(AppConnectionRequest req, AppTCall call) {
        // Creates the leg without routing it. MclTCall relies on this to park legs whose PSTN
        // channel has no call id yet.
        return new AppTLeg(call, req, null);
    }

    @Override
    public Channel getPreferedPariedChannel(boolean isAgent) {
        // Agents look for PUPIL_ROLE and others for REGULAR_ROLE. The first PSTN channel with that
        // role is returned; failing that, the last PSTN channel seen in HashMap iteration order,
        // or null if there is none.
        ConferenceChannel.ConfereeRole role = isAgent ? ConferenceChannel.ConfereeRole.PUPIL_ROLE
                : ConferenceChannel.ConfereeRole.REGULAR_ROLE;
        MclChannel pstn = null;
        for (Map.Entry<MclChannel, AppTLeg> i : channels.entrySet()) {
            // looking for pstn with correct role
            if (role.equals(i.getValue().getRole()) && i.getKey().isPstn()) {
                return i.getKey();
            }
            if (i.getKey().isPstn()) {
                pstn = i.getKey();
            }
        }
        return pstn;
    }
}
