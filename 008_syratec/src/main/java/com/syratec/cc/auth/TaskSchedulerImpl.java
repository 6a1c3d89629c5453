/*
 * Adapts a ScheduledExecutorService to the campaign TaskScheduler interface: each task runs once
 * after its delay, and the returned handle can only cancel it.
 */
package com.syratec.cc.auth;

import com.syratec.cc.campaign.interfaces.TaskScheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class TaskSchedulerImpl implements TaskScheduler {
    @NonNull private final ScheduledExecutorService executorService;

    @Override
    public ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
        final java.util.concurrent.ScheduledFuture<?> schedule =
                executorService.schedule(task, delay, unit);
        // cancel(false) stops a pending run but lets an already-running task finish uninterrupted.
        return () -> schedule.cancel(false);
    }
}
