/*
 * Immutable bundle of settings for a transfer to a third party: the number to dial, terminating
 * digits, a maximum duration, data to transmit, a ringing timeout, and whether to use the caller
 * ID.
 */
package com.syratec.cc.interfaces;

import lombok.Value;

/**
 * Parameters for 3rd Party transfer
 */
@Value
public class ThirdPartyTransferParams {

    private final String number;
    private final char[] termDigits;
    private final int maxDuration;
    private final String dataToTransmit;
    private final int ringingTimeout;
    private final boolean useCallerID;

    public ThirdPartyTransferParams(String number, char[] termDigits, int maxDuration, String dataToTransmit, int ringingTimeout, boolean useCallerID) {
        this.number = number;
        // Keeps the array reference exactly as the caller passed it.
        this.termDigits = termDigits;
        this.maxDuration = maxDuration;
        this.dataToTransmit = dataToTransmit;
        this.ringingTimeout = ringingTimeout;
        this.useCallerID = useCallerID;
    }
}
