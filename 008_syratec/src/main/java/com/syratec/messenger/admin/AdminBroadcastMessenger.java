package com.syratec.messenger.admin;

/**
 * Changes broadcast to the administrators of the domain. One-way: the server calls it through a
 * MessageProducerProxy, each call becoming a message on the "administrator" topic; the receiving
 * side dispatches them with a MethodMessageConsumer (see AdminBroadcastNotification).
 */
public interface AdminBroadcastMessenger {

    /**
     * Receivers look methods up by name and exact parameter types, so renaming or retyping one
     * stops its messages from being dispatched.
     */
    void webAnalyticsAgentsChanged(boolean enabled);

    void videoAgentsChanged(boolean enabled);

    void plusSupervisorsChanged(boolean enabled);

    void smsAgentsChanged(boolean enabled);
}
