package com.syratec.telecom.interfaces;

/**
 * The kind of resource a channel is allocated for.
 */
public enum ChannelMode {
    PSTN,
    IVR,
    RTP,
    DSP
}
