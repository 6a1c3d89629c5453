/*
 * Runs an inbound campaign. It registers the campaign's DNIS numbers with the channel service,
 * passing itself as the listener. It admits each incoming call against a per-campaign line counter
 * and hands call tasks to executors. Settings updates resize three ResourceCounters (call lines,
 * visual IVR sessions and universal workflow text sessions) and reconcile the registered DNISes
 * with the configured list. Starting registers every DNIS plus a text-session handler factory with
 * the interaction service, and stopping or ending removes them. Text sessions go through inner
 * handlers that check media type and channel status, reserve a counter slot, then acquire the
 * session, releasing the slot if that fails.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.interfaces.IncomingTaskHandler;
import com.syratec.cc.cm.CallTask;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.interaction.InteractionDnis;
import com.syratec.cc.interaction.InteractionException;
import com.syratec.cc.interaction.IvrInteraction;
import com.syratec.cc.interaction.IvrTextSessionHandler;
import com.syratec.cc.interaction.IvrTextSessionHandlerFactory;
import com.syratec.cc.interaction.MaxTextSessionExceededException;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrNotEnabledException;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignInvalidNumOfLinesException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.InvalidNumberException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.CallConstants;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.ivr.engine.IvrChannelStatus;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.engine.MediaType;
import com.syratec.service.VccServiceUtils;
import com.syratec.telecom.CallData;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.interfaces.DNISListener;
import com.syratec.util.ResourceCounter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.jcip.annotations.GuardedBy;

/**
 * Inbound CM is responsible for campaign lifecycle and to receive incoming calls from Network Agent
 */
public class InboundCampaignMgr
    extends CampaignMgr<IncommingTask<?>> implements IncomingTaskHandler,
                                                     CampaignAttributes,
                                                     CallConstants,
                                                     DNISListener,
                                                     IvrTextSessionHandlerFactory {

    private static final String RCSID = "$Id$";

    /**
     * Maps each registered DNIS name to its value. registerCallDnis fills it and onIncomingCall
     * reads it to attach the DNIS value to the new call. It is a concurrent map, so lookups need
     * no lock.
     */
    private final Map<String, DNISValue> dnisValueMap = new ConcurrentHashMap<>();

    /**
     * Names currently registered with the channel service; updateDnises compares it with the
     * configured list to decide what to add and remove.
     */
    @GuardedBy("campaignLock") private final Set<String> activeDNISes = new HashSet<>();

    private final CampaignSwithoverController campaignSwithoverController;
    /**
     * Set before any DNIS is registered, so unregisterAllDnises still removes the listener after a
     * partial registration failure. Cleared after unregistering, so the second of the STOPPING and
     * ENDED calls does nothing.
     */
    private boolean dnisListenerRegistered = false;

    /**
     * Created lazily by onCampaignSettingsUpdated and null until then; while null, the
     * text-session handlers skip the limit check entirely.
     */
    private volatile ResourceCounter numVivrSessionsCounter;
    private volatile ResourceCounter numUniversalWfSessionsCounter;

    /**
     * Supplies the per-media-type channel status that verifySession checks before any text session
     * is handled.
     */
    private final IvrChannelStatusProvider ivrChannelStatusProvider;

    public InboundCampaignMgr(
        CallCenterService ccs,
        CampaignsStateListener listener,
        Long campaignId,
        boolean isStarting) throws CampaignException {
        super(ccs, listener, campaignId, isStarting);
        this.campaignSwithoverController = new InboundCampaignSwithoverController(this);
        // The method reference evaluates ccs.getConfigManager() once, here, but calls
        // getIvrChannelConfig on that manager each time the provider needs the configuration.
        this.ivrChannelStatusProvider = IvrChannelStatusProvider.create(ccs.getConfigManager()::getIvrChannelConfig);
    }

    @Override
    protected void onStateSTOPPING() {
        // DNIS and text-session registrations are dropped before the base class handles the state
        // change, so no new calls or sessions arrive during it.
        unregisterAllDnises();
        super.onStateSTOPPING();
    }

    @Override
    protected void onStateENDED() {
        unregisterAllDnises();
        super.onStateENDED();
    }


    @Override
    void onBeforeShutdown() {
        // Do nothing
    }

    @Override
    public void handleTransferCallTask(final CallTask callTask,
                                       final Long lastTransferrerAgentId) {
        log.info("Handle transfer call=" + callTask + ", lastTransferrerAgentId=" + lastTransferrerAgentId);
        // Each transferred call gets its own executor, which also receives the agent who last
        // transferred it.
        new TransferredCallExecutor(
            this,
            callTask,
            lastTransferrerAgentId
        ).startExecution();
    }

    @Override
    public void handleIncomingCallTask(final CallTask callTask) {
        log.info("Handle incoming call=" + callTask);
        new IncomingCallExecutor(this, callTask).startExecution();
    }

    @Override
    public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
        log.info(" Incoming call: " + event);
        // Starts empty so the rejection result in the catch block still has a value when getCallID
        // throws.
        String callSessionId = "";
        Call call;

        // Any failure while reading the call id rejects the call before a line is reserved, so
        // nothing needs releasing.
        try {
           callSessionId = data.getCallID();
           call = null;
        } catch (Throwable e) {
            log.error("error while creating guid during onIncomingCall", e);
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, callSessionId);
        }
        try {
          // campaignLines is null until the first settings update, and then calls are admitted
          // without a line limit. A negative result from get is treated as no free line. The line
          // is reserved under the call's session id, which every failure path releases.
          if (campaignLines != null) {
            // try to get new line
            int line = campaignLines.get(callSessionId, 1);
            if (line < 0) {
              throw new InsufficientCallResourcesException(" Rejecting incoming call " +
                                                               event +
                                                               " due to maximum campaign call count - " +
                                                               campaignLines);
            }
          }

            // create inbound call object
            call = getCallManager().createInboundCallObject(
                callSessionId, this, event,getDNISValue(event.getDNIS()), campaignLines
            );

            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_ACCEPTED, callSessionId);

        } catch (InsufficientCallResourcesException e) {
            // On the busy path, the reserved line is released and the rejection is recorded
            // through rejectCall with disposition -35. The network gets BUSY rather than REJECTED.
            log.warn(e.getMessage());
            // release line
            if (campaignLines != null) {
                campaignLines.release(callSessionId);
            }
            // reject call
            rejectCall(
                ((PstnChannel) event.getChannel()).getANI(),
                event.getDNIS(),
                event.getGroup(),
                -35L
            );
            return new IncomingNotificationResult(IncomingCallAck.BUSY, callSessionId);
        } catch (Exception e) {
            // A caller hanging up is not logged as an error but is otherwise handled like any
            // other failure.
            if (!(e instanceof CallerDisconnectedException)) {
                log.error(" Error while add handle incoming call request on " + event, e);
            }

            if (campaignLines != null) {
                campaignLines.release(callSessionId);
            }

            // hangup call
            if (call != null) {
                call.hangUp();
                // A call object that was already created is hung up and gets disposition -17
                // before cleanup.
                this.getCallCenterService().getCampaignController().setDisposition(new DispositionSetterDataImpl(
                    campaignId,
                    call.getCDRSession(),
                    -17L,
                    System.currentTimeMillis()
                ));
            }
            // Runs for every failure in this branch, whether or not a call object exists.
            onEnd(callSessionId);

            // A billing-number problem is only logged, while an account error is passed on to
            // onAccountException with its message. Both still end in a rejection.
            if (e instanceof InvalidNumberException) {
                log.error("The call " + callSessionId
                          + " was dropped because there are some problems " +
                          "with calculation of billing...");
            } else if (e instanceof AccountException) {
                onAccountException(e.getMessage());
            }

            // various specific handling is done just to have different log
            // stacks, now at lovest level always return this
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, callSessionId);
        }
    }


     /**
      * Reject incoming call without call object and record the given disposition for it.
      */
     private void rejectCall(String ani, String dnis, String carrierName, long disposition) {
         // Builds a CDR session and a PSTN participant stamped with the same time and marks the
         // participant disconnected at once. It then sets the disposition so the rejected call
         // still shows in statistics. Any failure is only logged, so a rejection never throws back
         // into onIncomingCall.
         try {
             // create statistics session for rejected call
             long timeStamp = System.currentTimeMillis();
             CDRSession session =  ccs.getCallLog().
                 createSession(SessionParams.builder(CallType.INBOUND).
                     setCreateTime(timeStamp).
                     setCampaignId(campaignId).build());

             PSTNParticipant participant = session.createPSTNParticipant(
                 PSTNParticipantParams.builder(CallType.INBOUND).
                     setCreateTime(timeStamp).
                     setANI(ani).
                     setDNIS(dnis).
                     build());

             participant.setCarrierName(carrierName);
             participant.disconnected(timeStamp, false);

             ccs.getCampaignController().setDisposition(new DispositionSetterDataImpl(
                 campaignId,
                 session,
                 participant,
                 disposition,
                 System.currentTimeMillis()
             ));
        } catch (Exception e) {
            log.error("Call rejecting failed: could not create LoggedCall." +
                    "Statistics will not be collected for this call", e);
        }
    }

    /**
     * Adds the task only while the campaign is in the RUNNING state.
     */
    /*package*/ final boolean addTaskIfRunning(IncommingTask<?> task) {

        // The RUNNING test and addTask go to the state manager together as one compareAndDo call,
        // which runs the add only when the state is RUNNING; its boolean result is returned.
        return getCampaignStateMgr().compareAndDo(CampaignState.RUNNING, () -> addTask(task));
    }

    /*package*/ final boolean makeActionIfRunning(Runnable action) {

        // Same pattern for any action; action::run adapts the Runnable to whatever functional type
        // compareAndDo takes.
        return getCampaignStateMgr().compareAndDo(CampaignState.RUNNING, action::run);

    }

    @Override
    public void onCampaignSettingsUpdated() throws CampaignException {
        if(log.isTraceEnabled()) {
            log.trace("Entering onCampaignUpdated");
        }

        // Each counter is created once, named after the campaign id, and later updates only change
        // its maximum. Reservations already held by session id stay with the same counter object.
        if (campaignLines == null) {
            campaignLines = new ResourceCounter("CampaignId=" + campaign.getId());
        }
        campaignLines.setMax(campaign.getNumLines());
        if (numVivrSessionsCounter == null) {
            numVivrSessionsCounter = new ResourceCounter("CampaignId=" + campaign.getId() + "_VivrSessions");
        }
        numVivrSessionsCounter.setMax(campaign.getMaxNumVivrSessions());
        if (numUniversalWfSessionsCounter == null) {
            numUniversalWfSessionsCounter = new ResourceCounter("CampaignId=" + campaign.getId() + "_UniversalWfSessions");
        }
        numUniversalWfSessionsCounter.setMax(campaign.getMaxNumUniversalWfSessions());
        // Runs last, so the DNIS reconciliation sees the settings just applied.
        updateDnises();
    }

    @Override
    protected void setDialProfile(DialProfileFullValue newDialProfile)
        throws CampaignException {
        super.setDialProfile(newDialProfile);
        // A priority below 1 is replaced by 10, so a profile with priority 0 or -3 ends up at 10.
        if (dialProfile.getCallPriority() < 1) {
            dialProfile.setCallPriority(10);
        }

        log.info(toStringExtended());
        log.info("Setting dial profile completed.");
    }

    @Override
    protected AbstractIvrScheduler createIvrScheduler(CampaignSettings campaign) throws CampaignException {
        // The inbound scheduler is built by the configured factory from the campaign's IVR
        // schedule.
        return ccs.getConfigManager().getIvrSchedulerFactory().createInboundScheduler(campaign.getIvrSchedule(), log);
    }

    @Override
    public boolean isTrainingMode() {
        //todo should we define this for inbound???
        return false;
    }

    @Override
    protected String getLoggerName() {
        // Prefixes the base logger name with "campaign.inbound".
        return "campaign.inbound" + super.getLoggerName();
    }

    @Override
    protected void onBeforeStart(PDCampaignValue campaignValue, boolean isDomainDeploying) throws CampaignException {
        // The campaign value is applied first so that registerAllDnises reads the new DNIS list.
        // isDomainDeploying is passed as silentStart, letting a deploying domain start with no
        // DNIS.
        onCampaignUpdated(campaignValue);
        registerAllDnises(isDomainDeploying);
    }

    @Override
    public final void reset() throws IllegalCampaignStateException {
        // The whole reset is delegated to ResetInboundCampaignTask, which receives this manager.
        ResetInboundCampaignTask.execute(this);
    }

    @Override
    public void resetCampaignDispositions(
            final Collection<? extends Number> dispositions, final long after, final long before,
            final Consumer<Boolean> processor) throws IllegalCampaignStateException {
        // This method should not be called from InboundCampaignMgr.
        // TODO: Remove unnecessary resets dispositions methods from parent classes.
    }

    private DNISValue getDNISValue(String dnis) {
        // Returns null for a DNIS that has no entry.
        return dnisValueMap.get(dnis);
    }

    private void registerAllDnises(boolean silentStart) throws CampaignException {
        log.info("Preparing dnis lookup set...");

        Collection<DNISValue> dnisList = campaign.getDNISs();
        // An empty DNIS list stops the start unless it is silent or a text channel can take
        // sessions. In that case a system message is persisted before IncompleteCampaignData is
        // thrown.
        if(dnisList.isEmpty() && !silentStart && !allowedToStartWithoutDnis()) {
            log.info("Cannot start campaign, no DNIS has been set");
            persistanceMgr.updateSysMsg("Cannot start campaign, no DNIS has been set");
            throw new IncompleteCampaignData(
                    "No DNIS set for campaign", IncompleteCampaignData.ReasonCode.NO_DNIS_SET_FOR_CAMPAIGN);
        }

        dnisListenerRegistered = true;
        // The lookup map is rebuilt from scratch on every full registration.
        dnisValueMap.clear();

        // The text-session factory is registered before the call DNISes, so a failure in
        // registerCallDnises leaves it registered and the set flag lets unregisterAllDnises remove
        // it.
        registerIvrTextSessionDnis();
        registerCallDnises(dnisList);
        log.info("dnis lookup set ");
    }

    private boolean allowedToStartWithoutDnis() {
        // True when the visual channel is enabled and the VIVR maximum is above 0, or when any
        // text channel is enabled and the UWF maximum is above 0. For example, with visual
        // enabled, a VIVR maximum of 2 and no DNIS, the campaign may start.
        IVRChannelConfig ivrChannelConfig = ccs.getConfigManager().getIvrChannelConfig();

        return (ivrChannelConfig.isVisualChannelEnabled() && (campaign.getMaxNumVivrSessions() > 0)) ||
                (ivrChannelConfig.isAnyTextChannelEnabled() && (campaign.getMaxNumUniversalWfSessions() > 0));
    }

    private void registerCallDnises(Iterable<DNISValue> dnisValues) throws CampaignException {
        try {
            // forEach stops at the first RuntimeException, leaving the DNISes before it
            // registered. The error is logged, a system message is stored and the exception is
            // wrapped in a CampaignException.
            dnisValues.forEach(this::registerCallDnis);
        } catch (RuntimeException e) {
            log.error("Error while adding dnis listeners: ", Iterables.toString(dnisValues), e);
            persistanceMgr.updateSysMsg("Could not listen for incoming calls on selected dnis");
            throw new CampaignException("Could not listen for calls on valid DNIS", e);
        }
    }

    private VisualIvrCampaignTaskExecutor startScheduledTextIvrScript(
        VisualIvrSession session, Map<VariableId, String> initVars) {
        // Each session gets a new executor, started at once, which is returned so the caller can
        // read its init result.
        VisualIvrCampaignTaskExecutor vivrTaskExecutor = new VisualIvrCampaignTaskExecutor(this, initVars, session);
        vivrTaskExecutor.startExecution();
        return vivrTaskExecutor;
    }



    private void registerIvrTextSessionDnis() {
        log.debug("Register IVR text session dnis");
        IvrInteraction vIvrService = getInteractionService();
        log.debug("Found interaction service " + vIvrService);
        // The service lookup returns null on failure, and then no text-session factory is
        // registered while call DNISes still are.
        if (vIvrService != null) {
            // The key is built from domain id and campaign id, the same way as in
            // unregisterIvrTextSessionDnis, so both refer to the same registration.
            InteractionDnis dnis = new InteractionDnis(getDomainId(), getCampaignId());
            log.debug("Registering IVR text session handler factory with dnis " + dnis);
            vIvrService.registerTextSessionHandlerFactory(dnis, this);
        }
    }

    private void unregisterIvrTextSessionDnis() {
        IvrInteraction vIvrService = getInteractionService();
        if (vIvrService != null) {
            InteractionDnis dnis = new InteractionDnis(getDomainId(), getCampaignId());
            vIvrService.unregisterTextSessionHandlerFactory(dnis);
        }
    }

    private IvrInteraction getInteractionService() {
        try {
            // Any exception during lookup is logged and turned into null.
            return (IvrInteraction) VccServiceUtils.getService("Interaction");
        } catch(Exception ex) {
            log.warn("Could not find interaction service for domain=" + domainId, ex);
            return null;
        }
    }


    private void unregisterAllDnises() {

        if(dnisListenerRegistered) {
            log.debug("Try to removeDNISListener()...");
            // activeDNISes is cleared together with the listener removal, so the set no longer
            // lists names from this registration.
            channelService.removeDNISListener(this);
            activeDNISes.clear();
            unregisterIvrTextSessionDnis();
            dnisListenerRegistered = false;
            log.debug("removeDNISListener() done.");
        }
    }

    private void unregisterCallDnises(Iterable<String> dnisNames) throws CampaignException {
        try {
            // Same first-failure behaviour as registerCallDnises: names before the failing one
            // stay unregistered and a CampaignException is thrown.
            dnisNames.forEach(this::unregisterCallDnis);
        } catch (RuntimeException e) {
            log.error("Error while remove dnis listeners: ", Iterables.toString(dnisNames), e);
            persistanceMgr.updateSysMsg("Could not stop listening for incoming calls on selected dnis");
            throw new CampaignException("Could not stop listening for calls on valid DNIS");
        }

    }

    private void registerCallDnis(DNISValue dnis) {
        String dnisName = dnis.getName();

        log.debug("Try to addDNISListener(): ", dnisName);
        // The map entry is written before the listener is added, so the DNIS value is already
        // there when calls for this DNIS can arrive. Bit 17 of the DNIS flags is passed to
        // addDNISListener as is.
        dnisValueMap.put(dnisName, dnis);
        channelService.addDNISListener(dnisName, this, domainId, FlagsUtil.isSet(dnis.getFlags(), 17));
        log.debug("addDNISListener() done.");

        // Added to the active set only after addDNISListener returns, so a failed registration is
        // not tracked as active.
        activeDNISes.add(dnisName);
        log.info("Added dnis ", dnisName, " to channel service.");

    }

    private void unregisterCallDnis(String dnisName) {
        log.debug("Try to removeListenersForDNIS(): ", dnisName);
        // Removes every listener registered for this DNIS name, not only this campaign's listener
        // object.
        channelService.removeListenersForDNIS(dnisName);
        log.debug("removeListenersForDNIS() done.");

        activeDNISes.remove(dnisName);
        log.info("Remove dnis ", dnisName, " from channel service.");
    }

    private void updateDnises() throws CampaignException {
        // Registrations change only while the state says the campaign should run; otherwise the
        // next start registers the full list.
        if (getCampaignState().shouldRun()) {
            Map<String, DNISValue> toReg = new HashMap<>();
            List<String> toUnreg = new LinkedList<>();

            // Example: configured {A,B} and active {B,C}. toReg starts as {A,B}. B is removed from
            // toReg as unchanged and C, which is missing from it, goes to toUnreg. C is then
            // unregistered and only A is registered.
            for (DNISValue dnis : campaign.getDNISs()) {
                toReg.put(dnis.getName(), dnis);
            }

            for (String dnisName : activeDNISes) {
                if (toReg.remove(dnisName) == null) {
                    toUnreg.add(dnisName);
                }
            }

            unregisterCallDnises(toUnreg);
            // toReg now contains all dnises that did not change, it's OK to register
            // all dnis - no "already registered" exception will be generated
            registerCallDnises(toReg.values());
        }

    }


    @Override
    public void canStart(PDCampaignValue campaign,
        final boolean isDomainDeploying) throws CampaignException {

        super.canStart(campaign, isDomainDeploying);
        if (campaign.getNumLines() < 0) {
            throw CampaignInvalidNumOfLinesException.negativeNumberOfInboundLines();
        }
        if (campaign.getMaxNumVivrSessions() < 0) {
            throw CampaignInvalidNumOfLinesException.negativeNumberOfVivrSessions();
        }
        if (campaign.getMaxNumUniversalWfSessions() < 0) {
            throw CampaignInvalidNumOfLinesException.negativeNumberOfUniversalWfSessions();
        }
        if (campaign.getNumLines() == 0 && campaign.getMaxNumVivrSessions() == 0
            && campaign.getMaxNumUniversalWfSessions() == 0) {
            throw CampaignInvalidNumOfLinesException.zeroInboundLinesAndTextSessionsConfigured();
        }




    }


    /**
     * set disposition the call
     */
    @Override
    public DispositionResult setDisposition(CDRSession cdrSession, DispositionSetting dispositionSetting) {
        // The task is found by the CDR session UUID and cancelled if present. dispositionSetting
        // is not read, and the result is always a new, empty DispositionResult.
        String sessionId = cdrSession.getUUID();

        CampaignTask ct = getTask(sessionId);
        if (ct != null) {
            ct.cancel();
        }
        return new DispositionResult();
    }

    @Override
    public void accept(CampaignVisitor campaignVisitor) {
        // Double dispatch: the visitor's overload for this concrete type is chosen.
        campaignVisitor.visit(this);
    }

    public Collection<DNISValue> getDNISs() {
        return campaign.getDNISs();
    }

    @Override
    public CampaignSwithoverController getCampaignSwitchoverController() {
        return campaignSwithoverController;
    }


    /**
     * Creates the handler for IVR text session acquire/release of the given media type.
     */

    @Override
    public IvrTextSessionHandler createHandlerFor(MediaType ivrMediaType) {

        // Null fails with NullPointerException and VOICE with IllegalArgumentException. VISUAL
        // gets the VIVR handler, and any other media type gets a UWF handler bound to that type.
        Preconditions.checkNotNull(ivrMediaType);
        Preconditions.checkArgument(ivrMediaType != MediaType.VOICE, "Cannot create TEXT session handler for " + MediaType.VOICE);
        return (ivrMediaType == MediaType.VISUAL) ? new VivrTextSessionHandler() : new UwfTextSessionHandler(ivrMediaType);
    }

    private void verifySession(VisualIvrSession session, MediaType expectedChannelType) throws VisualIvrNotEnabledException {
        // Session and id must be non-null and the session's media type must equal the expected
        // one. The channel must also be enabled for the domain, and both handlers throw
        // VisualIvrNotEnabledException if it is not.
        Preconditions.checkNotNull(session, "session");
        Preconditions.checkNotNull(session.getId(), "session.getId()");
        Preconditions.checkArgument(expectedChannelType == session.getMediaType(), "Cannot handle sessions with media type " + session.getMediaType() + " != " + expectedChannelType);

        IvrChannelStatus channelStatus = ivrChannelStatusProvider.getStatusFor(session.getMediaType());
        if(!channelStatus.isChannelEnabledForDomain()) {
            throw new VisualIvrNotEnabledException("Channel '" + session.getMediaType() + "' is not enabled for account");
        }
    }




    /**
     * Handles visual IVR sessions using the VIVR counter and the VIVR session manager.
     */
    private class VivrTextSessionHandler implements IvrTextSessionHandler {
        @Override
        public VisualIvrCampaignTaskExecutor.VisualIvrInitResult handleIvrTextSession(VisualIvrSession session, Map<VariableId, String> initVars) throws VisualIvrNotEnabledException {
            verifySession(session, MediaType.VISUAL);
            return startScheduledTextIvrScript(session, initVars).getVisualIvrInitResult();
        }

        @Override
        public void acquireIvrTextSession(VisualIvrSession session) throws InteractionException {
            verifySession(session, MediaType.VISUAL);
            log.debug("Try to get VIVR session: " + session.getId());
            String sessionId = session.getId();
            // A slot is reserved under the session id before the manager is asked. A negative
            // result means the VIVR limit is reached, and a null counter means no limit.
            if (numVivrSessionsCounter != null) {
                int line = numVivrSessionsCounter.get(sessionId, 1);
                if (line < 0) {
                    throw new MaxTextSessionExceededException("Maximum campaign VIVR sessions has been reached");
                }
            }
            try {
                getCallCenterService().getVivrSessionManager().acquireTextSession(sessionId);
                log.debug("Acquired VIVR session: " + sessionId);
            } catch (InteractionException e) {
                releaseIvrTextSession(sessionId);
                throw e;
            } catch (Exception e) {
                releaseIvrTextSession(sessionId);
                throw new InteractionException("Error while acquiring VIVR session", e);
            }
        }

        @Override
        public void releaseIvrTextSession(String sessionId) {
            log.debug("Release VIVR session: " + sessionId);

            // The counter slot is released first and is skipped when the counter is still null;
            // the manager is always asked to release.
            if (numVivrSessionsCounter != null) {
                numVivrSessionsCounter.release(sessionId);
            }
            getCallCenterService().getVivrSessionManager().releaseTextSession(sessionId);
        }
    }

    /**
     * Handles one text media type other than VOICE and VISUAL, sharing the universal workflow
     * counter and session manager across those types.
     */
    private class UwfTextSessionHandler implements IvrTextSessionHandler {

        private final MediaType ivrMediaType;

        private UwfTextSessionHandler(MediaType ivrMediaType) {
            this.ivrMediaType = ivrMediaType;
        }

        @Override
        public VisualIvrCampaignTaskExecutor.VisualIvrInitResult handleIvrTextSession(VisualIvrSession session, Map<VariableId, String> initVars) throws VisualIvrNotEnabledException {
            verifySession(session, ivrMediaType);
            return startScheduledTextIvrScript(session, initVars).getVisualIvrInitResult();
        }

        @Override
        public void acquireIvrTextSession(VisualIvrSession session) throws InteractionException {
            verifySession(session, ivrMediaType);
            log.debug("Try to get UWF session: " + session.getId());
            String sessionId = session.getId();
            if (numUniversalWfSessionsCounter != null) {
                // Same reservation rule as the VIVR handler, but against the UWF counter.
                int line = numUniversalWfSessionsCounter.get(sessionId, 1);
                if (line < 0) {
                    throw new MaxTextSessionExceededException("Maximum campaign text interactions has been reached");
                }
            }
            try {
                getCallCenterService().getUniversalWfSessionManager().acquireTextSession(sessionId);
                log.debug("Acquired UWF session: " + sessionId);
            } catch (InteractionException e) {
                // As in the VIVR handler, the slot and session are released before the error is
                // passed on.
                releaseIvrTextSession(sessionId);
                throw e;
            } catch (Exception e) {
                releaseIvrTextSession(sessionId);
                throw new InteractionException("Error while acquiring UWF session", e);
            }
        }

        @Override
        public void releaseIvrTextSession(String sessionId) {
            log.debug("Release UWF session: " + sessionId);

            if (numUniversalWfSessionsCounter != null) {
                numUniversalWfSessionsCounter.release(sessionId);
            }
            getCallCenterService().getUniversalWfSessionManager().releaseTextSession(sessionId);
        }
    }

    /**
     * Returns null before the first settings update.
     */
    public ResourceCounter getNumVivrSessionsCounter() {
        return numVivrSessionsCounter;
    }

    public ResourceCounter getNumUniversalWfSessionsCounter() {
        return numUniversalWfSessionsCounter;
    }
}
