package com.syratec.cc.conf.util;

import com.syratec.cc.conf.interfaces.DialingModesConfig;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.interfaces.CampaignAttributes;

/**
 *
 * Contains utility methods regarding the domain conf
 *
 */
public class DomainConfigUtils {

    private static final int MIN_MAX_OUTBOUND_LINES = 4;

    public static final int MIN_AUTO_CALLS_THRESHOLD = 25;
    public static final int MAX_AUTO_CALLS_THRESHOLD = 100;

    /**
     * Returns the outbound lines threshold calculated from maximum outbound calls and auto calls threshold
     *
     * @param outboundCallsConfig
     *
     * @return
     *   If the maximum outbound calls not less than {@link #MIN_MAX_OUTBOUND_LINES}
     *   and auto calls are allowed then threshold is calculated as a proportion of outbound lines (
     *   if outbound lines = 150 and autoCallsThreshold = 80 then it returns 80% of 150 (=120))
     *   otherwise
     *   it returns maximum outbound lines
     */
    public static int calcOutboundLinesThreshold(OutboundCallsConfig outboundCallsConfig) {
        float autoCallsThresholdInPercent = outboundCallsConfig.getAutoCallsThreshold();
        int maxOutboundLines = outboundCallsConfig.getMaxOutboundCalls();
        boolean autoCallsAllowed = outboundCallsConfig.getAutoCallsAllowed();
        // The threshold must lie in [25, 100), the account must have at least 4 outbound lines and
        // auto calls must be allowed; otherwise the full line count is returned unchanged.
        if (autoCallsThresholdInPercent < MIN_AUTO_CALLS_THRESHOLD
         || autoCallsThresholdInPercent >= MAX_AUTO_CALLS_THRESHOLD
         || maxOutboundLines < MIN_MAX_OUTBOUND_LINES
         || !autoCallsAllowed) {
            return maxOutboundLines;
        }
        float autoCallsThreshold = autoCallsThresholdInPercent / 100;
        // Rounds half up, so 85% of 5 lines (4.25) gives 4 and 90% of 5 (4.5) gives 5.
        return Math.round(autoCallsThreshold * maxOutboundLines);
    }
    
    /**
     * Applies the same line-count and allowed-flag checks as calcOutboundLinesThreshold but
     * ignores the percentage, so this can be true while the threshold still equals the full line
     * count.
     */
    public static boolean isAutoCallsEnabled(OutboundCallsConfig outboundCallsConfig) {
        int maxOutboundLines = outboundCallsConfig.getMaxOutboundCalls();
        boolean autoCallsAllowed = outboundCallsConfig.getAutoCallsAllowed();
        return !(maxOutboundLines < MIN_MAX_OUTBOUND_LINES || !autoCallsAllowed);
    }


    /**
     * Return whether given dialing mode is enabled or not according to dailing modes config
     *
     * @param dialingMode
     * @param dialingModesConfig
     * @return
     */
    public static boolean isDialingModeAllowed(CampaignAttributes.DialingMode dialingMode, DialingModesConfig dialingModesConfig) {
        // Passes false for isLimitedPreview, so PREVIEW is allowed only when full preview mode is
        // enabled.
        return isDialingModeAllowed(dialingMode, dialingModesConfig, false);
    }

    /**
     * Return whether given dialing mode is enabled or not according to dailing modes config
     *
     * @param dialingMode
     * @param dialingModesConfig
     * @param isLimitedPreview
     *
     * @return
     */
    public static boolean isDialingModeAllowed(CampaignAttributes.DialingMode dialingMode,
                                               DialingModesConfig dialingModesConfig, boolean isLimitedPreview) {
        switch (dialingMode) {
            case PREDICTIVE:
                return dialingModesConfig.isPredictiveModeEnabled();
            case PROGRESSIVE:
                return dialingModesConfig.isProgressiveModeEnabled();
            case POWER:
                return dialingModesConfig.isPowerModeEnabled();
            case PREVIEW:
                return dialingModesConfig.isPreviewModeEnabled() ||
                        (isLimitedPreview && dialingModesConfig.isLimitedPreviewModeEnabled());
        }
        // Reached for any dialing mode not named in the switch, which is then treated as not
        // allowed; a null mode throws NullPointerException at the switch instead.
        return false;
    }
}
