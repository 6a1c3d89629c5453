/*
 * Runs the application side of a call leg that reaches an agent through ACD routing, as a state
 * machine. It carries the call from setup and queuing through connect, hold, park, consult, blind
 * transfer and conference, then on to disconnect. processMsg looks up the shared, stateless
 * handler for the current state type in the static map, and the message dispatches itself to that
 * handler. Handlers call private helpers on the leg and return the next state type. Per-call data
 * lives in fields: the agent station joined to the current AppTCall, the ACD transfer result, the
 * cached call info, and the consult, transfer and conference contexts. Public entry points that
 * touch this data take the leg lock first.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.acd.legacy.CallTaskListener;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.CDRSessionWrapper;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAddrUtils;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.data.ACDConnect;
import com.syratec.cc.app.data.ACDLegRequest;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.ConferenceConsultContext;
import com.syratec.cc.app.data.ConferenceContext;
import com.syratec.cc.app.data.ConferenceParticipant;
import com.syratec.cc.app.data.ConsultContext;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.ForwardSettings;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.MergeSetting;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.data.TransferContext;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.ui.AppUIMedia;
import com.syratec.cc.app.ui.AppUIMediaMsg;
import com.syratec.cc.app.utils.AppUtils;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.SecurePaymentException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.RtpQualityListenerImpl;
import com.syratec.inf.SecureValue;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.WarmTransferState;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.RecordUtil;
import com.syratec.inf.interfaces.StationUtils;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.ListenerEventProxy;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * The type parameter makes getAddr return an AppACDAddr, which is either an agent id used as a
 * direct ACD target or a skill set used for skill routing. onAgentConnected later replaces it with
 * an AppAgentAddr once an agent takes the call.
 */
public class AppACDLeg extends AppLegImpl<AppACDAddr> {
    /**
     * One handler instance per state type, filled once by the static block and shared by every
     * leg. Handlers therefore must not hold per-call data; everything they read or change comes
     * from the ctx argument. A state type with no entry here would reach processMsg as a null
     * handler.
     */
    private static final Map<AppLegState.Type, ACDLegState> states = new ConcurrentHashMap<AppLegState.Type, ACDLegState>();
    /**
     * Written by saveConnectInfo before the ACD reports acceptance. playAcceptedToneForAgent
     * consumes playTone once and resets it to false, so the tone is never repeated for the same
     * leg.
     */
    private boolean playTone = false;
    /**
     * Read by processAcceptCall to choose between a holdInd and a connectInd when the ACD reports
     * AGENT_ACCEPTED.
     */
    private boolean placeOnHold = false;
    /**
     * The agent's user session id. It is resolved from the agent id at outbound setup, at agent
     * connect, at park init and at repark. getStation depends on it, so it must be set before any
     * station lookup. getCCSessionId hides it in the DISCONNECTED, TRANSFER and TRANSFER_REJ
     * states.
     */
    private CCSessionId ccSessionID;
    /**
     * The agent's station, whose TCall is joined to the leg's AppTCall. It is null until the agent
     * connects and becomes null again after suspendLeg. unsuspendLeg treats null as the signal to
     * fetch the station and rejoin it.
     */
    private Station station = null;
    /**
     * Set only when the paired party is a NETWORK address. A non-null value means the station
     * currently carries this listener and resetQualityListener must clear it.
     */
    private RtpQualityStatsListener qualityListener = null;
    /**
     * Created by startConsultTransfer and kept after the consult ends, with its state set back to
     * IDLE. isConsultLeg and the consult handlers read it.
     */
    private ConsultContext consultCtx = null;
    /**
     * Created by blindTransferParkedLeg and cleared when the transfer completes. While the leg is
     * in TRANSFER or TRANSFER_REJ it holds the destination, the wrapped listener and any reject
     * cause.
     */
    private TransferContext transferCtx = null;
    /**
     * Created lazily when the first participant joins, or adopted from a reconnect. It is set to
     * null when the participant count drops to zero or the conference ends, and
     * getConferenceParticipantsCount reports 0 while it is null.
     */
    private ConferenceContext confCtx = null;
    /**
     * Once true, processMediaReq no longer emits mediaConnectInd. The base connect request path
     * sets it up front, and onAgentConnected always sets it.
     */
    private boolean mediaConnected = false;
    /**
     * Set by a reconnect that carries update info while the leg is still in TRM_PROCESSING. It is
     * acted on after the connect ack goes out, by sending fresh call info to the agent.
     */
    private boolean sendCallUpdate = false;
    /**
     * The original ACD request, unwrapped by saveLegRequest. Its campaign-or-base kind decides
     * both how the call is queued and how a disconnect before agent connect is cleaned up.
     */
    private ACDLegRequest acdLegRequest = null;
    /**
     * True when the agent receives the call as an internal receiver (a non-main session, or an
     * agent-to-agent call that is not a retrieve). The station then joins in REGULAR_ROLE with no
     * quality listener, and a suspend while CONNECTED disconnects rather than holds.
     * sendCallInfoUpdate clears it.
     */
    private boolean dummyAgentFlag = false;
    /**
     * Wall-clock milliseconds at which the call was parked. It is reset to 0 when a parked call
     * leaves by blind transfer.
     */
    private long parkedTime = 0;
    /**
     * Set by a reconnect with update info in TRM_PROCESSING. A later disconnect before the agent
     * connects, on a non-campaign request, then posts a disposition for the call.
     */
    private boolean handleDispositionOnDisconnect = false;
    /**
     * The last ACD outcome. onAgentConnected reads the agent id and AgentParticipant from it. A
     * failed queue sets it to NOT_ACCEPTED, which DiscCause.acdTransferFail then reports when the
     * leg tears down.
     */
    private TransferResult transferResult;
    /**
     * Set only on the agent-originated setup path. createCallInfo reads it so a preview session id
     * survives later call info rebuilds.
     */
    private volatile MakeCallReason callReason = null;
    /**
     * Cached call info sent to the ACD and the agent. Setting it to null forces getCallInfoEx to
     * rebuild it on next use.
     */
    private CallInfo callInfo;
    /**
     * Set when the ACD reports acceptance or when the leg is created straight into park. isAgent
     * requires it, so a queued or ringing leg never counts as that agent's call.
     */
    private boolean callAccepted = false;
    /**
     * Starts true. end() clears it for non-internal calls, after which an agent-side or conference
     * end skips ACD notification. A paired-leg disconnect still notifies, because
     * onLegDisconnectedByPairedLeg ignores the flag.
     */
    private boolean notifyACDCallFinished = true;
    /**
     * Recording info created during fast accept without telling the agent.
     * processPreConnectConnect sends it once the connect ack has gone out, then clears it.
     */
    private RecordingInfo preConnectedRecInfo;
    /**
     * Set once the agent is connected. From then on, media requests are dropped and record
     * requests throw, so the recording port is released.
     */
    private boolean ignoreMedia = false;
    /**
     * Records whether the station is currently joined. onLegDisconnected uses it so that it splits
     * the station only when a join actually happened.
     */
    private boolean stationInTCall = false;
    /**
     * Registered only on MCL telecom, in addStationToTCall. When the station reconnects, UI
     * recording is restarted. Shutdown requests are declined by returning false, and station
     * disconnects are ignored.
     */
    private StationListener stationListener = new StationListener() {
        @Override
        public boolean onShutdownRequest() {
            return false;
        }

        @Override
        public void onStationDisconnect() {
        }

        @Override
        public void onStationConnected() {
            restartUiRecording();
        }
    };

    static {
        // Registers one handler per state type. Types without a dedicated class, such as
        // CONSULT_WAIT_ACK and CONFERENCE_CONSULT, reuse the consult handlers through subclasses.
        states.put(AppLegState.Type.INIT, new INIT_State());
        states.put(AppLegState.Type.TRM_INITIALIZED, new TRM_INITIALIZED_State());
        states.put(AppLegState.Type.TRM_PROCESSING, new TRM_PROCESSING_State());
        states.put(AppLegState.Type.ORG_INITIALIZED, new ORG_INITIALIZED_State());
        states.put(AppLegState.Type.ORG_PROCESSING, new ORG_PROCESSING_State());
        states.put(AppLegState.Type.ORG_PROCESSING_MEDIA, new OrgProcessingMediaState());
        states.put(AppLegState.Type.PRE_CONNECTED, new PRE_CONNECTED_State());
        states.put(AppLegState.Type.CONNECTED, new CONNECTED_State());
        states.put(AppLegState.Type.CONFERENCE, new CONFERENCED_State());
        states.put(AppLegState.Type.CONFERENCE_HOLD, new CONFERENCE_HOLD_State());
        states.put(AppLegState.Type.CONFERENCE_DISCONNECTED, new CONFERENCE_DISCONNECTED_State());
        states.put(AppLegState.Type.CONFERNECE_SECURE, new ConferenceSecureState());
        states.put(AppLegState.Type.CONFERENCE_ABANDON, new ConferenceAbandonState());
        states.put(AppLegState.Type.CONSULT, new CONSULT_State());
        states.put(AppLegState.Type.CONSULT_HOLD, new ConsultHoldState());
        states.put(AppLegState.Type.CONSULT_WAIT_ACK, new CONSULT_WAIT_ACK_State());
        states.put(AppLegState.Type.CONSULT_CONNECTED, new CONSULT_CONNECTED_State());
        states.put(AppLegState.Type.CONFERENCE_CONSULT, new CONFERENCE_CONSULT_State());
        states.put(AppLegState.Type.TRANSFER, new TRANSFER_State());
        states.put(AppLegState.Type.TRANSFER_REJ, new TRANSFER_REJ_State());
        states.put(AppLegState.Type.HOLD, new HOLD_State());
        states.put(AppLegState.Type.HOLDING, new HOLDING_State());
        states.put(AppLegState.Type.DISCONNECTED, new DISCONNECTED_State());
        states.put(AppLegState.Type.PARK, new PARK_State());
        states.put(AppLegState.Type.REJECT, new REJECTED_State());
    }

    /**
     * Every leg starts in INIT. It leaves INIT through setup3rdPartyReq (an outbound call from the
     * agent), setupReq (an inbound call delivered to an agent), or parkInd (a leg created directly
     * in park).
     */
    public AppACDLeg(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaignID, AppACDAddr addr) {
        super(ccs, ccSession, dispositionedCampaignID, addr);
        setCurrentState(AppLegState.Type.INIT);
    }

    private ConsultContext getConsultCtx() {
        return consultCtx;
    }

    private TransferContext getTransferCtx() {
        return transferCtx;
    }

    private ConferenceContext getConferenceCtx() {
        return confCtx;
    }

    /**
     * Looks up the session for the user under the "Agent" role through the user session manager.
     */
    private CCSessionId getCCSessionID(Long agentID) {
        return getCCS().getUserSessionManager().getUserSessionIdForUser(agentID, "Agent");
    }

    /**
     * Internal calls and system-dispositioned endings cancel the ACD task synchronously by leg id.
     * Other calls report onCallWrapped for the agent and leg, so the two paths never both run for
     * one ending.
     */
    private void notifyACDCallFinished(boolean isSystemDispositioned) {
        if (CallInfo.isInternal(getCallInfoEx()) || isSystemDispositioned) {
            getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());
        } else {
            getCCS().getACDManager().onCallWrapped(getAddr().getAgentID(),
                    getActiveLogLeg().getLegID());
        }
    }

    /**
     * Agent-side hangup: the ACD is told only while the flag that end() may clear is still set,
     * and the CDR segment closes as a near-end disconnect.
     */
    private void onLegDisconnectedByAgent() {
        if (notifyACDCallFinished) {
            notifyACDCallFinished(false);
        }
        cdrLegDisconnected(false);
    }

    /**
     * The far end hung up: the ACD is always told, even after end(), and the CDR segment closes
     * with farEndDisconnected set to true.
     */
    private void onLegDisconnectedByPairedLeg(boolean isSystemDispositioned) {
        notifyACDCallFinished(isSystemDispositioned);
        cdrLegDisconnected(true);
    }

    /**
     * Resolves the station through ccSessionID and casts the session to StationUserSessionImpl, so
     * ccSessionID must already point at the agent's session.
     */
    public Station getStation() {
        StationUserSessionImpl session = (StationUserSessionImpl) getCCS().getUserSessionManager()
                .getUserSession(ccSessionID);
        return session.getStation();
    }

    /**
     * Runs only for agent addresses that have a channel participant. It copies the station's local
     * RTP address and SIP call id into the CDR, so station must already be set.
     */
    private void setNetworkParametersToCDR() {
        ChannelParticipant participant = getAddr().getChannelParticipant();
        if (getAddr().isAgent() && participant != null) {
            participant.setRtpAddress(station.getLocalAddress());
            participant.setSipCallId(station.getSipCallId());
        }
    }

    /**
     * Joins the agent station's TCall into the given AppTCall and marks stationInTCall. Every path
     * that moves the agent between calls pairs this with removeStationFromTCall.
     */
    private void addStationToTCall(AppTCall tCall) {
        // An internal-receiver agent joins in the regular role without quality monitoring. A
        // normal agent joins in the pupil role, and gets a quality listener when the paired party
        // is a network address.
        if (isDummyAgent()) {
            station.setStationRole(ConferenceChannel.ConfereeRole.REGULAR_ROLE);
        } else {
            setQualityListener();
            station.setStationRole(ConferenceChannel.ConfereeRole.PUPIL_ROLE);
        }
        // The station listener is used only on MCL telecom, matching the removal in
        // removeStationFromTCall.
        if (getCCS().getCallManager().isMclTelecom()) {
            station.addStationListener(stationListener);
        }
        tCall.join(station.getTCall());
        stationInTCall = true;
    }

    /**
     * Without a station this does nothing. With a null tCall only the listener is removed, and the
     * station stays marked as joined.
     */
    private void removeStationFromTCall(AppTCall tCall) {
        if (station != null) {
            if (getCCS().getCallManager().isMclTelecom()) {
                station.removeStationListener(stationListener);
            }
            if (tCall != null) {
                resetQualityListener();
                // Switches off the pupil-leg auto-record set at connect before the split. The
                // quality listener is also dropped, so the next join starts clean.
                station.getTCall().setAutoRecordPupilLeg(false);
                tCall.split(station.getTCall());
                stationInTCall = false;
            }
        }
    }

    /**
     * Allowed when the global QCB_RECORDING_FOR_OLD_APP switch is on, or when the agent's
     * application type id is at least the AGENT_PLUS id. Any failure, including a missing session,
     * counts as not allowed.
     */
    private boolean qcbRecordingAllowed() {
        try {
            return CallManagerImpl.QCB_RECORDING_FOR_OLD_APP || getCCS().getUserSessionManager()
                    .getUserSessionForUser(getAddr().getAgentID(), "Agent").getApplicationType().getId()
                    >= AgentApplicationType.AGENT_PLUS.getId();
        } catch (Exception e) {
            getLog().warn("qcbRecordingAllowed failed", e);
            return false;
        }
    }

    /**
     * Plays the first QCB_VOICEMAIL entry in the call's recording list to the agent. It returns
     * true only when playback started. It returns false when there is no list, recording is not
     * allowed, no entry matches, or playMedia throws. The caller then dials at once instead of
     * waiting in ORG_PROCESSING_MEDIA.
     */
    protected boolean playQcbRecording() {
        List<RecordingValue> list = (List) getCDRSession().getCallAttachedData(CallAttachedData.RECORDING_LIST);
        if (list != null && qcbRecordingAllowed()) {
            for (RecordingValue val : list) {
                if (RecordingType.QCB_VOICEMAIL.equals(val.getType())) {
                    LinkedList<MediaParams> params = new LinkedList<>();
                    params.add(new PlayParams(val.getNasFile().toString()));
                    try {
                        getLog().debug("playQcbRecording");
                        // When playback ends, the callback feeds connectInd back to this leg,
                        // which moves ORG_PROCESSING_MEDIA on to dialing. If the leg no longer
                        // accepts that message, the failure is only logged at debug level.
                        playMedia(result -> {
                            try {
                                onMessage(AppLegMsg.connectInd());
                            } catch (IncorrectCallStateException e1) {
                                getLog().debug(e1.getMessage());
                            }
                        }, params);
                        return true;
                    } catch (IncorrectCallStateException | TtsException e) {
                        getLog().error("playQcbRecording", e);
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * One-shot: it runs only when saveConnectInfo asked for a tone and the station is known, and
     * it clears playTone first.
     */
    private void playAcceptedToneForAgent() {
        if (playTone && station != null) {
            playTone = false;
            // Preview calls skip the whisper prompt. Otherwise a skill or campaign whisper prompt,
            // when found, is played in the call's language attribute instead of the plain tone.
            if (getCDRSession().getType() != CallType.PREVIEW) {
                PromptValue pv = getWhisperPrompt();
                if (pv != null) {
                    getLog().debug("Using prompt " + pv.getName() + " as acceptance tone");
                    String language = SecureValue.extract(getCDRSession()
                            .getCallAttachedVariable(SystemCAVGroup.CALL_LANGUAGE.getId()));
                    getCCS().getCallManager().playAcceptedPrompt(station.getTCall(),
                            getCCS().getPromptManager().getNasFile(pv, language).toString());
                    return;
                }
            }
            // The plain tone follows the CDR call type for the main session, and is always the
            // INTERNAL tone for any other session.
            if (getCCSession().isMain()) {
                getCCS().getCallManager().playAcceptedCallTone(station.getTCall(), getCDRSession().getType());
            } else {
                getCCS().getCallManager().playAcceptedCallTone(station.getTCall(), CallType.INTERNAL);
            }
        }
    }

    /**
     * Returns null when the session has no campaign (id 0 or below). It first tries the whisper
     * prompt of the skill in the ACD transfer result. Any lookup failure, including a missing
     * transfer result or skill, is logged and falls through to the campaign's whispering prompt.
     */
    private PromptValue getWhisperPrompt() {
        PromptValue pv = null;
        long campaignId = getCCSession().getCampaignID();
        if (campaignId <= 0L) {
            return null;
        }
        try {
            Long skillId = transferResult.getAgentParticipant().getSkillId();
            if (skillId != null) {
                UserGroupFullValue val = getCCS().getObjectsManager().getCache().getSkills()
                        .findById(skillId);
                Long promptId = val != null ? val.getWhisperPromptId() : null;
                if (promptId != null) {
                    pv = getCCS().getPromptManager().getPromptAttributesNoLock(promptId);
                }
            }
        } catch (Exception e) {
            getLog().debug("getWisperPrompt()", e);
        }
        // Reached when the skill has no whisper prompt or the skill lookup failed.
        if (pv == null) {
            pv = getCCS().getCampaignController().getPromptForWhispering(campaignId);
        }
        return pv;
    }

    private void playToneToConference(AppTCall tCall) {
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - Try play connection tone to conference");
        }
        tCall.playConferenceTone();
    }

    /**
     * A missing user becomes an ObjectNotFoundException, which is a FinderException, so both a
     * null cache result and a finder failure yield the name "Unknown".
     */
    private String getAgentName(Long agentID) {
        try {
            UserValue user = getCCS().getObjectsManager().getCache().getUsers().findById(agentID);
            if (user == null) {
                throw new ObjectNotFoundException("Unable to find by id " + agentID);
            }
            return user.getName();
        } catch (FinderException ex) {
            getLog().warn(getLogID() + " - Could not find user by ID ", ex);
            return "Unknown";
        }
    }

    private boolean isDummyAgent() {
        return dummyAgentFlag;
    }

    private void setDummyAgentFlag(boolean dummyAgentFlag) {
        this.dummyAgentFlag = dummyAgentFlag;
    }

    /**
     * Queues the discInd on the session executor instead of handling it inline. The current
     * handler can then return REJECT first, and the queued discInd runs in REJECT.
     */
    private void sendDisconnectToSelf() {
        getCCSession().execute(new Runnable() {
            @Override
            public void run() {
                onMessage(AppLegMsg.discInd());
            }
        });
    }

    /**
     * Hides the session id once the leg is disconnected or handing off by blind transfer, so those
     * legs are not found through the agent's session.
     */
    @Override
    public CCSessionId getCCSessionId() {
        return checkState(AppLegState.Type.DISCONNECTED,
                AppLegState.Type.TRANSFER, AppLegState.Type.TRANSFER_REJ) ? null : ccSessionID;
    }

    /**
     * Swaps the session id under the leg lock so it cannot change while a locked handler is
     * running.
     */
    @Override
    public void updateCCSessionId(CCSessionId newSessionID) {
        Lock lock = lockAndGet();
        try {
            ccSessionID = newSessionID;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Long getUserID() {
        return getAddr().getAgentID();
    }

    AgentMessenger getAgentMessenger() {
        return getCCS().getAgentMessenger();
    }

    /**
     * Setting the flag also drops cached call info, so the update sent after the connect ack is
     * built from the latest addresses.
     */
    private void setCallUpdateFlag(boolean flag) {
        sendCallUpdate = flag;
        if (flag) {
            callInfo = null;
        }
    }

    private void setParkedTime(long parkedTime) {
        this.parkedTime = parkedTime;
    }

    @Override
    public long getParkedTime() {
        return parkedTime;
    }

    /**
     * Queues the call as a CALL task with a fresh CallTaskListener. A false return from queueTask
     * and any Throwable both become ACDQueueCallException; only the thrown case keeps the original
     * cause.
     */
    private void queueCallToACD(final TransferParams params) throws ACDQueueCallException {
        AcdTaskListener taskListener = new CallTaskListener(
                getCCS().getCallManager(), getCCS().getCampaignController(),
                getCCS().getMonitorManager(), getCCS().getStatsManager(),
                getCCS().getAgentMessenger());
        // The exception is built inside the try and thrown after it, so the exception that
        // queueTask failed with is never itself rethrown, only wrapped.
        ACDQueueCallException ex = null;
        try {
            if (!getCCS().getACDManager().queueTask(AcdTaskType.CALL,
                    taskListener, getCallSessionID(), this, params)) {
                ex = new ACDQueueCallException(getLogID() + " - Could not queue call to ACD");
            }
        } catch (Throwable e) {
            ex = new ACDQueueCallException(getLogID() + " - Could not queue call to ACD", e);
        }
        if (null != ex) {
            throw ex;
        }
    }

    private static class AgentUnavailableException extends ACDQueueCallException {
        public AgentUnavailableException(String msg) {
            super(msg);
        }
    }

    /**
     * Agent-originated outbound call: creates the call and paired addresses, resolves the agent
     * session, builds dialing call info, queues an ACD task that targets the agent, and then sends
     * setupInd to the log leg. If queuing or setup fails, the call is removed by leg id and the
     * exception rethrown, with non-ACD failures wrapped in CallProcessingException.
     */
    private void processSetupInd(AppAddr dstAddr, MakeCallReason reason) throws CallProcessingException {
        setAppTCall(getCCSession().createAppTCall());
        setPairedAndCrmAddrs(dstAddr, dstAddr);
        ccSessionID = getCCSessionID(getAddr().getAgentID());

        callInfo = createCallInfo();
        callInfo.setIsDialing(true);
        callReason = reason;
        // The reason's parent task id becomes the connected task id of the ACD task, and for a
        // preview call it is also the preview session id.
        String connectedTaskID = reason.getParentTaskId();
        if (reason.isPreview()) {
            callInfo.setPreviewSessionId(connectedTaskID);
        }

        callInfo.setAgentInitiated(true);
        ForwardSettings forwardSettings = new ForwardSettings();
        // Calls to an internal address get external voicemail forwarding enabled in the setup.
        if (AppAddrUtils.isInternalAddr(getPairedAddr())) {
            forwardSettings.enableExtVMForward();
        }

        try {
            // Queue timeout 100000 and priority 100, ignoring presence and filtering, with no
            // music on hold. The address carries the agent id, so the route targets that agent
            // directly.
            TransferParams transferParams = createTransferParams(100000, 100, true, true, callInfo, false);
            transferParams.setConnectedTaskId(connectedTaskID);
            queueCallToACD(transferParams);

            AppSetup setup = new AppSetup(getAddr(), getAppTCall());
            getActiveLogLeg().onMessage(AppLogLegMsg.setupInd(dstAddr, setup, forwardSettings));
        } catch (final ACDQueueCallException e) {
            getCCS().getCallManager().removeCallbySessionID(getActiveLogLeg().getLegID());
            throw e;
        } catch (final Exception ex) {
            getLog().warn(getLogID() + " - Exception on queue call in state INIT", ex);
            getCCS().getCallManager().removeCallbySessionID(getActiveLogLeg().getLegID());
            throw new CallProcessingException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends connectInd to the log leg with a leg request built from the paired address, which
     * starts the actual dial.
     */
    private void doOrgAppConnect() {
        LegRequest legRequest = AppUtils.createLegRequest(getPairedAddr(), getCCS().getConfigManager());
        getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(legRequest));
    }

    /**
     * The ACD has delivered the agent on an outbound call: the leg fetches the station, fills the
     * CDR and joins the station. For a queue callback with a playable voicemail it waits for
     * playback to finish; otherwise it dials at once.
     */
    private AppLegState.Type processOrgAppConnect() {
        station = getStation();
        cdrOnAgentConnected();
        // Auto-record of the pupil leg is set before the station joins, so recording covers the
        // whole call.
        if (station != null && (isAgentShouldBeRecorded() || isCampaignShouldBeRecorded())) {
            station.getTCall().setAutoRecordPupilLeg(true);
        }

        addStationToTCall(getAppTCall());

        // A queue callback whose voicemail starts playing stays in ORG_PROCESSING_MEDIA. Its
        // playback callback later sends connectInd, which dials.
        if (callReason.isQueueCallback() && playQcbRecording()) {
            return AppLegState.Type.ORG_PROCESSING_MEDIA;
        }
        doOrgAppConnect();
        return AppLegState.Type.ORG_PROCESSING;
    }

    /**
     * The agent side ended before the outbound call connected: the agent gets NO_ANSWER, the log
     * leg gets a dial error, and disposition -5 is set with the boolean argument true.
     */
    private void processOrgAppDisconnect() {
        sendMakeCallResult(getPairedAddr(), DialResult.NO_ANSWER);
        getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.dialError()));
        getCCSession().setDispositionBy(getActiveLogLeg(), -5L, true);
    }

    /**
     * The paired side dropped before the ACD delivered an agent. The task is cancelled in a
     * callback-aware way, then the same NO_ANSWER result and disposition -5 are applied.
     */
    private void processOrgPairedDisconnect(AppLogLeg logLeg, DiscCause discCause) {
        getCCS().getACDManager().cancelTaskCallbackAware(getActiveLogLeg().getLegID());
        sendMakeCallResult(getPairedAddr(), DialResult.NO_ANSWER);
        getCCSession().setDispositionBy(getActiveLogLeg(), -5L, true);
    }

    /**
     * Unwraps the request with LegRequest.getOrig and casts it to ACDLegRequest. A non-ACD request
     * fails the cast, which TRM_INITIALIZED turns into a rejection.
     */
    private void saveLegRequest(LegRequest legRequest) {
        acdLegRequest = (ACDLegRequest) LegRequest.getOrig(legRequest);
    }

    private ACDLegRequest getLegRequest() {
        return acdLegRequest;
    }

    private void processSetupReq(AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
        setPairedAndCrmAddrs(srcAddr, setup.getCrmAddr());
        setAppTCall(setup.getAppTCall());
        setActiveLogLeg(logLeg);
    }

    /**
     * Queues an inbound call for an agent, by campaign request or base request. Any failure
     * records a NOT_ACCEPTED transfer result before rethrowing, so the REJECT state can report the
     * reason.
     */
    private void processConnectReq(AppLogLeg logLeg, LegRequest legRequest) throws Exception {
        saveLegRequest(legRequest);
        try {
            if (acdLegRequest.isCampaignRequest()) {
                processConnectReq(acdLegRequest.getCampaignReq());
            } else {
                processConnectReq(acdLegRequest.getBaseReq(), acdLegRequest);
            }
        } catch (final ACDQueueCallException ex) {
            getLog().debug(getLogID() + " " + ex.getMessage());
            transferResult = TransferResult.createTransferResult(getCallSessionID(),
                    TransferResult.ResultCode.NOT_ACCEPTED);
            throw ex;
        } catch (final Exception ex) {
            getLog().warn("Exception on process connect request ", ex);
            transferResult = TransferResult.createTransferResult(getCallSessionID(),
                    TransferResult.ResultCode.NOT_ACCEPTED);
            throw ex;
        }
    }

    /**
     * Stops ACD-side UI media and ignores later media requests, because the agent now owns the
     * audio.
     */
    protected void stopAcdMedia() {
        stopAppUIMedia();
        ignoreMedia = true;
    }

    /**
     * Order matters: the session id is resolved from the accepted agent before the station lookup,
     * and the address becomes an AppAgentAddr with the agent's name before the CDR is filled. The
     * tone plays before ACD media is cut.
     */
    private void onAgentConnected() {
        Long agentID = transferResult.getAgentId();
        this.ccSessionID = getCCSessionID(agentID);
        station = getStation();
        AppAgentAddr agentAddr = new AppAgentAddr(agentID, getAgentName(agentID), getAddr().getNumber());
        setAddr(agentAddr);
        mediaConnected = true;

        cdrOnAgentConnected();
        playAcceptedToneForAgent();
        stopAcdMedia();
    }

    /**
     * Binds the agent's CDR participant from the transfer result to the address and stamps the
     * campaign id. It requires transferResult to be set by the ACD first.
     */
    private void cdrOnAgentConnected() {
        getAddr().setCDRParticipant(transferResult.getAgentParticipant());
        getCDRParticipant().setCampaignId(getCCSession().getCampaignID());
        setNetworkParametersToCDR();
    }

    private AppConnect createAgentConnect() {
        return new ACDConnect(getAddr(), transferResult);
    }

    /**
     * Campaign request: reuses the call info already inside the transfer params, ties it to this
     * leg id and records its transfer connector ids on the session. It then queues the prepared
     * params.
     */
    private void processConnectReq(ACDLegRequest.Campaign req) throws ACDQueueCallException {
        TransferParams params = req.getTransferParams();
        callInfo = params.getCallInfo();
        callInfo.setCallSessionId(getActiveLogLeg().getLegID());
        getCCSession().setTransferConnectorIds(callInfo.getTransferConnectorIds());

        // A non-main session makes the agent an internal receiver.
        if (!getCCSession().isMain()) {
            setDummyAgentFlag(true);
            callInfo.setInternalReceiver();
        }

        final AppUIMedia uiMedia = getAppTCall().getUIMedia();
        if (uiMedia != null) {
            setAppUIMedia(uiMedia);
        }

        // The ACD is given the underlying CDR session, not the wrapper.
        CDRSession cdrSession = getCDRSession();
        if (cdrSession instanceof CDRSessionWrapper) {
            CDRSessionWrapper wrapper = (CDRSessionWrapper) cdrSession;
            cdrSession = wrapper.getWrappedCDRSession();
        }
        params.setCDRSession(cdrSession);
        params.setCDRParticipant(getPairedAddr().getChannelParticipant());

        // Internal campaign calls never keep an inbound pause; for example, a pause of 5 is reset
        // to 0 before queuing.
        if (CallInfo.isInternal(callInfo) && (callInfo.getInboundPause() > 0)) {
            getLog().info(getLogID() + " Ignore inbound pause (" + callInfo.getInboundPause()
                    + ") for internal campaign calls");
            callInfo.setInboundPause(0);
        }

        queueCallToACD(params);

    }

    /**
     * Base request: builds call info from scratch and decides between transfer, retrieve, consult
     * and internal-receiver. It then sets the ACD timeout and music on hold and queues the call.
     */
    private void processConnectReq(ACDLegRequest.Base req, LegRequest legRequest)
            throws ACDQueueCallException, Exception {
        mediaConnected = true;
        callInfo = createCallInfo();
        callInfo.setCallbackId(null);

        // A retrieve means the transfer came from the same agent this leg targets. For example,
        // transferAgentID 42 with address agent 42 gives isRetrieve true, so there is no
        // internal-receiver flag and no music on hold, and the parked participant is passed on.
        boolean isRetrieve = false;
        Long transferAgentID = legRequest.getTransferAgentID();
        if (transferAgentID != null) {
            callInfo.setIsTransfer(true, transferAgentID);
            callInfo.setAgentInitiated(true);
            final Long agentID = getAddr().getAgentID();
            isRetrieve = (agentID != null && agentID.equals(transferAgentID));
        }
        if (getCCSession().isConsult()) {
            callInfo.setIsConsultCall(true);
            if (getCCSession().withExternalParty()) {
                callInfo.setWithExternalParty(true);
            }
        }

        // An agent calling an agent directly, or consulting, is treated as an internal receiver
        // unless it is a retrieve.
        if ((transferAgentID == null || getCCSession().isConsult())
                && getPairedAddr().getType() == AppType.AGENT && !isRetrieve) {
            setDummyAgentFlag(true);
            callInfo.setInternalReceiver();
        }

        // A timeout of zero or below means no limit and becomes Integer.MAX_VALUE.
        int timeout = req.getTimeout();
        boolean dontWaitIfBusy = req.isDontWaitIfBusy();
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - Queue call to ACD: " + callInfo + ", timeout: " + timeout
                    + ", dontWaitIfBusy: " + dontWaitIfBusy);
        }

        // Music on hold plays for transfers, and for internal-receiver calls outside a conference,
        // never for a retrieve. createTransferParams still forces it off when dontWaitIfBusy is
        // set.
        boolean playMusicOnHold = !isRetrieve && ((callInfo.isInternalReceiver() && !getCCSession().isConference())
                || (transferAgentID != null));
        TransferParams transferParams = createTransferParams(timeout, req.getPriority(),
                req.getIgnorePresence(), req.getIgnoreFiltering(), callInfo, playMusicOnHold, dontWaitIfBusy);

        // A retrieve passes the original parked participant so the ACD can link the parked call.
        if (isRetrieve) {
            transferParams.setParkedParticipant(legRequest.getTransferAgentParticipant());
        }

        queueCallToACD(transferParams);
    }

    /**
     * Fast accept: the agent is joined and recording starts before the connect ack, without
     * telling the agent yet. The recording info is kept in preConnectedRecInfo until
     * processPreConnectConnect.
     */
    private void processTrmPreConnect() {
        onAgentConnected();
        addStationToTCall(getAppTCall());
        preConnectedRecInfo = startRecordingIfNeeded(false);
    }

    /**
     * Completes a fast accept: the connect ack goes out first, then any pending call info update,
     * then the saved recording info. A null saved info, meaning recording was already running,
     * sends nothing.
     */
    private void processPreConnectConnect() {
        AppConnect conn = createAgentConnect();
        getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(conn));
        if (sendCallUpdate) {
            sendCallInfoUpdate();
            setCallUpdateFlag(false);
        }
        if (preConnectedRecInfo != null) {
            getAgentMessenger().recordingInfo(getAddr().getAgentID(), getCallSessionID(),
                    preConnectedRecInfo);
            preConnectedRecInfo = null;
        }
    }

    /**
     * Normal accept: the recording decisions are computed once and used both for pupil-leg
     * auto-record before the join and for the recording start after it. The connect ack goes out
     * last, followed by any pending call info update.
     */
    private void processTrmAppConnect() {
        onAgentConnected();

        boolean agentRec = isAgentShouldBeRecorded();
        boolean campaignRec = isCampaignShouldBeRecorded();
        if (agentRec || campaignRec) {
            station.getTCall().setAutoRecordPupilLeg(true);
        }

        AppConnect conn = createAgentConnect();
        addStationToTCall(getAppTCall());
        startRecordingIfNeeded(true, campaignRec, agentRec);

        getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(conn));
        if (sendCallUpdate) {
            sendCallInfoUpdate();
            setCallUpdateFlag(false);
        }
    }

    /**
     * Accept with hold: the connect ack is followed at once by holdInd so the caller never hears
     * the agent. processAcceptCall starts recording after this returns.
     */
    private void processTrmAppConnectHold() {
        onAgentConnected();

        AppConnect conn = createAgentConnect();
        getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(conn));
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        addStationToTCall(getAppTCall());
    }

    /**
     * A leg created straight into park, by parkParticipant: it gets its own new TCall, moves the
     * log leg onto it held, marks the call as accepted and registers the park as agent-initiated.
     */
    private void parkInitLeg() {
        setAppTCall(getCCSession().createAppTCall());
        ccSessionID = getCCSessionID(getAddr().getAgentID());
        getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(this, getAppTCall()));
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        callAccepted = true;
        if (callInfo == null) {
            callInfo = createCallInfo();
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - call info has been create on park init leg: " + callInfo);
            }
        }
        onParkLeg(false);
    }

    /**
     * Parks from a live call: leaves the TCall, holds the caller and cancels the ACD task
     * synchronously.
     */
    private void parkLeg() {
        removeStationFromTCall(getAppTCall());
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());
    }

    /**
     * Same as parkLeg, but the caller is already held, so no second holdInd is sent.
     */
    private void parkLegFromHold() {
        removeStationFromTCall(getAppTCall());
        getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());
    }

    /**
     * Only transfers to a NETWORK address can turn on recording that continues for the third
     * party.
     */
    private void checkRecordingTransferedTo3rdPartyCall(AppAddr dstAddr) {
        if (dstAddr.getType() == AppType.NETWORK) {
            checkRecordingAbandonedCall();
        }
    }

    /**
     * Both the tenant feature and campaign flag 53 must be set.
     */
    private void checkRecordingAbandonedCall() {
        if (getCCS().getConfigManager().hasTenantFeature(TenantFeature.THIRD_PARTY_CONTINUE_RECORDING)
                && getCCS().getCampaignController().getCampaignFlag(getCCSession().getCampaignID(), 53)) {
            setRecord3rdPartyTransfer();
        }
    }

    /**
     * Blind transfer from a live call: the agent leaves, the caller is held, the transfer is sent,
     * and the ACD task is cancelled last.
     */
    private void startBlindTransfer(AppAddr dstAddr, LegRequest legRequest,
                                    TransferSetting transferSetting, LegTransferListener listener) {
        removeStationFromTCall(getAppTCall());
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        blindTransferParkedLeg(dstAddr, legRequest, transferSetting, listener);
        getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());
    }

    private void blindTransferHoldLeg(AppAddr dstAddr, LegRequest legRequest,
                                      TransferSetting transferSetting, LegTransferListener listener) {
        removeStationFromTCall(getAppTCall());
        blindTransferParkedLeg(dstAddr, legRequest, transferSetting, listener);
        getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());
    }

    /**
     * Tags the request with this agent and its channel participant, so a receiving ACD leg for the
     * same agent sees the call as a retrieve. It then records the destination and listener in a
     * new TransferContext.
     */
    private void blindTransferParkedLeg(AppAddr dstAddr, LegRequest legRequest,
                                        TransferSetting transferSetting, LegTransferListener listener) {
        checkRecordingTransferedTo3rdPartyCall(dstAddr);
        legRequest.setTransferAgentID(getAddr().getAgentID());
        legRequest.setTransferAgentParticipant(getAddr().getChannelParticipant());
        getActiveLogLeg().onMessage(AppLogLegMsg.transferInd(dstAddr, legRequest, transferSetting));

        // The caller's listener is wrapped with ListenerEventProxy.createSequenceProxy bound to
        // this session, and the context keeps only the wrapper.
        LegTransferListener l = ListenerEventProxy.createSequenceProxy(listener, LegTransferListener.class, getCCSession());
        transferCtx = new TransferContext(dstAddr, transferSetting, l);
    }

    /**
     * The transfer was accepted. A transfer back to the same agent, that is a retrieve, leaves the
     * CDR segment open; any other destination closes it as a near-end disconnect.
     */
    private void blindTransferCompleted(AppLogLeg logLeg, AppConnect conn) {
        AppAddr dstAddr = transferCtx.getAddr();

        boolean isRetrieve = false;
        if (dstAddr.getType() == AppType.AGENT) {
            Long dstAgentID = ((AppACDAddr) dstAddr).getAgentID();
            isRetrieve = (dstAgentID != null && dstAgentID.equals(getAddr().getAgentID()));
        }
        // Example: the destination agent id equals this leg's agent id, so isRetrieve is true and
        // cdrLegDisconnected is skipped.
        if (!isRetrieve) {
            cdrLegDisconnected(false);
        }
        getTransferCtx().getListener().onTransferCompleted();
        transferCtx = null;
    }

    /**
     * A null cause becomes a dial error. The cause is stored for a later repark or disconnect, and
     * the listener hears its dial result.
     */
    private void blindTransferRejected(DiscCause cause) {
        if (cause == null) {
            cause = DiscCause.dialError();
        }
        getTransferCtx().setRejectCause(cause);
        getTransferCtx().getListener().onTransferRejected(cause.getDialResult());
    }

    /**
     * Returns a rejected blind transfer to park with the same agent: the agent is told the call
     * was reparked with the reject result, and the park is registered as system-initiated.
     */
    private void blindTransferRepark() {
        DiscCause rejectCause = getTransferCtx().getRejectCause();
        AppAddr dstAddr = getTransferCtx().getAddr();
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - Send call reparked agentID:" + getAddr().getAgentID()
                    + ", callLegDstAddr: " + dstAddr.getCallLegAddress()
                    + ", callInfo: " + callInfo + ", cause: " + rejectCause.getDialResult());
        }
        getAgentMessenger().callReparked(getAddr().getAgentID(), dstAddr.getCallLegAddress(),
                getCallInfoEx(), rejectCause.getDialResult());

        // The agent's session id is looked up again from the agent id before the park is
        // registered.
        ccSessionID = getCCSessionID(getAddr().getAgentID());
        onParkLeg(true);
    }

    /**
     * Ends a rejected transfer. The caller's log leg gets the stored reject cause only when the
     * far end has not already hung up.
     */
    private void transferRejectedComplete(boolean isFarEndDisconnected) {
        DiscCause cause = getTransferCtx().getRejectCause();
        cdrLegDisconnected(false);
        if (!isFarEndDisconnected) {
            getActiveLogLeg().onMessage(AppLogLegMsg.discInd(cause));
        }
    }

    /**
     * Stores the consult party's connect so completion and rejection can use its address. It also
     * tells the agent which call connected and records the consult connection in the CDR.
     */
    private void consultLegConnected(AppLogLeg logLeg, AppConnect conn, boolean mainLegDisconnected) {
        consultCtx.setConnect(conn);
        getAgentMessenger().consultCallConnected(getAddr().getAgentID(),
                logLeg.getLegID(), conn.getAddr().getCallLegAddress());
        cdrConsultLegConnected(conn, mainLegDisconnected);
    }

    /**
     * Returns the CDR participant on the far side of the consult log leg, or null while there is
     * none.
     */
    CDRParticipant getConsultParticipant() {
        AppLogLeg leg = consultCtx.getLeg().getPairedLeg();
        return (leg != null ? leg.getCDRParticipant() : null);
    }

    /**
     * Entered on unholdInd in CONSULT. The agent moves off the consult call onto a second call
     * where the main caller is reconnected, and the consult party hears music on hold. The first
     * toggle creates that second call; later toggles reuse the context's inactive call.
     */
    void toggleConsult() {
        getLog().debug("toggle consult");
        AppTCall tgCall = getConsultCtx().getInactiveTCall();
        if (tgCall == null) {
            tgCall = getCCSession().createAppTCall();
        }

        AppTCall currentCall = getAppTCall();
        removeStationFromTCall(currentCall);
        final Object holdReq = AppUtils.getHoldRequestor(getCCS(), getCCSession().getCampaignID());
        setAppTCall(tgCall);
        getConsultCtx().setState(ConsultContext.ConsultState.PAUSED, currentCall, currentCall.playMoh(holdReq));
        addStationToTCall(tgCall);

        getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(this, tgCall));
        getAddr().getCDRParticipant().toggleConsult(System.currentTimeMillis(),
                WarmTransferState.TEMPORARY_PAUSED, getPairedCDRParticipant(), getConsultParticipant());
    }

    /**
     * Entered on holdInd in CONSULT_HOLD: the reverse of toggleConsult. Music stops for the
     * consult party, the main caller is held, and the agent rejoins the consult call. The caller's
     * call is stored as inactive with state RESUMED.
     */
    void resumeConsult() {
        getLog().debug("resume consult");
        final AppTCall.MohPlayer holdReq = getConsultCtx().getHoldRequestor();
        AppTCall sessionTCall = getConsultCtx().getInactiveTCall();
        sessionTCall.stopMoh(holdReq);

        removeStationFromTCall(getAppTCall());
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());

        getConsultCtx().setState(ConsultContext.ConsultState.RESUMED, getAppTCall(), null);
        setAppTCall(sessionTCall);

        addStationToTCall(sessionTCall);
        getAddr().getCDRParticipant().toggleConsult(System.currentTimeMillis(), WarmTransferState.NORMAL,
                getConsultParticipant(), getPairedCDRParticipant());
    }

    /**
     * Warm transfer: the agent leaves and the main caller is placed in whichever call holds the
     * consult party. The two log legs are merged with the consult connect's disposition, or the
     * context's if there is none. The ACD task is cancelled, and the CDR segment closes.
     */
    private void consultComplete() {
        checkRecordingTransferedTo3rdPartyCall(consultCtx.getDstAddr());
        removeStationFromTCall(getAppTCall());

        String taskID = getActiveLogLeg().getLegID();
        // PAUSED: the consult party is on the inactive call with music, so music stops and the
        // caller moves there. RESUMED: the agent is already on the consult call, so the caller
        // joins it. Any other state only unholds the caller.
        switch (getConsultCtx().getState()) {
            case PAUSED:
                getConsultCtx().getInactiveTCall().stopMoh(getConsultCtx().getHoldRequestor());
                getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(this, getConsultCtx().getInactiveTCall()));
                setAppTCall(getConsultCtx().getInactiveTCall());
                break;
            case RESUMED:
                getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(this, getAppTCall()));
                break;
            default:
                getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
                break;
        }

        getConsultCtx().setState(ConsultContext.ConsultState.IDLE, null, null);
        // The connected consult address is preferred. The dialed destination address is used while
        // the consult party never connected.
        consultComplete(consultCtx.getConnect() != null ? consultCtx.getConnect().getAddr() : consultCtx.getDstAddr());
        MergeSetting mergeSetting = new MergeSetting(SegmentEvent.WARM_TRANSFER, MergeSetting.UpdateInfo.SECOND);
        DispositionData disp = consultCtx.getConnect() != null
                ? consultCtx.getConnect().getDisposition() : null;
        if (disp == null) {
            disp = consultCtx.getDispData();
        }
        mergeSetting.setDispositionData(disp);
        getCCSession().merge(getActiveLogLeg(), consultCtx.getLeg(), mergeSetting);
        getCCS().getACDManager().cancelTaskSync(taskID);
        cdrLegDisconnected(false);
    }

    /**
     * Cancels a consult and returns the state to enter. PAUSED: the agent is already with the
     * caller, so only the music stops and the result is CONNECTED. RESUMED: the agent goes back to
     * the caller's call and desiredState is kept. The consult leg is always disconnected normally.
     */
    private AppLegState.Type processConsultReject(AppLegState.Type desiredState) {
        AppLegState.Type nextState = desiredState;
        if (consultCtx.getState() == ConsultContext.ConsultState.PAUSED) {
            getLog().debug("Cancel consult while paused");
            consultCtx.getInactiveTCall().stopMoh(consultCtx.getHoldRequestor());
            nextState = AppLegState.Type.CONNECTED;
        } else if (consultCtx.getState() == ConsultContext.ConsultState.RESUMED) {
            getLog().debug("Cancel consult after resume");
            removeStationFromTCall(getAppTCall());
            setAppTCall(consultCtx.getInactiveTCall());
            addStationToTCall(getAppTCall());
        }
        cdrConsultEnded(false, nextState);
        consultCtx.setState(ConsultContext.ConsultState.IDLE, null, null);
        AppLogLeg consultLogLeg = consultCtx.getLeg();
        consultLogLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        return nextState;
    }

    @Override
    public int getConferenceParticipantsCount() {
        return (confCtx != null ? confCtx.getCountParticipants() : 0);
    }

    @Override
    public boolean isSecurePayment() {
        return (confCtx != null ? confCtx.isSecure() : false);
    }

    /**
     * Dials a new conference participant from the agent's call and records it as not yet
     * connected. For a secure payment the caller and the new party are put on a separate new
     * TCall, which yields CONFERNECE_SECURE, while the tone plays on the agent's call.
     */
    private AppLegState.Type connectNewLegToConference(AppLogLeg confLeg, AppAddr dstAddr, LegRequest legRequest,
                                                       RouteSetting routeSetting) {
        AppLegState.Type ret = AppLegState.Type.CONFERENCE;
        AppTCall tCall = getAppTCall();
        // Secure payment moves the caller off the agent's call before the new leg is set up.
        if (routeSetting.isSecurePayment()) {
            tCall = getCCSession().createAppTCall();
            getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(this, tCall));
            ret = AppLegState.Type.CONFERNECE_SECURE;
        }
        // The route setting decides whether the new party sees the caller's number or the agent's
        // address.
        AppAddr callerAddr = routeSetting.isUseCallerID() ? getPairedAddr() : getAddr();
        AppSetup setup = new AppSetup(callerAddr, tCall);
        confLeg.onMessage(AppLogLegMsg.setupInd(dstAddr, setup, routeSetting));
        confLeg.onMessage(AppLogLegMsg.connectInd(legRequest));
        playToneToConference(getAppTCall());

        if (confCtx == null) {
            confCtx = new ConferenceContext(getAddr(), getPairedAddr(),
                    AppLegState.Type.CONFERNECE_SECURE.equals(ret));
        }
        confCtx.addNonConnectedParticipant(confLeg);

        return ret;
    }

    /**
     * Only updates the CDR: the agent's address becomes connected with the conference address
     * under a CONFERENCE segment event.
     */
    private void cdrParkedLegConnectedToConference(AppLogLeg parkedLeg, AppAddr confAddr) {
        getAddr().connectedWith(confAddr, SegmentEvent.CONFERENCE);
    }

    /**
     * Pulls a parked log leg into the agent's call as an already connected participant. It plays
     * the join tone, creates the conference context if needed, and tells the parked leg's session
     * it was added.
     */
    private void connectParkedLegToConference(AppLogLeg parkedLeg, MergeSetting mergeSetting, AppConnect pairedConn) {
        parkedLeg.onMessage(AppLogLegMsg.reconnectInd(this, getAppTCall()));
        playToneToConference(getAppTCall());

        if (confCtx == null) {
            confCtx = new ConferenceContext(getAddr(), getPairedAddr());
        }

        cdrParkedLegConnectedToConference(parkedLeg, pairedConn.getAddr());
        confCtx.addConnectedParticipant(parkedLeg, pairedConn);
        parkedLeg.getAppSession().onAddedToConference(getAddr().getCDRParticipant());
    }

    /**
     * Removes one participant by leg id. An unknown id is logged and ignored. With park set, the
     * participant is handed to this agent as a parked call. The context is dropped when nobody
     * remains.
     */
    private void disconnectLegFromConference(final String legID, final boolean park) {
        ConferenceParticipant confParticipant = confCtx.getParticipant(legID);
        if (confParticipant == null) {
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - could not find participant" + legID + "to remove from the conference");
            }
            return;
        }

        AppLogLeg discLeg = confParticipant.getLeg();
        // Only a connected participant with a known, non-campaign paired address can be parked;
        // otherwise a CallProcessingException is thrown and nothing is removed.
        if (park) {
            AppAddr confAddr = confParticipant.getPairedAddr();
            if (confParticipant.getState() == ConferenceParticipant.State.NON_CONNECTED
                    || confAddr == null || confAddr.getType() == AppType.CAMPAIGN) {
                throw new CallProcessingException(getLogID() + " - Could not park dialing participant");
            }
            parkParticipant(discLeg, confParticipant.getPairedAddr());
            discLeg.getAppSession().onParkFromConference();
        } else {
            discLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        }
        confCtx.removeParticipant(legID);

        // A conference emptied this way leaves no context, and getConferenceParticipantsCount then
        // reports 0.
        if (confCtx.getCountParticipants() == 0) {
            confCtx = null;
        }
    }

    /**
     * Completes a consult inside a conference session: the caller is unheld and a new conference
     * context replaces any earlier one. The consult leg joins it as connected, closing the consult
     * in the CDR, or as not yet connected while the consult party is still ringing.
     */
    private void connectConsultLegToConference() {
        getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
        playToneToConference(getAppTCall());

        AppLogLeg consultLeg = consultCtx.getLeg();
        AppConnect consultConnect = consultCtx.getConnect();
        confCtx = new ConferenceContext(getAddr(), getPairedAddr());
        if (consultConnect != null) {
            confCtx.addConnectedParticipant(consultLeg, consultConnect);
            cdrConsultCompleted(consultConnect.getAddr(), CallType.THIRDPARTY_CONFERENCE);
        } else {
            confCtx.addNonConnectedParticipant(consultLeg);
        }
    }
    
    /**
     * Tells the agent which participant connected and stores that participant's connect in the
     * context.
     */
    private void legConnectedInConference(AppLogLeg logLeg, AppConnect conn) {
        getAgentMessenger().conferenceCallConnected(getAddr().getAgentID(),
                logLeg.getLegID(), conn.getAddr().getCallLegAddress());
        confCtx.updateConnectedParticipant(logLeg, conn);
    }

    /**
     * getParticipants returns an array, so removing each participant from the context inside the
     * loop does not disturb the iteration. The context itself is kept and left empty.
     */
    private void disconnectAllConferenceParticipants() {
        if (confCtx == null) {
            return;
        }
        for (ConferenceParticipant participant : confCtx.getParticipants()) {
            AppLogLeg confLeg = participant.getLeg();
            confCtx.removeParticipant(confLeg.getLegID());
            confLeg.onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        }
    }

    /**
     * The main leg is disconnected only while the context still has a paired address, that is
     * while the main leg has not already been removed.
     */
    private void disconnectAbandonConference() {
        if (confCtx != null && confCtx.getPairedAddr() != null) {
            getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        }
        disconnectAllConferenceParticipants();
        confCtx = null;
    }

    /**
     * Ends the whole conference from the agent's side: the station leaves, every participant is
     * disconnected, the CDR closes, and the ACD is told unless end() suppressed it.
     */
    private void onEndCallInConference(boolean is3rdParty, boolean farEndDisconnected) {
        removeStationFromTCall(getAppTCall());
        disconnectAllConferenceParticipants();
        confCtx = null;
        cdrLegDisconnected(farEndDisconnected);
        if (notifyACDCallFinished) {
            notifyACDCallFinished(is3rdParty);
        }
    }

    private void onMainLegDisconnectedInConference() {
        confCtx.removeMainLeg();
    }

    private void legDisconnectedInConference(AppLogLeg logLeg) {
        confCtx.removeParticipant(logLeg.getLegID());
        if (confCtx.getCountParticipants() == 0) {
            confCtx = null;
        }
    }

    private void holdConference() {
        getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        onHoldLeg(true);
    }

    private void unholdConference() {
        getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
        onUnholdLeg();
    }

    /**
     * The agent leaves and the call goes on without them. It checks the participant count against
     * the configured maximum, picks the party that takes over, merges the legs with the right
     * disposition, closes the agent's CDR and ACD task, and returns DISCONNECTED or
     * CONFERENCE_ABANDON. Example: with a maximum of 3 and 4 participants, ConferenceCallException
     * is thrown and nothing changes.
     */
    private AppLegState.Type originatorLeaveConference(Long disposition, long dispTimeout,
                                                       String dispCallID, boolean mainIsOnHold) {
        int numPart = confCtx.getCountParticipants();
        if (numPart <= 0) {
            throw new ConferenceCallException(ConferenceException.cannotLeaveConferenceNoParticipants());
        }

        int maxParts = getCCS().getConfigManager().getMaxConfParticipantsToLeave();
        if (numPart > maxParts) {
            throw new ConferenceCallException(ConferenceException.cannotLeaveConferenceToManyParts(maxParts));
        }

        // Internal calls always use disposition -33, whatever the agent chose.
        disposition = getCCSession().getCallType().isInternal() ?
                Long.valueOf(-33L) : disposition;

        // One participant: that participant is merged directly with the caller. Several with
        // dispCallID: the named participant becomes owner, and an unknown id throws. Several
        // without it: nobody takes over, and the leg stays in CONFERENCE_ABANDON.
        ConferenceParticipant confParticipant = null;
        if (numPart == 1) {
            confParticipant = confCtx.getParticipants()[0];
            if (confParticipant.getPairedAddr() != null &&
                    confParticipant.getPairedAddr().getType() == AppType.NETWORK) {
                checkRecordingAbandonedCall();
            }
        } else if (dispCallID != null) {
            confParticipant = confCtx.getParticipant(dispCallID);
            if (confParticipant == null) {
                throw new ConferenceCallException(ConferenceException.cannotLeaveConferenceNoAgentParticipants());
            }
        }

        removeStationFromTCall(getAppTCall());
        if (mainIsOnHold) {
            getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
        }

        MergeSetting mergeSetting = null;
        AgentParticipant agentParticipant = null;
        // When a participant takes over, its own agent participant from its connect's transfer
        // result is passed to the CDR, and the merge updates the second side. Otherwise the
        // agent's disposition goes into the merge and, when non-null, is recorded as the
        // preliminary disposition.
        if (dispCallID != null) {
            AppConnect conn = confParticipant.getPairedConnect();
            TransferResult tr = (conn == null ? null : conn.getTransferResult());
            agentParticipant = (tr == null ? null : tr.getAgentParticipant());
            mergeSetting = new MergeSetting(SegmentEvent.LEAVE_CONFERENCE, MergeSetting.UpdateInfo.SECOND);
        } else {
            mergeSetting = new MergeSetting(SegmentEvent.LEAVE_CONFERENCE);
            mergeSetting.setDispositionData(new DispositionData(getAddr().getCDRParticipant(),
                    disposition, dispTimeout));
            Optional.ofNullable(disposition).ifPresent(d -> getCDRSession().setPreliminaryDispositionId(
                    System.currentTimeMillis(), d, getCDRParticipant()));
        }
        getAddr().leftConference(agentParticipant);

        // DISCONNECTED unless the conference is abandoned to its remaining parties, in which case
        // the leg keeps tracking them.
        AppLegState.Type state = AppLegState.Type.DISCONNECTED;
        if (numPart == 1) {
            getPairedAddr().leftConference();
            confParticipant.getPairedAddr().leftConference();
            getCCSession().merge(getActiveLogLeg(), confParticipant.getLeg(), mergeSetting);
        } else if (confParticipant == null) {
            checkRecordingAbandonedCall();
            getCCSession().mergeConference(getActiveLogLeg(), getActiveLogLeg(), mergeSetting, confCtx);
            state = AppLegState.Type.CONFERENCE_ABANDON;
        } else {
            confCtx.ownerChanged(confParticipant.getLeg().getLegID(), confParticipant.getPairedAddr());
            getCCSession().mergeConference(getActiveLogLeg(), confParticipant.getLeg(), mergeSetting, confCtx);
        }
        cdrLegDisconnected(false);
        getCCS().getACDManager().cancelTaskSync(getActiveLogLeg().getLegID());

        return state;
    }

    /**
     * Used on suspend: each connected participant that is not a campaign party is parked back to
     * this agent; every other participant is hung up. The context is then dropped.
     */
    private void suspendConference() {
        for (ConferenceParticipant confParticipant : confCtx.getParticipants()) {
            AppLogLeg confLeg = confParticipant.getLeg();
            confCtx.removeParticipant(confLeg.getLegID());
            AppAddr confAddr = confParticipant.getPairedAddr();
            if (confParticipant.getState() != ConferenceParticipant.State.NON_CONNECTED
                    && (confAddr == null || confAddr.getType() != AppType.CAMPAIGN)) {
                parkParticipant(confLeg, confParticipant.getPairedAddr());
            } else {
                confLeg.onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            }
        }
        confCtx = null;
    }

    /**
     * Creates a new leg in the parked leg's own session for this agent. It carries a fresh,
     * non-originating AgentParticipant with the agent's station info and is paired with the given
     * address. parkInd then sends that leg through INIT straight into PARK.
     */
    private void parkParticipant(AppLogLeg parkedLeg, AppAddr pairedAddr) {
        AppACDAddr acdAddr = getAddr();
        AppAgentAddr agentAddr = new AppAgentAddr(acdAddr.getAgentID(), acdAddr.getAgentName(),
                acdAddr.getNumber());

        AppCCSession appSession = parkedLeg.getAppSession();
        CDRSession cdrSession = appSession.getCDRSession();
        AgentParticipant agentParticipant = cdrSession.createAgentParticipant(AgentParticipantParams.builder()
                .setCallType(cdrSession.getType())
                .setUserId(agentAddr.getAgentID())
                .setIsOriginating(false)
                .setStationInfo(StationUtils.getAgentStationInfo(getCCS(), agentAddr.getAgentID())).build());
        agentAddr.setCDRParticipant(agentParticipant);

        AppLeg appLeg = appSession.createLeg(agentAddr, parkedLeg);
        ((AppLegImpl) appLeg).setPairedAndCrmAddrs(pairedAddr, pairedAddr);
        appLeg.onMessage(AppLegMsg.parkInd());
    }

    /**
     * Campaign recording: never after an agent forcibly stopped recording. Otherwise campaign flag
     * 24 is required, and queue callback calls also need campaign flag 66.
     */
    private boolean isCampaignShouldBeRecorded() {
        if (getCCSession().getCallRecWasStopped()) {  // Recording of call is forcibly stopped by an agent
            getLog().debug("Won't start campaign recording as it was forcibly stopped");
            return false;
        }

        CCCampaignController ctrl = getCCS().getCampaignController();
        Long cmpId = getCCSession().getCampaignID();
        // Example: flag 24 set and a QUEUE_CALLBACK call with flag 66 clear gives false; the same
        // call of any other type gives true.
        return ctrl.getCampaignFlag(cmpId, 24)
                && (!CallType.QUEUE_CALLBACK.equals(getCCSession().getCallType())
                || ctrl.getCampaignFlag(cmpId, 66));
    }

    /**
     * Needs an agent id and the agent's auto-record setting.
     */
    private boolean isAgentShouldBeRecorded() {
        if (getAddr() == null || getAddr().getAgentID() == null) {
            return false;
        }
        return getCCS().getAgentStateManager().isAgentAutoRecorded(getAddr().getAgentID());
    }

    RecordingInfo startRecordingIfNeeded() {
        return startRecordingIfNeeded(true);
    }

    RecordingInfo startRecordingIfNeeded(boolean agentNotify) {
        return startRecordingIfNeeded(agentNotify, isCampaignShouldBeRecorded(),
                isAgentShouldBeRecorded());
    }

    /**
     * Returns null and does nothing else when the call is already being recorded. Otherwise it
     * starts recording if the campaign or the agent requires it and returns the info on whether
     * the agent may stop or control recording. With agentNotify set, that info is sent to the
     * agent through the session executor.
     */
    RecordingInfo startRecordingIfNeeded(boolean agentNotify,
                                         boolean campaignShouldBeRecorded, boolean agentShouldBeRecorded) {
        // The null return is what lets processPreConnectConnect skip sending recording info twice.
        if (getCCS().getRecordingManager().isCallBeingRecorded(this)) {
            getLog().debug("startRecordingIfNeeded - recording is already in progress");
            return null;
        }

        final boolean agentCanControlRecording = getCCS().getCampaignController().
                getCampaignFlag(getCCSession().getCampaignID(), 56);
        final boolean recordingCanBeStopped = RecordUtil.recordCanBeStopped(
                agentShouldBeRecorded, campaignShouldBeRecorded, agentCanControlRecording);

        getLog().info("Recording for callSessionId=" + getCallSessionID() +
                ": campaignShouldBeRecorded:" + campaignShouldBeRecorded + ", agentShouldBeRecorded:" + agentShouldBeRecorded
                + ", agentCanControlRecording:" + agentCanControlRecording);

        // A failed start is only logged, so the returned info still describes the recording rules.
        if (campaignShouldBeRecorded || agentShouldBeRecorded) {
            try {
                getCCS().getRecordingManager().startRecordingCall(getCallSessionID(), false);
            } catch (Exception e) {
                getLog().error("Can't start recording: ", e);
            }
        }

        final RecordingInfo recInfo = new RecordingInfo(recordingCanBeStopped, agentCanControlRecording);

        // The agent and call ids are captured now, so the queued message does not read leg fields
        // later.
        if (agentNotify) {
            final long agentId = getAddr().getAgentID();
            final String callSessionId = getCallSessionID();
            getCCSession().execute(new Runnable() {
                @Override
                public void run() {
                    getAgentMessenger().recordingInfo(agentId, callSessionId, recInfo);
                }
            });
        }

        return recInfo;
    }

    /**
     * Same as the full overload with dontWaitIfBusy false.
     */
    private TransferParams createTransferParams(final int callTTE, final int priority, final boolean presence,
                                                final boolean filtering, final CallInfo info, final boolean playMusicOnHold) {
        return createTransferParams(callTTE, priority, presence, filtering, info, playMusicOnHold, false);
    }

    /**
     * Builds the ACD route and parameters. dontWaitIfBusy forces music on hold off. The CDR
     * session is unwrapped, and the paired channel participant goes with the task.
     */
    private TransferParams createTransferParams(final int callTTE, final int priority, final boolean presence,
                                                final boolean filtering, final CallInfo info, final boolean playMusicOnHold,
                                                final boolean dontWaitIfBusy) {
        AcdRouteBuilder routeBuilder = AcdRouteConfig.builder()
                .setQueueTimeout(callTTE).setPlayMusicOnHold(dontWaitIfBusy ? false : playMusicOnHold).setIgnorePresence(presence)
                .setDontWaitIfBusy(dontWaitIfBusy).setIgnoreFiltering(filtering);
        // A known agent becomes a direct target whose dial timeout equals the queue timeout.
        // Otherwise the address's skills are targeted with the skill algorithm, and with no agent
        // and no skills no target is set.
        if (getAddr().getAgentID() != null) {
            routeBuilder.setTargetAgent(getAddr().getAgentID()).setDialTimeout(callTTE);
        } else {
            Collection<Long> targetSkillIds = getAddr().getSkillsID();
            if (targetSkillIds != null && !targetSkillIds.isEmpty()) {
                routeBuilder.setTargetSkill(targetSkillIds, new SkillTransferAlgorithm());
            }
        }

        TransferParams params = new TransferParams(routeBuilder.build(), priority, info);
        // Defaults the connected task to the address's preview session; processSetupInd overrides
        // it with the reason's parent task id.
        params.setConnectedTaskId(getAddr().getPreviewSessionID());

        // The ACD receives the underlying CDR session, not the wrapper.
        CDRSession cdrSession = getCDRSession();
        if (cdrSession instanceof CDRSessionWrapper) {
            CDRSessionWrapper wrapper = (CDRSessionWrapper) cdrSession;
            cdrSession = wrapper.getWrappedCDRSession();
        }

        params.setCDRSession(cdrSession);
        params.setCDRParticipant(getPairedAddr().getChannelParticipant());

        return params;
    }

    void processReconnectInConsult(AppLogLeg logLeg, AppReconnect conn) {
        consultCtx.setConnect(conn);
    }

    void processReconnectInConference(AppLogLeg logLeg, AppReconnect conn) {
        confCtx.updateConnectedParticipant(logLeg, conn);
    }

    /**
     * Moves the station only when a different, non-null TCall arrives; a null or identical call
     * leaves the join unchanged.
     */
    private void processChangeTCall(AppTCall newTCall) {
        if (newTCall != null && getAppTCall() != newTCall) {
            removeStationFromTCall(getAppTCall());
            setAppTCall(newTCall);
            addStationToTCall(getAppTCall());
        }
    }

    /**
     * Adopts the new paired party. If the reconnect carries a conference context, it becomes this
     * leg's context and every participant is reconnected into the new TCall. Update info triggers
     * a call info update to the agent.
     */
    private void processReconnectReq(AppLogLeg logLeg, AppReconnect conn) {
        setPairedAndCrmAddrs(conn.getAddr(), conn.getAddr());
        if (conn.getConfCtx() != null) {
            confCtx = conn.getConfCtx();
            for (ConferenceParticipant part : confCtx.getParticipants()) {
                part.getLeg().onMessage(AppLogLegMsg.reconnectInd(this, conn.getAppTCall()));
            }
        }
        if (conn.isUpdateInfo()) {
            sendCallInfoUpdate();
        }
    }

    /**
     * Rebuilds call info as agent-initiated and makes the agent a normal pupil-role participant
     * again, which needs a non-null station. It then tells both the agent and the ACD.
     */
    private void sendCallInfoUpdate() {
        callInfo = createCallInfo();
        callInfo.setAgentInitiated(true);
        setDummyAgentFlag(false);
        station.setStationRole(ConferenceChannel.ConfereeRole.PUPIL_ROLE);

        getLog().info(getLogID() + " - Send CallInfoUpdate to agent " + getAddr().getAgentID()
                + ", callInfo:" + callInfo);
        getAgentMessenger().callInfoUpdate(getAddr().getAgentID(), callInfo);
        getCCS().getACDManager().onCallInfoUpdated(callInfo);
    }

    /**
     * Only clears the station listener when this leg installed one.
     */
    private void resetQualityListener() {
        if (qualityListener != null) {
            qualityListener = null;
            station.setQualityListener(null);
        }
    }

    /**
     * Installed only for NETWORK paired parties, and only once per join.
     */
    private void setQualityListener() {
        if (getPairedAddr().getType() == AppType.NETWORK && qualityListener == null) {
            qualityListener = new RtpQualityListenerImpl(getCCS(), getAddr().getAgentID(),
                    getAddr().getCDRParticipant(), getActiveLogLeg().getLegID(), getLog());
            station.setQualityListener(qualityListener);
        }
    }

    /**
     * Runs under the leg lock. Non-internal calls stop ACD notification on later agent-side
     * disconnects before the base class ends the leg.
     */
    @Override
    public void end() {
        Lock lock = lockAndGet();
        try {
            if (!CallInfo.isInternal(getCallInfo())) {
                notifyACDCallFinished = false;
            }
            super.end();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fast accept goes through PRE_CONNECTED, so the agent joins before the connect ack.
     */
    private void processFastAcceptCall() {
        onMessage(AppLegMsg.preConnectInd());
    }

    /**
     * Marks the call accepted before dispatching, so isAgent is already true inside the handlers.
     * A hold accept also starts recording, because processTrmAppConnectHold does not.
     */
    private void processAcceptCall() {
        callAccepted = true;
        if (placeOnHold) {
            onMessage(AppLegMsg.holdInd());
            startRecordingIfNeeded();
        } else {
            onMessage(AppLegMsg.connectInd());
        }
    }

    /**
     * Called by the ACD with its outcome, under the leg lock. The result is stored first because
     * the connect and disconnect handlers read it. Acceptance becomes preConnectInd, connectInd or
     * holdInd. Every failure becomes discInd, which in TRM_PROCESSING reports the result through
     * acdTransferFail.
     */
    @Override
    public void onTransferCompleted(TransferResult tr) {
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - process ACD transfer result " + tr);
        }
        Lock lock = lockAndGet();
        try {
            transferResult = tr;
            switch (tr.getResultCode()) {
                case AGENT_FAST_ACCEPT:
                    processFastAcceptCall();
                    break;
                case AGENT_ACCEPTED:
                    processAcceptCall();
                    break;
                case TIMEOUT_EXPIRED:
                case NOT_ACCEPTED:
                case TRANSFER_INTERRUPTED:
                case CALLER_DISCONNECTED:
                case NOT_QUEUED:
                case TRANSFER_TO_AGENT_VM:
                case TRANSFER_TO_SKILL_VM:
                    onMessage(AppLegMsg.discInd());
                    break;
                // A requested callback also cancels any survey and clears the saved disposition
                // before the leg disconnects.
                case CALLBACK_REQUESTED:
                    getCCS().getSurveyController().surveyCancel(getCDRSession());
                    getCCSession().resetSavedDisposition();
                    onMessage(AppLegMsg.discInd());
                    break;
                default:
                    getLog().error(getLogID() + " - Unknown transfer result from ACD" + tr);
                    onMessage(AppLegMsg.discInd());
                    break;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds call info lazily, so code that reads it after setCallUpdateFlag gets a fresh copy.
     */
    @Override
    protected CallInfo getCallInfoEx() {
        if (callInfo == null) {
            callInfo = createCallInfo();
        }
        return callInfo;
    }

    /**
     * Both values are stored under the lock, before or alongside the ACD result that reads them.
     */
    @Override
    public void saveConnectInfo(boolean playTone, boolean placeOnHold) {
        Lock lock = lockAndGet();
        try {
            this.playTone = playTone;
            this.placeOnHold = placeOnHold;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stores IVR transfer settings, carrying the agent's disposition, against the caller's log
     * leg, then ends this leg through end().
     */
    @Override
    public void transferToIvr(long disposition, long dispTimeout) {
        TransferSetting ivrTransferSetting =
                new TransferSetting(new DispositionData(getCDRParticipant(),
                        disposition, dispTimeout));
        getCCSession().setIvrTransferSettings(ivrTransferSetting, getActiveLogLeg().getPairedLeg());
        end();
    }

    @Override
    public String getNumber() {
        return (getPairedAddr() != null ? getPairedAddr().getNumber() : null);
    }

    /**
     * True only for an accepted call that belongs to the given agent and is not mid blind
     * transfer.
     */
    @Override
    public boolean isAgent(Long userID) {
        return (callAccepted && getAddr().getAgentID() != null &&
                getAddr().getAgentID().equals(userID) &&
                (getCurrentStateType() != AppLegState.Type.TRANSFER)
        );
    }

    /**
     * Tells agent state and the paired CDR address about a hold, with isManualHold recording
     * whether the agent asked for it.
     */
    private void onHoldLeg(boolean isManualHold) {
        getCCS().getAgentStateManager().onAgentPlacedCurrentCallOnHold(getAddr().getAgentID());
        getPairedAddr().placedOnHoldBy(getAddr(), isManualHold);
    }

    private void onUnholdLeg() {
        getCCS().getAgentStateManager().onAgentTookCurrentCallOffHold(getAddr().getAgentID());
        getPairedAddr().tookOffHoldBy(getAddr());
    }

    /**
     * Stamps the park time and registers the parked call with agent state, the ACD, the paired CDR
     * address and live updates. The live update includes the customer number from the cached call
     * info.
     */
    private void onParkLeg(boolean bySystem) {
        setParkedTime(System.currentTimeMillis());
        getCCS().getAgentStateManager().onParkedCallAddedToAgent(getAddr().getAgentID(),
                getActiveLogLeg().getLegID(), getActiveLogLegSkillId());
        getCCS().getACDManager().onParkedCallAddedToAgent(getAddr().getAgentID(),
                getActiveLogLeg().getLegID(), getActiveLogLegSkillId());
        getPairedAddr().placedOnParkTo(getAddr(), bySystem);
        getCCS().getLiveUpdateManager().onParkedCallAdded(getAddr().getAgentID(), getCallSessionID(),
                getActiveLogLegSkillId(), getCCSession().getCampaignID(), CallInfo.getCustomerNumber(callInfo),
                getParkedTime());
    }

    /**
     * Undoes the registrations made by onParkLeg.
     */
    private void parkedCallRemovedFromAgent() {
        getCCS().getAgentStateManager().onParkedCallRemovedFromAgent(getAddr().getAgentID(),
                getActiveLogLeg().getLegID(), getActiveLogLegSkillId());
        getCCS().getACDManager().onParkedCallRemovedFromAgent(getAddr().getAgentID(), getActiveLogLeg().getLegID());
        getCCS().getLiveUpdateManager().onParkedCallRemoved(getAddr().getAgentID(), getCallSessionID());
    }

    private void onRetrieveLeg() {
        getPairedAddr().tookOffParkBy(getAddr());
    }

    /**
     * The agent message goes out on the session executor. The agent and leg ids are read now, so
     * later changes to the leg do not affect it.
     */
    private void sendCallDisconnected(boolean isSystemDispositioned) {
        sendCallDisconnected(getAddr().getAgentID(), getActiveLogLeg().getLegID(), isSystemDispositioned);
    }

    private void sendCallDisconnected(final Long agentID, final String legID, final boolean isSystemDispositioned) {
        getCCSession().execute(new Runnable() {
            @Override
            public void run() {
                getAgentMessenger().callDisconnected(agentID, legID, isSystemDispositioned);
            }
        });
    }

    private void sendParkedCallDisconnected(final Long agentID, final String legID) {
        getCCSession().execute(new Runnable() {
            @Override
            public void run() {
                getAgentMessenger().parkedCallDisconnected(agentID, legID);
            }
        });
    }

    /**
     * Holds the station's call within the app call using the campaign's hold requestor. The leg
     * then waits in HOLDING for unholdReq.
     */
    public void holdLeg() {
        Object holdReq = AppUtils.getHoldRequestor(getCCS(), getCCSession().getCampaignID());
        getAppTCall().hold(station.getTCall(), holdReq);
    }

    public void unholdLeg() {
        getAppTCall().unhold(station.getTCall());
    }

    /**
     * Starts a consult: the CDR is told, and the consult party is set up on the agent's current
     * call. In a non-conference session the request is tagged with this agent, so the receiving
     * leg sees a transfer. The result is CONFERENCE_CONSULT for conference sessions and
     * CONSULT_WAIT_ACK otherwise.
     */
    private AppLegState.Type startConsultTransfer(AppLogLeg consultLeg, AppAddr dstAddr, LegRequest legRequest,
                                                  TransferSetting transferSetting) {
        boolean isConference = consultLeg.getAppSession().isConference();
        getAddr().startConsult(getPairedAddr(), dstAddr, isConference);
        AppAddr callerAddr = transferSetting.isUseCallerID() ? getPairedAddr() : getAddr();
        AppSetup setup = new AppSetup(callerAddr, getAppTCall(), transferSetting.isUseCallerID());
        if (!isConference) {
            legRequest.setTransferAgentID(getAddr().getAgentID());
            legRequest.setTransferAgentParticipant(getAddr().getChannelParticipant());
        }
        consultLeg.onMessage(AppLogLegMsg.setupInd(dstAddr, setup, transferSetting));
        consultLeg.onMessage(AppLogLegMsg.connectInd(legRequest));
        if (isConference) {
            consultCtx = new ConferenceConsultContext(consultLeg, dstAddr, getActiveLogLeg().getLegID(),
                    transferSetting.getDispositionData());
            return AppLegState.Type.CONFERENCE_CONSULT;
        }
        consultCtx = new ConsultContext(consultLeg, dstAddr, getActiveLogLeg().getLegID(),
                transferSetting.getDispositionData());
        return AppLegState.Type.CONSULT_WAIT_ACK;
    }

    /**
     * Reports the outbound dial result to the agent with the connected party's display and type.
     */
    private void sendMakeCallResult(AppAddr connAddr, DialResult dialResult) {
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - sendMakeCallResult for userId=" + getAddr().getAgentID()
                    + " with result=" + dialResult);
        }
        getAgentMessenger().makeCallResult(getAddr().getAgentID(), getActiveLogLeg().getLegID(),
                connAddr.getDisplay(), connAddr.getType(), dialResult);
    }

    /**
     * Adds the preview session from the call reason and, while a conference has participants, one
     * call info per participant. Each is built from that participant's paired address, with the
     * display as DNIS.
     */
    private CallInfo createCallInfo() {
        CallInfo callInfo = createCallInfo(getCCSession(), getPairedAddr(), getCrmAddr(), getActiveLogLeg().getLegID());
        if (callReason != null && callReason.isPreview()) {
            callInfo.setPreviewSessionId(callReason.getPreview().getID());
        }
        if (confCtx != null && confCtx.getCountParticipants() > 0) {
            Collection<CallInfo> participants = new ArrayList<>(confCtx.getCountParticipants());
            for (ConferenceParticipant part : confCtx.getParticipants()) {
                AppAddr addr = part.getLeg().getPairedLeg().getAddr();
                CallInfo participant = createCallInfo(part.getLeg().getAppSession(), addr, addr,
                        part.getLeg().getLegID());
                participant.setDnis(addr.getDisplay());
                participants.add(participant);
            }
            callInfo.setParticipants(participants);
        }
        return callInfo;
    }

    /**
     * Identity comparison: only the exact active log leg object counts.
     */
    private boolean isActiveLeg(AppLogLeg logLeg) {
        return getActiveLogLeg() == logLeg;
    }

    private boolean isConsultLeg(AppLogLeg logLeg) {
        return consultCtx != null && consultCtx.getLeg() == logLeg;
    }

    /**
     * Leaves the call and forgets the station, so unsuspendLeg knows it must rejoin.
     */
    private void suspendLeg() {
        removeStationFromTCall(getAppTCall());
        station = null;
    }

    /**
     * Does nothing if the station was never dropped. Otherwise it fetches the station again,
     * refreshes the CDR network data and rejoins.
     */
    private void unsuspendLeg() {
        if (station == null) {
            station = getStation();
            setNetworkParametersToCDR();
            addStationToTCall(getAppTCall());
        }
    }

    /**
     * A connected, non-campaign consult party is parked back to this agent; a consult still
     * ringing or to a campaign is hung up.
     */
    private void suspendConsult() {
        AppConnect conn = consultCtx.getConnect();
        if (conn != null && conn.getAddr().getType() != AppType.CAMPAIGN) {
            parkParticipant(consultCtx.getLeg(), conn.getAddr());
        } else {
            consultCtx.getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
        }
    }

    private void setHandleDispositonOnDisconnect(boolean handleDispositionOnDisconnect) {
        this.handleDispositionOnDisconnect = handleDispositionOnDisconnect;
    }

    /**
     * Common base for all ACD leg states; messages a subclass does not override fall back to
     * AppLegState.
     */
    private static class ACDLegState extends AppLegState<AppACDLeg> {
        ACDLegState(AppLegState.Type type) {
            super(type);
        }
    }

    /**
     * Entry state with three paths: outbound setup to ORG_INITIALIZED, inbound setup to
     * TRM_INITIALIZED, and a direct park to PARK.
     */
    private static class INIT_State extends ACDLegState {
        INIT_State() {
            super(AppLegState.Type.INIT);
        }

        @Override
        AppLegState.Type setup3rdPartyReq(AppACDLeg ctx, AppAddr dstAddr,
                                          MakeCallReason reason) throws CallProcessingException {
            ctx.processSetupInd(dstAddr, reason);
            return AppLegState.Type.ORG_INITIALIZED;
        }

        @Override
        AppLegState.Type setupReq(AppACDLeg ctx, AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
            ctx.processSetupReq(logLeg, srcAddr, setup);
            return AppLegState.Type.TRM_INITIALIZED;
        }

        @Override
        AppLegState.Type parkInd(AppACDLeg ctx) {
            ctx.parkInitLeg();
            return AppLegState.Type.PARK;
        }
    }

    /**
     * Outbound call waiting for the ACD to deliver the agent. An agent suspend is handled as an
     * agent hangup.
     */
    private static class ORG_INITIALIZED_State extends ACDLegState {
        ORG_INITIALIZED_State() {
            super(AppLegState.Type.ORG_INITIALIZED);
        }

        @Override
        AppLegState.Type connectInd(AppACDLeg ctx) {
            return ctx.processOrgAppConnect();
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.processOrgPairedDisconnect(logLeg, discCause);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.processOrgAppDisconnect();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }
    }

    /**
     * Outbound queue callback playing the voicemail to the agent before dialing. Every exit first
     * stops the UI media, so playback never outlives the state.
     */
    private static class OrgProcessingMediaState extends ACDLegState {
        OrgProcessingMediaState() {
            super(AppLegState.Type.ORG_PROCESSING_MEDIA);
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.stopAppUIMedia();
            ctx.removeStationFromTCall(ctx.getAppTCall());
            if (discCause.is3rdParty()) {
                ctx.sendCallDisconnected(true);
            } else {
                ctx.sendMakeCallResult(ctx.getPairedAddr(), discCause.getDialResult() != null ?
                        discCause.getDialResult() : DialResult.NO_ANSWER);
            }
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.stopAppUIMedia();
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type connectInd(AppACDLeg ctx) {
            ctx.stopAppUIMedia();
            ctx.doOrgAppConnect();
            return AppLegState.Type.ORG_PROCESSING;
        }

        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.stopAppUIMedia();
            ctx.processChangeTCall(conn.getAppTCall());
            ctx.setConnectInfo(conn);
            return getType();
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            discInd(ctx);
            ctx.sendMakeCallResult(ctx.getPairedAddr(), DialResult.HANGUP);
            return AppLegState.Type.DISCONNECTED;
        }
    }

    /**
     * Outbound call dialing. A far-end answer reports CONNECT, starts recording and moves to
     * CONNECTED. A third-party disconnect is reported as a system-dispositioned call end; any
     * other is reported as a dial result.
     */
    private static class ORG_PROCESSING_State extends ACDLegState {
        ORG_PROCESSING_State() {
            super(AppLegState.Type.ORG_PROCESSING);
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            if (discCause.is3rdParty()) {
                ctx.sendCallDisconnected(true);
            } else {
                ctx.sendMakeCallResult(ctx.getPairedAddr(), discCause.getDialResult() != null ?
                        discCause.getDialResult() : DialResult.NO_ANSWER);
            }
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.setConnectInfo(conn);
            ctx.sendMakeCallResult(ctx.getPairedAddr(), DialResult.CONNECT);
            ctx.startRecordingIfNeeded();
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processChangeTCall(conn.getAppTCall());
            ctx.setConnectInfo(conn);
            return getType();
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            discInd(ctx);
            ctx.sendMakeCallResult(ctx.getPairedAddr(), DialResult.HANGUP);
            return AppLegState.Type.DISCONNECTED;
        }
    }

    /**
     * Inbound call set up but not yet queued. Any failure to queue, of any Throwable type, sends
     * the leg to REJECT with a discInd queued to itself.
     */
    private static class TRM_INITIALIZED_State extends ACDLegState {

        TRM_INITIALIZED_State() {
            super(AppLegState.Type.TRM_INITIALIZED);
        }

        @Override
        AppLegState.Type connectReq(AppACDLeg ctx, AppLogLeg logLeg, LegRequest legRequest) {
            try {
                ctx.processConnectReq(logLeg, legRequest);
            } catch (final Throwable ex) {
                ctx.sendDisconnectToSelf();
                return AppLegState.Type.REJECT;
            }
            return AppLegState.Type.TRM_PROCESSING;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return AppLegState.Type.DISCONNECTED;
        }
    }

    /**
     * Inbound call queued in the ACD. onTransferCompleted turns the outcome into holdInd,
     * preConnectInd, connectInd or discInd for this state.
     */
    private static class TRM_PROCESSING_State extends ACDLegState {
        TRM_PROCESSING_State() {
            super(AppLegState.Type.TRM_PROCESSING);
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.pairedDisconnectedInTrmProcessing(discCause);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type holdInd(AppACDLeg ctx) {
            ctx.processTrmAppConnectHold();
            return AppLegState.Type.HOLD;
        }

        @Override
        AppLegState.Type preConnectInd(AppACDLeg ctx) {
            ctx.processTrmPreConnect();
            return AppLegState.Type.PRE_CONNECTED;
        }

        @Override
        AppLegState.Type connectInd(AppACDLeg ctx) {
            ctx.processTrmAppConnect();
            return AppLegState.Type.CONNECTED;
        }

        /**
         * The caller may move to another call while queued; the new call and address are adopted,
         * and an update flag sets up a call info update after connect plus disposition handling on
         * disconnect.
         */
        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            if (ctx.getAppTCall() != conn.getAppTCall()) {
                ctx.setAppTCall(conn.getAppTCall());
            }
            ctx.setPairedAndCrmAddrs(conn.getAddr(), conn.getAddr());
            ctx.setCallUpdateFlag(conn.isUpdateInfo());
            if (conn.isUpdateInfo()) {
                ctx.setHandleDispositonOnDisconnect(true);
            }
            return getType();
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.disconnectInTrmProcessing();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }
    }

    /**
     * Cleanup for a disconnect before the agent connects. For a base request the UI media is
     * released, and when requested the disposition is posted on the session executor, unless the
     * end came from a third party. For a campaign request ACD media is only stopped.
     */
    private void disconnectInTrmProcessingEx(boolean is3rdParty, long dispositionID) {
        if (!getLegRequest().isCampaignRequest()) {
            releaseAppUIMedia();
            if (handleDispositionOnDisconnect && !is3rdParty) {
                getLog().info(getLogID() + " - Set disposition " + dispositionID + " by agent leg as disconnected in trm processing state");
                final AppCCSession ccSession = getCCSession();
                final Long campaignID = ccSession.getDispositionedCampaignID();
                final boolean isPreviewTask = CallType.PREVIEW == ccSession.getCallType();
                ccSession.execute(new Runnable() {
                    @Override
                    public void run() {
                        getCCS().getCampaignController().setDisposition(
                                new DispositionSetterDataImpl(campaignID, getCDRSession(), isPreviewTask,
                                        dispositionID, System.currentTimeMillis()));
                    }
                });
            }
        } else {
            stopAcdMedia();
        }
    }

    /**
     * The caller dropped while queued. The cancelled task's result, when there is one, is handed
     * to the session. The CDR closes as a far-end disconnect, and disposition -17 applies if
     * disposition handling was requested.
     */
    private void pairedDisconnectedInTrmProcessing(DiscCause discCause) {
        transferResult = getCCS().getACDManager().cancelTaskCallbackAware(getActiveLogLeg().getLegID());
        if (transferResult != null) {
            getCCSession().setTransferResultOnDisconnect(transferResult);
        }
        cdrLegDisconnected(true);
        disconnectInTrmProcessingEx(discCause.is3rdParty(), -17L);
    }

    /**
     * The agent side or the ACD ended the queued call. The task is cancelled, the CDR closes, and
     * the caller's log leg is disconnected with the stored transfer result as the reason.
     */
    private void disconnectInTrmProcessing() {
        getCCS().getACDManager().cancelTaskCallbackAware(getActiveLogLeg().getLegID());
        cdrLegDisconnected(false);
        disconnectInTrmProcessingEx(false, 0L);
        getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.acdTransferFail(transferResult)));
    }

    /**
     * The session flag read by isCampaignShouldBeRecorded is updated after the base call, so
     * manual start and stop decide whether later automatic recording may resume.
     */
    @Override
    public void recordCallStart(CallRecordingListener listener) {
        super.recordCallStart(listener);
        getCCSession().setCallRecWasStopped(false);
    }

    @Override
    public void recordCallStop() {
        super.recordCallStop();
        getCCSession().setCallRecWasStopped(true);
    }

    /**
     * Splits the station only if it is still joined.
     */
    @Override
    protected void onLegDisconnected() {
        if (stationInTCall) {
            removeStationFromTCall(getAppTCall());
        }
    }

    /**
     * While ignoring media, requests are dropped and a record request throws so its port is
     * released. Otherwise the first non-stop media request in TRM_PROCESSING sends mediaConnectInd
     * once before the base class handles it.
     */
    @Override
    protected void processMediaReq(AppUIMediaMsg msg) throws IncorrectCallStateException, TtsException {
        if (ignoreMedia) {
            getLog().debug(getLogID() + " - Process media request " + msg.getType() + ". Media is ignoring");
            if (AppUIMediaMsg.Type.RECORD_REQ.equals(msg.getType())) {
                throw new CallProcessingException("Media ignored. Release recording port.");
            }
            return;
        }
        if (!mediaConnected && !msg.isStopMsg() && getCurrentStateType() == AppLegState.Type.TRM_PROCESSING) {
            getActiveLogLeg().onMessage(AppLogLegMsg.mediaConnectInd());
            mediaConnected = true;
        }
        super.processMediaReq(msg);
    }

    /**
     * Double dispatch: the message picks the matching handler method on the shared state object.
     */
    @Override
    protected AppLegState.Type processMsg(AppLegMsg msg, AppLegState.Type curState) throws IncorrectAppLegStateException,
            Exception {
        final ACDLegState state = states.get(curState);
        return msg.processMsg(this, state);
    }

    /**
     * Denies monitoring when the supervisor is unknown or the leg has no channel participant. When
     * supervisor flag 48 is clear, monitoring is allowed. Otherwise a MANUAL call needs flag 197
     * and at least one skill shared with the agent (a Guava set intersection). Other calls need
     * the supervisor to hold the participant's current skill, and a null skill denies.
     */
    private boolean monitorAllowed(final Long supervisorId) {
        final ObjectStorage<UserValue> usersCache = getCCS().getObjectsManager().getCache().getUsers();
        final UserValue supervisorUser = usersCache.findById(supervisorId);
        if (supervisorUser != null && getAddr().getChannelParticipant() != null) {
            final boolean[] supervisorUserFlags = supervisorUser.getFlags();

            if (FlagsUtil.isNotSet(supervisorUserFlags, 48)) {
                return true;
            } else {
                if (getCDRSession().getType().equals(CallType.MANUAL)) {
                    return FlagsUtil.isSet(supervisorUserFlags, 197)
                            && !Sets.intersection(usersCache.findById(getUserID()).getSkills(),
                            supervisorUser.getSkills()).isEmpty();
                } else {
                    final Long curSkill = getAddr().getChannelParticipant().getSkillId();
                    if (curSkill == null) {
                        return false;
                    }
                    final Collection<UserSkillLevelValue> userSkillLevels = supervisorUser.getUserSkillLevels();
                    return userSkillLevels.stream().anyMatch(skill -> curSkill.equals(skill.getUserGroupId()));
                }
            }
        }
        return false;
    }

    /**
     * Under the lock. Before the far end connects, BARGE_IN and WHISPERING throw and other types
     * return allowDisconnected. Once connected, the monitor port is always created; if the check
     * then fails, false is returned as fake monitoring. OFF always passes.
     */
    @Override
    public boolean monitorReq(final Long supervisorId, final MonitorType type, final boolean allowDisconnected)
            throws IncorrectCallStateException {
        final Lock lock = lockAndGet();
        try {
            // If not connected we allow only FAKE monitors
            if (!isFarEndConnected()) {
                if (type == MonitorType.BARGE_IN || type == MonitorType.WHISPERING) {
                    throw new IncorrectCallStateException("Could not process monitor request " + type);
                }

                return allowDisconnected;
            }

            // If the leg is connected, we create monitor port
            super.createUIMonitor();

            if (type != MonitorType.OFF && !monitorAllowed(supervisorId)) {
                getLog().debug("Monitor is not allowed, initiating FAKE monitoring: svisorId=" + supervisorId);
                return false;
            }

            getAddr().onMonitor(supervisorId, type);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Shared by PRE_CONNECTED and CONNECTED. A far-end disconnect removes the agent and reports
     * it; an agent hangup uses the subclass's cause toward the caller.
     */
    private abstract static class BaseConnectedState extends ACDLegState {
        BaseConnectedState(AppLegState.Type type) {
            super(type);
        }

        protected abstract void sendDisconnectToPairedLeg(AppACDLeg ctx);

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.sendCallDisconnected(discCause.is3rdParty());
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            sendDisconnectToPairedLeg(ctx);
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processChangeTCall(conn.getAppTCall());
            ctx.processReconnectReq(logLeg, conn);
            return getType();
        }
    }

    /**
     * The agent is joined after a fast accept, but the connect ack has not gone out. An agent
     * hangup here is reported to the caller as an ACD transfer failure, and connectInd completes
     * the connect.
     */
    private static class PRE_CONNECTED_State extends BaseConnectedState {
        PRE_CONNECTED_State() {
            super(AppLegState.Type.PRE_CONNECTED);
        }

        @Override
        protected void sendDisconnectToPairedLeg(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.acdTransferFail(ctx.transferResult)));
        }

        @Override
        AppLegState.Type connectInd(AppACDLeg ctx) {
            ctx.processPreConnectConnect();
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }
    }

    /**
     * Agent and caller connected, from which hold, park, consult, blind transfer and conference
     * all start.
     */
    private static class CONNECTED_State extends BaseConnectedState {
        CONNECTED_State() {
            super(AppLegState.Type.CONNECTED);
        }

        @Override
        protected void sendDisconnectToPairedLeg(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        }

        @Override
        AppLegState.Type parkInd(AppACDLeg ctx) {
            ctx.parkLeg();
            ctx.onParkLeg(false);
            return AppLegState.Type.PARK;
        }

        @Override
        AppLegState.Type holdInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
            ctx.onHoldLeg(true);
            return AppLegState.Type.HOLD;
        }

        @Override
        AppLegState.Type consultInd(AppACDLeg ctx, AppLogLeg consultLeg, AppAddr dstAddr,
                                    LegRequest legRequest, TransferSetting transferSetting) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
            return ctx.startConsultTransfer(consultLeg, dstAddr, legRequest, transferSetting);
        }

        @Override
        AppLegState.Type transferInd(AppACDLeg ctx, AppAddr dstAddr, LegRequest legRequest,
                                     TransferSetting transferSetting, LegTransferListener listener) {
            ctx.startBlindTransfer(dstAddr, legRequest, transferSetting, listener);
            return AppLegState.Type.TRANSFER;
        }

        @Override
        AppLegState.Type conferenceReq(AppACDLeg ctx, AppLogLeg confLeg, AppAddr dstAddr, LegRequest legRequest, RouteSetting routeInfo) {
            return ctx.connectNewLegToConference(confLeg, dstAddr, legRequest, routeInfo);
        }

        @Override
        AppLegState.Type mergeLegReq(AppACDLeg ctx, AppLogLeg logLeg, MergeSetting mergeSetting, AppConnect pairedConn) {
            ctx.connectParkedLegToConference(logLeg, mergeSetting, pairedConn);
            return AppLegState.Type.CONFERENCE;
        }

        @Override
        AppLegState.Type holdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            ctx.holdLeg();
            return AppLegState.Type.HOLDING;
        }

        /**
         * The station is dropped first. An internal-receiver agent then disconnects; any other
         * agent is put on hold, so unsuspendLeg can rejoin later.
         */
        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            ctx.suspendLeg();
            return ctx.isDummyAgent() ? discInd(ctx) : holdInd(ctx);
        }

        /**
         * After the base reconnect, recording info is refreshed and recording started if needed. A
         * reconnect that brought a conference context moves the leg into CONFERENCE.
         */
        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            super.reconnectReq(ctx, logLeg, conn);
            ctx.updateRecordInfo();
            ctx.startRecordingIfNeeded();
            return ctx.confCtx == null ? getType() : AppLegState.Type.CONFERENCE;
        }
    }

    /**
     * The caller hung up during a blind transfer; the CDR closes as far-end and the listener gets
     * the dial result.
     */
    private void blindTransferDisconnected(AppLogLeg logLeg, DiscCause discCause) {
        LegTransferListener listener = getTransferCtx().getListener();
        cdrLegDisconnected(true);
        listener.onTransferDisconnected(discCause.getDialResult());
    }

    /**
     * Blind transfer pending. An agent hangup or suspend is ignored so the transfer can finish;
     * ack ends the leg and rejection moves to TRANSFER_REJ.
     */
    private static class TRANSFER_State extends ACDLegState {
        TRANSFER_State() {
            super(AppLegState.Type.TRANSFER);
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.blindTransferDisconnected(logLeg, discCause);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            return getType();
        }

        @Override
        AppLegState.Type transferIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.blindTransferCompleted(logLeg, conn);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type transferIndRej(AppACDLeg ctx, AppLogLeg logLeg, DiscCause cause) {
            ctx.blindTransferRejected(cause);
            return AppLegState.Type.TRANSFER_REJ;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return getType();
        }
    }

    /**
     * The transfer was rejected and the caller is still there. parkInd returns the call to the
     * agent's park only while the agent is still logged in; otherwise the caller is disconnected
     * with the reject cause.
     */
    private static class TRANSFER_REJ_State extends ACDLegState {
        TRANSFER_REJ_State() {
            super(AppLegState.Type.TRANSFER_REJ);
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.transferRejectedComplete(false);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.transferRejectedComplete(true);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type parkInd(AppACDLeg ctx) {
            if (ctx.isUserLoggedIn()) {
                ctx.blindTransferRepark();
                return AppLegState.Type.PARK;
            } else {
                return discInd(ctx);
            }
        }
    }

    /**
     * Checks for a login under the "Agent" role.
     */
    private boolean isUserLoggedIn() {
        return getCCS().getUserSessionManager().isUserLoggedWithRole(getAddr().getAgentID(), "Agent");
    }

    /**
     * Base for the conference states. Subclasses change where the leg goes when the last
     * participant leaves and how the caller's leg is held on suspend.
     */
    private static class CONFERENCED_State extends ACDLegState {
        CONFERENCED_State() {
            super(AppLegState.Type.CONFERENCE);
        }

        protected CONFERENCED_State(AppLegState.Type type) {
            super(type);
        }

        @Override
        AppLegState.Type conferenceReq(AppACDLeg ctx, AppLogLeg confLeg, AppAddr dstAddr, LegRequest legRequest,
                                       RouteSetting routeInfo) {
            ctx.connectNewLegToConference(confLeg, dstAddr, legRequest, routeInfo);
            return getType();
        }

        @Override
        AppLegState.Type mergeLegReq(AppACDLeg ctx, AppLogLeg logLeg, MergeSetting mergeSetting,
                                     AppConnect confConn) {
            ctx.connectParkedLegToConference(logLeg, mergeSetting, confConn);
            return getType();
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.legConnectedInConference(logLeg, conn);
            return getType();
        }

        protected AppLegState.Type getNextStateOnRemoveParticipant(AppACDLeg ctx) {
            return (ctx.getConferenceParticipantsCount() == 0 ?
                    AppLegState.Type.CONNECTED : getType());
        }

        /**
         * Dropping the caller's own leg leaves the agent with the participants in
         * CONFERENCE_DISCONNECTED; any other id removes or parks that participant.
         */
        @Override
        AppLegState.Type conferenceDiscInd(AppACDLeg ctx, String legID, boolean park) {
            if (ctx.getActiveLogLeg().getLegID().equals(legID)) {
                ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
                ctx.onMainLegDisconnectedInConference();
                return AppLegState.Type.CONFERENCE_DISCONNECTED;
            }
            ctx.disconnectLegFromConference(legID, park);
            return getNextStateOnRemoveParticipant(ctx);
        }

        /**
         * A third-party end of the caller's leg ends the whole conference. A normal end leaves the
         * agent with the participants. A participant's end removes it and returns to CONNECTED
         * when none remain. Each case tells the agent which leg went.
         */
        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            AppLegState.Type nextState = getType();
            boolean is3rdParty = false;

            if (ctx.isActiveLeg(logLeg)) {
                is3rdParty = discCause.is3rdParty();
                if (is3rdParty) {
                    ctx.onEndCallInConference(is3rdParty, true);
                    nextState = AppLegState.Type.DISCONNECTED;
                } else {
                    ctx.onMainLegDisconnectedInConference();
                    nextState = AppLegState.Type.CONFERENCE_DISCONNECTED;
                }
            } else {
                ctx.legDisconnectedInConference(logLeg);
                nextState = getNextStateOnRemoveParticipant(ctx);
            }
            ctx.sendCallDisconnected(ctx.getAddr().getAgentID(), logLeg.getLegID(), is3rdParty);
            return nextState;
        }

        @Override
        AppLegState.Type conferenceLeaveInd(AppACDLeg ctx, Long disposition,
                                            long dispTimeout, String dispCallID) {
            return ctx.originatorLeaveConference(disposition, dispTimeout, dispCallID, false);
        }

        @Override
        AppLegState.Type holdInd(AppACDLeg ctx) {
            ctx.holdConference();
            return AppLegState.Type.CONFERENCE_HOLD;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onEndCallInConference(false, false);
            return AppLegState.Type.DISCONNECTED;
        }

        /**
         * Single-leg hold requests are ignored in conference; the conference is held only through
         * holdInd.
         */
        @Override
        AppLegState.Type holdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            return getType();
        }

        @Override
        AppLegState.Type unholdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            return getType();
        }

        /**
         * Suspend parks or hangs up the participants, holds the caller and drops the station,
         * ending in HOLD.
         */
        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            suspendConferenceParticipants(ctx);
            return AppLegState.Type.HOLD;
        }

        @Override
        public AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnectInConference(logLeg, conn);
            return getType();
        }

        /**
         * The order matters: participants are handled first, then the caller is held, then the
         * station leaves.
         */
        protected void suspendConferenceParticipants(AppACDLeg ctx) {
            ctx.suspendConference();
            suspendActiveLeg(ctx);
            ctx.suspendLeg();
        }

        protected void suspendActiveLeg(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        }
    }

    /**
     * The caller has gone; the agent is still in conference with the participants, and the last
     * participant leaving ends the call.
     */
    private static class CONFERENCE_DISCONNECTED_State extends CONFERENCED_State {
        CONFERENCE_DISCONNECTED_State() {
            super(AppLegState.Type.CONFERENCE_DISCONNECTED);
        }

        /**
         * Besides the merge, the CDR link to the conference address is recorded here as well.
         */
        @Override
        AppLegState.Type mergeLegReq(AppACDLeg ctx, AppLogLeg logLeg, MergeSetting mergeSetting,
                                     AppConnect confConn) {
            ctx.connectParkedLegToConference(logLeg, mergeSetting, confConn);
            ctx.cdrParkedLegConnectedToConference(logLeg, confConn.getAddr());
            return getType();
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.legConnectedInConference(logLeg, conn);
            return getType();
        }

        @Override
        AppLegState.Type conferenceDiscInd(AppACDLeg ctx, String legID, boolean park) {
            ctx.disconnectLegFromConference(legID, park);
            if (ctx.getConferenceParticipantsCount() == 0) {
                ctx.onEndCallInConference(false, false);
                return AppLegState.Type.DISCONNECTED;
            }
            return getType();
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            AppLegState.Type nextState = getType();
            ctx.legDisconnectedInConference(logLeg);
            if (ctx.getConferenceParticipantsCount() == 0) {
                ctx.onEndCallInConference(false, false);
                nextState = AppLegState.Type.DISCONNECTED;
            }
            ctx.sendCallDisconnected(ctx.getAddr().getAgentID(), logLeg.getLegID(), false);
            return nextState;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.onEndCallInConference(false, false);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        protected void suspendActiveLeg(AppACDLeg ctx) {
            //don't hold second leg as it's already disconnected.
        }

        /**
         * Suspend ends the remaining conference and sets disposition -12 with the boolean argument
         * true.
         */
        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            ctx.onEndCallInConference(false, false);
            ctx.getCCSession().setDispositionBy(ctx.getActiveLogLeg(), -12L, true);
            return AppLegState.Type.DISCONNECTED;
        }
    }

    /**
     * Conference with the caller held; leaving first unholds the caller, and losing the last
     * participant returns to HOLD.
     */
    private static class CONFERENCE_HOLD_State extends CONFERENCED_State {
        CONFERENCE_HOLD_State() {
            super(AppLegState.Type.CONFERENCE_HOLD);
        }

        @Override
        AppLegState.Type unholdInd(AppACDLeg ctx) {
            ctx.unholdConference();
            return AppLegState.Type.CONFERENCE;
        }

        @Override
        AppLegState.Type conferenceLeaveInd(AppACDLeg ctx, Long disposition,
                                            long dispTimeout, String dispCallID) {
            return ctx.originatorLeaveConference(disposition, dispTimeout, dispCallID, true);
        }

        @Override
        protected AppLegState.Type getNextStateOnRemoveParticipant(AppACDLeg ctx) {
            return (ctx.getConferenceParticipantsCount() == 0 ?
                    AppLegState.Type.HOLD : getType());
        }

        @Override
        protected void suspendActiveLeg(AppACDLeg ctx) {
            //already on hold. nothing to do here.
        }
    }

    /**
     * Consult started from a conference session. Completion brings the consult leg into a
     * conference. Rejection or a conference disconnect cancels it and unholds the caller,
     * returning to CONNECTED.
     */
    private static class CONFERENCE_CONSULT_State extends CONSULT_State {
        CONFERENCE_CONSULT_State() {
            super(AppLegState.Type.CONFERENCE_CONSULT);
        }

        @Override
        protected AppLegState.Type consultLegDisconnected(AppACDLeg ctx) {
            ctx.consultLegDisconnected(AppLegState.Type.CONNECTED);
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type conferenceCompleteInd(AppACDLeg ctx) {
            ctx.connectConsultLegToConference();
            return AppLegState.Type.CONFERENCE;
        }

        @Override
        AppLegState.Type conferenceDiscInd(AppACDLeg ctx, String legID, boolean park) {
            consultRej(ctx);
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type consultRej(AppACDLeg ctx) {
            return ctx.processConsultReject(AppLegState.Type.CONNECTED);
        }
    }

    /**
     * Secure-payment conference, where the caller and the new party share a separate call. Parking
     * a participant and holding both throw SecurePaymentCallException. After any participant
     * leaves, the caller is reconnected into the agent's call.
     */
    private static class ConferenceSecureState extends ACDLegState {
        ConferenceSecureState() {
            super(AppLegState.Type.CONFERNECE_SECURE);
        }

        protected ConferenceSecureState(AppLegState.Type type) {
            super(type);
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.legConnectedInConference(logLeg, conn);
            return getType();
        }

        protected AppLegState.Type getNextStateOnRemoveParticipant(AppACDLeg ctx) {
            return (ctx.getConferenceParticipantsCount() == 0 ?
                    AppLegState.Type.CONNECTED : getType());
        }

        @Override
        AppLegState.Type conferenceDiscInd(AppACDLeg ctx, String legID, boolean park) {
            // Parking is refused before any state changes.
            if (park) {
                throw new SecurePaymentCallException(new SecurePaymentException(
                        SecurePaymentException.SecurePaymentFailReason.PARK_PARTICIPANT));
            }
            if (ctx.getActiveLogLeg().getLegID().equals(legID)) {
                ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
                ctx.onEndCallInConference(false, false);
                return AppLegState.Type.DISCONNECTED;
            } else {
                ctx.disconnectLegFromConference(legID, park);
                ctx.getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(ctx, ctx.getAppTCall()));
                return getNextStateOnRemoveParticipant(ctx);
            }
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            AppLegState.Type nextState = getType();
            boolean is3rdParty = false;

            if (ctx.isActiveLeg(logLeg)) {
                is3rdParty = discCause.is3rdParty();
                // The participants are captured before onEndCallInConference clears the context,
                // so the agent can still be told about each one.
                ConferenceParticipant[] participants = ctx.getConferenceCtx().getParticipants();
                ctx.onEndCallInConference(is3rdParty, true);
                if (!is3rdParty) {
                    for (ConferenceParticipant participant : participants) {
                        ctx.sendCallDisconnected(ctx.getAddr().getAgentID(),
                                participant.getLeg().getLegID(), false);
                    }
                }
                nextState = AppLegState.Type.DISCONNECTED;
            } else {
                ctx.legDisconnectedInConference(logLeg);
                ctx.getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(ctx, ctx.getAppTCall()));
                nextState = getNextStateOnRemoveParticipant(ctx);
            }
            ctx.sendCallDisconnected(ctx.getAddr().getAgentID(), logLeg.getLegID(), is3rdParty);
            return nextState;
        }

        @Override
        AppLegState.Type conferenceLeaveInd(AppACDLeg ctx, Long disposition,
                                            long dispTimeout, String dispCallID) {
            ctx.originatorLeaveConference(disposition, dispTimeout, dispCallID, false);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type holdInd(AppACDLeg ctx) {
            throw new SecurePaymentCallException(new SecurePaymentException(
                    SecurePaymentException.SecurePaymentFailReason.PARK_PARTICIPANT));
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onEndCallInConference(false, false);
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type holdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            return getType();
        }

        @Override
        AppLegState.Type unholdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            return getType();
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            suspendConferenceParticipants(ctx);
            return AppLegState.Type.HOLD;
        }

        @Override
        public AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnectInConference(logLeg, conn);
            return getType();
        }

        /**
         * Unlike a normal conference, participants are disconnected rather than parked, and the
         * caller is first moved back into the agent's call and then held.
         */
        protected void suspendConferenceParticipants(AppACDLeg ctx) {
            ctx.disconnectAllConferenceParticipants();
            ctx.confCtx = null;
            suspendActiveLeg(ctx);
            ctx.suspendLeg();
        }

        protected void suspendActiveLeg(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.reconnectInd(ctx, ctx.getAppTCall()));
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
        }
    }

    /**
     * The agent left and the remaining parties carry on. The leg only tracks them and tears down
     * when fewer than two remain.
     */
    private static class ConferenceAbandonState extends ACDLegState {
        ConferenceAbandonState() {
            super(AppLegState.Type.CONFERENCE_ABANDON);
        }

        protected ConferenceAbandonState(AppLegState.Type type) {
            super(type);
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.confCtx.updateConnectedParticipant(logLeg, conn);
            return getType();
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.disconnectAbandonConference();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            int numOfCalls;

            if (ctx.isActiveLeg(logLeg)) {
                ctx.onMainLegDisconnectedInConference();
                if (discCause.is3rdParty()) {
                    return discInd(ctx);
                }
            } else {
                ctx.confCtx.removeParticipant(logLeg.getLegID());
            }

            if (ctx.confCtx != null) {
                // Counts participants plus the caller while the caller is still attached. Example:
                // one participant and no caller gives 1, so everything is disconnected; two
                // participants give 2, so the state is kept.
                numOfCalls = ctx.confCtx.getCountParticipants() + (ctx.confCtx.getPairedAddr() == null ? 0 : 1);
                if (numOfCalls < 2) {
                    return discInd(ctx);
                }

                return getType();
            }

            return discInd(ctx);
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }

        @Override
        public AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnectInConference(logLeg, conn);
            return getType();
        }
    }

    /**
     * Consult dialed but not yet answered; the consult ack moves to CONSULT, and everything else
     * behaves as in CONSULT.
     */
    private static class CONSULT_WAIT_ACK_State extends CONSULT_State {
        CONSULT_WAIT_ACK_State() {
            super(AppLegState.Type.CONSULT_WAIT_ACK);
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.consultLegConnected(logLeg, conn, false);
            return AppLegState.Type.CONSULT;
        }
    }

    /**
     * The caller dropped during a consult; the agent stays with the consult party. Rejecting the
     * consult or hanging up ends the leg.
     */
    private static class CONSULT_CONNECTED_State extends ACDLegState {
        CONSULT_CONNECTED_State() {
            super(AppLegState.Type.CONSULT_CONNECTED);
        }

        @Override
        AppLegState.Type consultRej(AppACDLeg ctx) {
            ConsultContext consultCtx = ctx.getConsultCtx();
            AppAddr dstAddr = consultCtx.getConnect() != null ?
                    consultCtx.getConnect().getAddr() : consultCtx.getDstAddr();
            boolean isConference = consultCtx.getLeg().getAppSession().isConference();
            ctx.getAddr().endConsult(ctx.getPairedAddr(), dstAddr, false, isConference);
            consultCtx.getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.consultLegDisconnected(AppLegState.Type.DISCONNECTED);
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getConsultCtx().getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.consultLegConnected(logLeg, conn, true);
            return getType();
        }

        @Override
        AppLegState.Type conferenceDiscInd(AppACDLeg ctx, String legID, boolean park) {
            return consultRej(ctx);
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }

        @Override
        public AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnectInConsult(logLeg, conn);
            return getType();
        }
    }

    /**
     * Consult in progress, with the caller held or paused. The handlers cover toggling, a drop of
     * either leg, completion and cancellation.
     */
    private static class CONSULT_State extends ACDLegState {
        CONSULT_State() {
            this(AppLegState.Type.CONSULT);
        }

        protected CONSULT_State(AppLegState.Type type) {
            super(type);
        }

        @Override
        AppLegState.Type unholdInd(AppACDLeg ctx) throws IncorrectAppLegStateException {
            ctx.toggleConsult();
            return AppLegState.Type.CONSULT_HOLD;
        }

        @Override
        AppLegState.Type connectIndAck(AppACDLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            ctx.consultLegConnected(logLeg, conn, false);
            return getType();
        }

        /**
         * PAUSED means the agent is already with the caller, so the leg returns to CONNECTED;
         * otherwise the caller is still held and the leg returns to HOLD.
         */
        protected AppLegState.Type consultLegDisconnected(AppACDLeg ctx) {
            AppLegState.Type nextState = (ctx.getConsultCtx().getState() == ConsultContext.ConsultState.PAUSED ?
                    AppLegState.Type.CONNECTED : AppLegState.Type.HOLD);
            ctx.consultLegDisconnected(nextState);
            return nextState;
        }

        /**
         * A third-party drop of the caller ends everything. A normal drop leaves the agent with
         * the consult party in CONSULT_CONNECTED. A drop of the consult leg ends the consult.
         */
        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            if (ctx.isActiveLeg(logLeg)) {
                if (discCause.is3rdParty()) {
                    ctx.forceDisconnectInConsult(discCause);
                    return AppLegState.Type.DISCONNECTED;
                }
                ctx.mainLegDisconnectedInConsult(discCause);
                return AppLegState.Type.CONSULT_CONNECTED;
            }
            return consultLegDisconnected(ctx);
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ConsultContext consultCtx = ctx.getConsultCtx();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            consultCtx.getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type consultCompleteInd(AppACDLeg ctx) {
            ctx.consultComplete();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type consultRej(AppACDLeg ctx) {
            return ctx.processConsultReject(AppLegState.Type.HOLD);
        }


        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            ctx.suspendConsult();
            ctx.suspendLeg();
            return AppLegState.Type.HOLD;
        }

        @Override
        public AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnectInConsult(logLeg, conn);
            return getType();
        }
    }

    /**
     * Consult toggled, with the agent on the caller's call: holdInd switches back, and a second
     * unholdInd is rejected.
     */
    private static class ConsultHoldState extends CONSULT_State {
        ConsultHoldState() {
            this(AppLegState.Type.CONSULT_HOLD);
        }

        protected ConsultHoldState(AppLegState.Type type) {
            super(type);
        }

        @Override
        AppLegState.Type unholdInd(AppACDLeg ctx) throws IncorrectAppLegStateException {
            throw new IncorrectAppLegStateException("holdInd");
        }

        @Override
        AppLegState.Type holdInd(AppACDLeg ctx) throws IncorrectAppLegStateException {
            ctx.resumeConsult();
            return AppLegState.Type.CONSULT;
        }
    }

    /**
     * Caller held by the agent. Unholding rejoins the station if a suspend had dropped it, and
     * transfer, park and consult all start from here.
     */
    private static class HOLD_State extends ACDLegState {
        HOLD_State() {
            super(AppLegState.Type.HOLD);
        }

        @Override
        AppLegState.Type transferInd(AppACDLeg ctx, AppAddr dstAddr, LegRequest legRequest,
                                     TransferSetting transferSetting, LegTransferListener listener) {
            ctx.onUnholdLeg();
            ctx.blindTransferHoldLeg(dstAddr, legRequest, transferSetting, listener);
            return AppLegState.Type.TRANSFER;
        }

        /**
         * unsuspendLeg runs first so the agent hears the caller as soon as the unhold goes out.
         */
        @Override
        AppLegState.Type unholdInd(AppACDLeg ctx) {
            ctx.unsuspendLeg();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
            ctx.onUnholdLeg();
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type parkInd(AppACDLeg ctx) {
            ctx.parkLegFromHold();
            ctx.onParkLeg(false);
            return AppLegState.Type.PARK;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.sendCallDisconnected(discCause.is3rdParty());
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type consultInd(AppACDLeg ctx, AppLogLeg consultLeg, AppAddr dstAddr,
                                    LegRequest legRequest, TransferSetting transferSetting) {
            ctx.onUnholdLeg();
            return ctx.startConsultTransfer(consultLeg, dstAddr, legRequest, transferSetting);
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            ctx.suspendLeg();
            return getType();
        }
    }

    /**
     * Station held inside the app call through holdLeg. unholdReq releases it, and a reconnect
     * moves the station to the new call and returns to CONNECTED.
     */
    private static class HOLDING_State extends ACDLegState {
        HOLDING_State() {
            super(AppLegState.Type.HOLDING);
        }

        @Override
        AppLegState.Type unholdReq(AppACDLeg ctx, AppLogLeg logLeg) {
            ctx.unholdLeg();
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.onLegDisconnectedByAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.sendCallDisconnected(discCause.is3rdParty());
            ctx.onLegDisconnectedByPairedLeg(discCause.is3rdParty());
            return AppLegState.Type.DISCONNECTED;
        }

        /**
         * The station is moved explicitly before the shared reconnect handling, even when the call
         * is unchanged.
         */
        @Override
        AppLegState.Type reconnectReq(AppACDLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            AppTCall newTCall = conn.getAppTCall();
            ctx.removeStationFromTCall(ctx.getAppTCall());
            ctx.setAppTCall(newTCall);
            ctx.addStationToTCall(ctx.getAppTCall());
            ctx.processReconnectReq(logLeg, conn);
            return AppLegState.Type.CONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return discInd(ctx);
        }
    }

    /**
     * Call parked with the agent. It leaves by blind transfer, by merge into another agent leg, or
     * by either side hanging up, and each exit unregisters the park.
     */
    private static class PARK_State extends ACDLegState {
        PARK_State() {
            super(AppLegState.Type.PARK);
        }

        @Override
        AppLegState.Type transferInd(AppACDLeg ctx, AppAddr dstAddr, LegRequest legRequest,
                                     TransferSetting transferSetting, LegTransferListener listener) {
            ctx.onRetrieveLeg();
            ctx.blindTransferParkedLeg(dstAddr, legRequest, transferSetting, listener);
            ctx.setParkedTime(0);
            ctx.parkedCallRemovedFromAgent();
            return AppLegState.Type.TRANSFER;
        }

        /**
         * Hands the parked caller to another leg as a paired connect. Once that succeeds, this
         * leg's CDR ends as disconnected.
         */
        @Override
        AppLegState.Type mergeLegInd(AppACDLeg ctx, AppLeg appLeg, MergeSetting mergeSetting) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
            ctx.onRetrieveLeg();
            try {
                appLeg.onMessage(AppLegMsg.mergeLegReq(ctx.getActiveLogLeg(), mergeSetting,
                        new AppConnect(ctx.getPairedAddr())));
                ctx.parkedCallRemovedFromAgent();
                ctx.getAddr().disconnectedFrom(ctx.getPairedAddr(), SegmentEvent.DISCONNECTED);
                ctx.getAddr().disconnected(SegmentEvent.DISCONNECTED, false);
            } catch (IncorrectCallStateException ex) {
                ctx.getActiveLogLeg().onMessage(AppLogLegMsg.holdInd());
                throw ex;
            }
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type mergeLegReq(AppACDLeg ctx, AppLogLeg logLeg, MergeSetting mergeSetting,
                                     AppConnect pairedConn) throws IncorrectAppLegStateException {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.unholdInd());
            ctx.onRetrieveLeg();
            ctx.getCCSession().merge(ctx.getActiveLogLeg(), logLeg, mergeSetting);
            ctx.parkedCallRemovedFromAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        /**
         * The agent is told the parked call dropped. The session hears about it only for a normal,
         * non-third-party end.
         */
        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.sendParkedCallDisconnected(ctx.getAddr().getAgentID(), ctx.getActiveLogLeg().getLegID());
            if (!discCause.is3rdParty()) {
                ctx.getCCSession().onParkedCallDisconnected(ctx.getActiveLogLeg());
            }
            ctx.cdrLegDisconnected(true);
            ctx.parkedCallRemovedFromAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
            ctx.getCCSession().onParkedCallDisconnected(ctx.getActiveLogLeg());
            ctx.cdrLegDisconnected(false);
            ctx.parkedCallRemovedFromAgent();
            return AppLegState.Type.DISCONNECTED;
        }

        @Override
        AppLegState.Type suspendInd(AppACDLeg ctx) {
            return getType();
        }
    }

    /**
     * Reached when queuing failed. The queued self discInd disconnects the caller with the stored
     * NOT_ACCEPTED result.
     */
    private static class REJECTED_State extends ACDLegState {
        REJECTED_State() {
            super(AppLegState.Type.REJECT);
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.acdTransferFail(ctx.transferResult)));
            return AppLegState.Type.DISCONNECTED;
        }
    }

    /**
     * Final state. A late third-party disconnect for a known agent still informs the agent and the
     * ACD; anything else is ignored.
     */
    private static class DISCONNECTED_State extends ACDLegState {
        DISCONNECTED_State() {
            super(AppLegState.Type.DISCONNECTED);
        }

        @Override
        AppLegState.Type discInd(AppACDLeg ctx) {
            return getType();
        }

        @Override
        AppLegState.Type discReq(AppACDLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            if (discCause.is3rdParty() && null != ctx.getAddr().getAgentID()) {
                ctx.sendCallDisconnected(discCause.is3rdParty());
                ctx.notifyACDCallFinished(discCause.is3rdParty());
            }
            return getType();
        }
    }

    /**
     * Closes the consult in the CDR as a third-party consult.
     */
    private void consultComplete(AppAddr consultAddr) {
        cdrConsultCompleted(consultAddr, CallType.THIRDPARTY_CONSULT);
    }

    /**
     * Uses the connected consult address when there is one. When the leg returns to HOLD, the hold
     * is also reported to agent state and the CDR as not manual.
     */
    private void cdrConsultEnded(boolean farEndDisconnected, AppLegState.Type nextState) {
        AppAddr consultAddr = consultCtx.getConnect() != null ?
                consultCtx.getConnect().getAddr() : consultCtx.getDstAddr();
        boolean isConference = consultCtx.getLeg().getAppSession().isConference();
        getAddr().endConsult(getPairedAddr(), consultAddr, farEndDisconnected, isConference);
        if (nextState == AppLegState.Type.HOLD) {
            onHoldLeg(false);
        }
    }

    /**
     * Closes this leg's CDR segment with no segment event, passing whether the far end hung up.
     */
    private void cdrLegDisconnected(boolean farEndDisconnected) {
        getAddr().disconnected(SegmentEvent.NONE, farEndDisconnected);
    }

    /**
     * Records in the CDR that the agent connected the caller's consult to the consult address.
     */
    private void cdrConsultLegConnected(AppConnect consultConn, boolean mainLegDisconnected) {
        getAddr().connectConsult(getPairedAddr(), consultConn.getAddr());
    }

    /**
     * The transfer call type is stamped only on a non-null consult address.
     */
    private void cdrConsultCompleted(AppAddr consultAddr, CallType callType) {
        getAddr().consultComplete(getPairedAddr(), consultAddr);
        if (consultAddr != null) {
            consultAddr.setTransferCallType(callType);
        }
    }

    /**
     * The caller dropped during a consult. If paused, music stops and the agent moves onto the
     * consult call. The context goes idle and the consult leg's side is told the main leg dropped.
     */
    private void mainLegDisconnectedInConsult(DiscCause discCause) {
        if (getConsultCtx().getState() == ConsultContext.ConsultState.PAUSED) {
            getConsultCtx().getInactiveTCall().stopMoh(getConsultCtx().getHoldRequestor());
            removeStationFromTCall(getAppTCall());
            setAppTCall(getConsultCtx().getInactiveTCall());
            addStationToTCall(getAppTCall());
        }
        getConsultCtx().setState(ConsultContext.ConsultState.IDLE, null, null);
        getConsultCtx().sendMainLegDisconnected(getCCSession(),
                getAgentMessenger(), getAddr().getAgentID(), discCause.is3rdParty());
    }

    /**
     * A third-party drop of the caller ends the consult entirely. Music stops if paused, the agent
     * leaves, the consult leg is disconnected, the CDR closes and the ACD is told as
     * system-dispositioned.
     */
    private void forceDisconnectInConsult(DiscCause discCause) {
        if (getConsultCtx().getState() == ConsultContext.ConsultState.PAUSED) {
            getConsultCtx().getInactiveTCall().stopMoh(getConsultCtx().getHoldRequestor());
            getConsultCtx().setState(ConsultContext.ConsultState.IDLE, null, null);
        }
        removeStationFromTCall(getAppTCall());
        getConsultCtx().sendMainLegDisconnected(getCCSession(),
                getAgentMessenger(), getAddr().getAgentID(), discCause.is3rdParty());
        cdrConsultEnded(false, AppLegState.Type.DISCONNECTED);
        consultCtx.getLeg().onMessage(AppLogLegMsg.discInd(DiscCause.normal()));
        cdrLegDisconnected(false);
        notifyACDCallFinished(true);
    }

    /**
     * The consult party dropped. If paused, music stops because the agent is already with the
     * caller; if resumed, the agent moves back to the caller's call. The CDR and the agent are
     * then told with the next state.
     */
    private void consultLegDisconnected(AppLegState.Type nextState) {
        switch (getConsultCtx().getState()) {
            case PAUSED:
                getConsultCtx().getInactiveTCall().stopMoh(getConsultCtx().getHoldRequestor());
                break;
            case RESUMED: {
                AppTCall tcall = getConsultCtx().getInactiveTCall();
                removeStationFromTCall(getAppTCall());
                addStationToTCall(tcall);
                setAppTCall(tcall);
                break;
            }
        }
        getConsultCtx().setState(ConsultContext.ConsultState.IDLE, null, null);
        cdrConsultEnded(true, nextState);
        getConsultCtx().sendConsultLegDisconnected(getCCSession(),
                getAgentMessenger(), getAddr().getAgentID());
    }

    /**
     * Under the lock, each conference participant's paired CDR participant is listed first,
     * followed by the base class's paired participants.
     */
    @Override
    public Collection<CDRParticipant> getPairedCDRParticipants() {
        List<CDRParticipant> cdrParticipants = new ArrayList<CDRParticipant>();
        Lock lock = lockAndGet();
        try {
            if (confCtx != null) {
                for (ConferenceParticipant conferenceParticipant : confCtx.getParticipants()) {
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
