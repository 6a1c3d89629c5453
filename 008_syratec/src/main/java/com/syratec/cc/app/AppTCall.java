/*
 * Models a call as a tree of calls: each call maps voice channels to legs, and a joined child
 * hands routing and splitting up to its root, whose schema connects the legs and whose leg count
 * decides how many conference resources are reserved. Child calls can be joined, split or held. A
 * held call is detached and gets music on hold through a bridged cyclic player, and a queue of
 * requestors decides who is bridged next. A single channel can also be parked in its own hold call
 * and later routed back. Recordings are kept per listener, and media channels come from the root's
 * board, a leg's channel or anywhere, in that order. Most public entry points first lock the chain
 * up to the root through TCLock, retrying while a lock is busy, and then call the Ex methods that
 * assume those locks are held.
 */
package com.syratec.cc.app;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.exceptions.TCallConcurrentException;
import com.syratec.cc.app.exceptions.TCallException;
import com.syratec.cc.app.ui.AppUIMedia;
import com.syratec.cc.app.ui.AppUIMediaMsg;
import com.syratec.cc.app.ui.IvrMediaLeg;
import com.syratec.cc.app.ui.RecordInfo;
import com.syratec.cc.app.ui.RtpMediaLeg;
import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.FileCyclicPlayer;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.util.NASFile;
import com.syratec.util.interfaces.NASAccessException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class AppTCall {

    private static final String RCSID =
            "$Id$";

    protected CallCenterService ccs = null;

    private final static Logger log = Logger.getLogger(AppTCall.class);

    private AppUIMedia uiMedia = null;
    /**
     * Channel-to-leg map for every leg routed through this call. A root's map also holds the legs
     * of all joined children, because routeLegsEx adds them at each level on the way back down, so
     * its size is the leg count of the whole tree.
     */
    private Map<VoiceChannel, AppTLeg> legs = new HashMap<VoiceChannel, AppTLeg>();
    /**
     * Child calls joined through join; hold moves a child out of this set and into onHoldCalls.
     */
    private Set<AppTCall> appTCalls = new HashSet<AppTCall>();
    /**
     * Null for a root. When set, leg routing, splitting, media allocation and paired-channel
     * lookup are forwarded to the parent.
     */
    private AppTCall parent = null;
    /**
     * One-shot flag: once set, the next time a split leaves no DUPLEX leg, every recording is
     * stopped and the flag is cleared.
     */
    private boolean stopRecordOnRemoveAllLegs = false;

    /**
     * Recording resumed on the single held call by resumeRecordOnHold; cleared whenever any held
     * call leaves hold.
     */
    AppTCallRecord onHoldRecorder = null;
    /**
     * Per-call lock from the call manager; TCLock collects these along the parent chain so the
     * whole path to the root is held together.
     */
    private final Lock lock;

    private final TCallSchema schema;

    /**
     * Longest wait, in milliseconds, on a busy lock before a lock attempt gives up and is retried.
     */
    protected static final long LOCK_AWAIT_TIME_MS = 1200;

    private final static AtomicLong legsCounter = new AtomicLong(0);

    /**
     * Drawn from a counter shared by all instances, so the first call created gets 1 and shows as
     * TC#1 in toString and log text.
     */
    private final long tCallId = legsCounter.incrementAndGet();



    /**
     * Builds the default schema around this call; each call gets its own lock from the call
     * manager.
     */
    public AppTCall(CallCenterService ccs) {
        this.ccs = ccs;
        schema = new AppTCallSchema(this, ccs);
        lock = ccs.getCallManager().createCallLock();
    }

    public AppTCall(CallCenterService ccs, TCallSchema schema) {
        this.ccs = ccs;
        this.schema = schema;
        lock = ccs.getCallManager().createCallLock();

    }

    /**
     * Builds the UI media only on the first call; later calls return the same instance and ignore
     * their executor and logID.
     */
    public AppUIMedia createUIMedia(Executor executor, String logID) {
        if (uiMedia == null) {
            log.info("Create new UI Call by tCall for leg " + logID);
            uiMedia = new AppUIMedia(ccs, executor, this, logID);
        }
        return uiMedia;
    }

    public AppUIMedia getUIMedia() {
        return uiMedia;
    }

    /**
     * Sends a stop message to the current UI media and forgets it, so the next createUIMedia
     * builds a fresh one.
     */
    public void releaseUIMedia() {
        if (uiMedia != null) {
            uiMedia.onMessageEx(AppUIMediaMsg.stopMsg());
        }
        uiMedia = null;

    }

    /**
     * Takes no lock; the flag is read only inside the root branch of splitLegsEx.
     */
    public void stopRecordOnRemoveAllLegs() {
        stopRecordOnRemoveAllLegs = true;
    }
    /**
     * Runs before the new legs enter the map, so legs.size() is the old count. Resources are
     * needed only from the third leg on: 2 legs plus 1 reserves 3, 3 legs plus 1 reserves 1, 1 leg
     * plus 1 reserves none. A failed reservation becomes OutOfResources, which stops the routing
     * that would follow.
     */
    private void onLegsAdded(int num) {
        try {
            int total = 0;
            if (legs.size() > 2) {
                total = num;
            } else if (legs.size() + num > 2) {
                total = num + legs.size();
            }
            if (total > 0) {
                ccs.getConferenceController().getConferenceResources(schema, total);
            }
        } catch (InsufficientCallResourcesException ex) {
            error("Out of conference resources - parition limit reached",null);
            throw new OutOfResources("Out of conference resources - parition limit reached");
        }
    }

    /**
     * Mirror of onLegsAdded, run while the legs are still in the map. With 4 legs removing 1 frees
     * 1; with 3 legs removing 1 frees all 3 because the call drops below three; with 2 or fewer
     * nothing was reserved.
     */
    private void onLegsRemoved(int num) {
        int total = num;
        if (legs.size() < 3) {
            total = 0;
        } else if (legs.size() - num < 3) {
            total = legs.size();
        }
        if (total > 0) {
            ccs.getConferenceController().freeConferenceResources(schema, total);
        }

    }


    /**
     * Locked wrapper around createAndRouteLegEx; a TCallException gives null instead of
     * propagating.
     */
    protected AppTLeg createAndRouteLeg(AppConnectionRequest req) {
        TCLock lck = lock();
        try{
            debug("createAndRouteLeg " + req);
            return createAndRouteLegEx(req);
        }catch(TCallException ex) {
            return null;
        }finally {
            lck.unlock();
        }
    }
    /**
     * Reservation and schema routing happen once, at the root; each level on the way back adds the
     * legs to its own map only if the root reported success.
     */
    protected boolean routeLegsEx(Map<VoiceChannel, AppTLeg> tLegs)  throws TCallConcurrentException{
        if (parent != null) {
            boolean ret = parent.routeLegsEx(tLegs);
            if(ret)
                legs.putAll(tLegs);
            return ret;
        }
        // Reserving first means a resource failure leaves both the schema and the map untouched.
        onLegsAdded(tLegs.size());
        schema.routeLegs(tLegs.values());
        legs.putAll(tLegs);
        return true;
    }

    /**
     * Counterpart of routeLegsEx: the root frees resources, drops the legs and splits them in its
     * schema, then each lower level drops them from its own map.
     */
    public boolean splitLegsEx(Map<VoiceChannel, AppTLeg> tLegs) throws TCallConcurrentException {
        if (parent != null) {
            boolean ret = parent.splitLegsEx(tLegs);
            if(ret)
                legs.keySet().removeAll(tLegs.keySet());
            return ret;
        }
        // Must come before the removal, since the freed count is derived from the current size.
        onLegsRemoved(tLegs.size());
        legs.keySet().removeAll(tLegs.keySet());
        schema.splitLegs(tLegs.values());
        // Runs after the legs are gone, so the duplex count it checks already reflects the split.
        onReleaseTLeg();
        return true;
    }

    /**
     * Single-entry map keyed by the leg's channel, the shape routeLegsEx and splitLegsEx take.
     */
    static protected Map<VoiceChannel, AppTLeg> legAsMap(AppTLeg leg) {
        Map<VoiceChannel, AppTLeg> map = new HashMap<VoiceChannel, AppTLeg>(1);
        map.put(leg.getVoiceChannel(), leg);
        return map;
    }

    /**
     * A channel already in this call's map gets no second leg and the result is null; otherwise
     * the schema builds the leg and it is routed through the root.
     */
    protected AppTLeg createAndRouteLegEx(AppConnectionRequest req) throws CallProcessingException, TCallConcurrentException  {
        if(legs.containsKey(req.getVoiceChannel())){
            return error("Already have a leg for channel "+req.getVoiceChannel(), null);
        }
        AppTLeg leg = schema.createLeg(req, this);
        log.debug(this + " Leg created "+leg);
        routeLegsEx(legAsMap(leg));
        return leg;
    }

    /**
     * A recording that fails to stop is logged and the remaining recordings are still stopped.
     */
    private void onReleaseTLeg() {
        if (stopRecordOnRemoveAllLegs) {
            if (getDuplexLegsCount() == 0) {
                stopRecordOnRemoveAllLegs = false;
                log.debug("Legs count reached zero in case of recording of 3rd party transfer - stop all recordings");
                for (AppTCallRecord rec : records.values()) {
                    try {
                        rec.stopRecord();
                    } catch (InvalidRecordingStateException ex) {
                        log.warn("Exception on stop recording when leg count is 0", ex);
                    }
                }
            }
        }
    }

    protected AppTCall getParent() {
        return parent;
    }

    /**
     * Moves every leg from the old root to the new one. The map is copied because splitting
     * empties the live map; the legs are split while the old parent is still set, and only then is
     * the parent changed and the copy routed again. Null makes this call its own root.
     */
    protected void setParentEx(AppTCall appTCall) throws TCallConcurrentException {
        Map<VoiceChannel, AppTLeg> tLegs=new HashMap<VoiceChannel, AppTLeg>(legs);
        splitLegsEx(tLegs);
        parent = appTCall;
        routeLegsEx(tLegs);
    }

    protected void setPrnt(AppTCall appTCall) {
        parent = appTCall;
    }



    /**
     * Only PUPIL legs are changed; legs in other roles keep their setting.
     */
    public void setAutoRecordPupilLeg(boolean value) {
        log.debug(this + "autorecord call= "+value);
        TCLock lck = lock();
        try{
            for (AppTLeg leg : legs.values()) {
                if (ConferenceChannel.ConfereeRole.PUPIL_ROLE.equals(leg.getRole())) {
                    leg.setForceConference(value);
                }
            }
        }finally{
            lck.unlock();
        }

    }


    /**
     * Locks the joined call's chain and this chain before any leg moves; false on a
     * TCallException.
     */
    public boolean join(AppTCall appTCallToAdd) {
        TCLock lck = lock(appTCallToAdd);
        try{
            debug("join call " + appTCallToAdd, appTCallToAdd.getDescEx());
            return joinEx(appTCallToAdd);
        }catch(TCallException ex){
            return false;
        }finally{
            lck.unlock();
        }
    }

    /**
     * A call that already has a parent is refused; otherwise its legs are re-routed under this
     * root and it is recorded as a child.
     */
    private boolean joinEx(AppTCall appTCallToAdd) throws TCallConcurrentException {

        if (appTCallToAdd.getParent()!=null) {
            return error(this+"Trying to join already joined call"+appTCallToAdd,false);
        }
        appTCallToAdd.setParentEx(this);
        appTCalls.add(appTCallToAdd);
        return true;
    }

    /**
     * False when the call is neither held nor a child of this one, or on a TCallException.
     */
    public boolean split(AppTCall call) {
        TCLock lck = lock(call);
        try{
            debug("split call " + call, call.getDescEx());
            return splitEx(call);
        }catch(TCallException ex){
            return false;
        }finally{
            lck.unlock();
        }
    }

    /**
     * A held call has already left the tree, so splitting it only ends its hold. Otherwise it must
     * be a direct child, and its legs move back under its own schema.
     */
    private boolean splitEx(AppTCall call) throws TCallConcurrentException {
        if (removeOnHoldCall(call)) {
            return true;
        }
        if (!appTCalls.remove(call))
            return error(this+"No call to split",false);
        call.setParentEx(null);
        return true;
    }

    /**
     * Boxes the flag so the generic overload can log it and hand it back.
     */
    public boolean error(String msg, boolean ret) {
        return error(msg,ret?Boolean.TRUE:Boolean.FALSE);
    }

    /**
     * Logs with a fresh exception to capture the caller's stack, then returns ret so callers can
     * write return error(...).
     */
    public <T> T error(String msg, T ret) {
        log.error("TC_ERROR:"+this+msg, new Exception());
        return ret;
    }

    /**
     * Add a leg specifying the given AppConnectionRequest parameters.
     *
     * @param voiceChannel the app-level voice channel to handle
     * @param role the role that the given voice channel should assume in this conference
     * @param label an optional string label to associate with the leg
     * @return AppTLeg for the new leg
     */
    public AppTLeg addLegForChannel(VoiceChannel voiceChannel, ConferenceChannel.ConfereeRole role, String label) {
        // A channel that is also a network interface channel is passed in both places; any other
        // gets no network channel.
        NetworkInterfaceChannel netChannel =
                (voiceChannel instanceof NetworkInterfaceChannel) ? (NetworkInterfaceChannel) voiceChannel : null;
        // SILENT legs only receive; every other role gets a duplex leg.
        if(role == ConferenceChannel.ConfereeRole.SILENT_ROLE)
            return addLegForChannels(voiceChannel, netChannel, role, ChannelDuplexMode.RECEIVE, label);

        return addLegForChannels(voiceChannel, netChannel, role, ChannelDuplexMode.DUPLEX, label);
    }

    /**
     * Add a leg specifying the given AppConnectionRequest parameters.
     *
     * @param voiceChannel the app-level voice channel to handle
     * @param networkChannel the network interface channel for the leg
     * @param role the role that the given voice channel should assume in this conference
     * @param mode the duplex mode for the leg's channel
     * @param label an optional string label to associate with the leg
     * @return AppTLeg for the new leg
     */
    public AppTLeg addLegForChannels(VoiceChannel voiceChannel, NetworkInterfaceChannel networkChannel,  ConferenceChannel.ConfereeRole role, ChannelDuplexMode mode, String label) {
        // This connection request is what a parked leg is later re-created from.
        AppConnectionRequest req = new AppConnectionRequest(voiceChannel, networkChannel, role, mode, label);
        return createAndRouteLeg(req);
    }
    /**
     * Hold legs only transmit, have no network channel and are labelled hold.
     */
    public AppTLeg addLegForHoldChannel(VoiceChannel holdChannel){
        return addLegForChannels(holdChannel, null, ConferenceChannel.ConfereeRole.REGULAR_ROLE, ChannelDuplexMode.TRANSMIT, "hold");
    }

    /**
     * Add a leg specifying the given AppConnectionRequest parameters.
     *
     * @param voiceChannel the app-level voice channel to handle
     * @param mode the duplex mode for the leg's channel
     * @param label an optional string label to associate with the leg
     * @return AppTLeg for the new leg
     */
    public AppTLeg addLegForChannel(VoiceChannel voiceChannel, ChannelDuplexMode mode, String label) {
        NetworkInterfaceChannel netChannel =
                (voiceChannel instanceof NetworkInterfaceChannel) ? (NetworkInterfaceChannel) voiceChannel : null;
        return addLegForChannels(voiceChannel, netChannel, ConferenceChannel.ConfereeRole.REGULAR_ROLE, mode, label);
    }

    /**
     * Add a leg specifying the given AppConnectionRequest parameters with a duplex mode of DUPLEX.
     *
     * @param voiceChannel the app-level voice channel to handle
     * @param label an optional string label to associate with the leg
     * @return AppTLeg for the new leg
     */
    public AppTLeg addLegForChannel(VoiceChannel voiceChannel, String label) {
        return addLegForChannel(voiceChannel, ChannelDuplexMode.DUPLEX, label);
    }


    /**
     * Runs on the call manager's executor and takes no call lock. The finally block always calls
     * the listener: true unless acceptIncomingCall returns -1, and false as well when it throws.
     */
    public void acceptCallForChannel(final NetworkInterfaceChannel channel, final Long participantId, final Consumer<Boolean> listener) {

        execute(() -> {
            boolean result = false;
            try {
                result = channel.acceptIncomingCall(participantId) != -1;
            } finally {
                listener.accept(result);
            }
        });
    }
    /**
     * Undoes holdLegForChannel for one channel: the hold call is locked with its own set, the
     * channel mapping and its held status are dropped, which stops its music on hold, and its leg
     * is split off and released. Null when the channel is not parked.
     */
    private AppTLeg removeLegForHoldChannelEx(VoiceChannel channel) throws TCallConcurrentException {
        AppTCall hold = onHoldChannels.get(channel);
        if (hold == null) {
            return null;
        }
        TCLock lck = hold.lock();
        try{
            onHoldChannels.remove(channel);
            removeOnHoldCall(hold);
            return hold.removeLegForChannelEx(channel);
        }finally {
            lck.unlock();
        }

    }

    /**
     * Unhold the leg for the given channel parameter.
     *
     * @param channel the VoiceChannel for the leg to unhold that has already been held.
     */
    public void unholdLegForChannel(VoiceChannel channel) throws CallProcessingException {
        // The leg comes back already released, so a new leg is built from its connection request
        // and routed through this root. A TCallException is swallowed.
        TCLock lck = lock();
        try{
            debug("unhold leg for channel " + channel);
            AppTLeg leg = removeLegForHoldChannelEx(channel);
            if (leg != null) {
                createAndRouteLegEx(leg.getConnectionRequest());
            } else {
                error("Could not find leg unholdLegForChannel" + channel, null);
            }
        }catch(TCallException e){

        }finally{
            lck.unlock();
        }
    }

    /**
     * The player is queued first. If a cyclic player already runs, it waits inactive behind the
     * current one; otherwise it becomes active and the requestor is bridged. Any exception is
     * logged and the player is still returned, possibly inactive.
     */
    public MohPlayer playMoh(Object holdReq) {
        TCLock lck = lock();
        MohPlayer moh=null;
        try {
            debug("playMoh");
            moh = new MohPlayer(holdReq);
            mohPlayers.add(moh);
            if (fcp != null) {
                debug("MOH is already in progress");
                return moh;
            }
            moh.setActive();
            fcp = getCS().bridgeChannelToHoldRequestor(holdReq, this);
            return moh;
        }catch(Exception e) {
            log.error("playMoh",e);
            return moh;
        } finally {
            lck.unlock();
        }
    }

    /**
     * Queue entry for one music-on-hold request; isActive is set once the bridge serves its
     * requestor.
     */
    public static class MohPlayer {

        Object requestor;
        boolean isActive = false;

        public MohPlayer(Object requestor) {
            this.requestor = requestor;
        }


        public boolean isActive() {
            return isActive;
        }

        public void setActive() {
            isActive = true;
        }

    }
    /**
     * Stops the head of the queue; an empty queue gives a null player, which is only logged.
     */
    public void stopMoh() {
        stopMoh(mohPlayers.peek());
    }

    /**
     * Only a queued player is removed, and removing an inactive one changes nothing else. When the
     * active one leaves, the bridge is torn down if the queue is empty, kept if the next player
     * has the same requestor object, and otherwise moved to the next requestor. Failures are
     * logged, not rethrown.
     */
    public void stopMoh(MohPlayer moh) {
        TCLock lck = lock();
        try {
            debug("stopMoh");
            if (moh == null) {
                error("moh player is null", null);
                return;
            }
            if (fcp == null) {
                error("MOH is not playing", null);
                return;
            }
            if (!mohPlayers.remove(moh)) {
                error("Incoorect moh player " + moh, null);
                return;
            }
            if (!moh.isActive()) {
                return;
            }
            MohPlayer nextActive = mohPlayers.peek();
            if (nextActive == null) {
                getCS().breakBridgeToHoldRequestor(fcp, this);
                // Cleared so the next playMoh bridges again instead of queueing.
                fcp = null;
                return;
            }
            // Reference comparison: an equal but distinct requestor still gets a new bridge.
            if (nextActive.requestor == moh.requestor) {
                nextActive.setActive();
                return;
            }
            getCS().breakBridgeToHoldRequestor(fcp, this);
            fcp = getCS().bridgeChannelToHoldRequestor(nextActive.requestor, this);
            nextActive.setActive();
        }catch(Exception e) {
            log.error("stopMoh",e);
        }finally {
            lck.unlock();
        }
    }
    /**
     * Play Monitor Tone for a specific channel.
     * @param ch channel for conference call
     */
    public void playMonitorToneForChannel(VoiceChannel ch) {
        // Tones go only to a channel that is a leg in this call's own map; null or unknown
        // channels are logged as errors.
        TCLock lck = lock();
        try{
            if (ch != null && legs.containsKey(ch)) {
                for(Tone tone:getCS().getMonitorTones()){
                    ch.playTone(tone,false);
                }
            } else {
                error("no leg for channel:"+ch, null);
            }
        }finally{
            lck.unlock();
        }

    }

    /**
     * Text is TC#n, the message, this call's description, then each parameter; a parameter must
     * not be null, since toString is called on it.
     */
    protected String logStr(String dbg, Object... params) throws TCallConcurrentException {
        StringBuilder str = new StringBuilder();
        str.append(asStr);
        str.append(" ");
        str.append(dbg);

        str.append(" tcall=");
        str.append(getDescEx());

        for (Object p : params) {
            str.append(", param=");
            str.append(p.toString());
        }
        return str.toString();
    }

    /**
     * The level is checked first so the description, which walks legs and child calls, is built
     * only when it will be written.
     */
    protected void debug(String dbg, Object... params) throws TCallConcurrentException {
        if (log.isDebugEnabled()) {
            log.debug(logStr(dbg, params));
        }
    }

    protected void info(String dbg, Object... params) throws TCallConcurrentException {
        log.info(logStr(dbg, params));
    }

    /**
     * The call is split off first; music on hold starts and it is marked held only if that split
     * succeeds. False when it is already held, not a child, or on a TCallException.
     */
    public boolean hold(AppTCall call, Object holdReq) {
        TCLock lck = lock(call);
        try{
            debug("hold call " + call, call.getDescEx());
            if (!onHoldCalls.contains(call)) {
                if (splitEx(call)) {
                    call.playMoh(holdReq);
                    onHoldCalls.add(call);
                return true;
                }
            }
            return false;
        }catch(TCallException ex)                {
            return false;
        }finally{
            lck.unlock();
        }
    }
    /**
     * False when the call was not held; otherwise stops the head of its music-on-hold queue and
     * forgets any recorder resumed on a held call.
     */
    private boolean removeOnHoldCall(AppTCall call)  throws TCallConcurrentException {
        if (!onHoldCalls.remove(call)) {
            return false;
        }
        call.stopMoh();
        if (onHoldRecorder != null) {
            onHoldRecorder = null;
        }
        return true;
    }

    /**
     * A call held through hold was split, so its parent is null and joinEx takes it back.
     */
    public boolean unhold(AppTCall call) {
        TCLock lck = lock(call);
        try{
            debug(" unhold call " + call, call);
            if(removeOnHoldCall(call)) {
                joinEx(call);
                return true;
            } else {
                return error(this+"could not unhold",false);
            }
        }catch(TCallException ex){
            return false;
        }finally{
            lck.unlock();
        }
    }
    /**
     * Parks one channel: its leg is split off and released, a new call from the call manager is
     * built from the same connection request and plays music on hold, and that call is recorded
     * both as held and under the channel so unholdLegForChannel can find it. A channel with no leg
     * here is ignored.
     */
    public void holdLegForChannel(VoiceChannel channel, Object holdReq) throws CallProcessingException {
        TCLock lck = lock();
        try{
            debug("hold leg for channel " + channel, holdReq);
            AppTLeg leg = removeLegForChannelEx(channel);
            if (leg == null) {
                debug("no leg for channel");
                return;
            }
            AppTCall hold = ccs.getCallManager().newAppTCall();
            hold.createAndRouteLegEx(leg.getConnectionRequest());
            hold.playMoh(holdReq);
            onHoldCalls.add(hold);
            onHoldChannels.put(channel, hold);
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }

    /**
     * Locks held for one operation. unlock releases every member but leaves it in the set, so each
     * retry starts from a new set.
     */
    public static class TCLock extends HashSet<Lock> {
        private static final long serialVersionUID = 1L;

        /**
         * True once the lock is added. Meeting a lock already in the set releases everything and
         * throws. On a busy lock it releases everything held, waits up to LOCK_AWAIT_TIME_MS for
         * that lock, lets it go at once and returns false so the caller retries the whole chain.
         */
        public boolean lock(Lock lck) {
            if (super.contains(lck)) {
                unlock();
                throw new CallProcessingException(this + "Loop detected");
            }
            if (lck.tryLock()) {
                super.add(lck);
                return true;

            }
            // Nothing from the chain is kept while blocked on another call's lock.
            unlock();
            try {
                // wait for the lock to become free, then let the caller retry from scratch
                if (lck.tryLock(LOCK_AWAIT_TIME_MS, TimeUnit.MILLISECONDS)) {
                    lck.unlock();
                }
            } catch (InterruptedException ex) {
                throw new CallProcessingException(this + " interrupted " + ex.getMessage());
            }
            return false;
        }

        public void unlock() {
            for (Lock lck : this) {
                lck.unlock();
            }
        }
    }

    /**
     * Locks this call and then each ancestor in turn, so the returned set covers the whole chain
     * up to the root; with stopAtHeld it stops at the first call whose lock the set already holds.
     * Returns null if any link was busy; the set has then already been emptied of held locks.
     */
    private TCLock _lock(TCLock tcLock, boolean stopAtHeld) throws InterruptedException {
        if (stopAtHeld && tcLock.contains(lock)) {
            return tcLock;
        }
        if (tcLock.lock(lock)) {
            if (parent != null) {
                return parent._lock(tcLock, stopAtHeld);
            }
            return tcLock;
        }
        return null;
    }

    /**
     * Locks the given call's chain first. If that call is a direct child of this one, its chain
     * already includes this call, so nothing more is taken. Otherwise this call's own chain is
     * added to the same set, stopping at an ancestor already held. If any link is busy, the whole
     * set is released and both chains are retried from scratch.
     */
    public TCLock lock(AppTCall call) {
        return lockRetrying(() -> {
            TCLock tcLock = call._lock(new TCLock(), false);
            // Example: locking grandchild G, whose parent C is a child of root R, from R takes G,
            // C and R, and the second pass stops at once because R is already held.
            return (tcLock != null && call.getParent() != this) ? _lock(tcLock, true) : tcLock;
        });
    }

    /**
     * Locks this call and every ancestor up to the root.
     */
    public TCLock lock() {
        return lockRetrying(() -> _lock(new TCLock(), false));
    }

    private interface LockAttempt {
        /** Returns null when a link was busy and every lock taken was released again. */
        TCLock attempt() throws InterruptedException;
    }

    /** Repeats the attempt until it returns a lock set, failing after 100 tries. */
    private TCLock lockRetrying(LockAttempt attempt) {
        // Each failed try may already have waited up to 1200 ms, so reaching the 100-try limit can
        // take about two minutes before CallProcessingException. An InterruptedException from an
        // attempt only counts as a failed try.
        TCLock tcLock = null;
        int counter = 0;
        while (tcLock == null) {
            try {
                if (++counter > 100) {
                    error("Could not lock", (Lock) null);
                    throw new CallProcessingException("Could not lock" + this);
                }
                tcLock = attempt.attempt();
            } catch (InterruptedException e) {
            }
        }
        return tcLock;
    }

    /**
     * Held calls: children split off by hold and the calls built by holdLegForChannel.
     */
    private Set<AppTCall> onHoldCalls = new HashSet<AppTCall>();
    /**
     * Maps a channel parked by holdLegForChannel to the call that holds its leg.
     */
    private HashMap<VoiceChannel, AppTCall> onHoldChannels = new HashMap<VoiceChannel, AppTCall>();


    /**
     * One recording per listener; the wrapper made for each entry removes it when the recording
     * finishes.
     */
    protected Map<CallRecordingListener, AppTCallRecord> records = new HashMap<CallRecordingListener, AppTCallRecord>();

    /**
     * Cyclic player bridged to the active hold requestor; null while no music on hold plays.
     */
    private FileCyclicPlayer fcp = null;
    /**
     * Music-on-hold requests in arrival order; the head is the one being served.
     */
    private LinkedList<MohPlayer> mohPlayers = new LinkedList<MohPlayer>();
    private final String asStr = "TC#" + tCallId;


    /**
     * Forwards every callback to the original listener; after onRecordFinished it drops the entry,
     * which is keyed by the original listener, not the wrapper.
     */
    private CallRecordingListener createRecordListener(final CallRecordingListener original) {
        return new CallRecordingListener() {
            @Override
            public void onRecordStarted(RecordingValue value) {
                original.onRecordStarted(value);
            }

            @Override
            public void onRecordResult(RecordingValue value, RecordResultCause cause) {
                original.onRecordResult(value, cause);
            }

            @Override
            public void onRecordFinished() {
                original.onRecordFinished();
                removeRecordManager(original);
            }
        };
    }

    /**
     * Takes the call lock itself, since it is reached from a recording callback.
     */
    void removeRecordManager(CallRecordingListener listener) {
        TCLock lck = lock();
        try {
            records.remove(listener);
        } finally {
            lck.unlock();
        }
    }

    /**
     * The record manager gets the call manager's executor and the wrapping listener, never the
     * caller's listener directly.
     */
    private AppTCallRecord createRecordManager(CallRecordingListener listener, RecordInfo recInfo) {
        return new AppTCallRecord(ccs.getCallManager().getExecutor(), recInfo, createRecordListener(listener), log);
    }

    /**
     * Refuses a second recording for the same listener. The entry is stored only after startRecord
     * on this call returns, so a failed start leaves no entry.
     */
    public void startRecord(CallRecordingListener listener, RecordInfo recInfo) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            debug("start recording: " + recInfo);

            AppTCallRecord record = records.get(listener);
            if(record != null)
                throw new InvalidRecordingStateException("Only one recording per requestor is allowed");

            record = createRecordManager(listener, recInfo);
            record.startRecord(this);
            records.put(listener, record);
        }catch(TCallException e){
        }finally{
            lck.unlock();
        }
    }

    /**
     * Same duplicate rule as startRecord, but no call is passed to the recording; resumeRecord
     * later starts it on this call.
     */
    public void startSuspendedRecord(CallRecordingListener listener, RecordInfo recInfo) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            log.info(this.getDescEx()+" - Start suspended recording: " + recInfo);

            AppTCallRecord record = records.get(listener);
            if(record != null)
                throw new InvalidRecordingStateException("Only one recording per requestor is allowed");

            record = createRecordManager(listener, recInfo);
            record.startSuspendedRecord();
            records.put(listener, record);
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }


    /**
     * The entry is removed at once, so the later finish callback finds nothing to remove. An
     * unknown listener is ignored.
     */
    public void stopRecord(CallRecordingListener listener) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            info("stop recording");

            AppTCallRecord record = records.get(listener);
            if(record != null) {
                record.stopRecord();
                records.remove(listener);
            }
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }

    }

    /**
     * The entry stays, so resumeRecord or restartRecord can find it later.
     */
    public void suspendRecord(CallRecordingListener listener) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            info("Suspend recording");

            AppTCallRecord record = records.get(listener);
            if(record != null)
                record.suspendRecord();
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }

    }

    /**
     * Needs exactly one held call, otherwise it throws before touching any recording. The
     * listener's recording then starts on that held call and is kept until the hold ends.
     */
    public void resumeRecordOnHold(CallRecordingListener listener) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            info("resume recording hold channel");

            if(onHoldCalls.size() != 1) {
                throw new InvalidRecordingStateException("Wrong number of on hold calls " + onHoldCalls.size());
            }

            onHoldRecorder = records.get(listener);
            if(onHoldRecorder != null)
                onHoldRecorder.startRecord(onHoldCalls.iterator().next());
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }

    public void resumeRecord(CallRecordingListener listener) throws InvalidRecordingStateException {
        resumeRecord(listener, null);
    }

    /**
     * A non-null info replaces the stored record info before the recording starts again on this
     * call.
     */
    public void resumeRecord(CallRecordingListener listener, RecordInfo info) throws InvalidRecordingStateException {
        TCLock lck = lock();
        try{
            AppTCallRecord record = records.get(listener);
            info("resume recording:" + record);
            if(record != null) {
                if(info != null)
                    record.setRecordInfo(info);
                record.startRecord(this);
            }
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }

    /**
     * Changes only an existing recording; an unknown listener is just logged.
     */
    public void setRecordInfo(CallRecordingListener listener, RecordInfo info) {
        TCLock lck = lock();
        try{
            AppTCallRecord record = records.get(listener);
            info("set recording info: " + info + " record=" + record);
            if(record != null) {
                record.setRecordInfo(info);
            }
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }

    private ChannelService getCS() {
        return ccs.getChannelService();
    }

    public IvrMediaLeg createIvrLeg() {
        return new IvrMediaLeg(ccs.getChannelService(), this, log);
    }

    /**
     * Returns the channel of whichever leg the map gives first; with no legs it throws
     * NoSuchElementException.
     */
    public VoiceChannel getChannel() {
        return legs.values().iterator().next().getVoiceChannel();
    }

    public RtpMediaLeg createRtpLeg() {
        return new RtpMediaLeg(ccs.getChannelService(), this, log);
    }

    public MediaChannel getMediaChannel(ChannelMode mode) {
        TCLock lck = lock();
        try{
            return getMediaChannelEx(mode);
        }finally{
            lck.unlock();
        }

    }

    /**
     * The IVR channel joins as a duplex leg only for the tone and is handed back to the channel
     * service in every case.
     */
    public void playConferenceTone() {
        IvrChannel ivr = getIvrChannel();
        if (ivr != null) {
            try {
                addLegForChannel(ivr, "Conference connection tone");
                ivr.playTone(500, 0, 0, 0, 200);
                removeLegForChannel(ivr);
            } catch (CallProcessingException e) {
                error(" - Couldn't play connection tone",e);
            } finally {
                releaseIvrChannel(ivr);
            }
        } else {
            error(" - Could not get ivr channel to play tone to conference", null);
        }
    }

    /**
     * Always resolved at the root. Tries, in order, the schema's board when its id is at least 0
     * and the domain is not PCO, then a channel for each leg's channel in turn, then any channel
     * at all; null if every try fails.
     */
    private MediaChannel getMediaChannelEx(ChannelMode mode) {
        if(parent!=null)
            return parent.getMediaChannelEx(mode);
        MediaChannel ivr = null;
        if (schema.getBoardId() >= 0 &&!ccs.isPCODomain()) {
            ivr = getCS().getMediaChannel(TelecomConstants.emptyCapabilities, schema.getBoardId(), mode);
            if (ivr != null) {
                return ivr;
            }
        }
        for (VoiceChannel vc : legs.keySet()) {
            ivr = allocateDefaultMediaChannel(vc, mode);
            if(ivr!=null)
                break;
        }
        if (ivr == null) {
            // last try
            ivr = getCS().getMediaChannel(TelecomConstants.emptyCapabilities, null, mode);
        }
        return ivr;
    }

    /**
     * The IVR channel joins as a silent, record-only leg labelled record; pair with
     * releaseIvrChannelForRecording.
     */
    public IvrChannel getIvrChannelForRecording() {
        IvrChannel channel = (IvrChannel) getMediaChannel(ChannelMode.IVR);
        if (channel != null) {
            addLegForChannels(channel, null, ConferenceChannel.ConfereeRole.SILENT_ROLE, ChannelDuplexMode.RECORD, "record");
        }
        return channel;
    }

    /**
     * The record leg is removed before the channel goes back to the channel service.
     */
    public void releaseIvrChannelForRecording(IvrChannel ivrChannel) {
        removeLegForChannel(ivrChannel);
        getCS().releaseMediaChannel(ivrChannel);
    }

    public IvrChannel getIvrChannelNoMedia() {
        return getIvrChannel();
    }

    public IvrChannel getIvrChannelForIvrTransfer() {
        return getIvrChannel();
    }

    public IvrChannel getIvrChannelForCampaignTransfer() {
        return getIvrChannel();
    }

    public IvrChannel getIvrChannel() {
        return (IvrChannel) getMediaChannel(ChannelMode.IVR);
    }

    /**
     * In a PCO domain the channel must not be colocated with the leg's channel; elsewhere the
     * plain allocation for that channel is used.
     */
    private MediaChannel allocateDefaultMediaChannel(VoiceChannel vc, ChannelMode mode) {
        if(ccs.isPCODomain()) {
            return getCS().getMediaChannelNotColocated(TelecomConstants.emptyCapabilities, vc, mode);
        } else {
            return getCS().getMediaChannel(TelecomConstants.emptyCapabilities, vc, mode);
        }
    }
    /**
     * A parked channel is checked first; only when it is not parked is it removed from this call's
     * own legs. Null when neither has it or on a TCallException.
     */
    public AppTLeg removeLegForChannel(VoiceChannel voiceChannel) {
        TCLock lck = lock();
        try{
            AppTLeg leg;
            info("remove leg for channel " + voiceChannel);
            AppTLeg holdLeg = removeLegForHoldChannelEx(voiceChannel);
            if (holdLeg != null) {
                leg = holdLeg;
            } else {
                leg = removeLegForChannelEx(voiceChannel);
            }
            return leg;
        }catch(TCallException ex){
            return null;
        }finally{
            lck.unlock();
        }
    }

    /**
     * Splits through the root before release, so resources are freed and the schema disconnects
     * the leg while it still exists.
     */
    protected AppTLeg removeLegForChannelEx(VoiceChannel voiceChannel) throws TCallConcurrentException  {
        AppTLeg leg = legs.get(voiceChannel);
        if(leg == null) {
            return null;
        }
        splitLegsEx(legAsMap(leg));
        leg.release();
        return leg;
    }

    /**
     * Counts only DUPLEX legs, so hold, record and silent legs never keep recordings alive in
     * onReleaseTLeg.
     */
    int getDuplexLegsCount() {
        int ret = 0;
        for (AppTLeg leg : legs.values()) {
            if (leg.getMode().equals(ChannelDuplexMode.DUPLEX)) {
                ret++;
            }
        }
        return ret;
    }

    public IvrChannel getAgentIvrChannel(Long userId) {
        return getIvrChannel();
    }

    /**
     * The stored recording restarts itself on this call; an unknown listener has no effect.
     */
    public void restartRecord(CallRecordingListener listener) throws InvalidRecordingStateException {
        TCLock tcLock = lock();
        try{
            AppTCallRecord appTCallRecord = records.get(listener);
            if (appTCallRecord != null) {
                appTCallRecord.restartRecording(this);
            }
        }finally{
            tcLock.unlock();
        }
    }

    /**
     * A dropped channel is handled like an explicit removal, parked channels included.
     */
    public void onCallDropped(VoiceChannel voiceChannel) {
        log.debug(this + "onCallDropped:" + voiceChannel);
        removeLegForChannel(voiceChannel);
    }

    /**
     * Replaces a dead cyclic player by bridging again to the head requestor; nothing is done while
     * no music on hold plays.
     */
    public void onCyclicPlayerDied() {
        TCLock lck = lock();
        try{
            info("onCyclicPlayerDied");
            if (fcp != null) {
                Object holdReq = mohPlayers.peek().requestor;
                getCS().breakBridgeToHoldRequestor(fcp, this);
                fcp = getCS().bridgeChannelToHoldRequestor(holdReq, this);
            }
        }catch(TCallException ex){
        }finally{
            lck.unlock();
        }
    }

    protected void execute(Runnable cmd) {
        ccs.getCallManager().getExecutor().execute(cmd);
    }

    @Override
    public String toString() {
        return asStr;
    }

    /**
     * Reads the tree state without locking; parent, child calls and held calls appear only when
     * present.
     */
    public String getDescEx() throws TCallConcurrentException {
        StringBuilder str = new StringBuilder();
        str.append(this);
        str.append("<");
        str.append(schema);
        if (parent != null) {
            str.append(", parent=");
            str.append(parent);
        }
        str.append(", legs=");
        str.append(legs.values());
        if (!appTCalls.isEmpty()) {
            str.append(", calls=");
            str.append(appTCalls);
        }
        if (!onHoldCalls.isEmpty()) {
            str.append(" hold=");
            str.append(onHoldCalls);
        }
        str.append(">");
        return str.toString();
    }

    public void releaseIvrChannel(IvrChannel ivrChannel) {
        getCS().releaseMediaChannel(ivrChannel);
    }
    /**
     * Always answered by the root's schema.
     */
    protected Channel getPreferedPairedChannelEx(boolean isAgent) {
        if(getParent()!=null) {
            return getParent().getPreferedPairedChannelEx(isAgent);
        } else {
            return schema.getPreferedPariedChannel(isAgent);
        }
    }
    public Channel getPreferedPairedChannel(boolean isAgent) {
        TCLock lck = lock();
        try{
            return getPreferedPairedChannelEx(isAgent);
        }finally{
            lck.unlock();
        }
    }
    public void playAI(Consumer<AiTransferResult> listenr,AiTransferParams params){

    }
    /**
     * Creates the recording file on the domain's recording NAS; a file-service failure is logged
     * and gives null.
     */
    public NASFile getNasFileForRecording(String sessionName, Long agentId) {
        try {
            return ccs.getMediaFileService().
                    createRecordingFile(ccs.getDomainId(), ccs.getRecordingManager().getNASId(),
                    agentId, sessionName, null);
        } catch (NASAccessException | FinderException e) {
            log.error("Error creating NAS file, using local storage", e);
            return null;
        }
    }

}
