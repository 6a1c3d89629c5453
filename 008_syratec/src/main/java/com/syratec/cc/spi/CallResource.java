/*
 * Holds a set of channel requirements as bits in one int, set through chainable setters and read
 * through matching checks. The full-duplex and half-duplex settings each also set the plain IVR
 * bit, so asking for either one also counts as needing IVR.
 */
package com.syratec.cc.spi;

public class CallResource {
    /**
     * Bit values: connection is 1 and IVR is 2. Full duplex is 2 | 4 = 6 and half duplex is 2 | 8
     * = 10.
     */
    private static int ACQUARE_PSTN_CHANNEL_NEED_CONNECTION = 1;
    private static int ACQUARE_PSTN_CHANNEL_NEED_IVR = 2;
    private static int ACQUARE_PSTN_CHANNEL_NEED_IVR_FULLDUPLEX = ACQUARE_PSTN_CHANNEL_NEED_IVR | 1 << 2;
    private static int ACQUARE_PSTN_CHANNEL_NEED_IVR_HALFDUPLEX = ACQUARE_PSTN_CHANNEL_NEED_IVR | 1 << 3;
    
    /**
     * Starts at 0, meaning no requirement; setters only OR bits in, and nothing clears them.
     */
    private int flag = 0;
    
    /**
     * Private, so instances come only from create().
     */
    private CallResource() {}
    
    public static CallResource create() {
        return new CallResource();
    }
    
    public CallResource setNeedConnection() {
        flag |= ACQUARE_PSTN_CHANNEL_NEED_CONNECTION;
        return this;
    }
    
    public boolean isNeedConnection() {
        return (flag & ACQUARE_PSTN_CHANNEL_NEED_CONNECTION) != 0 ? true : false;
    }

    public CallResource setNeedIvr() {
        flag |= ACQUARE_PSTN_CHANNEL_NEED_IVR;
        return this;
    }

    public boolean isNeedIvr() {
        return (flag & ACQUARE_PSTN_CHANNEL_NEED_IVR) != 0 ? true : false;
    }
    
    public CallResource setNeedIvrFullDuplex() {
        // Sets both bit 2 and the IVR bit, so isNeedIvr then returns true as well.
        flag |= ACQUARE_PSTN_CHANNEL_NEED_IVR_FULLDUPLEX;
        return this;
    }
    
    public boolean isNeedIvrFullDuplex() {
        // Requires both bits of 6. For example, after only setNeedIvr the flag is 2, and 2 & 6 = 2
        // is not 6, so the result is false.
        return (flag & ACQUARE_PSTN_CHANNEL_NEED_IVR_FULLDUPLEX) == ACQUARE_PSTN_CHANNEL_NEED_IVR_FULLDUPLEX;
    }    
    
    public CallResource setNeedIvrHalfDuplex() {
        flag |= ACQUARE_PSTN_CHANNEL_NEED_IVR_HALFDUPLEX;
        return this;
    }
    
    public boolean isNeedIvrHalfDuplex() {
        // Setting both full and half duplex gives 14, and then both duplex checks return true.
        return (flag & ACQUARE_PSTN_CHANNEL_NEED_IVR_HALFDUPLEX) == ACQUARE_PSTN_CHANNEL_NEED_IVR_HALFDUPLEX;
    }
}
