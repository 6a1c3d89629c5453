/*
 * Base for report tasks that run as remote objects and sort by priority, then start time;
 * subclasses supply equals, hashCode, start time and priority.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.net.Five9RemoteObject;

import java.rmi.RemoteException;

public abstract class ReportPoolExecutionTask extends Five9RemoteObject implements Runnable, Comparable<ReportPoolExecutionTask>
{
    private static final long serialVersionUID = 1L;

    protected ReportPoolExecutionTask() throws RemoteException {}

    @Override
    public abstract boolean equals(Object o);

    /**
     * Orders by getPriority's natural order first; only on a tie does the earlier start time come
     * first, e.g. 100 before 200.
     */
    @Override
    public int compareTo(ReportPoolExecutionTask o) {
        int priorityRes = getPriority().compareTo(o.getPriority());
        return priorityRes == 0 ? Long.compare(getStartTime(), o.getStartTime()) : priorityRes;
    }

    @Override
    public abstract int hashCode();

    abstract public long getStartTime();

    abstract public ReportPriorityType getPriority();

}
