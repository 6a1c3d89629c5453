package com.syratec.telecom;

/**
 * Told when the channel it listens to starts or ends a shutdown.
 */
public interface ChannelListener {

    /**
     * Also called with RESOURCE_UNAVAILABLE, which is not a shutdown moment.
     */
    void onChannelShutdown(ChannelShutdownState shutdownState);
}
