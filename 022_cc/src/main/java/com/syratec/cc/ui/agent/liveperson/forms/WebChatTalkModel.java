package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatLineEvent;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatListener;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatMessageSource;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatStateEvent;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatTypingStatus;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatVisitInfo;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

/**
 * One chat of the agent as its tab shows it: the lines, the state, the info on the chat and the
 * visitor, whether it is on hold, completed or closed, and how many visitor lines the agent has
 * not seen (lines that come while its tab is not the active one, or not shown). The listeners
 * hear on the event thread.
 */
public class WebChatTalkModel implements LivePersonChatListener {

    private static final Logger LOG = new Logger(WebChatTalkModel.class);

    private final LivePersonChat chat;
    private final int orderNum;
    private final ListenersProxy<WebChatTalkModelListener> listeners =
            ListenersProxy.createSwingProxy(WebChatTalkModelListener.class, LOG.getImpl());
    private volatile LivePersonChatInfo chatInfo;
    private volatile LivePersonChatVisitInfo chatVisitInfo;
    private volatile String visitorName;
    private volatile boolean active;
    private volatile boolean visible = true;
    private volatile boolean onHold;
    private volatile boolean completed;
    private volatile boolean closed;
    /**
     * This field is not volatile: it is only read and changed under the lock on this, which keeps
     * the read and the increment together.
     */
    private int unreadMessages;

    public WebChatTalkModel(LivePersonChat chat, int orderNum) {
        this.chat = chat;
        this.orderNum = orderNum;
        // The model listens to the chat from construction until chatClosed removes it.
        chat.addListener(this);
    }

    public void addListener(WebChatTalkModelListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(WebChatTalkModelListener listener) {
        listeners.removeListener(listener);
    }

    public LivePersonChat getChat() {
        return chat;
    }

    /** The number of the chat among the agent's chats. */
    public int getOrderNum() {
        return orderNum;
    }

    public LivePersonChatInfo getChatInfo() {
        return chatInfo;
    }

    public LivePersonChatVisitInfo getChatVisitInfo() {
        return chatVisitInfo;
    }

    /** The visitor's name; until the chat tells it, the default visitor name with the chat's number. */
    public String getVisitorName() {
        // The name the chat reports wins, then the name in the chat info. Otherwise, for example,
        // orderNum 3 gives DEFAULT_VISITOR_NAME + " 3".
        if (visitorName != null) {
            return visitorName;
        }
        // The field is read once into a local, so the null check and the use see the same info
        // even if it changes in between.
        LivePersonChatInfo info = chatInfo;
        if (info != null && info.getVisitorName() != null) {
            return info.getVisitorName();
        }
        return LivePersonChatInfo.DEFAULT_VISITOR_NAME + " " + orderNum;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public boolean isActive() {
        return active;
    }

    public synchronized int getUnreadMessages() {
        return unreadMessages;
    }

    /** The chat's tab became the selected one (or no longer is); selected, its lines are seen. */
    public void setActive(boolean active) {
        this.active = active;
        listeners.proxy().onActivated(active);
        // Listeners hear the activation first, then the unread count going to zero.
        if (active && visible) {
            resetUnread();
        }
    }

    /** The chats are shown (or hidden); shown and active, the chat's lines are seen. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding does not change the count; visitor lines that come while hidden are counted by
        // unread.
        if (visible && active) {
            resetUnread();
        }
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
        listeners.proxy().onHoldChanged(onHold);
    }

    /** The chat is closed: it goes from the agent's chats. */
    public void chatClosed() {
        // A second close does nothing, so the chat listener is removed and onChatClosed is sent
        // only once.
        if (!closed) {
            closed = true;
            chat.removeListener(this);
            listeners.proxy().onChatClosed();
        }
    }

    private void resetUnread() {
        int count;
        synchronized (this) {
            // When the count is already zero no event is sent, so selecting the tab again does not
            // repeat it.
            if (unreadMessages == 0) {
                return;
            }
            unreadMessages = 0;
            count = 0;
        }
        // Listeners are told outside the lock, so no listener call is made while the lock is held.
        listeners.proxy().onUnreadMessagesChanged(count);
    }

    private void unread() {
        // A line in the selected tab, while the chats are shown, counts as seen.
        if (active && visible) {
            return;
        }
        int count;
        synchronized (this) {
            // The increment and the read happen under one lock, so two lines arriving together
            // give 1 and 2, not 1 twice.
            count = ++unreadMessages;
        }
        listeners.proxy().onUnreadMessagesChanged(count);
    }

    // ---------------------------------------------------------------- events of the chat

    @Override
    public void onIncomingChatLineEvent(LivePersonChatLineEvent event) {
        LivePersonChatMessageSource source = event.getSource();
        // Only visitor lines count as unread; agent and system lines never do.
        if (source == LivePersonChatMessageSource.AGENT) {
            listeners.proxy().onAgentMessage(event.getTime(), event.getText(), event.getTextType(), event.getBy());
        } else if (source == LivePersonChatMessageSource.VISITOR) {
            listeners.proxy().onVisitorMessage(event.getTime(), event.getText(), event.getTextType(), event.getBy());
            unread();
        } else {
            listeners.proxy().onSystemMessage(event.getTime(), event.getText(), event.getBy());
        }
    }

    @Override
    public void onIncomingChatStateEvent(LivePersonChatStateEvent event) {
        // A null state is logged and ignored, because switching on a null enum would throw.
        if (event.getState() == null) {
            LOG.warn("unknown chat state: " + event);
            return;
        }
        switch (event.getState()) {
            case WAITING:
                listeners.proxy().onWaiting(event.getTime());
                break;
            case CHATTING:
                listeners.proxy().onChatting(event.getTime());
                break;
            case ENDED:
            // A transferred chat counts as completed here, the same as an ended one.
            case TRANSFERED:
                // completed is set before listeners are told, so a listener that reads isCompleted
                // sees true.
                completed = true;
                listeners.proxy().onChatComplete(event.getTime());
                break;
            // Other states change nothing and reach no listener.
            default:
                break;
        }
    }

    @Override
    public void onChatInfoChanged(LivePersonChatInfo info) {
        chatInfo = info;
        listeners.proxy().onChatInfo(info);
    }

    @Override
    public void onChatVisitInfoChanged(LivePersonChatVisitInfo info) {
        chatVisitInfo = info;
        listeners.proxy().onChatVisitInfo(info);
    }

    @Override
    public void onVisitorNameChanged(String name) {
        // A null name here makes getVisitorName fall back to the chat info's name.
        visitorName = name;
        listeners.proxy().onVisitorNameChanged(name);
    }

    @Override
    public void onVisitorTypingChanged(LivePersonChatTypingStatus status) {
        listeners.proxy().onVisitorTypingChanged(status);
    }

    @Override
    public String toString() {
        // The visitor name stands for the chat wherever the chat is shown as text, such as in a
        // list.
        return getVisitorName();
    }
}
