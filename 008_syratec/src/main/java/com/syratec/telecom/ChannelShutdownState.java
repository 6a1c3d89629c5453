package com.syratec.telecom;

/**
 * The moments of a channel shutdown that listeners are told of; RESOURCE_UNAVAILABLE: the
 * channel lost its media resource.
 */
public enum ChannelShutdownState {
    START,
    END,
    /**
     * Not a shutdown moment; listeners get it through the same callback as START and END.
     */
    RESOURCE_UNAVAILABLE
}
