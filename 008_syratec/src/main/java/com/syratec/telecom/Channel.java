package com.syratec.telecom;

import com.syratec.telecom.interfaces.ChannelMode;

/**
 * A telephony channel: a board or host resource that can be bridged to another channel, reset and
 * stopped. Integer results are 0 on success and negative on failure.
 */
public interface Channel {

    /**
     * Duplex, as the other overload takes it, is decided here by the channel, not by the caller.
     */
    int bridge(Channel bridgeTo);

    int bridge(Channel bridgeTo, boolean duplexFlag);

    int breakBridge(Channel breakFrom);

    int breakBridge(Channel breakFrom, boolean duplexFlag);

    String getChannelName();

    boolean isColocatedWith(Channel chan);

    int reset();

    int stop();

    void shutdown();

    void allocateResources(ChannelMode mode);

    void releaseResources();

    /**
     * Listeners added here are told, through onChannelShutdown, of the shutdown moments of this
     * channel.
     */
    void addChannelListener(ChannelListener listener);

    void removeChannelListener(ChannelListener listener);

    int getBoardId();
}
