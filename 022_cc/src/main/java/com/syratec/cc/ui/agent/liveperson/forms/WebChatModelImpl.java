package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

/**
 * The state of the agent's web chats: whether the panel is shown, the ready state for chats (and
 * the one before a call made the agent busy), how many chats ring; the listeners hear the changes
 * on the event thread.
 */
public class WebChatModelImpl implements WebChatModel {

    private static final Logger LOG = new Logger(WebChatModelImpl.class);

    private final ListenersProxy<WebChatModelListener> listeners =
            ListenersProxy.createSwingProxy(WebChatModelListener.class, LOG.getImpl());
    /**
     * These fields are volatile so that a read from another thread sees the last value set. They
     * are not changed together under a lock.
     */
    private volatile ReadyState readyState = ReadyState.NOT_READY;
    private volatile ReadyState beforeCallReadyState = ReadyState.NOT_READY;
    private volatile int ringingCount;

    public void addListener(WebChatModelListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(WebChatModelListener listener) {
        listeners.removeListener(listener);
    }

    /** The web chat panel is shown. */
    public void activated() {
        listeners.proxy().onActivated();
    }

    public void deactivated() {
        listeners.proxy().onDeactivated();
    }

    /** The agent logged in to the chats, in the state given. */
    public void initialize(ReadyState state) {
        // A new login forgets any state kept from an earlier call, and ringing starts again from
        // zero.
        beforeCallReadyState = ReadyState.NOT_READY;
        readyState = state;
        ringingCount = 0;
        // Only the ready state is announced here; listeners are not told that the ringing count
        // went to zero.
        listeners.proxy().onReadyStateChanged(state);
    }

    public ReadyState getReadyState() {
        return readyState;
    }

    /** The state the agent had before a call made the agent busy for chats. */
    public ReadyState getBeforeCallReadyState() {
        return beforeCallReadyState;
    }

    /** Going on a call keeps the state before it, to go back to after the call. */
    public void setReadyState(ReadyState state) {
        // Only the first ON_CALL keeps the earlier state. A second ON_CALL would otherwise
        // overwrite it with ON_CALL and lose the state to return to.
        if (state == ReadyState.ON_CALL && readyState != ReadyState.ON_CALL) {
            beforeCallReadyState = readyState;
        }
        readyState = state;
        // Listeners are told even when the state is unchanged.
        listeners.proxy().onReadyStateChanged(state);
    }

    public int getRingingCount() {
        return ringingCount;
    }

    public void setRingingCount(int count) {
        ringingCount = count;
        listeners.proxy().onRingingCountChanged(count);
    }

    public void addChat(LivePersonChat chat) {
        listeners.proxy().onChatAccepted(chat);
    }

    public void onUnreadMessagesChanged() {
        listeners.proxy().onUnreadMessagesChanged();
    }
}
