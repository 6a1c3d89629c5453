package com.syratec.cc.conf.interfaces;

import java.io.Serializable;

/**
 * Outbound calls settings of a domain: the most outbound calls at once, the threshold for
 * automatic outbound attempts, and whether those are allowed.
 */
public final class OutboundCallsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are kept as given, with no range check. The class is immutable and can be shared.
     */
    private final int maxOutboundCalls;
    private final int autoCallsThreshold;
    private final boolean autoCallsAllowed;

    public OutboundCallsConfig(int maxOutboundCalls, int autoCallsThreshold, boolean autoCallsAllowed) {
        this.maxOutboundCalls = maxOutboundCalls;
        this.autoCallsThreshold = autoCallsThreshold;
        this.autoCallsAllowed = autoCallsAllowed;
    }

    public int getMaxOutboundCalls() {
        return maxOutboundCalls;
    }

    public int getAutoCallsThreshold() {
        return autoCallsThreshold;
    }

    public boolean getAutoCallsAllowed() {
        return autoCallsAllowed;
    }

    @Override
    public String toString() {
        return "OutboundCallsConfig{maxOutboundCalls=" + maxOutboundCalls + ", autoCallsThreshold="
                + autoCallsThreshold + ", autoCallsAllowed=" + autoCallsAllowed + "}";
    }
}
