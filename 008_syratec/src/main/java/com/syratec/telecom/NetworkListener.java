package com.syratec.telecom;

/**
 * Receives the call events of a network channel.
 */
public interface NetworkListener extends ChannelListener {

    void onCallDropped(NetworkEvent event, CallData data);

    /**
     * This returns a result, so a listener must answer each incoming call, unlike onCallDropped.
     */
    IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data);
}
