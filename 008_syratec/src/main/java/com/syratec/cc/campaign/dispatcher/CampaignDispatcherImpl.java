/*
 * Maps the CampaignsDispatcher calls onto one Scheduler of campaign managers, whose logger is
 * tagged with the call center's domain id. Suspending and resuming work by forcing the scheduler
 * to sleep until a given time.
 */
package com.syratec.cc.campaign.dispatcher;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.interfaces.CampaignsDispatcher;
import com.syratec.cc.spi.CallCenterService;

import org.jboss.logging.Logger;

/** Dispatches outbound campaigns through a scheduler **/
public class CampaignDispatcherImpl implements CampaignsDispatcher {

    private final Scheduler<BaseOutboundCampaignMgr> scheduler;

    public CampaignDispatcherImpl(CallCenterService ccs) {
        // The scheduler holds at most 1000 tasks. Adding a new task beyond that throws
        // MaxNumOfTasks.
        scheduler = new Scheduler<BaseOutboundCampaignMgr>(
                Logger.getLogger(getClass().getSimpleName(),Long.toString(ccs.getDomainId())), 
                1000);
    }

    @Override
    public void shutdown() {
        scheduler.shutdown();
    }

    @Override
    public void start(BaseOutboundCampaignMgr cm, int priority, int ratio) {
        // Re-adding a manager with the same priority and ratio is ignored. Changed values replace
        // its holder.
        scheduler.add(cm, priority, ratio);
    }

    @Override
    public void updateCampaignPrioritization(BaseOutboundCampaignMgr cm, int priority, int ratio) {
        // The update is ignored if the manager was never added.
        scheduler.update(cm, priority, ratio);
    }

    @Override
    public void enablePrioritization(boolean isPriorityEnabled, boolean isRatioEnabled) {
        scheduler.enablePrioritization(isPriorityEnabled, isRatioEnabled);
    }

    @Override
    public void stop(BaseOutboundCampaignMgr cm) {
        scheduler.remove(cm);
    }

    /**
     * While forcedly sleeping, activate() and add/remove wake-ups do nothing, because
     * sendWakeUpSignal acts only in the SLEEPING state.
     */
    @Override
    public void suspendAll() {
        /** Set sleep time to the distant future - max sleep time. **/
        scheduler.forceToSleep(Long.MAX_VALUE);
    }

    @Override
    public void unSuspendAll() {
        /** Set sleep time to past and activate scheduler at first available time **/
        scheduler.forceToSleep(0);
    }

    /**
     * The delay is treated as an absolute epoch-millisecond time, not as a duration.
     */
    @Override
    public void unSuspendAll(long delay) {
        /** Force the scheduler to sleep until the given time. **/
        scheduler.forceToSleep(delay);
    }

    @Override
    public void activate() {
        scheduler.activate();
    }

    /**
     * This only shortens the current sleep, and only while the scheduler is SLEEPING.
     */
    @Override
    public void activateAfter(long activateFrom) {
        scheduler.activateAfter(activateFrom);
    }
}
