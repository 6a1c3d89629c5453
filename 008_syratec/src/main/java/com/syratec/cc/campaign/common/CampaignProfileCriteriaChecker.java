/*
 * Stops or rejects a campaign once its dialing profile's limits are reached, judged against the
 * campaign's statistics. A charges checker and a disposition checker are combined into one
 * ProfileCriteriaCheckers, and update passes a new dial profile to them. onStartingCampaign
 * registers a stats listener for the campaign and onStoppingCampaign removes it. While the
 * listener is registered, each stats change is handled on the campaign's thread pool: the
 * disposition counts are posted as a workflow event, then the campaign is stopped under the
 * campaign lock if a criterion is reached.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.workflow.events.DispoCountEvent;
import com.syratec.inf.interfaces.CampaignStatsListener;
import com.syratec.util.LongIntMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.Lock;

class CampaignProfileCriteriaChecker implements OnCampaignProfileUpdated
{
    private final BaseOutboundCampaignMgr cm;
    private final ProfileCriteriaChecker profileCriteriaChecker;
    private final CampaignStatsListener listener;

    CampaignProfileCriteriaChecker(BaseOutboundCampaignMgr cm)
    {
        this.cm = cm;
        ArrayList <ProfileCriteriaChecker> checkers = new ArrayList <ProfileCriteriaChecker>();
        checkers.add(new MaxChargesChecker());
        checkers.add(new DispositionCriteriaCheckerImpl(cm.getCallCenterService().getConfigManager().getDispositionManager()));
        profileCriteriaChecker = new ProfileCriteriaCheckers(checkers);

        listener = new CampaignStatsListenerImpl();
    }

    void onStartingCampaign()
    {
        cm.statsManager.addListener(cm.getCampaignId(), listener);
    }

    void onStoppingCampaign()
    {
        cm.statsManager.removeListener(listener);
    }

    /**
     * Checks the current stats whatever the campaign state is, and lets the reached criterion
     * throw its own exception. A null result means no criterion is reached, and the method returns
     * normally.
     */
    void checkCriteriaAndThrowException() throws CampaignException
    {
        CampaignStatsValue statsValue = cm.statsManager.getCampaignStats(cm.getCampaignId());
        ProfileCriteriaChecker.ReachedCriterion reachedCriterion = profileCriteriaChecker.check(statsValue);
        if (reachedCriterion != null)
        {
            cm.getLogger().debug("Campaign profile criteria reached ", reachedCriterion.getDescription());
            reachedCriterion.throwException();
        }
    }

    /**
     * Unlike the listener path, this runs on the calling thread and takes no lock itself.
     */
    void checkCriteriaAndStop()
    {
        CampaignStatsValue statsValue = cm.statsManager.getCampaignStats(cm.getCampaignId());
        doCheckAndStop(statsValue);
    }

    @Override
    public void update(DialProfileFullValue dialProfile) throws CampaignException
    {
        profileCriteriaChecker.update(dialProfile);
    }

    private class CampaignStatsListenerImpl implements CampaignStatsListener
    {
        public void onCampaignStatsChanged(final CampaignStatsValue statsValue)
        {
            if (statsValue == null)
            {
                cm.getLogger().debug("Skip notification statsValue is null");
                return;
            }

            // The check runs off the notifying thread, on the campaign's scheduled thread pool.
            cm.getScheduledThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    cm.getLogger().debug("Going to check profile criteria");

                    final LongIntMap adc = statsValue.getDispositionCounter();
                    // A missing disposition counter is sent as an empty map, so the event is
                    // posted on every non-null stats change.
                    final Map <Long, Integer> dispoCount =
                            ((adc == null) ? Collections.<Long, Integer>emptyMap() : adc.toHashMap());
                    cm.getCallCenterService().getWorkflowManager().postEvent(new DispoCountEvent(cm.getCampaignId(), dispoCount));
                    Lock lock = cm.getLock();
                    try
                    {
                        // Waiting for the campaign lock can be interrupted; an interrupt is logged
                        // at info level and the check is skipped for that change.
                        lock.lockInterruptibly();
                        try
                        {
                            doCheckAndStop(statsValue);
                        }
                        finally
                        {
                            lock.unlock();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        cm.getLogger().info("onCampaignStatsChanged interrupted ");
                    }
                }
            });
        }
    }

    private void doCheckAndStop(final CampaignStatsValue statsValue)
    {
        // Only RUNNING or STARTING campaigns are checked, so a campaign that is stopping, ended,
        // new or resetting is not stopped again. The reached criterion's description is stored as
        // the system message before the campaign is stopped with its reason.
        if (cm.getCampaignState().shouldRun() ||
                cm.getCampaignState().isStarting())
        {
            ProfileCriteriaChecker.ReachedCriterion reachedCriterion = profileCriteriaChecker.check(statsValue);
            if (reachedCriterion != null)
            {
                cm.getLogger().debug("Campaign profile criteria reached ", reachedCriterion.getDescription());
                cm.updateSysMsg(reachedCriterion.getDescription());
                cm.stopAndLogReason(reachedCriterion.getCampaignStopReason());
            }
        }
    }
}
