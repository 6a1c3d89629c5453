package com.syratec.util;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Priority thread.
 * Task priority - the higher value, the better.
 * Standard java.lang.Thread priority is ignored.
 * If two tasks have equal priorities - FIFO order.
 */
public abstract class PriorityThread extends Thread implements Comparable<PriorityThread> {

    private final double taskPriority;
    private int taskNumber;
    private ThreadPoolExecutor executor = null;

    /** Constructor */
    public PriorityThread(double taskPriority) {
        this.taskPriority = taskPriority;
    }

    public double getTaskPriority() { return taskPriority; }
    public int getTaskNumber() { return taskNumber; }
    public ThreadPoolExecutor getExecutor() { return executor; }

    void setTaskNumber(int taskNumber) { this.taskNumber = taskNumber; }
    void setExecutor(ThreadPoolExecutor executor) { this.executor = executor; }

    public int compareTo(PriorityThread another) {
        // Reversing the subtraction puts the higher priority first when items are sorted in
        // ascending order.
        double diff = another.taskPriority - this.taskPriority;
        // Priorities whose difference is smaller than this tiny threshold count as equal and are
        // then ordered by task number, lower first.
        if (Math.abs(diff) < 4.450147717014403e-308) {
            // Subtracting the task numbers can overflow if they are far apart.
            return this.taskNumber - another.taskNumber;
        } else {
            return (diff > 0) ? 1 : -1;
        }
    }
}
