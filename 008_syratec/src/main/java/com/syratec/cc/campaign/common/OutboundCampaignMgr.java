/*
 * Manages an outbound campaign in preview or predictive dialing mode on top of the base outbound
 * manager. Campaign flags, or else the domain configuration, decide whether preview tasks may be
 * interrupted by calls and voicemails. These flags feed areTasksInterraptable and the preview ACD
 * route, which is built on start and rebuilt on settings or domain changes. Each dial profile
 * change installs a new dialer, and process asks that dialer how many calls to create and records
 * whether the campaign waits for numbers or agents. The lock guards the account-exception, stats
 * reset, domain and dialing-priority handlers.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.acd.AcdRouteBuilder;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.SkillTransferAlgorithm;
import com.syratec.cc.campaign.DBInfoProvider;
import com.syratec.cc.campaign.common.ivrbuilder.OutboundIvrBuilderUtils;
import com.syratec.cc.campaign.impl.cc.interfaces.VccEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.interfaces.outbound.OutboundStatus;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CallConstants;
import com.syratec.inf.interfaces.FlagsUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class OutboundCampaignMgr extends BaseOutboundCampaignMgr implements CampaignAttributes, CallConstants {

    private static final String RCSID = "$Id: //releases/7.X/mainframe/zion/source/java/com/syratec/cc/campaign/outbound/OutboundCampaignMgr.java#10 $";

    /**
     * Whether preview tasks may be interrupted by calls; set in the constructor and refreshed on
     * settings and domain updates.
     */
    private boolean previewInterraptableByCalls = false;

    private boolean previewInterraptableByVMs = false;

    /**
     * Null until onStateSTARTED first builds it; settings and domain updates rebuild it only when
     * it is non-null.
     */
    private AcdRouteConfig previewAcdRouteConfig = null;

    /**
     * Cached training flag; onCampaignSettingsUpdated refuses to flip it while the campaign runs,
     * and getCallType uses it to choose the TEST_ call types.
     */
    private boolean isTrainingMode = false;

    @Override
    protected String getLoggerName() {
        return "campaign.outbound" + super.getLoggerName();
    }

    public AcdRouteConfig getPreviewAcdRouteConfig() {
        return previewAcdRouteConfig;
    }

    public OutboundCampaignMgr(VccEnvironment vccEnvironment, UpdateNotificationListenerFactory updateListenerFactory,
                               DBInfoProvider dbInfoProvider,
                               CampaignsStateListener listener, Long campaignId, boolean isStarting) throws CampaignException {
        super(vccEnvironment, updateListenerFactory, dbInfoProvider, listener, campaignId, isStarting);

        // Campaign-specific interrupt flags win when the campaign flags ask for them; otherwise
        // the domain-wide defaults apply.
        if (CampaignUtils.isPreviewInterruptUseSpecificSettings(campaign.getFlags())) {
            previewInterraptableByCalls = CampaignUtils.isPreviewTaskInterruptableByCalls(campaign.getFlags());
            previewInterraptableByVMs = CampaignUtils.isPreviewTaskInterruptableByVMs(campaign.getFlags());
        } else {
            DomainConfig domainConfig = ccs.getConfigManager().getDomainConfig();
            previewInterraptableByCalls = domainConfig.getPreviewInterruptibleByCalls();
            previewInterraptableByVMs = domainConfig.getPreviewInterruptibleByVoicemails();
        }
    }

    @Override
    protected void setDialProfile(DialProfileFullValue newDialProfile) throws CampaignException {
        super.setDialProfile(newDialProfile);

        CampaignAttributes.DialingMode dialingMode = getDialingMode();
        // Campaign mode 0 combined with preview dialing forces call priority 50 onto the profile
        // after the base class has stored it.
        if (campaign.getMode() == 0 && dialingMode == CampaignAttributes.DialingMode.PREVIEW) {
            dialProfile.setCallPriority(50);
        }

        // Installs a dialer for the current dialing mode and wakes the campaign, on every profile
        // change.
        updateDialer();
    }

    @Override
    protected void onCampaignSettingsUpdated() throws CampaignException {
        boolean isNewModeTraining = CampaignUtils.isTrainingMode(campaign);
        // The check runs before any field is touched, so a rejected training-mode change while
        // running leaves the interrupt flags, route and prioritization unchanged.
        if (isTrainingMode != isNewModeTraining && getCampaignState().isRunning()) {
            throw new CampaignException("It is impossible either enable/disable \"Training\" mode for running campaigns");
        }
        isTrainingMode = isNewModeTraining;
        if (CampaignUtils.isPreviewInterruptUseSpecificSettings(campaign.getFlags())) {
            previewInterraptableByCalls = CampaignUtils.isPreviewTaskInterruptableByCalls(campaign.getFlags());
            previewInterraptableByVMs = CampaignUtils.isPreviewTaskInterruptableByVMs(campaign.getFlags());
        } else {
            DomainConfig domainConfig = ccs.getConfigManager().getDomainConfig();
            previewInterraptableByCalls = domainConfig.getPreviewInterruptibleByCalls();
            previewInterraptableByVMs = domainConfig.getPreviewInterruptibleByVoicemails();
        }
        // Before the first start there is no route to refresh; onStateSTARTED builds it from the
        // current flags.
        if (previewAcdRouteConfig != null) {
            updatePreviewACDConfig();
        }
        // The dispatcher gets the current priority and ratio on every settings update, even when
        // neither changed.
        cmDispatcher.updateCampaignPrioritization(this, campaign.getDialingPriority(), campaign.getDialingRatio());
    }

    @Override
    public boolean isTrainingMode() {
        return isTrainingMode;
    }

    private void updatePreviewACDConfig() {

        // A queue timeout of Integer.MAX_VALUE leaves queued preview tasks waiting without a
        // practical limit, and agents who don't answer are placed on break.
        AcdRouteBuilder routeBuilder = AcdRouteConfig.builder()
                .setDialTimeout(OutboundCampaignConstants.AGENT_DIAL_TIME * 1000)	// timeout new launched agents after 20 seconds
                .setQueueTimeout(Integer.MAX_VALUE)
                .setPlaceOnBreakIfNoAnswer(true);

        SkillTransferAlgorithm skillTransferAlgorithm = OutboundIvrBuilderUtils.createSkillTransferAlgorithm(campaign);

        // With no configured skills, any agent may take preview tasks, using the same transfer
        // algorithm.
        if (skills != null && !skills.isEmpty()) {
            routeBuilder.setTargetSkill(skills, skillTransferAlgorithm);
        } else {
            routeBuilder.setTargetAnyAgent(skillTransferAlgorithm);
        }

        // Both flags give CALL and VOICEMAIL interrupts, a single flag gives just that type, and
        // neither flag sets no interrupts.
        if (previewInterraptableByCalls && previewInterraptableByVMs) {
            routeBuilder.setInterruptsBy(AcdTaskType.CALL, AcdTaskType.VOICEMAIL);
        } else if (previewInterraptableByCalls) {
            routeBuilder.setInterruptsBy(AcdTaskType.CALL);
        } else if (previewInterraptableByVMs) {
            routeBuilder.setInterruptsBy(AcdTaskType.VOICEMAIL);
        }

        previewAcdRouteConfig = routeBuilder.build();


        log.info(this, "Updated preview ACD config, config: ", previewAcdRouteConfig);
    }

    /**
     * Builds the preview ACD config, then starts the campaign and registers it with the dispatcher.
     */
    @Override
    protected void onStateSTARTED() {
        log.debug(this, "entering OutboundCampaignMgr::onStateSTARTED");
        // Built before the base start and dispatcher registration; once it exists, later settings
        // and domain updates rebuild it too.
        updatePreviewACDConfig();

        super.onStateSTARTED();
        cmDispatcher.start(this, campaign.getDialingPriority(), campaign.getDialingRatio());
    }

    /**
     * Used on Stopping state to cancel preview tasks that weren't assigned to agents.
     * Cancellation runs on the scheduled thread pool.
     */
    private void dropUnassignedPreviewTasks() {
        // Preview tasks are snapshotted on the calling thread and cancelled later in one job; each
        // cancel has its own catch, so one failure doesn't skip the rest.
        final ArrayList<OutboundPreviewTask> previewTasks = new ArrayList<OutboundPreviewTask>();
        for (CampaignTask ct : getActiveTasks()) {
            if (ct instanceof OutboundPreviewTask) {
                previewTasks.add((OutboundPreviewTask) ct);
            }
        }

        // No job is submitted when there are no preview tasks.
        if (previewTasks.size() > 0) {
            getCampaignController().getScheduledThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    for (OutboundPreviewTask ct : previewTasks) {
                        try {
                            log.debug("Drop task: " + ct);
                            ct.cancelUnassignedTask();
                        } catch (Exception e) {
                            log.error("Error when dropping task: " + ct, e);
                        }
                    }
                }
            });
        }

    }

    // Starts dialing when the dialer allows it, or records that the campaign waits for numbers or agents
    @Override
    public void process() {
        long now = System.currentTimeMillis();
        Dialer actualDialer = dialer; // local copy of the field
        // Without a dialer or when its simple restrictions fail, neither waiting status is
        // touched.
        if (actualDialer != null && actualDialer.checkSimpleDialingRestrictions()) {
            int callsToCreate = actualDialer.paData.calculateCallsToCreate(now);
            if (callsToCreate > 0) {
                int numRecords = numberListManager.getDialingController().getAndCheckCacheStatus();
                // The dialer's target is cut to the cached record count: 5 calls wanted with 3
                // records leaves 3, while 0 records marks WAITING_FOR_NUMBERS without dialing.
                if (numRecords < callsToCreate) {
                    actualDialer.paData.resetCallsToCreate(numRecords);
                }
                if (numRecords == 0) {
                    registryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
                } else {
                    actualDialer.initiateDialing();
                    unregistryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
                }
                // Any positive call count clears WAITING_FOR_AGENTS, whether or not numbers were
                // available.
                unregistryOutboundStatus(OutboundStatus.WAITING_FOR_AGENTS);
            } else {
                // Zero calls to create is recorded as waiting for agents and clears the numbers
                // status.
                registryOutboundStatus(OutboundStatus.WAITING_FOR_AGENTS);
                unregistryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
            }
        }
    }

    @Override
    protected void onStateSTOPPING() {
        super.onStateSTOPPING();

        dropUnassignedPreviewTasks();
    }

    @Override
    protected void onStateENDED() {
        super.onStateENDED();
        // Cleared after the base end handling, so later process calls skip dialing through the
        // null check.
        dialer = null;
    }

    @Override
    public void onAccountException(String msg, CallType callType) {
        // Only PREVIEW call types stop the campaign, with a non-shutdown, non-forced stop and code
        // -34. An IllegalCampaignStateException from stop is taken as already stopped and only
        // logged.
        getLock().lock();
        try {
            log.info(this, "Stopping campaign due to account exception. Reason: " + msg);
            if (CallType.PREVIEW == callType) {
                updateSysMsg(msg);
                boolean isShutdown = false;
                boolean forceStop = false;
                stop(isShutdown, forceStop, -34);
            }
        } catch (IllegalCampaignStateException e) {   //already stopped
            log.info("onAccountException: Ignore notification because campaign already stopped");
        } catch (Exception e) {
            log.error("Error when processing onAccountException" + e);
        } finally {
            getLock().unlock();
        }
    }

    @Override
    public void accept(CampaignVisitor campaignVisitor) {
        campaignVisitor.visit(this);
    }

    public long getMaxPreviewTime() {
        // Flag 37 gives -1; otherwise dial-immediately gives 0; otherwise the campaign's
        // configured maximum preview time is returned.
        return FlagsUtil.isSet(campaign.getFlags(), 37)
                ? -1 :
                CampaignUtils.isPreviewDialImmediately(campaign.getFlags()) ?
                        0 :
                        campaign.getMaxPreviewTime();
    }

    public PreviewTimeoutOperation getPreviewTimeoutOperation() {
        return PreviewTimeoutOperation.getPreviewTimeoutOperation(campaign.getFlags());
    }

    @Override
    CallType getCallType() {
        CallType callType;
        // Dialing mode and training mode combine into four types: preview in training gives
        // TEST_PREVIEW, and predictive outside training gives OUTBOUND.
        if (getDialingMode() == CampaignAttributes.DialingMode.PREVIEW) {
            callType = isTrainingMode() ? CallType.TEST_PREVIEW : CallType.PREVIEW;
        } else {
            callType = isTrainingMode() ? CallType.TEST_OUTBOUND : CallType.OUTBOUND;
        }
        return callType;
    }

    public void resetCampaignDropCallStats() throws CampaignException {
        Lock lock = getLock();
        try {
            lock.lock();
            // Reset is refused while the campaign is active; stats are reset before the listener
            // is told.
            if (getCampaignState().isActive()) {
                throw new CampaignException("Cannot reset DDC on running campaign");
            }
            statsManager.resetCampaignPerformance(campaignId);
            campaignEventListener.onResetCallStats();
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected boolean areTasksInterraptable() {

        // Only preview mode without dial-immediately can be interruptible, and then only when at
        // least one interrupt flag is set.
        if (CampaignAttributes.DialingMode.PREVIEW.equals(getDialingMode())) {
            if (!CampaignUtils.isPreviewDialImmediately(campaign.getFlags())) {
                return previewInterraptableByCalls || previewInterraptableByVMs;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onDomainConfigChanged(DomainConfig domainConfig) {
        Lock lock = getLock();
        lock.lock();
        try {
            super.onDomainConfigChanged(domainConfig);

            // The value and the interrupt flags are compared before and after so the route is rebuilt
            // when either changes, and the dialer only when interruptibility actually changes.
            boolean currentValue = areTasksInterraptable();
            boolean oldByCalls = previewInterraptableByCalls;
            boolean oldByVMs = previewInterraptableByVMs;

            // Campaign-specific flags are left as they are; only domain-driven flags take the new
            // values.
            if (!CampaignUtils.isPreviewInterruptUseSpecificSettings(campaign.getFlags())) {
                previewInterraptableByCalls = domainConfig.getPreviewInterruptibleByCalls();
                previewInterraptableByVMs = domainConfig.getPreviewInterruptibleByVoicemails();
            }
            boolean newValue = areTasksInterraptable();
            boolean flagsChanged = oldByCalls != previewInterraptableByCalls || oldByVMs != previewInterraptableByVMs;

            if (currentValue != newValue || flagsChanged) {
                if (previewAcdRouteConfig != null) {
                    updatePreviewACDConfig();
                }
                // A switch from calls-only to voicemails-only keeps areTasksInterraptable true, so
                // only the route is rebuilt; the dialer is replaced only in preview mode.
                if (currentValue != newValue && CampaignAttributes.DialingMode.PREVIEW.equals(getDialingMode())) {
                    updateDialer();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void updateDialer() {
        // PreviewDialer for preview mode, PredictiveDialer for any other mode; installing it wakes
        // the campaign.
        Dialer dialer = (getDialingMode() == CampaignAttributes.DialingMode.PREVIEW)
                ? new PreviewDialer(this)
                : new PredictiveDialer(this);
        if (dialer != this.dialer) {
            this.dialer = dialer;
            awake();
        }
    }

    @Override
    public void canStart(PDCampaignValue campaign, boolean isDomainDeploying) throws CampaignException {
        super.canStart(campaign, isDomainDeploying);
        // Adds the prompt-on-max-queue-time check after the base start checks.
        CampaignConfigUtils.checkPromptOnMaxQueueTime(campaign);
    }

    public void onDialingPriorityChanged(PDCampaignValue campaignValue) {
        onDialingPriorityOrRatioChanged(campaignValue);
    }

    public void onDialingRatioChanged(PDCampaignValue campaignValue) {
        onDialingPriorityOrRatioChanged(campaignValue);
    }

    private void onDialingPriorityOrRatioChanged(PDCampaignValue campaignValue) {
        getLock().lock();
        try {
            // Rebuilds the settings from the current campaign with the new value applied. Both
            // ratio and priority then go to the dispatcher, so either change is handled the same
            // way under the lock.
            campaign = CampaignSettings.builder()
                    .from(campaign)
                    .apply(campaignValue)
                    .build();
            int dialingRatio = campaign.getDialingRatio();
            int dialingPriority = campaign.getDialingPriority();

            cmDispatcher.updateCampaignPrioritization(this, dialingPriority, dialingRatio);
        } finally {
            getLock().unlock();
        }
    }

    @Override
    protected AbstractIvrScheduler createIvrScheduler(CampaignSettings campaign) throws CampaignException {
        // The outbound IVR scheduler comes from the config manager's scheduler factory and shares
        // this manager's logger.
        return ccs.getConfigManager().getIvrSchedulerFactory().createOutboundScheduler(campaign, log);
    }
}
