package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

/**
 * Visitor information class
 *
 */
public final class LivePersonChatVisit
{
    /**
     * URI to the information about current chat visit
     */
    private final String linkInfo;

    /**
     * Reserved field, always null
     */
    private final String linkPages;
    
    /**
     * Reserved field, always null
     */
    private final String linkCustomVariables;
    
    /**
     * The information about current visit
     */
    private final LivePersonChatVisitInfo info;

    /**
     * The two reserved links are always set to null by this constructor, whatever the server
     * sends.
     */
    public LivePersonChatVisit(String linkInfo, LivePersonChatVisitInfo info)
    {
        this.linkInfo = linkInfo;
        // The reserved links are never populated, so readers of getLinkPages and
        // getLinkCustomVariables always get null.
        this.linkPages = null;
        this.linkCustomVariables = null;
        this.info = info;
    }

    public String getLinkInfo()
    {
        return linkInfo;
    }

    public String getLinkPages()
    {
        return linkPages;
    }

    public String getLinkCustomVariables()
    {
        return linkCustomVariables;
    }

    public LivePersonChatVisitInfo getInfo()
    {
        return info;
    }
    
    @Override
    public String toString()
    {
        return FieldAppender.objectToString( this );
    }
}
