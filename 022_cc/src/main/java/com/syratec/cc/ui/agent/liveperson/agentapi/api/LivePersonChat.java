package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

/**
 * LivePerson chat session 
 *
 */
public interface LivePersonChat {
    
    /**
     * Add chat listener
     * @param listener
     */
    void addListener(LivePersonChatListener listener);
    
    /**
     * Remove chat listener
     * @param listener
     */
    void removeListener(LivePersonChatListener listener);

    /**
     * Start chat 
     * @throws LivePersonException
     */
    void startChat() throws LivePersonException;

    /**
     * Update "agent is typing" state
     * @param status
     * @throws LivePersonException
     */
    void setAgentTyping(LivePersonChatTypingStatus status) throws LivePersonException;

    /**
     * Sends a message to chat
     * @param message
     * @throws LivePersonException
     */
    void addMessage(String message) throws LivePersonException;
    
    /**
     * Close chat
     * @throws LivePersonException
     */
    void endChat() throws LivePersonException;
    
    /**
     * @return current chat state
     */
    LivePersonChatState getChatState();
    
    /**
     * Returns available skills
     * @return
     * @throws LivePersonException
     */
    Collection<NamedIdObject<Long>> getAvailableSkills() throws LivePersonException;
    
    /**
     * Transfer chat to agent
     * @param agentId
     * @param message
     * @throws LivePersonException
     */
    void transferToAgent(long agentId, String message) throws LivePersonException;
    
    /**
     * Transfers chat to skill
     * @param skillId
     * @param message
     * @throws LivePersonException
     */
    void transferToSkill(long skillId, String message) throws LivePersonException;

    /**
     * Immediately force closing of chat
     * @throws LivePersonException
     */
    void forceEndChat() throws LivePersonException;
}
