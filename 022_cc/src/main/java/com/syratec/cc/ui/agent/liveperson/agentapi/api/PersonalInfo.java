/*
 * Immutable agent profile: a numeric id, three name strings, a maxChats limit and an
 * AgentAvailability value, all fixed at construction and exposed only through getters. toString
 * delegates to FieldAppender.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

public final class PersonalInfo {

    private final int id;

    private final String nickName;

    private final String displayName;

    private final String loginName;

    /**
     * Stored exactly as given; this class does not check for zero or negative values.
     */
    private final int maxChats;

    private final AgentAvailability agentAvailability;

    /**
     * nickName, displayName and loginName are adjacent String parameters, so a call site that
     * swaps them still compiles; keep this order.
     */
    public PersonalInfo(int id, String nickName, String displayName, String loginName, int maxChats, AgentAvailability agentAvailability) {
        this.id = id;
        this.nickName = nickName;
        this.displayName = displayName;
        this.loginName = loginName;
        this.maxChats = maxChats;
        this.agentAvailability = agentAvailability;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getMaxChats() {
        return maxChats;
    }

    public AgentAvailability getAgentAvailability() {
        return agentAvailability;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
