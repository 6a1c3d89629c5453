/*
 * Implements a call leg that sends a caller to voicemail for either a skill or an agent, run by a
 * state table keyed by AppLegState.Type. processMsg looks up the state object for the current type
 * and lets the message invoke that state's handler, which does the work and returns the next type.
 * A setup request records the paired address, active logical leg and call. A connect request
 * stores the VMLegRequest and queues a connect indication, which creates the CDR participant and
 * media, starts recording on the executor and acknowledges the logical leg. Hold, unhold,
 * reconnect and disconnect then move the leg among CONNECTED, HOLDING and DISCONNECTED.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppVMAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.VMLegRequest;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.VoicemailParticipant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppVMLeg extends AppLegImpl<AppVMAddr> {

    /**
     * Set in processConnectReq and read later by the log line and the recording tasks for the
     * disposition; null until a connect request has been handled.
     */
    private VMLegRequest vmRequest;

    /**
     * Shared by all instances; the state objects keep no per-leg data, so one set serves every
     * leg. Only these six types have handlers.
     */
    private static final Map<AppLegState.Type, AppVMLegState> states = new ConcurrentHashMap<AppLegState.Type, AppVMLegState>();

    static {
        states.put(AppLegState.Type.INIT, new INIT_State());

        states.put(AppLegState.Type.TRM_INITIALIZED, new TRM_INITIALIZED_State());

        states.put(AppLegState.Type.TRM_PROCESSING, new TRM_PROCESSING_State());

        states.put(AppLegState.Type.CONNECTED, new CONNECTED_State());
        states.put(AppLegState.Type.HOLDING, new HOLDING_State());
        states.put(AppLegState.Type.DISCONNECTED, new DISCONNECTED_State());
    }

    public AppVMLeg(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaignID, AppVMAddr addr) {
        super(ccs, ccSession, dispositionedCampaignID, addr);
        // A new leg starts in INIT, where only a setup request is overridden.
        setCurrentState(AppLegState.Type.INIT);
    }


    /**
     * Binds AppLegState to AppVMLeg so each handler receives this leg type as its context.
     */
    private static class AppVMLegState extends AppLegState<AppVMLeg> {

        protected AppVMLegState(Type type) {
            super(type);
        }
    }

    private static class INIT_State extends AppVMLegState {

        INIT_State() {
            super(Type.INIT);
        }

        @Override
        Type setupReq(AppVMLeg ctx, AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
            // Stores the addresses, logical leg and call before the leg advances to
            // TRM_INITIALIZED.
            ctx.processSetupReq(logLeg, srcAddr, setup);
            return Type.TRM_INITIALIZED;
        }
    }

    private static class TRM_INITIALIZED_State extends AppVMLegState {

        public TRM_INITIALIZED_State() {
            super(Type.TRM_INITIALIZED);
        }

        @Override
        Type connectReq(AppVMLeg ctx, AppLogLeg logLeg, LegRequest legRequest) {
            ctx.processConnectReq(logLeg, legRequest);
            return Type.TRM_PROCESSING;
        }

        /**
         * No media or CDR participant exists before the connect request, so a disconnect here only
         * changes state.
         */
        @Override
        Type discReq(AppVMLeg ctx, AppLogLeg logLeg, DiscCause discReq) {
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(AppVMLeg ctx) {
            // The caller hung up before voicemail began, so the logical leg is told hangUp rather
            // than the normal cause used once connected.
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }
    }

    private static class TRM_PROCESSING_State extends AppVMLegState {

        TRM_PROCESSING_State() {
            super(Type.TRM_PROCESSING);
        }

        @Override
        Type discReq(AppVMLeg ctx, AppLogLeg logLeg, DiscCause disc) {
            // Media is stopped and the address marked disconnected with true, the value every
            // discReq handler passes; the discInd handlers pass false.
            ctx.stopAppUIMedia();
            ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, true);
            return Type.DISCONNECTED;
        }

        @Override
        Type connectInd(AppVMLeg ctx) {
            // Reached through the connect indication queued by processConnectReq; recording starts
            // here and the leg becomes CONNECTED.
            ctx.processTrmAppConnect();
            return Type.CONNECTED;
        }
    }

    private static class CONNECTED_State extends AppVMLegState {

        CONNECTED_State() {
            super(Type.CONNECTED);
        }

        @Override
        Type discReq(AppVMLeg ctx, AppLogLeg logLeg, DiscCause disc) {
            ctx.stopAppUIMedia();
            ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, true);
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(AppVMLeg ctx) {
            ctx.stopAppUIMedia();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, false);
            return Type.DISCONNECTED;
        }

        @Override
        Type holdReq(AppVMLeg ctx, AppLogLeg logLeg) {
            // Hold only changes state; media and recording are left untouched.
            return Type.HOLDING;
        }

        @Override
        Type reconnectReq(AppVMLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            // The connect info is always replaced, but media is stopped only when the call object
            // differs by reference. With the same AppTCall, media keeps running and the leg stays
            // CONNECTED.
            ctx.setConnectInfo(conn);
            if (conn.getAppTCall() != ctx.getAppTCall()) {
                ctx.stopAppUIMedia();
                ctx.setAppTCall(conn.getAppTCall());
            }
            return Type.CONNECTED;
        }
    }

    private static class HOLDING_State extends AppVMLegState {

        HOLDING_State() {
            super(Type.HOLDING);
        }

        @Override
        Type unholdReq(AppVMLeg ctx, AppLogLeg logLeg) {
            return Type.CONNECTED;
        }

        @Override
        Type discInd(AppVMLeg ctx) {
            ctx.stopAppUIMedia();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, false);
            return Type.DISCONNECTED;
        }

        @Override
        Type discReq(AppVMLeg ctx, AppLogLeg logLeg, DiscCause disc) {
            ctx.stopAppUIMedia();
            ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, true);
            return Type.DISCONNECTED;
        }
    }

    private static class DISCONNECTED_State extends AppVMLegState {

        DISCONNECTED_State() {
            super(Type.DISCONNECTED);
        }

        /**
         * processConnectReq queues the connect indication on the executor, so it can still arrive
         * after a disconnect moved the leg here; it is logged and ignored.
         */
        @Override
        Type connectInd(AppVMLeg ctx) {
            ctx.getLog().warn(ctx.getLogID() + ": ConnectInd in " + getType() + " state");
            return getType();
        }

        @Override
        Type discInd(AppVMLeg ctx) {
            // A repeated disconnect indication is ignored without touching media or the logical
            // leg.
            return getType();
        }
    }

    private void processSetupReq(AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
        setPairedAndCrmAddrs(srcAddr, setup.getCrmAddr());
        setActiveLogLeg(logLeg);
        setAppTCall(setup.getAppTCall());
    }

    private void processConnectReq(AppLogLeg logLeg, LegRequest legRequest) {
        // The request is unwrapped with LegRequest.getOrig and must be a VMLegRequest, or the cast
        // fails.
        this.vmRequest = (VMLegRequest) LegRequest.getOrig(legRequest);
        // The connect indication is posted to the executor as a separate message rather than
        // handled inside this handler, which has not yet returned TRM_PROCESSING.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                onMessage(AppLegMsg.connectInd());
            }
        });
    }

    private void processTrmAppConnect() {
        // The ACD address decides the branch: skill voicemail, agent voicemail, or an exception
        // for anything else.
        final AppACDAddr addr = getAddr().getACDAddr();

        final VoicemailParticipant cdrParticipant;
        Runnable vmTask = null;
        if (addr.isSkill()) {
            // The skill participant is tied to the paired address's channel participant and
            // flagged as a voicemail recording.
            cdrParticipant = getCDRSession().createSkillVMParticipant(ACDParticipantParams.builder().
                    setCallToProcess(getPairedAddr().getChannelParticipant()).
                    setSkill(addr.getSkillID()).
                    setIsVoicemailRecording().
                    build());

            vmTask = new Runnable() {
                @Override
                public void run() {
                    // Runs later on the executor, reading vmRequest at that time for the
                    // disposition.
                    getCCS().getVoicemailManager().recordSkillVoicemail(AppVMLeg.this, addr.getSkillID(), vmRequest.getDisposition());
                }
            };
        } else if (addr.isAgent()) {
            cdrParticipant = getCDRSession().createAgentVMParticipant(0, addr.getAgentID());

            vmTask = new Runnable() {
                @Override
                public void run() {
                    getCCS().getVoicemailManager().recordAgentVoicemail(AppVMLeg.this, addr.getAgentID(), vmRequest.getDisposition());
                }
            };
        } else {
            // Neither skill nor agent: no participant, media or acknowledgement is created, and
            // the exception propagates out of the connect handler.
            throw new IllegalArgumentException("Unexpected address type, addr=" + addr);
        }
        getAddr().setCDRParticipant(cdrParticipant);

        getLog().info(getLogID() + " - Send call to voicemail: " + vmRequest);

        // Media is created before the recording task is queued.
        createAppUIMedia();

        // Recording runs on the executor, so the acknowledgement below is sent to the logical leg
        // without waiting for it.
        getExecutor().execute(vmTask);
        getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(new AppConnect(getAddr())));
    }

    @Override
    protected CallInfo getCallInfoEx() {
        return null;
    }

    @Override
    public String getNumber() {
        // Uses the CDR session's number and falls back to the paired address's display text when
        // that is null.
        String number = getCDRSession().getNumber();
        if(number == null) {
            number = getPairedAddr().getDisplay();
        }
        return number;
    }

    @Override
    protected AppLegState.Type processMsg(AppLegMsg msg, AppLegState.Type curState) throws IncorrectAppLegStateException, Exception {
        // The state object for curState is chosen from the static table, and the message calls the
        // matching handler on it; the returned type becomes the next state.
        AppVMLegState handler = states.get(curState);
        return msg.processMsg(this, handler);
    }

}
