package com.syratec.cc.campaign.common;

/**
 * Read access to the campaign state plus a check-then-act run under the state lock.
 */
public interface CampaignStateMgr
{
    CampaignState getState();

    /**
     * Atomically check the state of campaign and run the task if the state matches.
     * @param state the needed state to execute the task on
     * @param task  the task to execute. should be short
     * @return true if the state matched and the task executed, otherwise - false.
     */
    boolean compareAndDo(final CampaignState state, final Runnable task);
}
