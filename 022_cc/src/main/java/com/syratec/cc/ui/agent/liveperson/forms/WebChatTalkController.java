/*
 * Lists the actions the agent can take on one chat. Each action is a request whose result comes
 * back through a WebChatRequestCallback, apart from forciblyClose, which takes none, and getModel,
 * which gives the chat's state.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;

import java.util.Collection;

/** What the agent does in one chat. */
public interface WebChatTalkController {

    WebChatTalkModel getModel();

    void getAvailableAgents(Collection<String> skills, WebChatRequestCallback<Collection<AgentInfo>> callback);

    void sendMessage(String text, WebChatRequestCallback<Void> callback);

    void pauseChat(WebChatRequestCallback<Void> callback);

    void resumeChat(WebChatRequestCallback<Void> callback);

    void completeChat(WebChatRequestCallback<Void> callback);

    void forciblyClose();
}
