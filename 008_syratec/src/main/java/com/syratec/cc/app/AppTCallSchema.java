/*
 * Keeps the set of legs of one call and decides how their media is connected: by direct one-way
 * bridges, by a conference, or by a conference plus a directly bridged recognizer leg. routeLegs
 * and splitLegs are the entry points. Each takes a non-blocking guard and hands the legs to the
 * handler of the current State. That handler updates the leg set through addLegs or removeLegs and
 * then rewires the legs. addLegs records on each leg which other legs transmit into it, and the
 * legs report whether that calls for a conference. A conference shutdown event rebuilds the whole
 * schema as bridged and routes every leg again.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.ChannelDuplexMode.BridgeType;
import com.syratec.cc.app.exceptions.TCallConcurrentException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel.ConfereeRole;
import com.syratec.telecom.interfaces.ConferenceServiceApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jboss.logging.Logger;

public class AppTCallSchema implements ChannelListener, TCallSchema {

    /**
     * Legs currently in the call; iteration follows HashSet order, not the order in which legs
     * were added.
     */
    Set<AppTLeg> schema = new HashSet<AppTLeg>();
    static final Logger log = Logger.getLogger(AppTCallSchema.class);
    /**
     * Counts of legs whose requested role is pupil or coach; add raises them and removeLegs lowers
     * them, and every leg past the first of either role gets a weaker effective role.
     */
    int pupilCnt = 0;
    int coachCnt = 0;
    // schema current state
    private State state = State.BRIDGED;
    // conference id
    int confId = -1;
    /**
     * Board chosen for the conference; both confId and boardId are -1 while no conference exists,
     * and convertToBridge and the shutdown handler reset them together.
     */
    int boardId = -1;
    // Conference scheme

    static SchemaState CONF = new ConfState();
    final AppTCall tCall;

    /**
     * Each constant carries the SchemaState that handles add and remove while the schema is in
     * that state.
     */
    enum State {

        BRIDGED(new BridgedState()),
        CONFERENCE(CONF),
        CONF_RECOGNIZE(CONF),;

        private final SchemaState state;

        State(SchemaState state) {
            this.state = state;
        }

        public SchemaState getState() {
            return state;
        }
    }

    /**
     * Collects, over one addLegs call, whether any leg gained a need for a conference and whether
     * any pair of legs can never be bridged, then picks the next state.
     */
    private static class AddResult {

        private final State defaultState;

        public AddResult(State defaultState) {
            this.defaultState = defaultState;
        }

        public boolean confNeeded = false;
        public boolean recognizer = false;

        /**
         * Recognize mode wins only with exactly one DUPLEX leg in the whole set; for example, a
         * conference need plus a NEVER pair with two DUPLEX legs falls through to CONFERENCE. With
         * no conference need, the state stays the one that was current when addLegs started.
         */
        public State getState(Set<AppTLeg> legs) {
            if (confNeeded && recognizer) {
                int numDuplex = 0;
                for (AppTLeg l : legs) {
                    if (l.getMode().equals(ChannelDuplexMode.DUPLEX)) {
                        numDuplex++;
                    }
                }
                if (numDuplex == 1) {
                    return State.CONF_RECOGNIZE;
                }
            }
            if (confNeeded) {
                return State.CONFERENCE;
            }
            return defaultState;
        }
    }
    final SchemaLock lock = new SchemaLock();
    final CallCenterService cs;

    private SchemaState getState() {
        return state.getState();
    }

    /**
     * Non-blocking, non-reentrant guard: a second caller does not wait but marks error, reports
     * and throws TCallConcurrentException. When the first caller unlocks, it reports again, so
     * both sides of the clash are logged.
     */
    private class SchemaLock {

        volatile boolean locked = false;
        volatile boolean error = false;

        public SchemaLock() {
        }

        public synchronized void lock() throws TCallConcurrentException {
            if (locked) {
                error = true;
                tCall.error("Concurrent modification", null);
                throw new TCallConcurrentException();
            }
            locked = true;
        }

        public synchronized void unlock() {
            locked = false;
            if (error) {
                tCall.error("Concurrent modification: first thread", null);
                error = false;
            }
        }
    }

    private final ConferenceServiceApp confSrv;

    public AppTCallSchema(AppTCall tCall, CallCenterService cs) {
        this.tCall = tCall;
        // The conference service is fetched once and shared with every leg built by createLeg.
        this.confSrv = cs.getChannelService().getConferenceService();
        this.cs = cs;
    }

    /**
     * Bridge type seen from leg1 toward leg2; add reads RX as leg2 transmitting into leg1 and TX
     * as the reverse.
     */
    protected static BridgeType getBridgeType(AppTLeg leg1, AppTLeg leg2) {
        return leg1.getMode().getBridgeType(leg2.getMode());
    }

    /**
     * Updates the role counters, then, for each leg already present, registers transmitters by the
     * pair's bridge type: DPLX both ways, RX into the new leg, TX from the new leg into the
     * existing one. confNeeded is OR-ed, so once any leg reports a need it stays true for the rest
     * of the batch. The leg joins schema only after the loop, so it is never paired with itself.
     */
    private AddResult add(AppTLeg leg, AddResult result) {
        if (leg.getRole().equals(ConfereeRole.PUPIL_ROLE)) {
            pupilCnt++;
            if (pupilCnt > 1) {
                leg.setEffectiveRole(ConfereeRole.REGULAR_ROLE);
                tCall.error("Many pupils", null);
            }
        }
        if (leg.getRole().equals(ConfereeRole.COACH_ROLE)) {
            coachCnt++;
            if (coachCnt > 1) {
                leg.setEffectiveRole(ConfereeRole.SILENT_ROLE);
                tCall.error("Many coaches", null);
            }
        }
        for (AppTLeg l : schema) {
            BridgeType type = getBridgeType(leg, l);
            switch (type) {
                case DPLX:
                    result.confNeeded |= (leg.addInactiveTransmitter(l));
                    result.confNeeded |= (l.addInactiveTransmitter(leg));
                    break;
                case RX:
                    result.confNeeded |= (leg.addInactiveTransmitter(l));
                    break;
                case TX:
                    result.confNeeded |= (l.addInactiveTransmitter(leg));
                    break;
                case NEVER:
                    result.recognizer = true;
                    break;
            }
        }
        schema.add(leg);
        return result;
    }

    /**
     * Legs of one batch are also paired with each other, because each is in schema before the next
     * is added; the next state is judged on the full set.
     */
    State addLegs(Collection<AppTLeg> legs) {
        AddResult result = new AddResult(state);
        for (AppTLeg leg : legs) {
            result = add(leg, result);
        }
        return result.getState(schema);
    }

    /**
     * True when any remaining leg still has more than one transmitter or a forced conference need.
     */
    private boolean isConfNeeded() {
        for (AppTLeg leg : schema) {
            if (leg.isConfNeeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every leg in schema is told about each removed leg before the set shrinks, so a removed leg
     * also runs its own teardown through onLegRemoved. Returns whether a conference is still
     * needed afterwards.
     */
    boolean removeLegs(Collection<AppTLeg> legsToRemove) {
        for (AppTLeg remLeg : legsToRemove) {
            if (remLeg.getRole() == ConfereeRole.PUPIL_ROLE) {
                pupilCnt--;
            }
            if (remLeg.getRole() == ConfereeRole.COACH_ROLE) {
                coachCnt--;
            }
            for (AppTLeg l : schema) {
                l.onLegRemoved(remLeg);
            }
        }
        schema.removeAll(legsToRemove);
        return isConfNeeded();
    }

    /**
     * The handler's returned State becomes current. A concurrent caller is rejected by lock()
     * before the try, and the finally block frees the guard even when rewiring throws.
     */
    @Override
    public void routeLegs(Collection<AppTLeg> legs) throws TCallConcurrentException {
        lock.lock();
        try {
            this.state = this.getState().add(this, legs);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same guarded pattern as routeLegs, for taking legs out.
     */
    @Override
    public void splitLegs(Collection<AppTLeg> legs) throws TCallConcurrentException {
        lock.lock();
        try {
            this.state = this.getState().remove(this, legs);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public AppTLeg createLeg(AppConnectionRequest req, AppTCall call) {
        return new AppTLeg(call, req, confSrv);
    }

    /**
     * true makes each leg bridge from its single transmitter; false tears down every bridge and
     * conference membership the leg holds.
     */
    void bridges(boolean bridge) {
        for (AppTLeg leg : schema) {
            leg.onBridge(bridge);
        }
    }

    /**
     * Voice channels of all legs, in set iteration order, used to pick a board for the conference.
     */
    Channel[] getChannels() {
        Channel[] array = new Channel[schema.size()];
        int idx = 0;
        for (AppTLeg leg : schema) {
            array[idx++] = leg.getVoiceChannel();
        }
        return array;
    }

    /**
     * Direct bridges are torn down first, since a leg refuses to create or join a conference while
     * it holds bridges.
     */
    void convertToConference() {
        bridges(false);
        createConference(schema);
    }

    /**
     * Legs leave the conference and release replacers before being re-bridged; the conference
     * itself is deleted last and both ids are cleared.
     */
    void convertToBridge() {
        for (AppTLeg leg : schema) {
            leg.breakBridges();
        }
        bridges(true);
        deleteConf(confId);
        confId = -1;
        boardId = -1;
    }

    /**
     * Tries legs one by one until one creates the conference; TRANSMIT legs and legs holding
     * bridges return -1. Every leg then joins, TRANSMIT legs through a TX replacer channel. The
     * creating leg already has a conference id, so its jumpToConference returns without change. On
     * failure boardId is reset and the error reported.
     */
    void createConference(Set<AppTLeg> legs) {
        boardId = cs.getChannelService().getPreferedBoardForConference(getChannels());
        if (boardId < 0) {
            tCall.error("Could not create conference", null);
            return;
        }
        for (AppTLeg leg : legs) {
            confId = leg.createConference(boardId);
            if (confId >= 0) {
                break;
            }
        }
        if (confId >= 0) {
            confSrv.addConferenceListener(confId, this);
            for (AppTLeg leg : legs) {
                leg.jumpToConference(confId, leg.getMode().equals(ChannelDuplexMode.TRANSMIT) ? BridgeType.TX : null);
            }

        } else {
            boardId = -1;
            tCall.error("Could not create conference", null);
        }
    }

    private static abstract class SchemaState {

        abstract State add(AppTCallSchema ctx, Collection<AppTLeg> legs);
        abstract State remove(AppTCallSchema ctx, Collection<AppTLeg> legsToRemove);
    }

    /**
     * After adding, it converts to a conference, converts to recognize mode, or re-runs bridging
     * so new legs get direct bridges; legs that are already bridged are skipped by AppTLeg.bridge.
     * Removal always stays bridged.
     */
    static class BridgedState extends SchemaState {

        @Override
        State add(AppTCallSchema ctx, Collection<AppTLeg> legs) {
            State nextState = ctx.addLegs(legs);
            switch (nextState) {
                case CONFERENCE:
                    ctx.convertToConference();
                    break;
                case CONF_RECOGNIZE:
                    ctx.convertToConfRecognize();
                    break;
                case BRIDGED:
                    ctx.bridges(true);
                    break;
                default:
                    log.error("Unknown state", new Exception());
                    return State.BRIDGED;
            }
            return nextState;
        }

        @Override
        State remove(AppTCallSchema ctx, Collection<AppTLeg> legsToRemove) {
            ctx.removeLegs(legsToRemove);
            return State.BRIDGED;
        }

        @Override
        public String toString() {
            return "BRIDGED";
        }
    }

    /**
     * While a conference is still needed, only the newly added legs join it. addLegs cannot yield
     * BRIDGED here, because AddResult falls back to the current state. Removal drops to bridged
     * once no remaining leg needs a conference.
     */
    static class ConfState extends SchemaState {

        @Override
        State add(AppTCallSchema ctx, Collection<AppTLeg> legs) {
            State nextState = ctx.addLegs(legs);
            switch (nextState) {
                case CONFERENCE:
                    for (AppTLeg l : legs) {
                        l.jumpToConference(ctx.confId, l.getMode().equals(ChannelDuplexMode.TRANSMIT) ? BridgeType.TX : null);
                    }
                    break;
                case CONF_RECOGNIZE:
                    ctx.convertToConfRecognize();
                    break;
                default:
                    log.error("Unknown state", new Exception());
                    return State.CONFERENCE;
            }
            return nextState;
        }

        @Override
        State remove(AppTCallSchema ctx, Collection<AppTLeg> legs) {
            if (ctx.removeLegs(legs)) {
                return State.CONFERENCE;
            } else {
                ctx.convertToBridge();
                return State.BRIDGED;
            }
        }

        @Override
        public String toString() {
            return "CONFERENCE:";
        }
    }

    /**
     * Enum name followed by the conference id when one exists, for example CONFERENCE7; with -1
     * nothing is appended.
     */
    @Override
    public String toString() {
        return "" + state.toString() + ((confId >= 0) ? confId : "");
    }

    /**
     * Keeps the DUPLEX leg and the RECOGNIZE leg out of the conference and puts every other leg
     * into it, creating the conference if none exists. The recognizer then gets a direct bridge
     * from its transmitter, and the duplex leg joins through a duplex replacer. If several legs
     * share one of these modes, the last one seen in iteration is used. When either leg or the
     * conference is missing, the error is reported and legs stay as arranged so far.
     */
    public void convertToConfRecognize() {

        AppTLeg recognizer = null;
        AppTLeg duplex = null;
        Set<AppTLeg> initialLegs = new HashSet<AppTLeg>();
        for (AppTLeg leg : schema) {
            switch (leg.getMode()) {
                case DUPLEX:
                    // Only inside an existing conference must these legs drop their setup here;
                    // otherwise bridges(false) below tears everything down.
                    if (confId >= 0) {
                        leg.breakBridges();
                    }
                    duplex = leg;
                    break;
                case RECOGNIZE:
                    if (confId >= 0) {
                        leg.breakBridges();
                    }
                    recognizer = leg;
                    break;
                default:
                    initialLegs.add(leg);
                    break;
            }
        }
        if (confId < 0) {
            bridges(false);
            createConference(initialLegs);
        } else {
            for (AppTLeg leg : initialLegs) {
                leg.jumpToConference(confId, leg.getMode().equals(ChannelDuplexMode.TRANSMIT) ? BridgeType.TX : null);
            }
        }
        if (recognizer != null && duplex != null && confId >= 0) {
            recognizer.bridge();
            duplex.jumpToConference(confId, BridgeType.DPLX);
            return;
        }
        tCall.error("Could not switch to ConfRecognize", null);
    }

    public int getLegsCount() {
        return schema.size();
    }

    /**
     * Does nothing for a negative id, so calling it with -1 has no effect.
     */
    void deleteConf(int conferenceId) {
        if (conferenceId >= 0) {
            confSrv.removeConferenceListener(this);
            confSrv.deleteConference(conferenceId);
        }
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState state) {
        // The id is captured now and compared later on the executor, so the shutdown of a
        // conference already replaced or deleted by then is ignored.
        final int conferenceId = this.confId;
        if (state == ChannelShutdownState.END) {
            this.tCall.execute(new Runnable() {

                @Override
                public void run() {
                    // Runs under the call's lock. All legs are removed and the state forced to
                    // BRIDGED before routeLegs, so the legs are re-added from scratch and may
                    // build a new conference.
                    AppTCall.TCLock lock = tCall.lock();
                    try {
                        tCall.debug("onConferenceShutDown ");
                        if (confId >= 0 && confId == conferenceId) {
                            Collection<AppTLeg> legs = new ArrayList<AppTLeg>(schema);
                            removeLegs(legs);
                            AppTCallSchema.this.state = State.BRIDGED;
                            confId = -1;
                            boardId = -1;
                            routeLegs(legs);
                        }
                    } catch (TCallConcurrentException e) {
                        tCall.error("Error" + e.getMessage(), null);
                    } finally {
                        lock.unlock();
                    }
                }
            });

        }
    }

    @Override
    public Channel getPreferedPariedChannel(boolean isAgent) {
        return null;
    }
}
