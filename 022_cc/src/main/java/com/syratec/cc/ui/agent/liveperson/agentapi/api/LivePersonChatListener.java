package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * LivePerson chat listener 
 */
public interface LivePersonChatListener {

    /**
     * New chat line
     * @param chatLineEvent
     */
    void onIncomingChatLineEvent(LivePersonChatLineEvent chatLineEvent);
    
    /**
     * New chat state
     * @param chatStateEvent
     */
    void onIncomingChatStateEvent(LivePersonChatStateEvent chatStateEvent);

    /**
     * Chat's state, typing status and other information has been changed
     * @param chatInfo
     */
    void onChatInfoChanged(LivePersonChatInfo chatInfo);
    
    /**
     * Chat's visit information has been changed
     * @param chatVisitInfo
     */
    void onChatVisitInfoChanged(LivePersonChatVisitInfo chatVisitInfo);

    /**
     * Visitor's name has been changed
     * @param visitorName
     */
    void onVisitorNameChanged(String visitorName);

    /**
     * Visitor's typing state has been changed 
     * @param status
     */
    void onVisitorTypingChanged(LivePersonChatTypingStatus status);
}
