package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.ui.model.PersonalInfo;

/** The logged-in agent: the personal info and the user profile that shapes the contact views. */
public interface AgentInfo extends PersonalInfo {

    /** The agent's user profile, or null when the agent has none. */
    UserInfo.UserProfile getUserProfile();

    /**
     * Listeners are told when the server changes the user profile.
     */
    void addListener(AgentInfoListener listener);

    void removeListener(AgentInfoListener listener);
}
