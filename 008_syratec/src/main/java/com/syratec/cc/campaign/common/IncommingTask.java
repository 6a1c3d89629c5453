package com.syratec.cc.campaign.common;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Base for inbound tasks; the creation and agent-assignment callbacks are deliberate no-ops.
 */
public abstract class IncommingTask<R> extends CampaignInteractionTask<InboundCampaignMgr, R> {

    /**
     * Starts at 0; callers such as the call executor set the initial value themselves.
     */
    private final AtomicInteger refCounter = new AtomicInteger(0);

    /**
     * @param cm                      the CampaignManager
     * @param taskId                  unique call id of the call
     * @param abnormallyCompleteHook the hook to the manager to report that the call must be ended
     *                                without any Endpoint actions (since there is no call-legs to control)
     */
    protected IncommingTask(InboundCampaignMgr cm,
                            Interaction<R> interaction,
                            String taskId,
                            BiConsumer<R, Long> abnormallyCompleteHook) {
        super(cm, interaction, taskId, abnormallyCompleteHook);
    }

    /**
     * Returns the live counter rather than a copy, so callers change it atomically in place.
     */
    public AtomicInteger getReferenceCounter() {
        return refCounter;
    }



    @Override
    public void onCreated() {
    }

    @Override
    public void onAssignedToAgent(Long userId) {

    }
}
