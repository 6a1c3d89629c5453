/*
 * Serializable snapshot of one thread: its owning application name, thread name, group name,
 * daemon flag and stack frames. DomainRedeployInfo collects these for threads still alive after a
 * domain is undeployed.
 */
package com.syratec.inf.domain;

import java.io.Serializable;

/**
 * Entity containing contents of thread
 */
public final class DomainThreadDump implements Serializable {
    private final String applicationName;
    private final String threadName;
    private final String groupName;
    private final boolean isDaemon;
    /**
     * The array is stored as passed and getStack returns that same array, so the caller and this
     * object share it.
     */
    private final StackTraceElement[] stack;

    public DomainThreadDump(String applicationName, String threadName, String groupName, boolean isDaemon, StackTraceElement[] stack) {
        super();
        this.applicationName = applicationName;
        this.threadName = threadName;
        this.groupName = groupName;
        this.isDaemon = isDaemon;
        this.stack = stack;
    }

    public String getApplicationName() {
        return applicationName;
    }
    
    public String getThreadName() {
        return threadName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isDaemon() {
        return isDaemon;
    }

    public StackTraceElement[] getStack() {
        return stack;
    }
}
