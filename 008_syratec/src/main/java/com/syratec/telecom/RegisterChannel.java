package com.syratec.telecom;

/**
 * A channel that a channel provider registers with the ChannelRegistrar under a register group.
 */
public interface RegisterChannel extends Channel {

    String getRegisterGroup();

    /**
     * The id is a boxed Long, so callers must allow for null.
     */
    Long getRegisterId();

    void register(ChannelRegistrar registrar, String regGroup);

    void unregister(ChannelRegistrar registrar);
}
