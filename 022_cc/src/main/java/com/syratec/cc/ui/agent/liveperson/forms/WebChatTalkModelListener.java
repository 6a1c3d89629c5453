/*
 * Lists the events WebChatTalkModel sends about one chat, one method per change, called through
 * its listener proxy.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTextType;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTypingStatus;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitInfo;

import java.util.Date;

/** Told of one chat: its lines, state, info, visitor, hold and unread messages. */
public interface WebChatTalkModelListener {

    void onAgentMessage(Date time, String text, LivePersonChatTextType textType, String by);

    void onVisitorMessage(Date time, String text, LivePersonChatTextType textType, String by);

    void onSystemMessage(Date time, String text, String by);

    void onChatInfo(LivePersonChatInfo chatInfo);

    void onVisitorNameChanged(String visitorName);

    void onChatVisitInfo(LivePersonChatVisitInfo chatVisitInfo);

    /**
     * Sent when the chat's state becomes ended or transferred. A separate onChatClosed follows
     * only when the model is closed.
     */
    void onChatComplete(Date time);

    void onChatClosed();

    void onChatting(Date time);

    void onWaiting(Date time);

    void onVisitorTypingChanged(LivePersonChatTypingStatus status);

    void onActivated(boolean isActive);

    void onHoldChanged(boolean onHold);

    /**
     * The argument is the new total. It rises by one for each visitor line while the chat is not
     * both active and shown, and it drops to zero once it is.
     */
    void onUnreadMessagesChanged(int unreadMessages);
}
