/*
 * Connects the telephony channel layer to MCL: it wraps a delegate ChannelService, creates
 * MCL-backed PSTN and IVR channels, and mirrors the domain, its campaigns and its DNIS numbers on
 * the MCL side through MclApi. A State object decides how new campaigns and removed numbers are
 * handled. Switchover callbacks registered in the constructor move it from Primary to
 * PrimaryStarted to Dead, or from MM to Primary. Every DNIS listener handed in is wrapped so that
 * inbound calls arrive on an MclPstnChannel. The constructor queues one undo action that shutdown
 * runs, and hold music is tracked per requestor and played on MOH IVR channels.
 */
package com.syratec.mcl;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ha.DeploymentTarget;
import com.syratec.ha.HaOperationListener;
import com.syratec.ha.OperationType;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.config.MclCampaignConfig;
import com.syratec.mcl.config.Region;
import com.syratec.service.VccServiceNotFoundException;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.FileCyclicPlayer;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.TestAniChecker;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DNISListener;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MclChannelService extends ChannelService implements HaOperationListener {

    private static final Logger log = LoggerFactory.getLogger(ChannelService.class);

    final MclApi api;
    final ExecutorService executor;
    /**
     * VCC campaign ids already created on the MCL side. getMclCampaignId checks this set before
     * asking the state, so ids that are present are never created again.
     */
    final Set<Long> campaigns = new HashSet<Long>();

    final Long domainId;

    private final ChannelService channelService;

    /**
     * Keyed by the caller's original listener. Each value pairs the wrapping listener registered
     * on the delegate with the DNIS numbers added through it. All access synchronizes on the map
     * itself.
     */
    Map<DNISListener, Pair<DNISListener, List<String>>> dnisListeners =
            new HashMap<DNISListener, Pair<DNISListener, List<String>>>();
    final MclService mclSrv;
    final String farmId;

    /**
     * Volatile because switchover callbacks replace the state on their own thread while allocation
     * methods read it.
     */
    volatile State state;
    ConcurrentHashMap<String, MclStation> softphones = new ConcurrentHashMap<String, MclStation>();

    /**
     * Cleanup actions that shutdown runs in order. The constructor adds one.
     */
    final List<Runnable> releaser = new LinkedList<Runnable>();

    /**
     * Each switchover callback calls nextSwState and stores the result as the new state.
     * Allocation methods call onResourceAllocated.
     */
    private interface State {
        String onNewCampaign(Long vccCampId);

        void onListenerRemoved(String dnis);

        State nextSwState();

        void onResourceAllocated();
    }

    /**
     * Terminal state: unknown campaigns resolve to null, removed numbers are not deleted on MCL,
     * and nextSwState keeps returning this instance.
     */
    private class Dead implements State {
        public String onNewCampaign(Long vccCampId) {
            return null;
        }

        public void onListenerRemoved(String dnis) {
        }

        public State nextSwState() {
            return this;
        }

        public void onResourceAllocated() {

        }
    }

    /**
     * Normal running state. Campaigns are created on demand, and removed numbers are deleted on
     * MCL.
     */
    private class Primary implements State {

        public String onNewCampaign(Long vccCampId) {
            MclCampaignConfig cmp = mclSrv.getConfigMgr().getCampaignConfig(domainId, vccCampId);
            // Any MCL user that holds the campaign's formed id is deleted first so that creation
            // does not clash with it.
            api.deleteUser(api.formCampaignId(cmp.getId()));
            if (!api.createCampaign(cmp).isOk()) {
                log.error("could not create campaign on MCL side");
            }
            // The id is recorded whether or not creation succeeded, so later lookups return the
            // formed id without another attempt.
            campaigns.add(vccCampId);
            return api.formCampaignId(vccCampId);
        }

        public void onListenerRemoved(String dnis) {
            api.deleteNumber(dnis);
        }

        @Override
        public State nextSwState() {
            return new PrimaryStarted();
        }

        @Override
        public void onResourceAllocated() {
        }
    }

    /**
     * Reached when a switchover starts from Primary. Unknown campaigns map to the API's default
     * campaign instead of being created, and removed numbers stay on MCL.
     */
    private class PrimaryStarted implements State {

        public String onNewCampaign(Long vccCampId) {
            return api.getDefaultCampaign();
        }

        public void onListenerRemoved(String dnis) {

        }

        @Override
        public State nextSwState() {
            return new Dead();
        }

        @Override
        public void onResourceAllocated() {
        }
    }

    /**
     * Chosen by the constructor while maintenance is under way. Campaigns are created without
     * first deleting a conflicting user, and the result is not checked.
     */
    private class MM implements State {

        /**
         * Set to true only after updateDomainVccUrl reports ok, so a failed update is tried again
         * on the next allocation.
         */
        AtomicBoolean vccUrlSwitched = new AtomicBoolean(Boolean.FALSE);

        public String onNewCampaign(Long vccCampId) {
            MclCampaignConfig cmp = mclSrv.getConfigMgr().getCampaignConfig(domainId, vccCampId);
            api.createCampaign(cmp);
            campaigns.add(vccCampId);
            return api.formCampaignId(vccCampId);
        }

        public void onListenerRemoved(String dnis) {
            api.deleteNumber(dnis);
        }

        @Override
        public State nextSwState() {
            // Pushes the VCC URL before handing over to Primary, in case no resource was allocated
            // while in MM.
            onResourceAllocated();

            return new Primary();
        }

        @Override
        public void onResourceAllocated() {
            // Lock-free fast path. The synchronized re-check below lets only one thread call
            // updateDomainVccUrl at a time.
            if (vccUrlSwitched.get()) {
                return;
            }

            synchronized (vccUrlSwitched) {
                if (!vccUrlSwitched.get()) {
                    vccUrlSwitched.getAndSet(api.updateDomainVccUrl(farmId, domainName,
                            mclSrv.getConfigMgr().getVccUrl(), mclSrv.getConfigMgr().isGlobalDomain(domainId)).isOk());
                }
            }
        }
    }


    final String domainName;
    final String hostname = PropUtil.getThisHostNameEx();
    final DeploymentTarget target;
    final Timer eventTimer;
    private SipProviderStorage sipProvStorage = null;
    private final Region localRegion;
    private CallCenterService ccs;

    public MclChannelService(CallCenterService ccs, Long domainId, TestAniChecker aniChecker, ExecutorService executor, MclApi api,
                             ChannelService channelService, MclService mclSrv, boolean isBdc, Timer eventTimer) {
        super(aniChecker);
        this.executor = executor;
        this.channelService = channelService;
        this.api = api;
        this.ccs = ccs;
        this.mclSrv = mclSrv;
        this.domainId = domainId;
        // Compared in haOperation with the direction of a switchover, to tell whether this data
        // centre is the one being switched to.
        this.target = isBdc ? DeploymentTarget.BACKUP : DeploymentTarget.PRIMARY;
        this.domainName = mclSrv.getConfigMgr().getDomainName(domainId);
        this.eventTimer = eventTimer;

        SwitchoverManager swManager = mclSrv.getMgrSwitchoverManager(domainId);
        Long localFarm = mclSrv.getConfigMgr().getFarmId(domainId);
        this.farmId = localFarm.toString();
        this.localRegion = Region.fulfil(mclSrv.getConfigMgr().getLocalRegion(localFarm));

        // MGR_MIGRATION events never change the state. Other events advance it once on start and
        // once on completion. For example, Primary becomes PrimaryStarted on start and Dead on
        // completion, and MM becomes Primary and then PrimaryStarted.
        SwitchoverListenerHelper swListener = new SwitchoverListenerHelper() {
            @Override
            public void onSwitchoverStarted(SwitchoverContext ctx) {
                if (!DomainMigrationMsg.MigrationType.MGR_MIGRATION.equals(ctx.getMigrationType())) {
                    state = state.nextSwState();
                }
            }

            @Override
            public void onSwitchoverCompleted(SwitchoverContext ctx) {
                if (!DomainMigrationMsg.MigrationType.MGR_MIGRATION.equals(ctx.getMigrationType())) {
                    state = state.nextSwState();
                } else {
                    // On completion of an MGR_MIGRATION, the remote domain is removed only when
                    // the context carries a domain id and this is the maintenance host, and then
                    // only if configuration allows it.
                    if (ctx.getDomainId() != null && ctx.isMaintenanceHost()) {
                        deleteRemoteDomain();
                    }
                }
            }
        };

        swManager.addResourceListener(swListener);
        // The return value of addSwitchoverListener selects MM only together with an initiated
        // maintenance manager.
        boolean isMM = swManager.addSwitchoverListener(swListener);
        isMM = isMM && mclSrv.getMaintenanceManager().isInitiated();


        mclSrv.addHaOpListener(domainId, this);
        // Unregisters both listeners and the HA listener. The MCL domain is deleted only if this
        // host currently serves the domain.
        releaser.add(new Runnable() {
            public void run() {
                swManager.removeResourceListener(swListener);
                swManager.removeSwitchoverListener(swListener);
                mclSrv.removeHaOpListener(domainId);

                if (mclSrv.getConfigMgr().isThisHostForDomain(domainId)) {
                    api.deleteDomain();
                }
            }
        });

        // MM leaves the existing MCL domain in place. PCO domains always take the Primary path,
        // which deletes and recreates the domain and every configured campaign.
        if (isMM && !ccs.isPCODomain()) {
            state = new MM();
        } else {
            state = new Primary();

            api.deleteDomain();

            if (!swManager.isInitiated() && mclSrv.getConfigMgr().isGREnabled(domainId)) {
                log.info("deleting remote domain " + domainId);
                deleteRemoteDomain();
            }

            // A failed create throws out of the constructor after the listeners and the releaser
            // entry were already registered.
            if (!api.createDomain(String.valueOf(domainId), farmId, domainName, mclSrv.getConfigMgr().getVccUrl(), mclSrv.getConfigMgr().isGlobalDomain(domainId)).isOk()) {
                throw new RuntimeException("Could not create domain on MCL side");
            }
            log.debug("creating campaigns");
            api.createDefaultCampaign();

            // A campaign that fails here is not added to campaigns, so a later getMclCampaignId
            // call for it goes through the state.
            for (MclCampaignConfig cpg : mclSrv.getConfigMgr().getCampaignConfigs(domainId)) {
                // just need to delete any PREVIOUS user witch conflicts
                // name of our campaign for MCL
                api.deleteUser(api.formCampaignId(cpg.getId()));
                // now create it
                MclClient.Result ret = api.createCampaign(cpg);
                if (ret.isOk()) {
                    campaigns.add(cpg.getId());
                } else {
                    log.error("could not create campaign on MCL side");
                }
            }
        }
    }

    private void deleteRemoteDomain() {
        // Remote deletion happens only when configuration enables it. Both callers depend on this
        // check.
        if(mclSrv.getConfigMgr().isRemoteDomainDelete()){
            log.info("deleting remote domain " + domainId);
            api.deleteRemoteDomain();
        }
    }

    public Region getLocalRegion() {
        return localRegion;
    }

    public Timer getEventTimer() {
        return eventTimer;
    }

    ConcurrentHashMap<String, MclStation> getSoftphones() {
        return softphones;
    }

    /**
     * Looked up lazily under the instance lock, so concurrent callers get one instance. If the
     * service is missing, a RuntimeException is thrown and the field stays null, so the next call
     * tries again.
     */
    public synchronized SipProviderStorage getSipProviderStorage() {
        if (sipProvStorage == null) {
            try {
                sipProvStorage = ServiceUtil.getSipProviderStorage();
            } catch (VccServiceNotFoundException e) {
                throw new RuntimeException("Unable to find SipProviderStorage", e);
            }
        }
        return sipProvStorage;
    }

    /**
     * Ids known in campaigns are formed directly under the set's lock. Otherwise the state decides
     * outside the lock: Primary and MM create the campaign, PrimaryStarted returns the default
     * campaign, and Dead returns null.
     */
    public String getMclCampaignId(Long vccCampaignId) {
        synchronized (campaigns) {
            if (campaigns.contains(vccCampaignId)) {
                return api.formCampaignId(vccCampaignId);
            }
        }
        return state.onNewCampaign(vccCampaignId);
    }

    public MclIvrChannel retriveRtpChannel(RtpChannel channel) {
        if (channel instanceof MclIvrChannel) {
            return (MclIvrChannel) channel;
        }
        return null;
    }

    /**
     * Does nothing, although breakBridgeToHoldRequestor calls it after stopping a hold channel.
     */
    @Override
    public void releaseMediaChannel(Channel channel) {
    }

    @Override
    public MediaChannel getMediaChannel(Set<Integer> capabilities, int preferableBoardID, ChannelMode mode) {
        // Only RTP mode yields a channel, and other modes return null. Each call builds a new IVR
        // channel and notifies the state, which in MM pushes the VCC URL the first time it
        // succeeds.
        if (mode.equals(ChannelMode.RTP)) {
            MclIvrChannel ret = new MclIvrChannel(this, executor, MclChannel.MclChannelType.IVR);

            state.onResourceAllocated();
            return ret;
        }
        return null;
    }

    @Override
    public MediaChannel getMediaChannel(Set<Integer> capabilities, VoiceChannel paired, ChannelMode mode) {
        // The paired channel is ignored, and board id 0 is passed so that the RTP check above
        // decides alone.
        return getMediaChannel(capabilities, 0, mode);
    }

    @Override
    public MediaChannel getMediaChannelNotColocated(Set<Integer> capabilities, VoiceChannel notpaired, ChannelMode mode) {
        return getMediaChannel(capabilities, 0, mode);
    }

    public MclIvrChannel getIvrChannel(MclChannel.MclChannelType type) {
        MclIvrChannel ret = new MclIvrChannel(this, executor, type);
        state.onResourceAllocated();
        return ret;
    }


    /**
     * Returns a bridge player tagged with the user id when the domain enables it. Otherwise it
     * returns a plain IVR channel without a user id.
     */
    public MclIvrChannel getBridgePlayer(Long userId) {
        if (mclSrv.getConfigMgr().isPlayBridgeForDomain(this.domainId)) {
            MclIvrChannel ivrChannel = this.getIvrChannel(MclChannel.MclChannelType.BRIDGE_PLAYER);
            ivrChannel.setUserId(userId);
            return ivrChannel;
        } else {
            return this.getIvrChannel(MclChannel.MclChannelType.IVR);
        }
    }


    @Override
    public void releasePstnChannel(PstnChannel channel) {
        // Only MCL PSTN channels are hung up and released. Null and any other channel type are
        // ignored.
        if (channel != null) {
            MclChannel ret = retrievePstnChannel(channel);
            if (ret != null) {
                channel.hangUp();
                channel.releaseResources();
            }
        }

    }

    public MclChannel getMclChannel(Channel chan) {
        if (chan instanceof MclChannel) {
            return (MclChannel) chan;
        }
        return null;
    }


    /**
     * Holder that pairs an MCL PSTN channel with its recording information.
     */
    public class RestoredPstn {
        final MclPstnChannel channel;
        final MclJsonObject recInfo;

        public RestoredPstn(MclPstnChannel channel, MclJsonObject recInfo) {
            this.channel = channel;
            this.recInfo = recInfo;
        }

        public MclPstnChannel getChannel() {
            return channel;
        }

        public MclJsonObject getRecInfo() {
            return recInfo;
        }
    }


    protected PstnChannelAllocationResult getOutboundPstnChannelImpl(
            Channel paired,
            Iterator<String> groupsIt,
            boolean needAnalyze) {

        // Takes only the next group. The same iterator is placed in the result so the caller can
        // move on to the remaining groups. An exhausted iterator throws NoSuchElementException.
        String groupName = groupsIt.next();

        MclPstnChannel chan = null;

        try {
            MclJsonObject obj = new MclJsonObject();
            obj.put("groupName", groupName);
            // A paired channel that is not an MCL PSTN channel, or has no SIP call id, adds no
            // connectingCallId.
            if (paired != null) {
                MclChannel mclPaired = retrievePstnChannel(paired);
                String pairedId = mclPaired != null ? mclPaired.getSipCallId() : null;
                if (pairedId != null) {
                    obj.put("connectingCallId", pairedId);
                }
            }

            chan = new MclPstnChannel(this, api, executor, obj, null);
        } catch (JSONException je) {
            log.error("error", je);
            // On a JSON error the caller gets null instead of a result, and the state is not
            // notified.
            return null;
        }
        PstnChannelAllocationResult result = new PstnChannelAllocationResult(chan, groupName, groupsIt);
        this.state.onResourceAllocated();
        log.info("Return " + result);
        return result;
    }

    @Override
    public void removeListenersForDNIS(String dnis) {
        log.debug("removeListenersForDNIS " + dnis);
        synchronized (dnisListeners) {
            // The number is removed from the first listener list that contains it, and the search
            // stops there. The listener entry stays even if its list becomes empty.
            for (Iterator<Pair<DNISListener, List<String>>> i = dnisListeners.values().iterator(); i.hasNext();) {
                if (i.next().second.remove(dnis)) {
                    break;
                }
            }
        }
        // The delegate and the state are called after the lock is released.
        channelService.removeListenersForDNIS(dnis);
        state.onListenerRemoved(dnis);
    }

    @Override
    public void removeDNISListener(DNISListener listener) {
        log.debug("DNISListener " + listener);
        synchronized (dnisListeners) {
            // An unknown listener is logged and nothing else changes. The delegate is given the
            // wrapper, because that is what was registered with it.
            Pair<DNISListener, List<String>> list = dnisListeners.remove(listener);
            if (list == null) {
                log.warn("could not find listener for " + listener);
                return;
            }
            channelService.removeDNISListener(list.first);

            for (String dnis : list.second) {
                state.onListenerRemoved(dnis);
            }
        }
    }

    @Override
    public String getTelephonyHostName() {
        return channelService.getTelephonyHostName();
    }

    @Override
    public void addDNISListener(String dnis, final DNISListener listener, long domainID, final boolean backup) {
        log.debug("addDNISListener " + dnis + " " + listener);
        // Resolved before anything is registered. In the Dead state this can be null, and it is
        // passed to createNumber as it is.
        final String userId = getMclCampaignId(listener.getCampaignId());
        // wraps the listener so inbound calls are handed over on an MCL channel
        DNISListener replacer = new DNISListener() {
            public IncomingNotificationResult onIncomingCall(final NetworkEvent event, final CallData data) {
                // Calls that do not come from the new platform are answered with WRONG_PLATFORM
                // and get no channel.
                if (data.isNewPlatform()) {
                    try {
                        // An instance initializer on an anonymous subclass fills in the call
                        // details that the inbound MclPstnChannel is built from.
                        MclJsonObject obj = new MclJsonObject() {
                            {
                                put("callId", data.getCallID());
                                put("eventId", data.getEventId());
                                put("ani", event.getANI());
                                put("dnis", event.getDNIS());
                                put("groupName", event.getGroup());
                                put("region", data.getRegion());
                            }
                        };

                        MclPstnChannel channel = new MclPstnChannel(MclChannelService.this, api, executor, obj, null);
                        NetworkEvent newEvent = new NetworkEvent(channel, event.getGroup(), event.getDNIS(), event.getANI());

                        String fakeInvite = "INVITE sip:caller@voice.example:5060 SIP/2.0";
                        // The channel derives the new event's variables from this INVITE line and
                        // the original event's variables.
                        newEvent.setVars(channel.doInboundAmpProcessing(fakeInvite, event.getVars()));

                        final IncomingNotificationResult ret = listener.onIncomingCall(newEvent, data);

                        // REJECTED is refused as UNALLOCATED_NUMBER and BUSY as BUSY, and both
                        // release the channel. ACCEPTED hands the call to the channel. Any other
                        // cause releases it without a reject.
                        switch (ret.getCause()) {
                        case INCOMING_CALL_REJECTED:
                            channel.rejectIncomingCall(MclApi.MclRejectCause.UNALLOCATED_NUMBER);
                            channel.releaseResources();
                            break;
                        case BUSY:
                            channel.rejectIncomingCall(MclApi.MclRejectCause.BUSY);
                            channel.releaseResources();
                            break;
                        case INCOMING_CALL_ACCEPTED:
                            channel.onIncomingCall();
                            break;
                        default:
                            channel.releaseResources();
                            break;
                        }

                        return ret;
                    } catch (Exception e) {
                        log.error("err", e);
                        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, "", data.getCallID());
                    }
                } else {
                    log.error("Call to " + event.getDNIS() + " will be rejected due to wrong source platform");
                    return new IncomingNotificationResult(IncomingCallAck.WRONG_PLATFORM, "", data.getCallID());
                }
            }

            public Long getCampaignId() {
                return listener.getCampaignId();
            }

            @Override
            public boolean isNewPlatform() {
                return true;
            }
        };
        synchronized (dnisListeners) {
            // Adding the same listener again reuses its first wrapper, so the delegate sees one
            // wrapper per listener. The number is appended even if it is already present.
            Pair<DNISListener, List<String>> list = dnisListeners.get(listener);
            if (list == null) {
                list = new Pair<DNISListener, List<String>>(replacer, new LinkedList<String>());
                dnisListeners.put(listener, list);
            } else {
                replacer = list.first;
            }

            list.second.add(dnis);
        }
        // Order: notify the state, register the number on MCL under the campaign id, and then
        // register the wrapper with the delegate.
        state.onResourceAllocated();
        api.createNumber(userId, dnis);
        channelService.addDNISListener(dnis, replacer, domainID, backup);

    }

    public MclPstnChannel getChannelForStation(String stationId, Long agentId) {
        MclPstnChannel ret = new MclPstnChannel(this, api, executor, stationId, agentId, mclSrv.getConfigMgr().getVccUrl());
        state.onResourceAllocated();
        return ret;
    }

    public MclApi getApi() {
        return api;
    }

    /**
     * Maps each requestor to its music-on-hold file. ConcurrentHashMap rejects nulls, so a null
     * requestor or file name throws NullPointerException.
     */
    Map<Object, String> holdFiles = new ConcurrentHashMap<Object, String>();

    /**
     * Same as addHoldRequestor: the requestor's previous file is simply replaced.
     */
    public void swapHoldRequestor(Object requestor, String mohFileName) throws TelecomException {
        addHoldRequestor(requestor, mohFileName);
    }

    public void addHoldRequestor(Object requestor, String mohFileName) throws TelecomException {
        holdFiles.put(requestor, mohFileName);
    }

    @Override
    public void removeHoldRequestor(Object requestor) {
        holdFiles.remove(requestor);
    }

    public String getMohFile(Object requestor) {
        return holdFiles.get(requestor);
    }



    /**
     * Passes nulls to the superclass and only carries the IVR channel. breakBridgeToHoldRequestor
     * casts back to this type, so any other FileCyclicPlayer causes a ClassCastException there.
     */
    class MclFileCyclicPlayer extends FileCyclicPlayer {
        final IvrChannel channel;

        public MclFileCyclicPlayer(IvrChannel ivr) {
            super(null, null, null);
            channel = ivr;
        }
    }

    public MclPstnChannel retrievePstnChannel(Channel chan) {
        if (chan instanceof MclPstnChannel) {
            return (MclPstnChannel) chan;
        } else {
            return null;
        }
    }

    public MclIvrChannel retrieveIvrChannel(Channel chan) {
        if (chan instanceof MclIvrChannel) {
            return (MclIvrChannel) chan;
        } else {
            return null;
        }
    }


    public FileCyclicPlayer bridgeChannelToHoldRequestor(Object requestor, AppTCall call) {

        // A MOH channel is allocated and attached to the call as a hold leg before the file
        // starts. For a requestor that was never added, getMohFile yields null.
        MclIvrChannel channel = getIvrChannel(MclChannel.MclChannelType.MOH);
        call.addLegForHoldChannel(channel);
        channel.play(null, new PlayParams(getMohFile(requestor)));
        return new MclFileCyclicPlayer(channel);
    }

    @Override
    public void breakBridgeToHoldRequestor(FileCyclicPlayer player, AppTCall call) {
        IvrChannel chan = ((MclFileCyclicPlayer) player).channel;
        // Playback is stopped before the leg is detached from the call.
        chan.stop();
        call.removeLegForChannel(chan);
        releaseMediaChannel(chan);
    }

    public MediaFileInfoCache getMediaCache() {
        return mclSrv.getMediaCache();
    }


    /**
     * Runs the cleanup actions in insertion order. The list is not cleared, so a second call runs
     * them again.
     */
    public void shutdown() {
        for (Runnable r : releaser) {
            r.run();
        }
    }


    @Override
    public void haOperation(HAOperationReadValue operation) {
        log.info("HaOperation " + operation.getType() + " for domain=" + domainId + "  in " + target + " DC");

        // nothing to do in the DC the operation switches to, or for non-graceful operations
        if (target.equals(OperationType.getSwitchoverDirection(operation.getType()))
                || !isHaOpGraceful(operation)) {
            return;
        }

        // Removal runs on the executor. Listener keys are copied under the lock first, because
        // removeDNISListener takes the same lock and removes entries from the map.
        executor.execute(new LoggingRunnable(log) {
            public void runLogged() {
                setErrorLogMessage("Problems with removing dnis listeners for domain=" + domainId);
                Collection<DNISListener> toRemove;
                synchronized (dnisListeners) {
                    toRemove = new ArrayList<DNISListener>(dnisListeners.keySet());
                }

                for (DNISListener l : toRemove) {
                    removeDNISListener(l);
                }
            }
        });
    }

    private static boolean isHaOpGraceful(HAOperationReadValue operation) {
        return OperationType.DOMAIN_GRACEFUL_TO_PRIMARY.equals(operation.getType())
                || OperationType.DOMAIN_GRACEFUL_TO_BACKUP.equals(operation.getType());
    }

    @Override
    public Tone[] getMonitorTones() {
        return channelService.getMonitorTones();
    }

    @Override
    public void onDomainGlobalStatusUpdated() {
        // Pushes the current VCC URL and global flag. The result is ignored, unlike MM, which
        // tracks success.
        api.updateDomainVccUrl(farmId, domainName, mclSrv.getConfigMgr().getVccUrl(), mclSrv.getConfigMgr().isGlobalDomain(domainId));
    }

    @Override
    public boolean isAniShouldBeSubst(String addrSpec, String group, String rate, CallLog callLog) {
        return this.channelService.isAniShouldBeSubst(addrSpec, group, rate, callLog);
    }

    public CCRecordingManager getRecordingManager() {
        return this.ccs.getRecordingManager();
    }
}
