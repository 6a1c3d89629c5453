/*
 * Executor that also schedules tasks, removes a scheduled one, reports queue length, shuts down at
 * once returning a task list, and creates named child executors with a thread limit.
 */
package com.syratec.cc.campaign.interfaces;

import java.util.List;
import java.util.concurrent.Executor;

public interface ScheduledThreadPool extends Executor, TaskScheduler {
    public boolean remove(ScheduledFuture task);

    public int getQueueSize();

    public List<Runnable> shutdownNow();

    public QueuedExecutor createFixedSizeChildExecutor(String name, int maxThreads);

}
