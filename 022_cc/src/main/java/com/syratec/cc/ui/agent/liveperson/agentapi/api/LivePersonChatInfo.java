/*
 * Mutable holder for a chat's current details: link strings, session key, agent and visitor
 * identity, start and update times, timeout, typing statuses and rtSessionId. The link fields, the
 * session key and rtSessionId have package-private getters and setters, so only classes in this
 * package can read or change them. Most other fields have public getters but package-private
 * setters. Only state and visitorName can be changed from outside the package. toString delegates
 * to FieldAppender.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

import java.util.Date;

/**
 * Information about a LivePerson chat
 */
public class LivePersonChatInfo {
    
    /**
     * Public default visitor name, also used as the field initializer for visitorName.
     */
    public static final String DEFAULT_VISITOR_NAME = "visitor";

    private String linkVisitorName; 
    
    private String linkVisitorTyping;
    
    private String linkAgentTyping;

    private LivePersonChatState state;

    private String chatSessionKey;

    private String agentName;

    private long agentId;

    private Date startTime;

    private Date lastUpdate;
    
    private int chatTimeout;
    
    private long visitorId;
    
    private LivePersonChatTypingStatus agentTyping;
    
    private LivePersonChatTypingStatus visitorTyping;
    
    /**
     * The sole constructor always assigns visitorName after this initializer runs, even when the
     * argument is null. Callers who want the default must pass DEFAULT_VISITOR_NAME themselves.
     */
    private String visitorName = DEFAULT_VISITOR_NAME;
    
    private long rtSessionId;
    
    /**
     * Constructor
     * @param linkVisitorName
     * @param linkVisitorTyping
     * @param linkAgentTyping
     * @param state
     * @param chatSessionKey
     * @param agentName
     * @param agentId
     * @param startTime
     * @param lastUpdate
     * @param chatTimeout
     * @param visitorId
     * @param agentTyping
     * @param visitorTyping
     * @param visitorName
     * @param rtSessionId
     */
    public LivePersonChatInfo( String linkVisitorName, String linkVisitorTyping,
            String linkAgentTyping, LivePersonChatState state,
            String chatSessionKey, String agentName, long agentId,
            Date startTime, Date lastUpdate, int chatTimeout, long visitorId,
            LivePersonChatTypingStatus agentTyping,
            LivePersonChatTypingStatus visitorTyping, String visitorName,
            long rtSessionId )
    {
        super();
        this.linkVisitorName = linkVisitorName;
        this.linkVisitorTyping = linkVisitorTyping;
        this.linkAgentTyping = linkAgentTyping;
        this.state = state;
        this.chatSessionKey = chatSessionKey;
        this.agentName = agentName;
        this.agentId = agentId;
        // The Date objects are kept as passed, not copied, so a caller that later mutates its Date
        // also changes this object's start or update time.
        this.startTime = startTime;
        this.lastUpdate = lastUpdate;
        this.chatTimeout = chatTimeout;
        this.visitorId = visitorId;
        this.agentTyping = agentTyping;
        this.visitorTyping = visitorTyping;
        this.visitorName = visitorName;
        this.rtSessionId = rtSessionId;
    }

    /**
     * Link accessors are package-private, which keeps these strings internal to the API package.
     */
    String getLinkVisitorName() {
        return linkVisitorName;
    }


    void setLinkVisitorName(String linkVisitorName) {
        this.linkVisitorName = linkVisitorName;
    }

    String getLinkVisitorTyping() {
        return linkVisitorTyping;
    }

    void setLinkVisitorTyping(String linkVisitorTyping) {
        this.linkVisitorTyping = linkVisitorTyping;
    }

    String getLinkAgentTyping() {
        return linkAgentTyping;
    }

    void setLinkAgentTyping(String linkAgentTyping) {
        this.linkAgentTyping = linkAgentTyping;
    }

    public LivePersonChatState getState() {
        return state;
    }

    /**
     * One of only two public setters, so code outside the package can change the recorded chat
     * state.
     */
    public void setState(LivePersonChatState state) {
        this.state = state;
    }

    /**
     * The session key can be read and replaced only within this package.
     */
    String getChatSessionKey() {
        return chatSessionKey;
    }

    void setChatSessionKey(String chatSessionKey) {
        this.chatSessionKey = chatSessionKey;
    }

    public String getAgentName() {
        return agentName;
    }

    void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public long getAgentId() {
        return agentId;
    }

    void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public Date getStartTime() {
        return startTime;
    }

    void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    public int getChatTimeout() {
        return chatTimeout;
    }

    void setChatTimeout(int chatTimeout) {
        this.chatTimeout = chatTimeout;
    }

    public long getVisitorId() {
        return visitorId;
    }
    
    void setVisitorId(long visitorId) {
        this.visitorId = visitorId;
    }

    public LivePersonChatTypingStatus getAgentTyping() {
        return agentTyping;
    }

    void setAgentTyping(LivePersonChatTypingStatus agentTyping) {
        this.agentTyping = agentTyping;
    }

    public LivePersonChatTypingStatus getVisitorTyping() {
        return visitorTyping;
    }

    void setVisitorTyping(LivePersonChatTypingStatus visitorTyping) {
        this.visitorTyping = visitorTyping;
    }

    public String getVisitorName() {
        return visitorName;
    }

    /**
     * The other public setter; unlike the other visitor fields, the name can be changed from
     * outside the package.
     */
    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
    
    /**
     * rtSessionId is visible only within this package, through both its getter and setter.
     */
    long getRtSessionId() {
        return rtSessionId;
    }
    
    void setRtSessionId(long rtSessionId) {
        this.rtSessionId = rtSessionId;
    }
    
    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
