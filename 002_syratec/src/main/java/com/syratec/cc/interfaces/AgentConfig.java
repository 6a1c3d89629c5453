/*
 * Serializable bundle of settings handed over together: an extents flag word, a reason-code
 * switch, an AgentMiscConfig, a LivePersonAccountConfig and an enhanced-logging switch. Lombok
 * @ToString builds toString from these fields. No equals or hashCode is defined, so instances
 * compare by identity.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import lombok.ToString;

import java.io.Serializable;

@ToString
public class AgentConfig implements Serializable {
    private final long extentsFlags;
    private final boolean reasonCodesEnabled;
    private final AgentMiscConfig miscConfig;
    private final LivePersonAccountConfig livePersonAccountConfig;
    /**
     * Unlike the other fields this one is not final, but no setter exists here, so it still keeps
     * the value passed to the constructor.
     */
    private boolean enhancedLoggingEnabled;


    public AgentConfig(long extentsFlags, boolean reasonCodesEnabled, AgentMiscConfig miscConfig, LivePersonAccountConfig livePersonAccountConfig, boolean isEnhancedCallLoggingEnabled) {
        this.extentsFlags = extentsFlags;
        this.reasonCodesEnabled = reasonCodesEnabled;
        this.miscConfig = miscConfig;
        this.livePersonAccountConfig = livePersonAccountConfig;
        this.enhancedLoggingEnabled = isEnhancedCallLoggingEnabled;
    }

    public long getExtentsFlags() {
        return extentsFlags;
    }

    public boolean isReasonCodesEnabled() {
        return reasonCodesEnabled;
    }

    public AgentMiscConfig getMiscConfig() {
        return miscConfig;
    }

    public LivePersonAccountConfig getLivePersonAccountConfig() {
        return livePersonAccountConfig;
    }

    public boolean isEnhancedLoggingEnabled() {
        return enhancedLoggingEnabled;
    }
}
