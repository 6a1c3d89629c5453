/*
 * Immutable bundle describing one visitor's visit: whether it belongs to the current chat, the
 * visitor id, and separate objects for session details, visitor traits and visit times. The
 * constructor sets every field once. Getters return the nested objects as held, and toString
 * delegates to FieldAppender.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

/**
 * Information about visitor of LivePerson chat
 */
public class LivePersonChatVisitInfo {
    
    /**
     * Informs if the visit is related to the current chat
     */
    private final boolean isInCurrentChat;
    
    /**
     * Visitor's unique identifier
     */
    private final long visitorId;
    
    /**
     * Information about current visit session
     */
    private final LivePersonChatVisitSessionInfo sessionInfo;
    
    /**
     * Visitor traits
     */
    private final LivePersonChatVisitVisitorInfo visitorInfo;
    
    /**
     * Visit time information
     */
    private final LivePersonChatVisitTime time;
    
    
    /**
     * No argument is checked, so any of the three nested parts may be null and their getters then
     * return null.
     */
    public LivePersonChatVisitInfo(boolean isInCurrentChat, long visitorId,
            LivePersonChatVisitSessionInfo sessionInfo,
            LivePersonChatVisitVisitorInfo visitorInfo,
            LivePersonChatVisitTime time)
    {
        super();
        this.isInCurrentChat = isInCurrentChat;
        this.visitorId = visitorId;
        this.sessionInfo = sessionInfo;
        this.visitorInfo = visitorInfo;
        this.time = time;
    }

    public boolean isInCurrentChat()
    {
        return isInCurrentChat;
    }

    public long getVisitorId()
    {
        return visitorId;
    }

    public LivePersonChatVisitSessionInfo getSessionInfo()
    {
        return sessionInfo;
    }

    public LivePersonChatVisitVisitorInfo getVisitorInfo()
    {
        return visitorInfo;
    }

    public LivePersonChatVisitTime getTime()
    {
        return time;
    }    
    
    @Override
    public String toString()
    {
        return FieldAppender.objectToString( this );
    }
}
