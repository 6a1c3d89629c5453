/*
 * Ties one campaign task to one interaction and its campaign manager. On abnormal completion, the
 * interaction's underlying resource and the disposition id go to the hook given at construction.
 * Cancel ends the interaction and then reports the task id to the campaign.
 */
package com.syratec.cc.campaign.common;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

abstract class CampaignInteractionTask<T extends CampaignMgr<? extends CampaignTask<T>>, R> implements CampaignTask<T> {

    @NotNull
    private final T cm;
    @NotNull
    private final String taskId;
    @NotNull
    protected final Interaction<R> interaction;
    @NotNull
    private final BiConsumer<R, Long> abnormallyCompleteHook;

    protected CampaignInteractionTask(T cm, Interaction<R> interaction, String taskId, BiConsumer<R, Long> abnormallyCompleteHook) {
        this.cm = cm;
        this.interaction = interaction;
        this.taskId = taskId;
        this.abnormallyCompleteHook = abnormallyCompleteHook;
    }

    Interaction<R> getInteraction() {
        return interaction;
    }

    @Override
    public void abnormallyComplete(long dispositionId) {
        abnormallyCompleteHook.accept(interaction.getUnderlyingResource(), dispositionId);
    }

    @Override
    public T getCampaign() {
        return cm;
    }

    @Override
    public String getId() {
        return taskId;
    }

    @Override
    public void cancel() {
        // The finally block calls onEnd with the task id even if ending the interaction throws, so
        // the campaign always learns of the cancel.
        try {
            interaction.end();
        } finally {
            cm.onEnd(getId());
        }
    }

    @Override
    public String toString() {
        return "{id=" + getId() + ", interaction=" + interaction + "}";
    }
}
