package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

/**
 * This is an immutable snapshot of the visitor's current session. All values are stored as
 * received from the server, and any of the strings may be null.
 */
public class LivePersonChatVisitSessionInfo {
    
    /**
     * Informs that current visit was made in SSO mode
     */
    private final boolean sso;

    /**
     * Visitor's IP address
     */
    private final String ip;

    /**
     * Visitor's browser user agent string 
     */
    private final String browser;
    
    /**
     * Visit state
     */
    private final LivePersonChatVisitorState state;
    
    /**
     * Visitor's skill
     */
    private final String skill;
    
    /**
     * Current page on visitor's web page
     */
    private final String currentPage;
    
    /**
     * Current visitor's page title 
     */
    private final String title;
    
    /**
     * Skills of Campaigns assigned to a visitor
     */
    private final String serviceQueues;
    
    /**
     * ID of the skill room assigned to a visitor (current skill of the visitor)
     */
    private final String skillRoom;
    
    /**
     * Visitor's OS
     */
    private final String os;
    
    /**
     * Constructor
     * @param sso
     * @param ip
     * @param browser
     * @param state
     * @param skill
     * @param currentPage
     * @param title
     * @param serviceQueues
     * @param skillRoom
     * @param os
     */
    public LivePersonChatVisitSessionInfo( boolean sso, String ip,
            String browser, LivePersonChatVisitorState state, String skill,
            String currentPage, String title, String serviceQueues,
            String skillRoom, String os )
    {
        super();
        this.sso = sso;
        this.ip = ip;
        this.browser = browser;
        this.state = state;
        this.skill = skill;
        this.currentPage = currentPage;
        this.title = title;
        // serviceQueues and skillRoom are kept as raw strings and are not parsed into identifiers
        // here.
        this.serviceQueues = serviceQueues;
        this.skillRoom = skillRoom;
        this.os = os;
    }

    public boolean isSso()
    {
        return sso;
    }

    public String getIp()
    {
        return ip;
    }

    public String getBrowser()
    {
        return browser;
    }

    public LivePersonChatVisitorState getState()
    {
        return state;
    }

    public String getSkill()
    {
        return skill;
    }

    public String getCurrentPage()
    {
        return currentPage;
    }

    public String getTitle()
    {
        return title;
    }

    public String getServiceQueues()
    {
        return serviceQueues;
    }

    public String getSkillRoom()
    {
        return skillRoom;
    }

    public String getOs()
    {
        return os;
    }

    @Override
    public String toString()
    {
        return FieldAppender.objectToString( this );
    }
    
    
}
