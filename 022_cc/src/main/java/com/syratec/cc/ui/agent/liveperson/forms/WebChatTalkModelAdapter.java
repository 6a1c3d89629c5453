/*
 * Implements every method of WebChatTalkModelListener with an empty body, so a listener can extend
 * this class and override only the events it handles. Events it does not override are ignored. A
 * method added to the listener interface must be added here too, or this class stops compiling.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTextType;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTypingStatus;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitInfo;

import java.util.Date;

/** A chat listener that does nothing; subclasses handle what they need. */
public class WebChatTalkModelAdapter implements WebChatTalkModelListener {

    public void onAgentMessage(Date time, String text, LivePersonChatTextType textType, String by) {
    }

    public void onVisitorMessage(Date time, String text, LivePersonChatTextType textType, String by) {
    }

    public void onSystemMessage(Date time, String text, String by) {
    }

    public void onChatInfo(LivePersonChatInfo chatInfo) {
    }

    public void onVisitorNameChanged(String visitorName) {
    }

    public void onChatVisitInfo(LivePersonChatVisitInfo chatVisitInfo) {
    }

    public void onChatComplete(Date time) {
    }

    public void onChatClosed() {
    }

    public void onChatting(Date time) {
    }

    public void onWaiting(Date time) {
    }

    public void onVisitorTypingChanged(LivePersonChatTypingStatus status) {
    }

    public void onActivated(boolean isActive) {
    }

    public void onHoldChanged(boolean onHold) {
    }

    /**
     * The count given is the new total, and it is zero after the chat's lines were seen.
     */
    public void onUnreadMessagesChanged(int unreadMessages) {
    }
}
