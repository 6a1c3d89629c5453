/*
 * Outbound campaign manager for auto-dial campaigns. It builds PA data of the AUTO dialer type and
 * installs an AutoDialer whenever a dial profile is set. It also keeps the agent-availability
 * options from the campaign settings. Each process() pass checks dialing restrictions, free lines
 * and the number cache before starting dialing, and records the matching outbound status.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DBInfoProvider;
import com.syratec.cc.campaign.impl.cc.interfaces.VccEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.interfaces.outbound.OutboundStatus;
import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.util.ResourceCounter;

public class AutoDialCampaignMgr extends BaseOutboundCampaignMgr {

    private AutoDialerConfiguration dialerConfiguration = new AutoDialerConfiguration();

    @Override
    protected String getLoggerName() {
        return "campaign.autodial" + super.getLoggerName();
    }

    public AutoDialCampaignMgr(VccEnvironment vccEnvironment, UpdateNotificationListenerFactory updateListenerFactory, DBInfoProvider dbInfoProvider, CampaignsStateListener listener,
                               Long campaignId, boolean isStarting) throws CampaignException {
        super(vccEnvironment, updateListenerFactory, dbInfoProvider, listener, campaignId, isStarting);
    }

    @Override
    PACampaignData getNewPACampaignDataInstance() {
        // The dialer is null before the first profile is set. Otherwise its PA data is the base
        // for the build and is swapped for the new data in the controller.
        PACampaignData oldPaData = (dialer != null) ? dialer.paData : null;
        PACampaignData newPaData = paController.getPACampaignDataBuilder(DialerType.AUTO).id(campaignId).skills(skills).callsPriority(dialProfile.getCallPriority())
                .maxAbandonmentRate(99.0).alternateTrafficCalculationAlgorithm(ccs.getConfigManager().isPredictiveAlgorithmV2()).build(oldPaData);

        paController.reRegister(oldPaData, newPaData);

        return newPaData;
    }

    @Override
    public boolean isTrainingMode() {
        return false;
    }

    AutoDialerConfiguration getDialerConfiguration() {
        return dialerConfiguration;
    }

    @Override
    protected void onStateSTARTED() {
        log.debug(this, "entering AutoDialCampaignMgr::onStateSTARTED");

        super.onStateSTARTED();
        this.cmDispatcher.start(this, 1, 1);
    }

    @Override
    protected void onCampaignSettingsUpdated() throws CampaignException {
        // The line counter is created on the first settings update; later updates only change its
        // maximum.
        if (campaignLines == null) {
            campaignLines = new ResourceCounter("CampaignId=" + campaign.getId());
        }
        campaignLines.setMax(campaign.getNumLines());

        // The options are parsed again on every settings update, and invalid XML aborts the update
        // with CampaignException.
        dialerConfiguration.setDialerOpts(campaign.getDialerOpts());
    }

    @Override
    public int getAnalyzeLevel() {
        int analyzeLevel = super.getAnalyzeLevel();
        // level 1 is raised to level 2 for autodial campaigns
        if (analyzeLevel == 1){
            return 2;
        }

        return analyzeLevel;
    }

    @Override
    protected void setDialProfile(DialProfileFullValue newDialProfile) throws CampaignException {
        super.setDialProfile(newDialProfile);

        log.info("AutodialCampaignMgr: Overriding dial profile...");
        // Runs after the base profile is applied, and replaces any previous dialer with a new
        // AutoDialer.
        this.dialer = new AutoDialer(this);
    }

    /**
     * Returns Integer.MAX_VALUE when the options are disabled, so the agent check in AutoDialer
     * never blocks dialing. Otherwise it counts agents in the configured skill and states; the
     * skill list is empty when the skill id was not positive.
     */
    int getAgentsForCalls() {
        if (dialerConfiguration.isEnabled()) {
            return this.paController.getAgentsOnState(dialerConfiguration.getSkills(), dialerConfiguration.getAgentStates());
        } else {
            return Integer.MAX_VALUE;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // visitor
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void accept(CampaignVisitor campaignVisitor) {
        campaignVisitor.visit(this);
    }

    @Override
    CallType getCallType() {
        return CallType.AUTODIAL;
    }

    @Override
    public void process() {
        // Example: the domain has free lines for this call type but the campaign counter shows 0,
        // so NO_AVAILABLE_LINES is registered. With both above 0 and a cache status of 0,
        // WAITING_FOR_NUMBERS is registered instead and NO_AVAILABLE_LINES is cleared.
        if (dialer.checkSimpleDialingRestrictions()) {
            // recalculate PA engine internal parameters
            dialer.paData.recalcInternalParams(System.currentTimeMillis());

            if (getCallCenterService().getCallManager().getOutboundLines().getAvailable(getCallType()) > 0) {
                if (getCampaignLines().getAvailable() > 0) {
                    if (numberListManager.getDialingController().getAndCheckCacheStatus() > 0) {
                        dialer.initiateDialing();
                        unregistryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
                    } else registryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);

                    unregistryOutboundStatus(OutboundStatus.NO_AVAILABLE_LINES);
                } else {
                    registryOutboundStatus(OutboundStatus.NO_AVAILABLE_LINES);
                }
            } else {
                registryOutboundStatus(OutboundStatus.NO_AVAILABLE_LINES);
            }
        }
    }

    public void processOnWait() {
        // Idle processing only happens while the number list manager is suspended. It is told
        // whether both the domain and the campaign have free lines.
        if (this.numberListManager.isSuspended()) {
            boolean hasAvailableLines = getCallCenterService().getCallManager().getOutboundLines().getAvailable(getCallType()) > 0 && this.getCampaignLines().getAvailable() > 0;
            processIdle(hasAvailableLines);
        }
    }

    @Override
    protected AbstractIvrScheduler createIvrScheduler(CampaignSettings campaign) throws CampaignException {
        return this.ccs.getConfigManager().getIvrSchedulerFactory().createAutodialScheduler(campaign.getIvrSchedule(), log);
    }

}
