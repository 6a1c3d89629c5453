package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;

import java.util.Date;

/**
 * A call waiting in the agent's queue, with its priority there. Calls are ordered by priority
 * (the higher first), then by the time they came (the earlier first).
 */
public class QueuedCall extends StampedCallDataHolder<CallData> implements Comparable<QueuedCall> {

    private final CallInfo callInfo;
    private final int priority;

    /**
     * callInfo must not be null, since the session id and the personal flag are read from it.
     */
    public QueuedCall(CallInfo callInfo, CallData callData, Date since, int priority) {
        super(callData, since);
        this.callInfo = callInfo;
        this.priority = priority;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public String getCallSessionId() {
        return callInfo.getCallSessionId();
    }

    public boolean isPersonal() {
        return callInfo.isPersonal();
    }

    /** The priority of the call in the queue (higher is served first). */
    public int getPriority() {
        return priority;
    }

    public int compareTo(QueuedCall other) {
        if (priority != other.priority) {
            // A higher priority sorts first: against 2, a priority of 5 gives -1.
            return priority > other.priority ? -1 : 1;
        }
        // Equal priorities fall back to the time the calls came, earlier first. Both stamps must
        // not be null.
        return getSince().compareTo(other.getSince());
    }
}
