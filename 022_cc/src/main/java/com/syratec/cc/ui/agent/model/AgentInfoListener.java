package com.syratec.cc.ui.agent.model;

/** Told that the agent's user profile changed. */
public interface AgentInfoListener {

    /**
     * No value is passed; listeners read AgentInfo.getUserProfile.
     */
    void userProfileChanged();
}
