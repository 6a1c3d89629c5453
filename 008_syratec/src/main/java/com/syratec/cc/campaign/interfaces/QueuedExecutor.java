package com.syratec.cc.campaign.interfaces;

import java.util.concurrent.Executor;

/**
 * An Executor that also reports how many tasks are waiting.
 */
public interface QueuedExecutor extends Executor {
    /**
     * Approx measure. Not guaranteed to take into account tasks at the moment execution.
     */
    int getQueueSize();
}
