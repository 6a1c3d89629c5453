/*
 * Pairs a DispositionInfo with an optional custom timeout and optional agent and session ids. When
 * getTimeout is called, a custom timeout, capped at one leap year, overrides the disposition's own
 * timeout.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public final class DispositionSetting implements Serializable {
    private DispositionInfo dispositionInfo;
    private long customTimeout = NO_CUSTOM_TIMEOUT;
    private Long agentId = null;
    private Long sessionId = null;

    public static final long NO_CUSTOM_TIMEOUT = -1;
    public static final long NO_TIMESTAMP = 0;
    /**
     * 366 days × 86,400,000 ms = 31,622,400,000 ms, the upper bound for a custom timeout.
     */
    public static final long ONE_LEAP_YEAR_MILLIS = 31622400000L;

    public DispositionSetting(DispositionInfo dispositionInfo, long customTimeout, Long agentId, Long sessionId) {
        this.dispositionInfo = dispositionInfo;
        this.agentId = agentId;
        this.sessionId = sessionId;
        setCustomTimeout(customTimeout);
    }

    public DispositionSetting(DispositionInfo dispositionInfo, long customTimeout) {
        this.dispositionInfo = dispositionInfo;
        setCustomTimeout(customTimeout);
    }

    private void setCustomTimeout(long customTimeout) {
        // Only the upper end is capped: NO_CUSTOM_TIMEOUT (-1) and other negative values pass
        // through unchanged.
        this.customTimeout = Math.min(customTimeout, ONE_LEAP_YEAR_MILLIS);
    }

    public DispositionSetting(DispositionInfo dispositionInfo) {
        this.dispositionInfo = dispositionInfo;
    }

    public DispositionInfo getDispositionInfo() {
        return dispositionInfo;
    }

    public long getTimeout() {
        // With no custom timeout and no disposition, NO_CUSTOM_TIMEOUT (-1) itself is returned.
        if (customTimeout == NO_CUSTOM_TIMEOUT && dispositionInfo != null) {
            return dispositionInfo.getTimeout();
        } else {
            return customTimeout;
        }
    }

    public Long getAgentId() {
        return agentId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public String toString() {
        if (customTimeout == NO_CUSTOM_TIMEOUT) {
            // Returns null rather than a string when there is no custom timeout and no
            // disposition.
            return dispositionInfo == null ? null : dispositionInfo.toString();
        } else {
            return dispositionInfo + " with actual timeout="+customTimeout +", agentId="+agentId;
        }
    }
}
