package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.LoggedProxyFactory;

import java.util.Collection;

/**
 * LivePerson agent session
 *
 */
public interface LivePersonAgentSession {
    
    /**
     * Add agent session listener
     * @param listener
     */
    void addListener(LivePersonAgentSessionListener listener);
    
    /**
     * Remove agent session listener
     * @param listener
     */
    void removeListener(LivePersonAgentSessionListener listener);

    /**
     * Logs in to the account (site) using account's code and password.
     * 
     * @param accountCode 
     * @param password
     * @throws LivePersonException in case of error
     */
    void login(String accountCode, @LoggedProxyFactory.Pwd String password) throws LivePersonException;
    
    /**
     * Logs out agent gracefully
     * @throws LivePersonException in case of error
     */
    void gracefulLogout() throws LivePersonException;
    
    /**
     * Logs out agent forced
     */
    void forcedLogout();
    
    /**
     * Sets agent's availability (status)
     * @param availability
     * @throws LivePersonException in case of error
     */
    void setAgentAvailability(AgentAvailability availability) throws LivePersonException;
    
    /**
     * Returns agent's availability state 
     * @return
     * @throws LivePersonException
     */
    AgentAvailability getAgentAvailability() throws LivePersonException;

    /**
     * Returns number of ringing chats
     * @return
     * @throws LivePersonException
     */
    int getRingingCount() throws LivePersonException;

    /**
     * Accepts next available chat
     * @return
     */
    LivePersonChat acceptNextAvailableChat() throws LivePersonException;
    
    /**
     * Returns available agents for skill
     * @param agentAvailability
     * @param skillId
     * @return
     * @throws LivePersonException
     */
    Collection<AgentInfo> getAvailableAgents(AgentAvailability agentAvailability, String skillId) throws LivePersonException;
}
