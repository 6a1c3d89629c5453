/*
 * Base class for prioritized threads that each process one `ScheduleInfo`, which must be non-null
 * and carry a schedule. The priority is either passed in or derived from the schedule's execution
 * type. The final `run` installs the logger and tags the current `SchedulerThread` name with the
 * partition and schedule before calling the subclass's `process`. It restores the "[idle]" suffix
 * in `finally`, so the tag is cleared even when `process` throws.
 */
package com.syratec.scheduler.sum;

import com.syratec.util.PriorityThread;
import com.syratec.util.SchedulerThread;

abstract class ScheduleProcessingThread extends PriorityThread {

    public static final double THREAD_IMMEDIATE_PRIORITY = 10000.0;

    private final ScheduleInfo info;

    public ScheduleProcessingThread(ScheduleInfo scheduleInfo, double taskPriority) {
        super(taskPriority);
        if (scheduleInfo == null) {
            throw new IllegalArgumentException("ScheduleProcessingThread: scheduleInfo is null");
        }
        if (scheduleInfo.schedule == null) {
            throw new IllegalArgumentException("ScheduleProcessingThread: scheduleInfo.schedule is null");
        }
        info = scheduleInfo;
    }

    public ScheduleProcessingThread(ScheduleInfo scheduleInfo) {
        this(scheduleInfo, getSchedulePriority(scheduleInfo));
    }

    public ScheduleInfo getScheduleInfo() {
        return info;
    }

    public SumAppClasses.SumSchedule getSchedule() {
        return info.schedule;
    }

    @Override
    public final void run() {
        SumUtils.setSumLogger(this.getClass());
        // This cast assumes the code runs on a `SchedulerThread`; on any other thread it throws
        // `ClassCastException` before `process` is reached.
        SchedulerThread currentThread = (SchedulerThread) Thread.currentThread();
        try {
            currentThread.setNameSuffix(String.format("[%1$s]%2$s", getSchedule().getPartitionId(), getSchedule().debugName()));
            process();
        } finally {
            currentThread.setNameSuffix("[idle]");
        }
    }

    protected abstract void process();

    /**
     * `Immediate` schedules get the fixed `THREAD_IMMEDIATE_PRIORITY` of 10000.0. `Reatime`
     * schedules use the realtime priority property, and every other execution type uses the FTP
     * priority property.
     */
    private static double getSchedulePriority(ScheduleInfo scheduleInfo) {
        switch (scheduleInfo.schedule.getType().executionType) {
            case Immediate:
                return THREAD_IMMEDIATE_PRIORITY;
            case Reatime:
                return Double.class.cast(SumProperties.importPriorityRealtime.get());
            default:
                return Double.class.cast(SumProperties.importPriorityFTP.get());
        }
    }
}
