/*
 * Reports low memory from the JVM's free and total heap figures. Runtime is read at most once per
 * interval, and the figures are cached in volatile fields. isLowMem compares the cached free
 * percentage with a threshold, and a threshold of 0 turns the check off.
 */
package com.syratec.filetransfer.common;

import com.syratec.util.StrUtils;

/**
 *         check free memory against a configured low-memory percentage.
 */
public class RuntimeCheck {

    public static final String LOW_MEM_PERCENT_PROPERTY = "com.syratec.filetransfer.common.RuntimeCheck.lowMemPercent";
    public static final int LOW_MEM_PERCENT_DEFAULT = 10;
    private volatile int lowMemPercent =  Integer.getInteger(LOW_MEM_PERCENT_PROPERTY, LOW_MEM_PERCENT_DEFAULT);

    public static final String MEM_CHECK_INTERVAL_PROPERTY = "com.syratec.filetransfer.common.RuntimeCheck.memCheckInterval";
    public static final long MEM_CHECK_INTERVAL_DEFAULT = 60_000L;
    private volatile long memCheckInterval = Long.getLong(MEM_CHECK_INTERVAL_PROPERTY, MEM_CHECK_INTERVAL_DEFAULT);

    private final Runtime runtime;
    /**
     * Free 0 and total 1 avoid dividing by zero, and the memCheckTs of 0 forces a sample on the
     * first call.
     */
    private volatile Long freeMem = 0L;
    private volatile Long totalMem = 1L;
    private volatile long memCheckTs = 0L;

    public RuntimeCheck() {
        this.runtime = Runtime.getRuntime();
    }

    protected RuntimeCheck(Runtime runtime) {
        this.runtime = runtime;
    }

    public void setAllInOne(boolean allInOne) {
        // In all-in-one mode the check is turned off unless the property was set explicitly.
        if(allInOne && StrUtils.isBlank( System.getProperty(LOW_MEM_PERCENT_PROPERTY)) ) {
            lowMemPercent = 0;
        }
    }

    public int getLowMemPercent() {
        return lowMemPercent;
    }

    public void setLowMemPercent(int lowMemPercent) {
        this.lowMemPercent = lowMemPercent;
    }

    public long getMemCheckInterval() {
        return memCheckInterval;
    }

    protected void setMemCheckInterval(long memCheckInterval) {
        this.memCheckInterval = memCheckInterval;
    }

    public boolean isLowMem() {
        return lowMemPercent > 0 && freeMemoryPercent() <= lowMemPercent;
    }

    /**
     *
     * @return free mem percent. free/total  * 100 , rounded down.
     */
    public int freeMemoryPercent() {
        long ts = System.currentTimeMillis();
        // Example: free 200 MB of a 1000 MB total gives 100*200/1000 = 20, which is above the
        // default threshold of 10, so memory is not low.
        if(memCheckTs + memCheckInterval < ts) {
            memCheckTs = ts;
            freeMem = runtime.freeMemory();
            totalMem = runtime.totalMemory();
        }
        return (int)(100L* freeMem /totalMem);
    }

}
