/*
 * Contract for an agent's web chat session. Login, logout, the ready state, taking the next chat
 * and looking up agents each report back through a WebChatRequestCallback instead of a return
 * value, while registered listeners receive the controller's other events.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.helper.Supplier;

import java.util.Collection;

public interface WebChatController {

    void addListener(WebChatControllerListener listener);

    void removeListener(WebChatControllerListener listener);

    void login(String login, String password, WebChatRequestCallback<Void> callback);

    void logout(WebChatRequestCallback<Void> callback);

    /**
     * Takes a boolean rather than ReadyState, so ON_CALL cannot be requested through this method.
     */
    void setReadyState(boolean ready, WebChatRequestCallback<Void> callback);

    void takeNextChat(WebChatRequestCallback<Void> callback);

    void getAvailableAgents(Collection<String> agentIds, WebChatRequestCallback<Collection<AgentInfo>> callback);

    /**
     * getChatCount pairs with this setter; the interface leaves open what it returns before any
     * supplier is set.
     */
    void setChatCountSupplier(Supplier<Integer> chatCountSupplier);

    int getChatCount();

    AgentCallback getAgentCallback();

    void onUnreadMessagesChanged();
}
