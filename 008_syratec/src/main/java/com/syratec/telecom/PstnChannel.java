package com.syratec.telecom;

/**
 * A PSTN (trunk) channel: a network channel with voice of its own.
 */
public interface PstnChannel extends NetworkInterfaceChannel, VoiceChannel, ChannelListener {

    String getBillingGroup();

    boolean isFarEndConnected();

    /**
     * Afterwards only the given listener receives this channel's call events.
     */
    void removeAllListenersExcept(NetworkListener listener);
}
