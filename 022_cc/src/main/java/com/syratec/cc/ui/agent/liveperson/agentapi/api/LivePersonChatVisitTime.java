package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

import java.util.Date;

/**
 * The visit timestamps are stored by reference without copying. visitWaitTime is null when built
 * with the single-argument constructor.
 */
public class LivePersonChatVisitTime {
    
    /**
     * The time when a virtual visit was started
     */
    private final Date visitStartTime;

    /**
     * The time when a virtual visit started to wait for an agent
     */
    private final Date visitWaitTime;

    /**
     * Constructor
     * @param visitStartTime
     * @param visitWaitTime
     */
    public LivePersonChatVisitTime(Date visitStartTime, Date visitWaitTime)
    {
        this.visitStartTime = visitStartTime;
        this.visitWaitTime = visitWaitTime;
    }

    /**
     * Constructor without visit wait time
     * @param visitStartTime
     */
    public LivePersonChatVisitTime(Date visitStartTime)
    {
        this.visitStartTime = visitStartTime;
        // A null here means no wait time was supplied, not that the wait was zero.
        this.visitWaitTime = null;
    }

    public Date getVisitStartTime()
    {
        return visitStartTime;
    }

    public Date getVisitWaitTime()
    {
        return visitWaitTime;
    }
    
    @Override
    public String toString()
    {
        return FieldAppender.objectToString( this );
    }
}
