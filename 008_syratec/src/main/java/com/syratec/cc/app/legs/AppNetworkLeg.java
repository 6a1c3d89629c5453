/*
 * Runs one network (PSTN) call leg of a contact-center session as a state machine whose per-state
 * handlers are static and shared by all legs. processMsg looks up the handler for the current
 * state and lets the message pick the handler method, and the handler's return value is the next
 * state. On the outbound path, setupReq stores the channel and addresses, and connectReq builds
 * dial parameters (with SIP headers from outbound AMP processing) and dials. On the inbound path,
 * setupInd attaches the channel and forwards setup and connect indications to the active log leg.
 * DialListener and DropListener turn channel callbacks into connectInd and discInd messages under
 * the leg lock, sharing the channel, dial params and dial result fields with the handlers.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.AppTLeg;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.addr.AppNetworkAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.CampaignLegRequest;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.ForwardSettings;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.NetworkLegRequest;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.utils.AppUtils;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.CallUtils;
import com.syratec.cc.spi.DebugRecordingResource;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialEvent;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.SBCInfo;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.google.common.collect.Multimap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppNetworkLeg extends AppLegImpl<AppNetworkAddr> {

    /**
     * One handler instance per state type, shared by every leg of this class, so a handler must
     * keep no per-call data and act only on the ctx leg passed to it. Eight types are registered
     * here.
     */
    private static final Map<AppLegState.Type, AppNetworkLegState> states = new ConcurrentHashMap<>();
    /**
     * Separate named logger that gets one tab-separated row per dial outcome; the header row is
     * written once from the static initializer.
     */
    private static final Logger dialLogger = LoggerFactory.getLogger("com.syratec.cc.DialResult");
    /**
     * Carrier name given to the CDR participant when the address has a non-blank UC SIP trunk. It
     * is read from a system property once at class load, and an empty value turns the renaming
     * off.
     */
    private static final String UC_GROUP_NAME = PropUtil.getSystemPropertyString("com.syratec.cc.ucGroupName", "pvt_trk_msft_teams");

    static {
        states.put(AppLegState.Type.INIT, new INIT_State());
        states.put(AppLegState.Type.TRM_INITIALIZED, new TRM_INITIALIZED_State());
        states.put(AppLegState.Type.TRM_PROCESSING, new TRM_PROCESSING_State());
        states.put(AppLegState.Type.ORG_PROCESSING, new ORG_PROCESSING_State());
        states.put(AppLegState.Type.CONNECTED, new CONNECTED_State());
        states.put(AppLegState.Type.DISCONNECTED, new DISCONNECTED_State());
        states.put(AppLegState.Type.HOLDING, new HOLDING_State());
        states.put(AppLegState.Type.REJECT, new REJECTED_State());
        // Runs once per class load, so the column header appears once in the dial log and not once
        // per leg.
        logDialResultColumns();
    }

    /**
     * Set by processSetupInd (inbound) or processSetupReq (outbound) and replaced by processRedial
     * when a new channel is acquired.
     */
    private PstnChannel channel;
    /**
     * Decoded result of the last dial callback; appDisconnected falls back to UNKNOWN_ERROR while
     * this is still null.
     */
    private DialResult dialResult;
    /**
     * Registered on the channel so network drops become discInd messages; processRedial moves this
     * same instance to the new channel.
     */
    private DropListener dropListener;
    /**
     * The parameters actually dialed, possibly a new object with a substituted ANI; reused
     * unchanged for a redial and read by logDialResult.
     */
    private DialParams dialParams;
    private DialListener dialListener;
    /**
     * Copied from the setup in processSetupReq and passed to the call manager's ANI substitution
     * lookup.
     */
    private boolean usedCallerID = false;
    /**
     * Raw data of the last dial result; its dial event drives processRedial and its SIP code is
     * reported on dial failure.
     */
    private CallData callData;
    /**
     * Time in millis of the latest dial call; reset on redial, so logged ring time covers only the
     * last attempt.
     */
    private long dialStartTs = 0;
    /**
     * Set when an inbound campaign call has already been handed to acceptCallForChannel, so
     * connectIndAck does not accept it a second time.
     */
    private boolean callAnswered = false;

    /**
     * Variable name for user-to-user data: on a drop event its value goes to the session's UUI,
     * and on an outbound dial it carries the request's data to transmit.
     */
    private static String UUI_DATA = "sys.uui.data";

    /**
     * Every leg starts in INIT, the only state whose handler accepts setupReq and setupInd.
     */
    public AppNetworkLeg(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaingID, AppNetworkAddr addr) {
        super(ccs, ccSession, dispositionedCampaingID, addr);
        setCurrentState(AppLegState.Type.INIT);
    }

    /**
     * Called under the leg lock by DialListener just before it dispatches connectInd or discInd,
     * so the state handlers read the fresh callData and dialResult.
     */
    void saveDialResult(CallData callData, ResultCause cause) {
        this.callData = callData;
        dialResult = CallUtils.getResultByDialEvent(callData.iVal);
    }

    /**
     * Null data maps to FAILED, any non-negative event maps to SUCCESS, and each listed negative
     * code maps to a named result. Unlisted negatives such as -11 fall to FAILED. For example,
     * onNetworkError builds CallData(-5), which maps to DIAL_ERROR.
     */
    static com.syratec.inf.cdr.interfaces.DialResult dialEventToCdrResult(CallData data) {
        if (data == null) {
            return com.syratec.inf.cdr.interfaces.DialResult.FAILED;
        }
        int event = data.getDialEvent();
        if (event >= 0) {
            return com.syratec.inf.cdr.interfaces.DialResult.SUCCESS;
        }
        switch (event) {
            case -1:
                return com.syratec.inf.cdr.interfaces.DialResult.UNKNOWN_ERROR;
            case -2:
                return com.syratec.inf.cdr.interfaces.DialResult.NO_DIALTONE;
            case -3:
                return com.syratec.inf.cdr.interfaces.DialResult.NO_ANSWER;
            case -4:
                return com.syratec.inf.cdr.interfaces.DialResult.BUSY;
            case -5:
                return com.syratec.inf.cdr.interfaces.DialResult.DIAL_ERROR;
            case -6:
                return com.syratec.inf.cdr.interfaces.DialResult.OPERATOR_INTERCEPT;
            case -7:
                return com.syratec.inf.cdr.interfaces.DialResult.HARDWARE_TIMEOUT;
            case -8:
                return com.syratec.inf.cdr.interfaces.DialResult.RESOURCE_UNAVAILABLE;
            case -14:
                return com.syratec.inf.cdr.interfaces.DialResult.DIAL_BLOCKED;
            case -15:
                return com.syratec.inf.cdr.interfaces.DialResult.DO_NOT_CONTACT;
            default:
                return com.syratec.inf.cdr.interfaces.DialResult.FAILED;
        }
    }

    /**
     * A plain CONNECT with no classification counts as a detection failure, and so does every
     * non-connect result.
     */
    static AnsweringMachineDetectionResult dialResultToAnsweringMachineDetectionResult(DialResult dr) {
        switch (dr) {
            case CONNECT:
                return AnsweringMachineDetectionResult.DETECTION_FAILURE;
            case CONNECT_ANSWR_MACHN:
                return AnsweringMachineDetectionResult.ANSWERING_MACHINE;
            case CONNECT_VOICE:
                return AnsweringMachineDetectionResult.LIVE_PERSON;
            case CONNECT_FAX:
                return AnsweringMachineDetectionResult.FAX_MACHINE;
            default:
                return AnsweringMachineDetectionResult.DETECTION_FAILURE;
        }
    }

    /**
     * Wraps the optional delegate listener from the network request. The expired flag gates only
     * the delegate calls and the answering-machine report; onDialResult still feeds the result
     * into the leg's own state machine.
     */
    private class DialListener implements DialOperationListener {
        private final DialOperationListener delegate;
        /**
         * Volatile because processRedial sets it on the leg's side while channel callbacks read it
         * on their own threads.
         */
        private volatile boolean expired = false;
        /**
         * Debug recording resource obtained for analysis; released exactly once, in
         * onTransmissionEnded.
         */
        private DebugRecordingResource recordAnalyze = null;

        DialListener() {
            this(null);
        }

        DialListener(DialOperationListener delegate) {
            this.delegate = delegate;
        }

        DialOperationListener getDelegateListener() {
            return delegate;
        }

        void setExpired() {
            expired = true;
        }

        void setRecordAnalyzeCounter(DebugRecordingResource resource)
        {
            recordAnalyze = resource;
        }

        /**
         * The leg lock is held only while saving the result and dispatching the leg message; the
         * delegate is called after unlock, so it runs without the lock. A non-negative event
         * becomes connectInd, and a negative one such as -4 (busy) becomes discInd, which in
         * TRM_PROCESSING leads to a redial or a dial failure.
         */
        @Override
        public void onDialResult(CallData data, ResultCause cause) {
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + ": got dial result " + DialEvent.eventToStr(data.iVal) + ", cause " + cause);
            }
            Lock lock = lockAndGet();
            try {
                saveDialResult(data, cause);
                if (data.getDialEvent() >= 0) {
                    onMessage(AppLegMsg.connectInd());
                } else {
                    onMessage(AppLegMsg.discInd());
                }
            } finally {
                lock.unlock();
            }
            if (delegate != null && !expired) {
                delegate.onDialResult(data, cause);
            }
        }

        @Override
        public void onAnalyzeResult(AnalyzeType type, int result, String callid) {
            if(getLog().isDebugEnabled())
            {
                getLog().debug(getLogID() + ": Got analyze resylt - type=" + type + " result=" + result + ", callId=" + callid + ", expired=" + expired);
            }
            DialResult dr = CallUtils.getResultByDialEvent(result);
            if (delegate != null && !expired) {
                switch (dr) {
                    case CONNECT:
                    case CONNECT_VOICE:
                        break;
                    default:
                        // cancel survey unless a live connection was detected
                        getCCS().getSurveyController().surveyCancel(getCDRSession());
                }
                delegate.onAnalyzeResult(type, result, callid);
            }

            if(!expired && AnalyzeType.VOICE == type) {
                getAddr().answeringMachineDetectionEnded(dialResultToAnsweringMachineDetectionResult(dr));
            }
        }

        /**
         * Turns a network error into a failed dial result with event -5, which becomes a discInd,
         * and then signals end of transmission so the recording resource is freed and the delegate
         * is told.
         */
        @Override
        public void onNetworkError() {
            onDialResult(new CallData(-5), ResultCause.hardwareError());
            onTransmissionEnded();
        }

        /**
         * The resource is released before the expired check, so an expired listener still frees
         * it.
         */
        @Override
        public void onTransmissionEnded() {
            if(recordAnalyze != null) {
                recordAnalyze.release();
                recordAnalyze = null;
            }
            if (expired) {
                getLog().warn("Listener is expired - don't send transmission ended");
                return;
            }
            if (delegate != null) {
                delegate.onTransmissionEnded();
            }
        }
    }

    /**
     * Channel listener for the active call. Shutdown notices are ignored, and any incoming call on
     * this channel is rejected using that call's own ID.
     */
    private class DropListener implements NetworkListener {
        @Override
        public void onChannelShutdown(ChannelShutdownState shutdownState) {
        }

        /**
         * Before the disc indication, the event's variables are copied under the leg lock. The UUI
         * variable goes to the session, other names that match a cached CAV definition become
         * call-attached variables with that CAV's secure flag, and unknown names are dropped.
         */
        @Override
        public void onCallDropped(NetworkEvent event, CallData data) {
            Lock lock = lockAndGet();
            try {
                if(!event.getVars().isEmpty()) {
                    ObjectStorage<CAVFullValue> cavStorage = getCCS().getObjectsManager().getCache().getCavs();
                    for(Map.Entry<String, String> val : event.getVars().entrySet()) {
                        if(UUI_DATA.equals(val.getKey())) {
                            getCCSession().setUUIData(val.getValue());
                        } else {
                            CAVFullValue cavVal = cavStorage.findByName(val.getKey());
                            if (cavVal != null) {
                                getCDRSession().setCallAttachedVariable(cavVal.getCavId(), SecureValue.create(cavVal.isSecure(), val.getValue()));
                            }
                        }
                    }
                }
                onMessage(AppLegMsg.discInd());
            } finally {
                lock.unlock();
            }
        }

        @Override
        public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, "", data.getCallID());
        }

    }

    /**
     * The ANI is resolved in this order: the participant's ANI replaces the params ANI whenever
     * they differ, including a null params ANI. An empty result falls back to the service default,
     * and a non-null substitution from the call manager overrides either. For example, params ANI
     * 100, participant ANI 200 and no substitution means dialing with 200.
     */
    private void setDialListenerAndParams(DialListener listener, DialParams params) {
        dialListener = listener;
        dialParams = params;
        Long campaignID = getCCSession().getCampaignID();
        getLog().info(getLogID() + " - set dial listener and params: campaignID=" + campaignID + "\ncrmAddr=" + getCrmAddr() + "\npairedAddr=" + getPairedAddr() + "\nuseCallerID=" + usedCallerID);
        String actualAni = params.getAni();
        String participantAni = getAddr().getChannelParticipant().getANI();
        if (actualAni == null || !actualAni.equals(participantAni)) {
            actualAni = participantAni;
        }
        if (StrUtils.isEmpty(actualAni)) {
            actualAni = getCCS().getAni();
        }
        String substAni = getCCS().getCallManager().getSubstitutionAni(actualAni, getAddr().getGrp(), getAddr().getChannelParticipant(), usedCallerID);
        if (substAni != null) {
            actualAni = substAni;
        }
        // The ANI is set on a new DialParams built from params, so the setAni call leaves the
        // caller's params object untouched.
        if (!StrUtils.equals(params.getAni(), actualAni)) { // we need to change ANI to outgoing call
            dialParams = new DialParams(params);
            dialParams.setAni(actualAni);
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - ANI has been changed to dial: " + params.getAni() + "-->" + actualAni);
            }
            // keep the participant ANI in line with the ANI actually dialed
            getAddr().getChannelParticipant().setAni(actualAni);
        }
        // Analysis recording is requested only with a known campaign and analysis enabled. The
        // recordAnalyze flag tells the channel whether a resource was obtained, and the listener
        // releases it when transmission ends.
        if (campaignID != null && dialParams.isAnalyzeEnabled()) {
            DebugRecordingResource res = getCCS().getDebugRecordingResource(campaignID);
            dialListener.setRecordAnalyzeCounter(res);
            dialParams.setRecordAnalyze(res != null);
        }
    }

    /**
     * Inbound path: the destination address serves as both paired and CRM address. A new AppTCall
     * is created, the setup is forwarded to the log leg, and the connect indication follows at
     * once for agents and non-campaign targets. For campaigns it follows either once media is
     * requested or after an asynchronous accept.
     */
    private void processSetupInd(AppAddr dstAddr) {
        // process setup indication from network
        getCCS().getCallManager().getDialRegistryService().addNumber(getAddr().getNumber(), getAddr().getResourceID());
        setPairedAndCrmAddrs(dstAddr, dstAddr);
        channel = getAddr().getNetworkChannel(); // we have PSTN channel here
        // Checked before any listener is attached or any AppTCall is created, because the inbound
        // path cannot go on without a channel.
        if (channel == null) {
            throw new NullPointerException("PSTN channel could not be NULL");
        }
        dropListener = new DropListener();
        channel.addListener(dropListener);
        // create new AppTCall
        setAppTCall(getCCSession().createAppTCall());
        getAddr().connected();
        // send setup to active leg
        AppSetup setup = new AppSetup(getAddr(), getAppTCall());
        if (dstAddr.getType().equals(AppType.AGENT)) {
            ForwardSettings forwardSettings = new ForwardSettings();
            forwardSettings.enableExtVMForward();
            getActiveLogLeg().onMessage(AppLogLegMsg.setupInd(dstAddr, setup, forwardSettings));
            getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(AppUtils.createLegRequest(dstAddr, getCCS().getConfigManager())));
        } else {
            getActiveLogLeg().onMessage(AppLogLegMsg.setupInd(dstAddr, setup, new RouteSetting()));
            if (dstAddr.getType().equals(AppType.CAMPAIGN)) {
                AppCampaignAddr cmpAddress = (AppCampaignAddr) AppCampaignAddr.getOrig(dstAddr);
                // flag 47: AVOID_ANSWERING_CALL_UNTIL_MEDIA_REQUESTED
                boolean isDelayAnswer =  FlagsUtil.isSet(cmpAddress.getCampaignMgr().getCampaignFlags(), 47);
                if (isDelayAnswer) {
                    getLog().debug("AVOID_ANSWERING_CALL_UNTIL_MEDIA_REQUESTED is set");
                    getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(new CampaignLegRequest()));
                } else {
                    getLog().debug(getLogID() + " - sending accept incoming call to the channel");
                    // The disposition is saved before the accept is sent, so a failed accept
                    // leaves it on the call; a successful accept clears it with
                    // resetSavedDisposition.
                    getCCSession().saveCDRDisposition(new DispositionData(-17L));
                    // The accept result arrives later through this callback, which takes the leg
                    // lock itself; a failed accept hangs up through the executor instead of
                    // inline.
                    getAppTCall().acceptCallForChannel(channel, getAddr().getChannelParticipant().getId(), (result) -> {
                        Lock lock = lockAndGet();
                        try {
                            getLog().debug(getLogID() + " - on accept result " + result);
                            if (result) {
                                getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(new CampaignLegRequest()));
                                getCCSession().resetSavedDisposition();
                            } else {
                                // generate disconnect to self
                                sendDisconnectToSelf();
                            }
                        } finally {
                            lock.unlock();
                        }
                    });
                    // Set as soon as the accept is issued, before its result is known, so
                    // connectIndAck skips acceptIncomingCall.
                    callAnswered = true;
                }
            } else {
                getActiveLogLeg().onMessage(AppLogLegMsg.connectInd(new CampaignLegRequest()));
            }
        }
    }

    /**
     * Outbound dial. The default ANI is the CRM address number, or else the paired address number.
     * With a delegate listener in the request, its dial params are used; otherwise params are
     * built from this leg's number, that ANI and the request timeout. The request must unwrap to a
     * NetworkLegRequest.
     */
    private void processConnectReq(AppLogLeg logLeg, LegRequest legRequest ) {
        String actualAni = (getCrmAddr() != null ? getCrmAddr().getNumber() : getPairedAddr().getNumber());
        DialListener listener = null;
        DialParams params = null;
        NetworkLegRequest netRequest = (NetworkLegRequest) LegRequest.getOrig(legRequest);

        if (netRequest.getDialListener() != null) {
            listener = new DialListener(netRequest.getDialListener());
            params = new DialParams(netRequest.getDialParams());
        } else {
            listener = new DialListener();
            params = new DialParams(getAddr().getNumber(), actualAni, netRequest.getTimeout());
        }
        // reset call id to the current log leg
        params.setCallId(getActiveLogLeg().getLegID());

        PSTNParticipant cdrParticipant = getAddr().getChannelParticipant();
        if (cdrParticipant != null) {
            params.setSBCInfo(new SBCInfo(getCCS().getPartitionId(), cdrParticipant.getId()));
        } else {
            getLog().warn(getLogID() + " - unable to set SBC info: CDR participant is null");
        }

        long campaignID = getCCSession().getCampaignID();

        params.setTransferInfo(netRequest.getTransferInfo());
        params.setDomainId(getCCS().getDomainId());
        params.setCampaignId(campaignID);
        params.setCallerIdName(getCCS().getCallManager().getCnamController().get(campaignID));
        if (getPairedAddr() != null && getPairedAddr().getType().equals(AppType.AGENT)) {
            AppAgentAddr addr = (AppAgentAddr) AppAgentAddr.getOrig(getPairedAddr());
            params.setAgentId(addr.getAgentID());
        }

        // Any exception in outbound AMP processing is only logged, and the dial goes ahead without
        // SIP headers. The vars map keeps insertion order: system variables first, then CAVs by
        // full name, then customer fields, and a later put with the same key overwrites an earlier
        // value.
        try {
            CallCenterService ccs = getCCS();
            SipProviderStorage sipProviderStorage = ccs.getSipProviderStorage();
            String carrierGroup = channel.getBillingGroup();
            if (sipProviderStorage.isOutboundAmpProcessingPossible(carrierGroup)) {
                Map<String, String> vars = new LinkedHashMap<>();
                vars.put("sys.domain.id", String.valueOf(ccs.getDomainId()));
                vars.put("sys.domain.name", ccs.getDomainName());
                vars.put("sys.partition.id", String.valueOf(ccs.getPartitionId()));
                vars.put("sys.partition.name", ccs.getPartitionName());
                vars.put("sys.call.campaignId", String.valueOf(campaignID));
                if (netRequest.getDataToTransmit() != null) {
                    vars.put(UUI_DATA, netRequest.getDataToTransmit());
                }
                if (cdrParticipant != null) {
                    vars.put("sys.call.cdrParticipantId", String.valueOf(cdrParticipant.getId()));
                }
                if (params.getTransferInfo() != null) {
                    vars.put("sys.call.transferInfo.dnis", params.getTransferInfo().getDnis());
                    vars.put("sys.call.transferInfo.reason", String.valueOf(params.getTransferInfo().getReason()));
                }
                String ucSipTrunk = getAddr().getUcSipTrunk();
                if (ucSipTrunk != null) {
                    vars.put("sys.uc.sip.trunk", ucSipTrunk);
                    // The carrier name is changed only when a participant exists, the trunk is
                    // non-blank and a group name is configured.
                    if ((cdrParticipant != null) && !ucSipTrunk.trim().isEmpty() && !UC_GROUP_NAME.isEmpty()) {
                        cdrParticipant.setCarrierName(UC_GROUP_NAME);
                    }
                }
                Map<Long, SecureValue> cavs = getCDRSession().getCallAttachedVariables();
                if (getLog().isTraceEnabled()) {
                    getLog().debug(getLogID() + " - do outbound AMP processing, carrierGroup=" + carrierGroup + ", sysVars=" + vars + ", cavs=" + cavs);
                } else {
                    getLog().debug(getLogID() + " - do outbound AMP processing, carrierGroup=" + carrierGroup);
                }
                ObjectStorage<CAVFullValue> cavStorage = ccs.getObjectsManager().getCache().getCavs();
                // CAV IDs that the object cache cannot resolve are skipped.
                for (Map.Entry<Long, SecureValue> cav : cavs.entrySet()) {
                    CAVFullValue cavVal = cavStorage.findById(cav.getKey());
                    if (cavVal != null) {
                        String value = cav.getValue().getValue();
                        vars.put(cavVal.getFullName(), value);
                    }
                }
                Map<String, String> ampFields = (Map<String, String>) getCDRSession().getCallAttachedData(CallAttachedData.AMP_FIELDS);
                getLog().tracef("%s - ampFields=%s", getLogID(), ampFields);
                if (ampFields != null) {
                    CRMTable crmTable = ccs.getCRMTable();
                    // The AMP fields map is iterated while holding its monitor. Only fields known
                    // to the CRM table are sent, each converted from database form to UI form and
                    // prefixed with "Customer.".
                    synchronized (ampFields) {
                        for (Map.Entry<String, String> e : ampFields.entrySet()) {
                            String name = e.getKey();
                            CRMFieldInfo info = crmTable.getFieldInfo(name);
                            if (info != null) {
                                Formatter f = FormatterFactory.create(info.getDataType(), info.getRestrictions());
                                String value = f.formatToUI(f.convertFromDB(e.getValue()));
                                vars.put("Customer." + name, value);
                            }
                        }
                    }
                }
                Multimap<String, String> sipHeaders = sipProviderStorage.doOutboundAmpProcessing(carrierGroup, vars);
                getLog().debug(getLogID() + " - outbound AMP processing done, sipHeaders=" + sipHeaders);
                params.setSipHeaders(sipHeaders);
            }
        } catch (Exception e) {
            getLog().warn(getLogID() + " - exception during outbound AMP processing - no sip headers will be added", e);
        }

        // remember dial listener and params
        setDialListenerAndParams(listener, params);
        dropListener = new DropListener();
        channel.addListener(dropListener);
        if (getLog().isDebugEnabled()) {
            getLog().debug(getLogID() + " - Dial to the channel with parameters={" + dialParams + "}");
        }
        // dialStartTs is taken right before dialing for the logged ring time. The "net:" label
        // added to the call is kept on redial and reconnect.
        dialStartTs = System.currentTimeMillis();
        channel.dial(dialListener, dialParams);
        getAppTCall().addLegForChannel(channel, "net:" + dialParams.getNumber());
    }

    /**
     * Outbound setup only records the log leg, call, addresses, caller-ID flag and channel;
     * dialing waits for connectReq in TRM_INITIALIZED.
     */
    private void processSetupReq(AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
        setActiveLogLeg(logLeg);
        setAppTCall(setup.getAppTCall());
        setPairedAndCrmAddrs(srcAddr, setup.getCrmAddr());
        usedCallerID = setup.isUsedCallerID();
        channel = getAddr().getNetworkChannel();
        if (channel == null) {
            throw new NullPointerException("PSTN channel could not be null in address ");
        }
    }

    // internal disconnect processing
    private void sendDisconnectToSelf() {
        //  send disconnect to self
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                hangUp();
            }
        });
    }

    /**
     * Reached from every disconnect path: appDisconnected, pairedLegDisconnected (in a finally
     * block), and the discInd of TRM_INITIALIZED and REJECTED.
     */
    private void releaseResources() {
        // release resource
        getAddr().release(getCCS().getCallManager());
    }

    /**
     * Moves the channel's leg from the old AppTCall to the new one under the same label; with a
     * null or identical call, only the connect info is updated.
     */
    private void processReconnect(AppReconnect conn) {
        AppTCall newTCall = conn.getAppTCall();
        if (newTCall != null && getAppTCall() != newTCall) {
            AppTLeg tLeg = getAppTCall().removeLegForChannel(channel);
            setAppTCall(newTCall);
            getAppTCall().addLegForChannel(channel, tLeg.getLabel());
        }
        setConnectInfo(conn);
    }

    /**
     * Dialing for this leg goes only through connectReq, which dials the channel directly.
     */
    @Override
    public int dial(DialOperationListener listener, DialParams params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNumber() {
        return getAddr().getNumber();
    }

    @Override
    protected CallInfo getCallInfoEx() {
        return null;
    }

    public VoiceChannel getVoiceChannel() {
        return channel;
    }

    // leg processing
    @Override
    protected AppLegState.Type processMsg(AppLegMsg msg, AppLegState.Type curState) throws IncorrectAppLegStateException, Exception {
        AppNetworkLegState handler = states.get(curState);
        return msg.processMsg(this, handler);
    }

    /**
     * Network-side disconnect: detaches from the call and the channel listener and marks the
     * address disconnected. It then tells the log leg with a cause built from the last dial result
     * and releases resources.
     */
    private void appDisconnected() {
        if (channel != null) {
            getAppTCall().removeLegForChannel(channel);
            if (dropListener != null) {
                channel.removeListener(dropListener);
            }
        }
        getAddr().disconnected(SegmentEvent.DISCONNECTED, true);
        getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.dialResult(dialResult != null ? dialResult : DialResult.UNKNOWN_ERROR)));
        releaseResources();
    }

    /**
     * Disconnect requested by the log leg: the call leg and listener are detached at once, and the
     * channel hang-up runs on the executor. releaseResources sits in a finally block, so resources
     * go back even if hangUp throws.
     */
    private void pairedLegDisconnected() {
        // disconnect channel
        getAppTCall().removeLegForChannel(channel);
        if (dropListener != null) {
            channel.removeListener(dropListener);
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    channel.hangUp();
                    getAddr().disconnected(SegmentEvent.DISCONNECTED, false);
                } finally {
                    releaseResources();
                }
            }
        });
    }


    /**
     * Returns true only when a new channel was acquired and dialed. Any other event, or no call
     * data, returns false, and the caller then reports a dial failure. Whether -11 occurred is
     * passed to redialChannel as a flag.
     */
    private boolean processRedial() {
        boolean result = false;
        // dial events -8 and -11 allow a re-dial on another channel
        if (callData != null && (callData.getDialEvent() == -8
                || callData.getDialEvent() == -11)) {
            if (getLog().isDebugEnabled()) {
                getLog().debug(getLogID() + " - process re-dial");
            }
            // try redial to network resource
            AppTLeg tLeg = getAppTCall().removeLegForChannel(channel);
            channel.removeListener(dropListener);
            String attemptedBillingGroup = channel.getBillingGroup();
            channel = getAddr().redialChannel(getCCS().getChannelService(), dialParams.getAnalyze(), callData.getDialEvent() == -11);
            String redialStr = "";
            if (channel != null) {
                redialStr = "redial";
                // new channel have been acquired - redial
                dialListener.setExpired();
                DialOperationListener delegateListener = dialListener.getDelegateListener();
                dialListener = new DialListener(delegateListener);
                channel.addListener(dropListener);
                // remember connection start time
                dialStartTs = System.currentTimeMillis();
                channel.dial(dialListener, dialParams);
                getAppTCall().addLegForChannel(channel, tLeg.getLabel());
                result = true;
            } else {
                result = false;
                getLog().info(getLogID() + " - could not get new channel for re-dial");
                redialStr = "redial-no more channels";
            }
            // One dial-log row is written per attempt, carrying the billing group of the channel
            // that just failed.
            logDialResult(redialStr, attemptedBillingGroup);
        }
        return result;
    }

    /**
     * Uses the current channel's group, which is the redialed one if a redial happened.
     */
    private void logDialSuccess() {
        logDialResult("successful", channel.getBillingGroup());
    }

    private static void logDialResultColumns() {
        dialLogger.debug("  ANI  \t  DNIS   \tApp ring time\tGroup  \tSessionID  \tResult");
    }

    /**
     * The columns are ANI, DNIS, milliseconds since dialStartTs, billing group, session and
     * result. For example, dialing at 1000 ms and logging at 4500 ms records 3500.
     */
    private void logDialResult(String resultStr, String billingGroup) {
        dialLogger.debug("{}\t{}\t{}\t{}\t{}\t{}", dialParams.getAni(), dialParams.getNumber(), System.currentTimeMillis() - dialStartTs, billingGroup,
            getCCSession(), resultStr);
    }

    /**
     * Does nothing without a channel; the hold requestor is derived from the session's campaign.
     */
    public void holdLeg() {
        VoiceChannel channel = getVoiceChannel();
        if (channel != null) {
            Object holdReq = AppUtils.getHoldRequestor(getCCS(), getCCSession().getCampaignID());
            getAppTCall().holdLegForChannel(channel, holdReq);
        }
    }

    public void unholdLeg() {
        VoiceChannel channel = getVoiceChannel();
        if (channel != null) {
            getAppTCall().unholdLegForChannel(channel);
        }
    }

    /**
     * Base handler for this leg type; messages not overridden fall to the defaults in AppLegState.
     */
    private static class AppNetworkLegState extends AppLegState<AppNetworkLeg> {

        AppNetworkLegState(Type type) {
            super(type);
        }

    }

    /**
     * Shared base for TRM_PROCESSING, ORG_PROCESSING, CONNECTED and HOLDING. A disconnect from the
     * network runs appDisconnected, and one requested by the log leg runs pairedLegDisconnected;
     * both end in DISCONNECTED. REJECTED_State does not extend it.
     */
    private static abstract class REJECT_State extends AppNetworkLegState {

        REJECT_State(Type type) {
            super(type);
        }

        @Override
        Type discInd(AppNetworkLeg ctx) {
            ctx.appDisconnected();
            return Type.DISCONNECTED;
        }

        @Override
        Type discReq(AppNetworkLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.pairedLegDisconnected();
            return Type.DISCONNECTED;
        }
    }

    /**
     * The first message decides the direction: setupReq (outbound) leads to TRM_INITIALIZED, and
     * setupInd (inbound) leads to ORG_PROCESSING.
     */
    private static class INIT_State extends AppNetworkLegState {

        INIT_State() {
            super(Type.INIT);
        }

        @Override
        Type setupReq(AppNetworkLeg ctx, AppLogLeg logLeg, AppAddr srcAddr, AppSetup setup) {
            ctx.processSetupReq(logLeg, srcAddr, setup);
            return Type.TRM_INITIALIZED;
        }
        @Override
        Type setupInd(AppNetworkLeg ctx, AppAddr dstAddr) {
            ctx.processSetupInd(dstAddr);
            return Type.ORG_PROCESSING;
        }

    }

    /**
     * Set up but not yet dialed. No listener or call leg exists yet, so a disconnect only releases
     * resources.
     */
    private static class TRM_INITIALIZED_State extends AppNetworkLegState {

        TRM_INITIALIZED_State() {
            super(Type.TRM_INITIALIZED);
        }

        @Override
        Type connectReq(AppNetworkLeg ctx, AppLogLeg logLeg, LegRequest legRequest) {
            ctx.processConnectReq(logLeg, legRequest);
            return Type.TRM_PROCESSING;
        }

        @Override
        Type discReq(AppNetworkLeg ctx, AppLogLeg logLeg, DiscCause discCause) {
            ctx.releaseResources();
            return Type.DISCONNECTED;
        }

        @Override
        Type discInd(AppNetworkLeg ctx) {
            // release channel
            ctx.releaseResources();
            // send disconnect to active leg and wait for disconnect request
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }
    }


    /**
     * A dial is outstanding. On discInd a successful redial keeps this state; otherwise the
     * address gets the CDR dial result and SIP code (-1 without call data) before the full
     * disconnect.
     */
    private static class TRM_PROCESSING_State extends REJECT_State {

        TRM_PROCESSING_State() {
            super(Type.TRM_PROCESSING);
        }

        @Override
        Type discInd(AppNetworkLeg ctx) {
            if (ctx.processRedial()) {
                return getType();
            } else {
                int sipCode = ctx.callData == null ? -1 : ctx.callData.getSipCode();
                ctx.getAddr().dialFailed(dialEventToCdrResult(ctx.callData), sipCode);
            }
            return super.discInd(ctx);
        }

        /**
         * Dial answered: logs success, marks the address connected and acknowledges the log leg's
         * connect request.
         */
        @Override
        Type connectInd(AppNetworkLeg ctx) {
            ctx.logDialSuccess();
            ctx.getAddr().connected();
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.connectReqAck(new AppConnect(ctx.getAddr())));
            return Type.CONNECTED;
        }

        @Override
        Type reconnectReq(AppNetworkLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnect(conn);
            return getType();
        }
    }

    /**
     * Inbound call waiting for the log leg's acknowledgement. If the call was not accepted
     * earlier, it is accepted now, and a -1 return saves a disposition, hangs up through the
     * executor, cancels the connect and moves to REJECT.
     */
    private static class ORG_PROCESSING_State extends REJECT_State {

        ORG_PROCESSING_State() {
            super(Type.ORG_PROCESSING);
        }

        @Override
        Type connectIndAck(AppNetworkLeg ctx, AppLogLeg logLeg, AppConnect conn) {
            if(!ctx.callAnswered) {
                if (ctx.channel.acceptIncomingCall(ctx.getAddr().getChannelParticipant().getId()) == -1) {
                    ctx.getCCSession().saveCDRDisposition(new DispositionData(-17L));
                    ctx.sendDisconnectToSelf();
                    ctx.getAddr().cancelConnect();
                    return Type.REJECT;
                }
            }

            ctx.getAppTCall().addLegForChannel(ctx.channel, "net:" + ctx.getAddr().getNumber());
            ctx.setConnectInfo(conn);
            return Type.CONNECTED;
        }

        /**
         * Only swaps the AppTCall reference, because this state has not yet added the channel to a
         * call through addLegForChannel; that happens in connectIndAck.
         */
        @Override
        Type reconnectReq(AppNetworkLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            AppTCall newTCall = conn.getAppTCall();
            if (newTCall != null && ctx.getAppTCall() != newTCall) {
                ctx.setAppTCall(newTCall);
            }
            ctx.setConnectInfo(conn);
            return getType();
        }
    }

    /**
     * Entered after a failed inbound accept, while the executor hangs up the call; the later
     * discInd releases resources and tells the log leg.
     */
    private static class REJECTED_State extends AppNetworkLegState {

        REJECTED_State() {
            super(Type.REJECT);
        }

        @Override
        Type discInd(AppNetworkLeg ctx) {
            // release channel
            ctx.releaseResources();
            // send disconnect to active leg and wait for disconnect request
            ctx.getActiveLogLeg().onMessage(AppLogLegMsg.discInd(DiscCause.hangUp()));
            return Type.DISCONNECTED;
        }
    }


    /**
     * Active call: a hold request moves to HOLDING, and a reconnect moves the channel to the new
     * call while staying connected.
     */
    private static class CONNECTED_State extends REJECT_State {

        CONNECTED_State() {
            super(Type.CONNECTED);
        }

        @Override
        Type holdReq(AppNetworkLeg ctx, AppLogLeg logLeg) {
            ctx.holdLeg();
            return Type.HOLDING;
        }

        @Override
        Type reconnectReq(AppNetworkLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            ctx.processReconnect(conn);
            return getType();
        }
    }

    /**
     * On hold: unhold returns to CONNECTED. A reconnect always moves the channel leg to the new
     * call and also returns CONNECTED, without calling unholdLeg.
     */
    private static class HOLDING_State extends REJECT_State {

        HOLDING_State() {
            super(Type.HOLDING);
        }

        @Override
        Type unholdReq(AppNetworkLeg ctx, AppLogLeg logLeg) {
            ctx.unholdLeg();
            return Type.CONNECTED;
        }

        @Override
        Type reconnectReq(AppNetworkLeg ctx, AppLogLeg logLeg, AppReconnect conn) {
            AppTLeg tLeg = ctx.getAppTCall().removeLegForChannel(ctx.channel);
            AppTCall newTCall = conn.getAppTCall();
            ctx.setAppTCall(newTCall);
            ctx.getAppTCall().addLegForChannel(ctx.channel, tLeg.getLabel());
            ctx.setConnectInfo(conn);
            return Type.CONNECTED;
        }
    }

    /**
     * Terminal state: late disc or connect indications, such as a dial result from a listener
     * after the leg already disconnected, are only logged and leave the state unchanged.
     */
    private static class DISCONNECTED_State extends AppNetworkLegState {

        DISCONNECTED_State() {
            super(Type.DISCONNECTED);
        }

        @Override
        Type discInd(AppNetworkLeg ctx) {
            ctx.getLog().info(ctx.getLogID() + ": DiscInd message in disconnected state");
            return getType();
        }

        @Override
        Type connectInd(AppNetworkLeg ctx) {
            ctx.getLog().warn(ctx.getLogID() + ": " + AppLegMsg.Type.CONNECT_IND + " message in state " + getType());
            return getType();
        }
    }
}
