package com.syratec.telecom;

/**
 * The two moments of a channel shutdown that listeners are told of.
 */
public enum ChannelShutdownState {
    START,
    END
}
