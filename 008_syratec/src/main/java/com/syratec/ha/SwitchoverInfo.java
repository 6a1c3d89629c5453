/*
 * Immutable record of a switchover in one domain: its start time, an optional timeout and the
 * operation type. Every field is final and set once in the constructor; timeout is a boxed Long,
 * so unlike domainId and startTime it may be null.
 */
package com.syratec.ha;

import com.syratec.util.FieldAppender;

public final class SwitchoverInfo
{
    public SwitchoverInfo(long domainId, long startTime, Long timeout, OperationType operationType)
    {
        this.domainId = domainId;
        this.startTime = startTime;
        this.timeout = timeout;
        this.operationType = operationType;
    }

    public long getDomainId()
    {
        return domainId;
    }
    public long getStartTime()
    {
        return startTime;
    }

    public Long getTimeout()
    {
        return timeout;
    }

    public OperationType getOperationType()
    {
        return operationType;
    }

    private final long domainId;
    private final long startTime;
    private final Long timeout;
    private final OperationType operationType;

    @Override
    public String toString()
    {
        return FieldAppender.objectToString(this);
    }

}
