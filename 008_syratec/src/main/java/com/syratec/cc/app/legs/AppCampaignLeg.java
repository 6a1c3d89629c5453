/*
 * Runs one campaign (IVR) leg of a call as a state machine. Each message reaches processMsg, which
 * looks up the handler for the current state in the static states map and lets the message call
 * that handler's method; the Type returned is the next state. An originating leg goes from INIT to
 * ORG_INITIALIZED on setupInd, and dial() then feeds a connectInd; a terminating leg goes from
 * INIT to TRM_INITIALIZED on setupReq, and its connectReq hands the task to the campaign manager
 * or the prompt messenger. From CONNECTED the leg can be blind-transferred (transferCallAsync,
 * transferInd), transferred under supervision through supTransfer, or held and conferenced with a
 * consult leg. The fields confCtx, consultParticipant, transferCtx and acdResultListener carry
 * state between these steps, and several public entry points hold the lock from lockAndGet while
 * they send messages.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAddrUtils;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.addr.AppSkillAddr;
import com.syratec.cc.app.data.ACDLegRequest;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.CampaignLegRequest;
import com.syratec.cc.app.data.ConferenceContext;
import com.syratec.cc.app.data.ConferenceParticipant;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.NetworkLegRequest;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.data.TransferContext;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.ui.AppUIMedia;
import com.syratec.cc.app.ui.AppUIMediaMsg;
import com.syratec.cc.app.ui.IvrMediaLeg;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.SyncResultListener;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ListenerEventProxy;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.Validate;

public class AppCampaignLeg extends AppLegImpl<AppCampaignAddr> {
    /**
     * One handler per state Type, filled once in the static block and shared by every instance.
     * The handler classes here declare no fields of their own and act on the leg passed to them as
     * ctx, so all per-call state lives in the leg's fields.
     */
    private static final Map<AppLegState.Type, AppCmpLegState> states = new ConcurrentHashMap<>();

    /**
     * dial() sets this and dialParams just before it feeds connectInd. processOrgAppConnect reads
     * both to build the NetworkLegRequest it sends to the logical leg.
     */
    private DialOperationListener dialListener;
    private DialParams dialParams;

    /**
     * Created lazily when a hold or consult starts from CONNECTED, and set back to null by
     * disconnectConfParticipants. getConfParticipantsCount treats null as zero participants.
     */
    private ConferenceContext confCtx;
    /**
     * sendACDTranferResult clears it again when the transfer is completed, rejected or
     * disconnected.
     */
    private TransferContext transferCtx; // non-null if transfer has been requested

    /**
     * The single consult leg being dialed or spoken to while the conference is held, or null when
     * no consult is running. isConsultLeg uses it to tell a consult hang-up apart from a
     * participant hang-up.
     */
    private ConferenceParticipant consultParticipant;
    /**
     * The original campaign request, unwrapped in processTrmPairedConnect; it stays null on the
     * originating path, and getIvrRole checks for that. TRM_PROCESSING discInd and acceptTask rely
     * on it having been set on the terminating path.
     */
    CampaignLegRequest legRequest;

    /**
     * Handler for a supervised third-party transfer, created by transferTo3rdParty. CONNECTED
     * conferenceReq, the TRANSFER_SUPERVISED handlers and getIvrRole all call into it.
     */
    AppCmpLegTransferHandler supTransfer = null;

    public AppCampaignLeg(final CallCenterService ccs, final AppCCSession ccSession, final long dispositionedCampaignID,
            final AppCampaignAddr addr) {
        super(ccs, ccSession, dispositionedCampaignID, addr);
        // INIT's handler overrides only setupReq and setupInd, and these pick the terminating or
        // the originating path.
        setCurrentState(AppLegState.Type.INIT);
    }

    private void setTransferContext(final TransferContext transferCtx) {
        this.transferCtx = transferCtx;
    }

    /**
     * Originating path. The destination serves as both the paired and the CRM address, and a new
     * AppTCall is created for the session. The setup indication then carries a default
     * RouteSetting to the active logical leg.
     */
    private void processSetupInd(final AppAddr dstAddr) {
        setPairedAndCrmAddrs(dstAddr, dstAddr);
        // This must run before createAppUIMedia, which builds the media from getAppTCall().
        setAppTCall(getCCSession().createAppTCall());
        createAppUIMedia();

        final AppSetup setup = new AppSetup(getAddr(), getAppTCall());
        final RouteSetting route = new RouteSetting();
        getActiveLogLeg().onMessage(AppLogLegMsg.setupInd(dstAddr, setup, route));
    }

    /**
     * Registers an IVR participant in the CDR session for this campaign and the paired channel. It
     * is stored on the address so transferCallAsync can later attach it to the ACD params. The
     * stored dial listener and params are then forwarded as a NetworkLegRequest in a connect
     * indication.
     */
    private void processOrgAppConnect() {
        IVRParticipant ivrParticipant =
          getCDRSession().createIVRParticipant(IVRParticipantParams.builder()
            .setCampaignId(getAddr().getCampaignID())
            .setCallToProcess(getPairedAddr().getChannelParticipant()).build());
        getAddr().setCDRParticipant(ivrParticipant);

        final NetworkLegRequest nlegRequest = new NetworkLegRequest(dialListener, dialParams, null);
        getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(nlegRequest));
    }

    @Override
    public boolean isSweepable() {
        return false;
    }

    /**
     * Terminating path. Unlike processSetupInd, the CRM address comes from the setup, the sending
     * logical leg becomes the active one, and the caller's AppTCall is reused instead of a new one
     * being created.
     */
    private void processSetupReq(final AppLogLeg logLeg, final AppAddr srcAddr, final AppSetup setup) {
        setPairedAndCrmAddrs(srcAddr, setup.getCrmAddr());
        setActiveLogLeg(logLeg);
        setAppTCall(setup.getAppTCall());
        createAppUIMedia();
    }

    /**
     * Runs on connectReq in TRM_INITIALIZED. After the IVR CDR participant is registered, the
     * unwrapped campaign request chooses one of three task kinds: transfer, incoming or
     * disposition. The call is not answered here; that happens later through processTrmConnect.
     */
    private void processTrmPairedConnect(final AppLogLeg logLeg, final LegRequest legRequest) {
        IVRParticipant ivrParticipant =
          getCDRSession().createIVRParticipant(IVRParticipantParams.builder()
            .setCampaignId(getAddr().getCampaignID())
            .setCallToProcess(getPairedAddr().getChannelParticipant()).build());
        getAddr().setCDRParticipant(ivrParticipant);

        // LegRequest.getOrig unwraps the request. The cast throws ClassCastException if the
        // original is not a CampaignLegRequest.
        this.legRequest = (CampaignLegRequest) LegRequest.getOrig(legRequest);

        if (this.legRequest.isTransferTask()) {
            AppAddr pAddr = getPairedAddr();
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - process transfer to campaign. Calculate agent transfer ID.");
            }

            // An agent ID given on the request takes priority. Only when it is null and the paired
            // address is an agent is that agent's own ID used, so an agent with ID 12 transferring
            // without an explicit ID yields 12. In every other case null is passed on.
            Long transferAgentID = legRequest.getTransferAgentID();
            if (transferAgentID == null && pAddr.getType() == AppType.AGENT) {
                AppAgentAddr addr = (AppAgentAddr) AppAddr.getOrig(pAddr);
                transferAgentID = addr.getAgentID();
                if (getLog().isDebugEnabled()) {
                    getLog().debug(getLogID() + " - Get transfer agent ID " + transferAgentID + " from address");
                }
            }

            // A transfer task goes to the campaign manager directly on this thread, while an
            // incoming task below is passed through the session's execute.
            getAddr().getCampaignMgr().handleTransferCallTask(this, transferAgentID);

        } else if (this.legRequest.isIncomingTask()) {
            getCCSession().execute(() -> getAddr().getCampaignMgr().handleIncomingCallTask(this));

        } else {
            // this is a disposition task
            final TransferSetting ivrXfer = this.legRequest.getIvrTransferSettings();
            final DispositionSetterDataImpl dsd =
                new DispositionSetterDataImpl(getAddr().getCampaignID(),
                                              getCDRSession(),
                                              ivrXfer.getDispositionData().getSetBy(),
                                              ivrXfer.getDispositionData().getDisposition(),
                                              ivrXfer.getDispositionData().getDispTimeout(),
                                              System.currentTimeMillis());

            getAddr().getPromptMessenger().leaveMessage(this, dsd);
        }

    }

    /**
     * Answers the terminating leg by acknowledging the logical leg's connect request with this
     * leg's own campaign address.
     */
    private void processTrmConnect() {
        getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(new AppConnect(getAddr())));
    }

    private boolean isActiveLeg(final AppLogLeg logLeg) {
        return getActiveLogLeg() == logLeg;
    }

    /**
     * Matches only while consultParticipant is set. Once consultLegDisconnected,
     * disconnectConsultLeg or addConsultLegToConference clears it, that leg no longer counts as
     * the consult.
     */
    private boolean isConsultLeg(final AppLogLeg logLeg) {
        return consultParticipant != null && consultParticipant.getLeg() == logLeg;
    }

    /**
     * Blind transfer from CONNECTED. Third-party recording is marked for network targets, and UI
     * media is dropped unless the target is an ACD address. The transfer indication is sent, and a
     * TransferContext with the early flag false is stored, so a rejection returns the leg to
     * CONNECTED.
     */
    private void startBlindTransfer(final AppAddr dstAddr, final LegRequest legRequest,
                                    final TransferSetting transferSetting, final LegTransferListener listener) {
        checkRecordingTransferedTo3rdPartyCall(dstAddr);

        if(!AppAddrUtils.isACDAddr(dstAddr)) {
            releaseAppUIMedia();
        }

        getActiveLogLeg().onMessage(AppLogLegMsg.transferInd(dstAddr, legRequest, transferSetting));
        // The caller's listener is wrapped in a proxy from ListenerEventProxy.createSequenceProxy
        // tied to the session, and the context keeps only that proxy.
        final LegTransferListener l = ListenerEventProxy.createSequenceProxy(listener, LegTransferListener.class, getCCSession());
        setTransferContext(new TransferContext(dstAddr, transferSetting, l, false));
    }

    /**
     * Delivers the ACD outcome at most once. A null result becomes CALLER_DISCONNECTED for this
     * call session, and the listener is cleared after use so later endings send nothing. The
     * transfer context is dropped in every case, even when no listener is set.
     */
    private void sendACDTranferResult(final TransferResult acdResult) {
        if (acdResultListener != null) {
            TransferResult r;
            if (acdResult != null) {
                r = acdResult;
            } else {
                r = TransferResult.createTransferResult(getCallSessionID(), TransferResult.ResultCode.CALLER_DISCONNECTED);
            }
            acdResultListener.accept(r);
            acdResultListener = null;
        }
        transferCtx = null;
    }

    /**
     * After clearEarlyTransfer, a transfer started from TRM_PROCESSING is no longer treated as
     * early, so a later rejection returns the leg to CONNECTED instead of TRM_PROCESSING.
     */
    private void mediaConnectedWhileTransfer() {
        if (transferCtx != null) {
            transferCtx.clearEarlyTransfer();
        }
    }

    /**
     * The early flag and the listener must be read first, because sendACDTranferResult sets
     * transferCtx to null. The returned flag chooses the state: true for a transfer started in
     * TRM_PROCESSING, false for one started in CONNECTED or cleared by media.
     */
    private boolean blindTransferRejected(final DiscCause discCause) {

        final boolean earlyTransfer = transferCtx.isEarlyTransfer();
        final LegTransferListener listener = transferCtx.getListener();

        listener.onTransferRejected(discCause.getDialResult());
        sendACDTranferResult(discCause.getTransferResult());

        return earlyTransfer;
    }

    /**
     * Notifies the transfer listener if a context exists, then forwards the ACD result carried on
     * the connect. A null result there becomes CALLER_DISCONNECTED in sendACDTranferResult.
     */
    private void blindTransferCompleted(final AppLogLeg logLeg, final AppConnect conn) {
        if (transferCtx != null) {
            transferCtx.getListener().onTransferCompleted();
        }
        sendACDTranferResult(conn.getTransferResult());
    }

    /**
     * Called from TRANSFER discReq. The listener receives the cause's dial result before the ACD
     * result is chosen below.
     */
    private void blindTransferDisconnected(final DiscCause cause) {
        if (transferCtx != null) {
            transferCtx.getListener().onTransferDisconnected(cause.getDialResult());
        }
        // try to return ACD transfer result got from ACD leg disconnect if available, otherwise return caller disconnect
        TransferResult transferResult = (getCCSession().getTransferResultOnDisconnect() != null)
                                        ? getCCSession().getTransferResultOnDisconnect()
                                        : TransferResult.createTransferResult(getCallSessionID(),
                                                                              TransferResult.ResultCode.CALLER_DISCONNECTED);
        sendACDTranferResult(transferResult);
    }

    /**
     * Only a network destination turns on third-party transfer recording. Agent, ACD and skill
     * targets, and a null address, leave the recording setting unchanged.
     */
    private void checkRecordingTransferedTo3rdPartyCall(AppAddr dstAddr) {

        boolean transferCallNumberToRecord = dstAddr != null && dstAddr.getType() == AppType.NETWORK;

        if (transferCallNumberToRecord) {
            setRecord3rdPartyTransfer();
        }
    }

    /**
     * Sets up the single consult leg. It makes sure a conference context exists, tracks the
     * consult as NON_CONNECTED until connectIndAck arrives, and sends setup and then connect to
     * the consult logical leg. The paired caller's address is presented as caller ID when the
     * settings ask for it; otherwise this campaign address is used.
     */
    private void startConnectConsultLeg(final AppLogLeg consultLeg, final AppAddr dstAddr,
                                        final LegRequest legRequest, final TransferSetting transferSettings) {
        if (confCtx == null) {
            confCtx = new ConferenceContext(getAddr(), getPairedAddr());
        }
        consultParticipant = new ConferenceParticipant(consultLeg, ConferenceParticipant.State.NON_CONNECTED);

        final AppAddr callerAddr = transferSettings.isUseCallerID() ? getPairedAddr() : getAddr();
        final AppSetup setup = new AppSetup(callerAddr, getAppTCall());

        consultLeg.onMessage(AppLogLegMsg.setupInd(dstAddr, setup, transferSettings));
        consultLeg.onMessage(AppLogLegMsg.connectInd(legRequest));
    }

    /**
     * Completes a consult. The held participants are unheld first, then the consult leg joins the
     * context with the connect saved when it answered. consultParticipant is cleared before
     * listeners are told, so the count they receive already includes the new member.
     */
    private void addConsultLegToConference() {
        unholdConference();
        final AppLogLeg consultLeg = consultParticipant.getLeg();
        final AppConnect conn = consultParticipant.getPairedConnect();
        confCtx.addConnectedParticipant(consultLeg, conn);
        consultParticipant = null;
        sendConsultAddedToConference();
    }

    /**
     * Sends a normal disconnect to the tracked consult leg and forgets it. It does nothing when no
     * consult exists, so callers may use it unconditionally.
     */
    private void disconnectConsultLeg() {
        if (consultParticipant != null) {
            final AppLogLeg consultLeg = consultParticipant.getLeg();
            consultLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            consultParticipant = null;
        }
    }

    /**
     * Only forgets the consult. It is used when the consult leg itself hung up, so no disconnect
     * is sent back to it.
     */
    private void consultLegDisconnected() {
        consultParticipant = null;
    }

    /**
     * An existing context from an earlier hold or consult is kept along with its participants; a
     * new one is created only when none exists.
     */
    private void createConferenceContext() {
        if (confCtx == null) {
            confCtx = new ConferenceContext(getAddr(), getPairedAddr());
        } else {
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - Conference context has been already created");
            }
        }
    }

    /**
     * Saves the consult's connect for addConsultLegToConference, then reports the consult leg ID
     * with the current conference count.
     */
    private void consultParticipantConnected(final AppLogLeg logLeg, final AppConnect conn) {
        consultParticipant.setPairedConnect(conn);
        consultParticipant.setState(ConferenceParticipant.State.CONNECTED);
        sendConsultConnected(logLeg.getLegID());
    }

    /**
     * Sends a hold indication to every conference participant. confCtx must be set when this is
     * called.
     */
    private void holdConference() {
        for (final ConferenceParticipant confParticipant : confCtx.getParticipants()) {
            final AppLogLeg partLeg = confParticipant.getLeg();
            partLeg.onMessage(AppLogLegMsg.holdInd());
        }
    }

    private void unholdConference() {
        for (final ConferenceParticipant confParticipant : confCtx.getParticipants()) {
            final AppLogLeg partLeg = confParticipant.getLeg();
            partLeg.onMessage(AppLogLegMsg.unholdInd());
        }
    }

    /**
     * Participants are torn down first, and then the active logical leg gets its own normal
     * disconnect.
     */
    private void disconnectConference() {
        disconnectConfParticipants();
        getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
    }

    /**
     * Disconnect all conference participants and drop the conference context
     */
    private void disconnectConfParticipants() {
        for (final ConferenceParticipant confParticipant : confCtx.getParticipants()) {
            confParticipant.getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            confCtx.removeParticipant(confParticipant.getLeg().getLegID());
        }
        // With confCtx null, getConfParticipantsCount reports zero, and a later hold or consult
        // from CONNECTED builds a new context.
        confCtx = null;
    }

    /**
     * Removes a participant that hung up and reports the new count. The context itself stays even
     * when it becomes empty.
     */
    private void confParticipantDisconnected(final AppLogLeg partLeg) {
        confCtx.removeParticipant(partLeg.getLegID());
        sendParticipantCountChanged();
    }

    /**
     * Each notifier below does nothing when no conference listener is registered, and each passes
     * the count from getConfParticipantsCount.
     */
    private void sendConsultConnected(final String consultID) {
        if (getConferenceListener() != null) {
            getConferenceListener().consultConnected(consultID, getConfParticipantsCount());
        }
    }

    private void sendConsultNotAnswered() {
        if (getConferenceListener() != null) {
            getConferenceListener().consultNotAnswered(getConfParticipantsCount());
        }
    }

    private void sendConsultDisconnected() {
        if (getConferenceListener() != null) {
            getConferenceListener().consultDisconnected(getConfParticipantsCount());
        }
    }

    private void sendParticipantCountChanged() {
        if (getConferenceListener() != null) {
            getConferenceListener().participantCountChanged(getConfParticipantsCount());
        }
    }

    private void sendConsultAddedToConference() {
        if (getConferenceListener() != null) {
            getConferenceListener().confAddedConsult(getConfParticipantsCount());
        }
    }

    /**
     * Starts an originating leg. The listener and params are kept for processOrgAppConnect, which
     * runs when connectInd reaches ORG_INITIALIZED. The return value is 0 whichever state handles
     * the message.
     */
    @Override
    public int dial(final DialOperationListener listener, final DialParams params) {
        dialListener = listener;
        dialParams = params;
        onMessage(AppLegMsg.connectInd());
        return 0;
    }

    @Override
    protected CallInfo getCallInfoEx() {
        // The call info reports the paired and CRM addresses together with the active logical
        // leg's ID.
        return createCallInfo(getCCSession(), getPairedAddr(), getCrmAddr(), getActiveLogLeg().getLegID());
    }

    @Override
    public String getNumber() {
        return getPairedAddr().getNumber();
    }

    /**
     * Binds the generic state base to this leg type. Each subclass overrides the messages it
     * handles in its state.
     */
    private static class AppCmpLegState extends AppLegState<AppCampaignLeg> {
        AppCmpLegState(final Type type) {
            super(type);
        }
    }

    static {
        // Every Type that the constructor sets or a handler returns needs an entry here, because
        // processMsg looks up the handler by the current state.
        states.put(AppLegState.Type.INIT, new INIT_State());
        states.put(AppLegState.Type.ORG_INITIALIZED, new ORG_INITIALIZED_State());
        states.put(AppLegState.Type.ORG_PROCESSING, new ORG_PROCESSING_State());
        states.put(AppLegState.Type.TRM_INITIALIZED, new TRM_INITIALIZED_State());
        states.put(AppLegState.Type.TRM_PROCESSING, new TRM_PROCESSING_State());
        states.put(AppLegState.Type.CONNECTED, new CONNECTED_State());
        states.put(AppLegState.Type.DISCONNECTED, new DISCONNECTED_State());
        states.put(AppLegState.Type.HOLDING, new HOLDING_State());
        states.put(AppLegState.Type.TRANSFER, new TRANSFER_State());
        states.put(AppLegState.Type.TRANSFER_SUPERVISED, new TransferSupervisedState());
        states.put(AppLegState.Type.CONFERENCE, new CONFERENCE_State());
        states.put(AppLegState.Type.CONFERENCE_CONSULT, new CONFERENCE_CONSULT_State());
        states.put(AppLegState.Type.CONFERENCE_HOLD, new CONFERENCE_HOLD_State());
        states.put(AppLegState.Type.CONFERENCE_WAIT_CONSULT, new CONFERENCE_WAIT_CONSULT_State());
    }

    /**
     * Start state. A setup request from a logical leg starts the terminating path, and a setup
     * indication starts the originating path.
     */
    private static class INIT_State extends AppCmpLegState {
        INIT_State() {
            super(Type.INIT);
        }

        @Override
        Type setupReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppAddr srcAddr, final AppSetup setup) {
            ctx.processSetupReq(logLeg, srcAddr, setup);
            return Type.TRM_INITIALIZED;
        }

        @Override
        Type setupInd(final AppCampaignLeg ctx, final AppAddr dstAddr) {
            ctx.processSetupInd(dstAddr);
            return Type.ORG_INITIALIZED;
        }
    }

    /**
     * The originating leg is set up but not yet dialed; dial() supplies the connectInd that moves
     * it on. A discReq just ends the leg, while a local discInd also tells the logical leg with a
     * hang-up cause.
     */
    private static class ORG_INITIALIZED_State extends AppCmpLegState {
        ORG_INITIALIZED_State() {
            super(Type.ORG_INITIALIZED);
        }

        @Override
        Type connectInd(final AppCampaignLeg ctx) {
            ctx.processOrgAppConnect();
            return Type.ORG_PROCESSING;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }
    }

    /**
     * Waits for the network side to answer. Its connect acknowledgement saves the connect info and
     * makes the leg CONNECTED, and reconnect requests keep the current state.
     */
    private static class ORG_PROCESSING_State extends AppCmpLegState {
        ORG_PROCESSING_State() {
            super(Type.ORG_PROCESSING);
        }

        @Override
        Type connectIndAck(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppConnect conn) {
            ctx.setConnectInfo(conn);
            return Type.CONNECTED;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause disc) {
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
            ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

    }

    /**
     * The terminating leg is set up. connectReq starts the campaign task and moves to
     * TRM_PROCESSING without answering the call.
     */
    private static class TRM_INITIALIZED_State extends AppCmpLegState {
        TRM_INITIALIZED_State() {
            super(Type.TRM_INITIALIZED);

        }

        @Override
        Type connectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final LegRequest connReq) {
            ctx.processTrmPairedConnect(logLeg, connReq);
            return Type.TRM_PROCESSING;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }

    }

    /**
     * The task is running but the call is not answered yet. connectInd comes from acceptTask or
     * from the first media or recording request, and it answers through processTrmConnect.
     */
    private static class TRM_PROCESSING_State extends AppCmpLegState {
        TRM_PROCESSING_State() {
            super(Type.TRM_PROCESSING);
        }

        @Override
        Type connectInd(final AppCampaignLeg ctx) {
            ctx.processTrmConnect();
            return Type.CONNECTED;
        }

        @Override
        Type transferInd(final AppCampaignLeg ctx, final AppAddr dstAddr, final LegRequest legRequest,
                         final TransferSetting transferSetting, final LegTransferListener listener) {

            // Transfer before answer. Unlike startBlindTransfer, there is no recording flag and no
            // media release, and the context is marked early so a rejection falls back to
            // TRM_PROCESSING.
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.transferInd(dstAddr, legRequest, transferSetting));
            final LegTransferListener l =
                    ListenerEventProxy.createSequenceProxy(listener, LegTransferListener.class, ctx.getCCSession());
            ctx.setTransferContext(new TransferContext(dstAddr, transferSetting, l, true));

            return Type.TRANSFER;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            // When an unanswered caller hangs up on an incoming task, setDispositionBy is called
            // for the active logical leg with 0L. Transfer and disposition tasks skip this.
            if (ctx.legRequest.isIncomingTask()) {
                ctx.getCCSession().setDispositionBy(ctx.getActiveLogLeg(), 0L);
            }
            return Type.DISCONNECTED;
        }

    }

    /**
     * An answered call with no transfer or conference running. Hold, blind transfer, supervised
     * transfer and consult flows all start from here.
     */
    private static class CONNECTED_State extends AppCmpLegState {
        CONNECTED_State() {
            super(Type.CONNECTED);
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            ctx.releaseAppUIMedia();
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.releaseAppUIMedia();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            return Type.DISCONNECTED;
        }

        @Override
        Type conferenceReq(final AppCampaignLeg ctx, final AppLogLeg confLogLeg, final AppAddr dstAddr,
                           final LegRequest legRequest, final RouteSetting routeInfo) throws IncorrectAppLegStateException {
            // Starts a supervised transfer. The new logical leg gets setup and connect in the same
            // way a consult leg does, and supTransfer is told it has started. supTransfer must
            // have been created by transferTo3rdParty before this message arrives.
            ctx.releaseAppUIMedia();
            final AppAddr callerAddr = routeInfo.isUseCallerID() ? ctx.getPairedAddr() : ctx.getAddr();
            final AppSetup setup = new AppSetup(callerAddr, ctx.getAppTCall());
            confLogLeg.onMessage(AppLogLegMsg.setupInd(dstAddr, setup, routeInfo));
            confLogLeg.onMessage(AppLogLegMsg.connectInd(legRequest));
            ctx.supTransfer.onStarted();
            return Type.TRANSFER_SUPERVISED;
        }

        @Override
        Type transferInd(final AppCampaignLeg ctx, final AppAddr dstAddr, final LegRequest legRequest,
                         final TransferSetting transferSetting, final LegTransferListener listener) {
            ctx.startBlindTransfer(dstAddr, legRequest, transferSetting, listener);
            return Type.TRANSFER;
        }

        /**
         * A hold request from the logical leg only changes the state. A hold indication, handled
         * below, instead enters the conference flow and creates its context.
         */
        @Override
        Type holdReq(final AppCampaignLeg ctx, final AppLogLeg logLeg) {
            return Type.HOLDING;
        }

        @Override
        Type conferenceCompleteInd(final AppCampaignLeg ctx) {
            return getType();
        }

        @Override
        Type holdInd(final AppCampaignLeg ctx) {
            // Entering CONFERENCE_HOLD with a context lets a later consultInd add a consult leg.
            // An unholdInd with no participants returns the leg to CONNECTED.
            ctx.createConferenceContext();
            return Type.CONFERENCE_HOLD;
        }

        @Override
        Type unholdInd(final AppCampaignLeg ctx) {
            return getType();
        }

        @Override
        Type consultInd(final AppCampaignLeg ctx, final AppLogLeg consultLeg, final AppAddr dstAddr,
                        final LegRequest legRequest, final TransferSetting transferSettings) {
            // The context is created first, and startConnectConsultLeg creates it too only if it
            // is missing.
            ctx.createConferenceContext();
            ctx.startConnectConsultLeg(consultLeg, dstAddr, legRequest, transferSettings);
            return Type.CONFERENCE_WAIT_CONSULT;
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
            ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

        @Override
        Type conferenceDiscAll(final AppCampaignLeg ctx) {
            return getType();
        }

    }

    /**
     * The logical leg asked for hold. Only an unhold request returns to CONNECTED, and both
     * disconnect paths release the UI media first.
     */
    private static class HOLDING_State extends AppCmpLegState {
        HOLDING_State() {
            super(Type.HOLDING);
        }

        @Override
        Type unholdReq(final AppCampaignLeg ctx, final AppLogLeg logLeg) {
            return Type.CONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.releaseAppUIMedia();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            return Type.DISCONNECTED;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            ctx.releaseAppUIMedia();
            return Type.DISCONNECTED;
        }
    }

    /**
     * A supervised transfer is running and is driven by supTransfer. Connect acknowledgements
     * leave the state as it is.
     */
    private static class TransferSupervisedState extends AppCmpLegState {
        TransferSupervisedState() {
            super(Type.TRANSFER_SUPERVISED);
        }

        @Override
        Type connectIndAck(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppConnect conn)
            throws IncorrectAppLegStateException {
            return Type.TRANSFER_SUPERVISED;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause disc)
            throws IncorrectAppLegStateException {
            // supTransfer decides the outcome of this logical leg's disconnect: true keeps the
            // call and returns to CONNECTED, false ends the leg.
            return ctx.supTransfer.onCallDisconnected(logLeg, disc) ? Type.CONNECTED : Type.DISCONNECTED;
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) throws IncorrectAppLegStateException {
            // A local disconnect passes teardown to supTransfer.disconnect before the leg ends.
            ctx.supTransfer.disconnect();
            return Type.DISCONNECTED;
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
           ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

    }

    /**
     * A blind transfer is pending. Completion or any disconnect ends this leg, and rejection
     * returns to the state the transfer started from. discReq reports through
     * blindTransferDisconnected, while a local discInd goes to the session's onDisc3rdParty.
     */
    private static class TRANSFER_State extends AppCmpLegState {
        TRANSFER_State() {
            super(Type.TRANSFER);
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.releaseAppUIMedia();
            ctx.getCCSession().onDisc3rdParty(ctx.getActiveLogLeg());
            return Type.DISCONNECTED;
        }

        @Override
        Type transferIndAck(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppConnect conn) {
            ctx.blindTransferCompleted(logLeg, conn);
            return Type.DISCONNECTED;
        }

        @Override
        Type transferIndRej(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            final boolean wasEarlyTransfer = ctx.blindTransferRejected(discCause);
            // For example, a transfer sent from TRM_PROCESSING whose media never connected returns
            // to TRM_PROCESSING. Once mediaConnectReq has cleared the flag, or when the transfer
            // started in CONNECTED, it returns to CONNECTED.
            return wasEarlyTransfer ? Type.TRM_PROCESSING : Type.CONNECTED;
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            ctx.releaseAppUIMedia();
            ctx.blindTransferDisconnected(discCause);
            return Type.DISCONNECTED;
        }

        @Override
        Type mediaConnectReq(final AppCampaignLeg ctx) {
            ctx.mediaConnectedWhileTransfer();
            return getType();
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
            ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

    }

    /**
     * Shared by CONFERENCE and CONFERENCE_HOLD. A disconnect of the active leg ends the whole
     * conference, while a disconnect of any other leg only removes that participant.
     */
    private static abstract class BaseConferenceState extends AppCmpLegState {
        BaseConferenceState(final Type type) {
            super(type);
        }

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            if (logLeg == ctx.getActiveLogLeg()) {
                ctx.releaseAppUIMedia();
                ctx.disconnectConfParticipants();
                return Type.DISCONNECTED;
            } else {
                ctx.confParticipantDisconnected(logLeg);
                // If the leaving participant was the last one, so the count is 0, the leg drops
                // back to CONNECTED and the emptied context is kept.
                return ctx.getConferenceParticipantsCount() == 0 ? Type.CONNECTED : Type.CONFERENCE;
            }
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.releaseAppUIMedia();
            ctx.disconnectConference();
            return Type.DISCONNECTED;
        }

        @Override
        Type conferenceCompleteInd(final AppCampaignLeg ctx) {
            return getType();
        }

        /**
         * Drops every participant but keeps this leg's call, then returns to CONNECTED.
         */
        @Override
        Type conferenceDiscAll(final AppCampaignLeg ctx) {
            ctx.disconnectConfParticipants();
            return Type.CONNECTED;
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
            ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

    }

    /**
     * The conference is talking. Hold and unhold requests from the logical leg are ignored, and a
     * hold indication holds all participants before a consult can start.
     */
    private static class CONFERENCE_State extends BaseConferenceState {
        CONFERENCE_State() {
            super(Type.CONFERENCE);
        }

        @Override
        Type holdInd(final AppCampaignLeg ctx) {
            ctx.holdConference();
            return Type.CONFERENCE_HOLD;
        }

        @Override
        Type holdReq(final AppCampaignLeg ctx, final AppLogLeg logLeg) {
            return getType();
        }

        @Override
        Type unholdReq(final AppCampaignLeg ctx, final AppLogLeg logLeg) {
            return getType();
        }

    }

    /**
     * The participants are held; either a consult is started or unhold resumes. Unhold with zero
     * participants returns the leg to CONNECTED.
     */
    private static class CONFERENCE_HOLD_State extends BaseConferenceState {
        CONFERENCE_HOLD_State() {
            super(Type.CONFERENCE_HOLD);
        }

        @Override
        Type consultInd(final AppCampaignLeg ctx, final AppLogLeg consultLeg, final AppAddr dstAddr,
                        final LegRequest legRequest, final TransferSetting transferSettings) {
            ctx.startConnectConsultLeg(consultLeg, dstAddr, legRequest, transferSettings);
            return Type.CONFERENCE_WAIT_CONSULT;
        }

        @Override
        Type unholdInd(final AppCampaignLeg ctx) {
            ctx.unholdConference();
            return ctx.getConfParticipantsCount() == 0 ? Type.CONNECTED : Type.CONFERENCE;
        }

        /**
         * A consult rejection when no consult is running changes nothing.
         */
        @Override
        Type consultRej(final AppCampaignLeg ctx) {
            return getType();
        }

    }

    /**
     * Shared by the two consult states. A disconnecting logical leg is classed as the active leg,
     * the consult leg or a conference participant, and each subclass picks the state that follows
     * a consult hang-up.
     */
    private static abstract class BaseConferenceConsultState extends AppCmpLegState {
        BaseConferenceConsultState(final Type type) {
            super(type);
        }

        protected abstract Type consultLegDisconnected(final AppCampaignLeg ctx);

        @Override
        Type discReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final DiscCause discCause) {
            if (ctx.isActiveLeg(logLeg)) {
                ctx.releaseAppUIMedia();
                ctx.disconnectConsultLeg();
                // The consult leg is disconnected separately because it is not in the context
                // until addConsultLegToConference runs.
                ctx.disconnectConfParticipants();
                return Type.DISCONNECTED;
            } else if (ctx.isConsultLeg(logLeg)) {
                ctx.consultLegDisconnected();
                return consultLegDisconnected(ctx);
            } else {
                ctx.confParticipantDisconnected(logLeg);
                // A participant leaving keeps the consult state, even when no participants remain.
                return getType();
            }
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            ctx.releaseAppUIMedia();
            ctx.disconnectConsultLeg();
            ctx.disconnectConference();
            return Type.DISCONNECTED;
        }

        /**
         * Cancels the consult. The consult leg is dropped, the remaining participants are unheld,
         * and the consult is reported as disconnected; with zero participants the leg returns to
         * CONNECTED.
         */
        @Override
        Type consultRej(final AppCampaignLeg ctx) {
            ctx.disconnectConsultLeg();
            ctx.unholdConference();
            ctx.sendConsultDisconnected();
            return ctx.getConfParticipantsCount() == 0 ? Type.CONNECTED : Type.CONFERENCE;
        }

        @Override
        Type reconnectReq(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppReconnect conn) {
            ctx.onReconnectReq(logLeg, conn);
            return getType();
        }

    }

    /**
     * The consult has been dialed but not answered. A consult hang-up here is reported as not
     * answered and keeps the conference on hold.
     */
    private static class CONFERENCE_WAIT_CONSULT_State extends BaseConferenceConsultState {
        CONFERENCE_WAIT_CONSULT_State() {
            super(Type.CONFERENCE_WAIT_CONSULT);
        }

        @Override
        protected Type consultLegDisconnected(final AppCampaignLeg ctx) {
            ctx.sendConsultNotAnswered();
            return Type.CONFERENCE_HOLD;
        }

        /**
         * A connect acknowledgement in this state is taken as the consult answering.
         */
        @Override
        Type connectIndAck(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppConnect conn) {
            ctx.consultParticipantConnected(logLeg, conn);
            return Type.CONFERENCE_CONSULT;
        }

    }

    /**
     * The consult has answered and is talking while the participants stay held.
     */
    private static class CONFERENCE_CONSULT_State extends BaseConferenceConsultState {
        CONFERENCE_CONSULT_State() {
            super(Type.CONFERENCE_CONSULT);
        }

        @Override
        protected Type consultLegDisconnected(final AppCampaignLeg ctx) {
            // The consult hung up after answering. The participants are unheld and the state
            // returns to CONFERENCE, with no check on the participant count.
            ctx.sendConsultDisconnected();
            ctx.unholdConference();
            return Type.CONFERENCE;
        }

        @Override
        Type conferenceCompleteInd(final AppCampaignLeg ctx) {
            ctx.addConsultLegToConference();
            return Type.CONFERENCE;
        }

        @Override
        Type conferenceDiscAll(final AppCampaignLeg ctx) {
            // The consult leg is dropped first, because disconnectConfParticipants covers only
            // legs already in the context.
            ctx.disconnectConsultLeg();
            ctx.disconnectConfParticipants();
            return Type.CONNECTED;
        }

    }

    /**
     * Final state. Late connect messages are logged and ignored, and repeated disconnects or
     * disconnect-all requests are absorbed.
     */
    private static class DISCONNECTED_State extends AppCmpLegState {
        DISCONNECTED_State() {
            super(Type.DISCONNECTED);
        }

        @Override
        Type connectInd(final AppCampaignLeg ctx) {
            ctx.getLog().info(ctx.getLogID() + ": Oops, late connectInd in DISCONNECTED state");
            return getType();
        }

        @Override
        Type connectIndAck(final AppCampaignLeg ctx, final AppLogLeg logLeg, final AppConnect conn) {
            ctx.getLog().info(ctx.getLogID() + ": Oops, late connectIndAck got it");
            return getType();
        }

        @Override
        Type discInd(final AppCampaignLeg ctx) {
            return getType();
        }

        @Override
        Type conferenceDiscAll(final AppCampaignLeg ctx) {
            return getType();
        }

    }

    /**
     * Set by transferCallAsync after the transfer indication is sent, and consumed once by
     * sendACDTranferResult.
     */
    private Consumer<TransferResult> acdResultListener = null;
    private void setACDResultListener(final Consumer<TransferResult> listener) {
        acdResultListener = listener;
    }

    @Override
    public ThirdPartyTransferResult transferTo3rdParty(final ThirdPartyTransferParams params) {
        // Blocking form that waits on a SyncResultListener until the async form's listener fires.
        // If the waiting thread is interrupted, it returns null.
        final SyncResultListener<ThirdPartyTransferResult> l = new SyncResultListener<>();
        transferTo3rdParty((result) -> l.notifyResult(result), params);
        try {
            return l.getResult();
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public void transferTo3rdParty(final Consumer<ThirdPartyTransferResult> listener,
                                    final ThirdPartyTransferParams params) {
        // Each call replaces supTransfer, which conferenceReq, the TRANSFER_SUPERVISED handlers
        // and getIvrRole then use.
        supTransfer = new AppCmpLegTransferHandler(listener, params, this);
        supTransfer.start();
    }

    @Override
    public void transferCall(final Consumer<TransferResult> listener, final TransferParams params) throws Exception {
        // Validate rejects a null listener with IllegalArgumentException before anything is sent.
        Validate.notNull(listener, "listener");
        transferCallAsync(listener, params);
    }

    @Override
    public TransferResult transferCall(final TransferParams params) throws Exception {
        final SyncTransferResultListener listener = new SyncTransferResultListener();
        final String txID = transferCallAsync(listener, params);
        // The wait is bounded by CallManagerImpl.SUSPICIOUS_END_TIME cast to int. A null after the
        // wait becomes TIMEOUT_EXPIRED, tagged with the leg ID returned by transferCallAsync.
        TransferResult transferResult = listener.getResult((int) CallManagerImpl.SUSPICIOUS_END_TIME);
        if (transferResult == null) {
            transferResult = TransferResult.createTransferResult(txID, TransferResult.ResultCode.TIMEOUT_EXPIRED);
        }
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - ACD Transfer result " + transferResult);
        }
        return transferResult;
    }

    /**
     * Builds the ACD destination from the attached config and fills the call info from the
     * session. Under the leg lock it sends a transferInd with a no-op transfer listener and
     * registers the caller's listener for the ACD result. The active logical leg ID is returned as
     * the transaction ID.
     */
    private String transferCallAsync(final Consumer<TransferResult> listener, final TransferParams params) throws Exception {

        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - start transfer task to ACD with params " + params);
        }

        final AppACDAddr dstAddr;
        // There are three kinds of target: one specific agent, any agent, or a list of skills.
        if (params.getAttachedConfig().isTargetAgent()) {
            final Long agentID = params.getAttachedConfig().getTargetAgentId();
            String agentName = null;
            try {
                UserValue userVal = getCCS().getObjectsManager().getCache().getUsers().findById(agentID);
                if (userVal == null) {
                    // ObjectNotFoundException is a FinderException, so a missing user, like any
                    // lookup failure, ends in the warning below, and the agent address is built
                    // with a null name.
                    throw new ObjectNotFoundException("Unable to find user by id " + agentID);
                }
                agentName = userVal.getName();
            } catch (FinderException ex) {
                getLog().warn(getLogID() + " - Could not obtain agent name for agent ID " + agentID);
            }
            dstAddr = new AppAgentAddr(agentID, agentName, getAddr().getNumber());

        } else if (params.getAttachedConfig().isTargetAnyAgent()) {
            dstAddr = new AppACDAddr(getAddr().getNumber());

        } else {
            // Skill IDs are resolved from the cache into (ID, name) pairs in list order. A null
            // config or a null skill list leaves the list null for AppSkillAddr.
            final List<Pair<Long, String>> listSkills;
            if (params.getAttachedConfig() != null) {
                List<Long> skills = params.getAttachedConfig().getTargetSkillIds();
                if (skills != null) {
                    listSkills = new ArrayList<>();
                    for (final Long skID : skills) {
                        final UserGroupFullValue sk =
                                getCCS().getObjectsManager().getCache().getSkills().findById(skID);
                        listSkills.add(Pair.make(skID, sk.getName()));
                    }
                } else {
                    listSkills = null;
                }
            } else {
                listSkills = null;
            }
            dstAddr = new AppSkillAddr(listSkills, getAddr().getNumber());
        }

        final Lock lock = lockAndGet();
        try {
            CallInfo ci = params.getCallInfo();
            AppCCSession appSession = getCCSession();
            // Call type, DNIS, ANI and campaign ID are copied from the session onto the caller's
            // CallInfo. The params also get the IVR CDR participant stored by processOrgAppConnect
            // or processTrmPairedConnect.
            ci.setCallType(appSession.getCallType().getLegacyTypeId());
            ci.setDnis(appSession.getDNIS());
            ci.updateAni(appSession.getANI());
            ci.setCampaignId(getAddr().getCampaignID());
            params.setIvrParticipant(getAddr().getCDRParticipant());

            final ACDLegRequest.Campaign campaignRequest = new ACDLegRequest.Campaign(params);
            final ACDLegRequest campaignLegRequest = new ACDLegRequest(campaignRequest);
            final TransferSetting transferSetting = new TransferSetting();

            // The sync transferCall reuses this active logical leg ID for a TIMEOUT_EXPIRED
            // result.
            final String txID = getActiveLegID();
            // The ACD outcome comes back through acdResultListener, so the state machine gets the
            // no-op LegTransferListener. In CONNECTED this runs startBlindTransfer, and in
            // TRM_PROCESSING it runs the early-transfer branch.
            onMessage(AppLegMsg.transferInd(dstAddr, campaignLegRequest, transferSetting, dummyTransferListener));
            setACDResultListener(listener);

            return txID;
        } finally {
            lock.unlock();
        }
    }

    /**
     * No-op listener for ACD transfers, whose outcomes go to acdResultListener instead.
     */
    private static final LegTransferListener dummyTransferListener = new LegTransferListener() {

        @Override
        public void onTransferRejected(DialResult result) {
        }

        @Override
        public void onTransferDisconnected(DialResult result) {
        }

        @Override
        public void onTransferCompleted() {
        }
    };

    /**
     * Adapts SyncResultListener to the Consumer that transferCallAsync expects, and adds a bounded
     * wait.
     */
    private static class SyncTransferResultListener implements Consumer<TransferResult> {
        private final SyncResultListener<TransferResult> syncResultListener;

        public SyncTransferResultListener() {
            syncResultListener = new SyncResultListener<>();
        }

        @Override
        public void accept(TransferResult transferResult) {
            syncResultListener.notifyResult(transferResult);
        }

        public TransferResult getResult(final int timeoutMillis) throws InterruptedException {
            return syncResultListener.getResult(timeoutMillis);
        }
    }

    private int getConfParticipantsCount() {
        // Lock-free read for use inside message handling, where a null context counts as zero.
        return confCtx == null ? 0 : confCtx.getCountParticipants();
    }

    @Override
    public int getConferenceParticipantsCount() {
        // The public form performs the same read while holding the leg lock.
        final Lock lock = lockAndGet();
        try {
            return getConfParticipantsCount();
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected AppUIMedia createAppUIMedia() {
        // The media is built on the current AppTCall, so setAppTCall must come first, as it does
        // in processSetupInd and processSetupReq.
        return getAppTCall().createUIMedia(getCCSession(), getLogID());
    }

    @Override
    IvrMediaLeg.IvrRole getIvrRole() {
        // Order of precedence: a transfer-to-IVR task gives IVR_AMD; otherwise an agent paired
        // address gives IVR_CAMPAIGN; otherwise a supervised transfer's own role; otherwise IVR.
        // For example, an originating leg (legRequest null) paired with a network address and no
        // supTransfer gets IVR.
        return (legRequest != null && legRequest.isTransfer2IvrTask()) ? IvrMediaLeg.IvrRole.IVR_AMD :
                AppType.AGENT.equals(getPairedAddr().getType()) ? IvrMediaLeg.IvrRole.IVR_CAMPAIGN
                    : (supTransfer != null) ? supTransfer.getIvrRole() : IvrMediaLeg.IvrRole.IVR;
    }

    @Override
    protected void processMediaReq(final AppUIMediaMsg msg)
        throws IncorrectCallStateException, TtsException {

        // Answer the call before any media request except a stop request
        if (!msg.isStopMsg()) {
            // Only an unanswered terminating leg sends this connectInd. This is how a
            // delayed-answer task left unanswered by acceptTask is answered by its first media
            // request that is not a stop request.
            if (getCurrentStateType() == AppLegState.Type.TRM_PROCESSING) {
                onMessage(AppLegMsg.connectInd());
            }
        }
        super.processMediaReq(msg);
    }

    @Override
    public void recordCallStartEx(final CallRecordingListener listener) throws InvalidRecordingStateException {
        // Recording also answers a terminating leg that is still unanswered, so recording starts
        // on an answered call.
        if (getCurrentStateType() == AppLegState.Type.TRM_PROCESSING) {
            onMessage(AppLegMsg.connectInd());
        }
        super.recordCallStartEx(listener);
    }

    @Override
    protected AppLegState.Type processMsg(final AppLegMsg msg, final AppLegState.Type curState)
        throws IncorrectAppLegStateException, Exception {
        // Double dispatch: the current state's shared handler is fetched, and the message calls
        // its matching method on it. The Type it returns goes back to the caller as the next
        // state.
        final AppCmpLegState handler = states.get(curState);
        return msg.processMsg(this, handler);
    }

    private void onReconnectReq(final AppLogLeg logLeg, final AppReconnect conn) {
        // Stores the new connect info. If the reconnect brings a different AppTCall, media on the
        // old one is released before the switch, so no media operation keeps running on the
        // replaced call.
        setConnectInfo(conn);
        if (getAppTCall() != conn.getAppTCall()) {
            getLog().warn(getLogID() + " - change active AppTCall from " + getAppTCall() + " to " + conn.getAppTCall()
                    + "on reconnect request. Stop all media operations");
            releaseAppUIMedia();
            setAppTCall(conn.getAppTCall());
        }
    }

    @Override
    public void acceptTask() {
        final Lock lock = lockAndGet();
        try {
            InboundCampaignMgr campaignMgr = getAddr().getCampaignMgr();
            // campaign flag 47: delay answering the call
            boolean isDelayAnswer = FlagsUtil.isSet(campaignMgr.getCampaignFlags(), 47);
            // A transfer task is always answered at once. Other tasks with the delay flag stay in
            // TRM_PROCESSING until processMediaReq or recordCallStartEx sends connectInd.
            if (!legRequest.isTransferTask() && isDelayAnswer) {
                getLog().debug("On accept task from campaign next flag is set: avoid answering until media requested");
            } else {
                onMessage(AppLegMsg.connectInd());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void rejectTask() {
        // Rejecting a task is a plain hang-up of this leg.
        hangUp();
    }

    @Override
    public Collection<CDRParticipant> getPairedCDRParticipants() {
        // Under the leg lock, the CDR participants of each conference member's paired leg come
        // first, followed by the ones the base class reports.
        final List<CDRParticipant> cdrParticipants = new ArrayList<>();
        final Lock lock = lockAndGet();
        try {
            if (confCtx != null) {
                for (final ConferenceParticipant conferenceParticipant : confCtx.getParticipants()) {
                    cdrParticipants.add(conferenceParticipant.getLeg().getPairedLeg().getCDRParticipant());
                }
            }
            cdrParticipants.addAll(super.getPairedCDRParticipants());
        } finally {
            lock.unlock();
        }
        return cdrParticipants;
    }
}
