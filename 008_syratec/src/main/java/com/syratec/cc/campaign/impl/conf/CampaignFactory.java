/*
 * Builds a new campaign value with fixed defaults, then adds more defaults depending on whether
 * the type bit makes it outbound, autodial or inbound. The type is stored as a flag bit, and
 * CampaignUtils reads the flags back to pick the branch, so the type must be set before any branch
 * test. For outbound campaigns, disposition attributes are added and buildDefaultDialingMode picks
 * a mode. Every result is then checked against the dialing config before it is returned.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.interfaces.CampaignHasProhibitedDialingModeException;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.DialingModesConfig;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.conf.util.DomainConfigUtils;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignTypeIsNotAllowed;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.SystemDispositionAttributes;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.FlagsUtil;

/**
 * Creates new campaigns with their default field values.
 */
public class CampaignFactory {
    /**
     * Order of preference for the default dialing mode. buildDefaultDialingMode takes the first
     * allowed entry, so reordering this array changes the mode of every new outbound campaign.
     */
    private static final CampaignAttributes.DialingMode[] orderedDialingModes = new CampaignAttributes.DialingMode[]{CampaignAttributes.DialingMode.PROGRESSIVE, CampaignAttributes.DialingMode.PREDICTIVE, CampaignAttributes.DialingMode.POWER, CampaignAttributes.DialingMode.PREVIEW};

    /**
     * type is a flag bit index that is set into the campaign flags, not a separate field.
     * dialingConfig is dereferenced on the outbound path and is always passed to the final check.
     */
    public static PDCampaignValue create(boolean isEuDomain, String campaignName, int type, CampaignDialingConfig dialingConfig) throws CampaignTypeIsNotAllowed {
        PDCampaignValue cpg = new PDCampaignValue();
        cpg.setName(campaignName);
        cpg.setMaxPreviewTime(120000L);
        cpg.setAnswMachineWaitTime(20);
        cpg.setProfileId(null);
        cpg.setNumLines(0);
        // This must run before the isOutbound, isAutodial and isInbound tests, because those tests
        // read this flag word.
        cpg.setFlags(FlagsUtil.set(cpg.getFlags(), type));
        cpg.setMonitorLevel(3.0F);
        cpg.setInboundLineUtilizationThreshold(80);
        cpg.setVivrSessionUtilizationThreshold(80);
        cpg.setUniversalWfSessionUtilizationThreshold(80);
        cpg.setTimeZoneAssignment(TimeZoneAssignment.getDefault());
        cpg.setStateDialingRule(StateDialingRule.getDefault());
        CampaignFlagsUtil.set(cpg, 64, true);
        CampaignFlagsUtil.set(cpg, 65, true);
        CampaignFlagsUtil.set(cpg, 66, true);
        // The branches are tested in order and only one runs. A type that matches none of them
        // gets only the common defaults above.
        if (CampaignUtils.isOutbound(cpg)) {
            cpg.setCRRT(28800000L);
            cpg.setQueueTimeout(1L);
            cpg.setDialingPriority(3);
            cpg.setDialingRatio(50);
            // This flag word starts from 0 with only flag 1 set, so each preview disposition
            // carries that single marker. The skip-preview dispositions below use flag 2 instead.
            long previewDispoFlags = FlagsUtil.set(0L, 1);

            for (Long dispositionId : SystemDispositionAttributes.DEFAULT_ALLOWED_DISPOSITIONS_FOR_PREVIEW_CALL) {
                // Each id in each default list becomes its own attribute, so an id present in both
                // lists ends up with two attributes, one per flag word.
                cpg.addPDCampaignDispositionAttribute(new PDCampaignDispositionAttributeValue(null, dispositionId, previewDispoFlags));
            }

            long skipDispoFlags = FlagsUtil.set(0L, 2);

            for (Long dispositionId : SystemDispositionAttributes.DEFAULT_ALLOWED_DISPOSITIONS_FOR_SKIP_PREVIEW_TASK) {
                cpg.addPDCampaignDispositionAttribute(new PDCampaignDispositionAttributeValue(null, dispositionId, skipDispoFlags));
            }

            // buildDefaultDialingMode returns a new flag word, so the result must be written back.
            // If no mode is allowed, its CampaignTypeIsNotAllowed propagates out of create
            // unchanged.
            cpg.setFlags(buildDefaultDialingMode(isEuDomain, cpg.getFlags(), dialingConfig.getDialingModesConfig()));
            cpg.setLine2Agent(1.00D);
            cpg.setAnalyzeLevel(20);
            // applyAction starts from the current flags, so the dialing-mode bits written just
            // above are kept.
            cpg.setFlags(CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT.applyAction(cpg.getFlags()));


            CampaignFlagsUtil.set(cpg, 33);
            CampaignFlagsUtil.set(cpg, 24);
        } else if (CampaignUtils.isAutodial(cpg)) {
            cpg.setCRRT(600000L);
            cpg.setDialingPriority(1);
            cpg.setDialingRatio(1);
        } else if (CampaignUtils.isInbound(cpg)) {
            CampaignFlagsUtil.set(cpg, 24);

        }

        // This check also runs for autodial, inbound and unmatched types, not only for outbound
        // campaigns.
        try {
            CampaignConfigUtils.checkDialingConfigAllowed(cpg, dialingConfig);
            return cpg;
        } catch (CampaignHasProhibitedDialingModeException ignored) {
            // The caller gets only the campaign's flags, not the detail of which mode was
            // prohibited.
            throw new CampaignTypeIsNotAllowed(cpg.getFlags());
        }
    }

    /**
     * Non-outbound flags come back unchanged. For outbound flags, the first allowed mode in
     * orderedDialingModes is chosen. For example, if progressive and predictive are not allowed
     * but power is, power is encoded and flag 35 is set.
     */
    static long buildDefaultDialingMode(boolean isEuDomain, long flags, DialingModesConfig dialingModesConfig) throws CampaignTypeIsNotAllowed {
        if (CampaignUtils.isOutbound(flags)) {
            CampaignAttributes.DialingMode dialingMode = null;

            // first allowed mode in order of preference
            for (CampaignAttributes.DialingMode mode : orderedDialingModes) {
                if (DomainConfigUtils.isDialingModeAllowed(mode, dialingModesConfig, true)) {
                    dialingMode = mode;
                    break;
                }
            }

            if (dialingMode != null) {
                // Flag 16 is set only outside EU domains, while flag 17 is always set. These two
                // calls use com.syratec.util.FlagsUtil, not the imported FlagsUtil.
                long intermediateFlags = isEuDomain ? flags : com.syratec.util.FlagsUtil.set(flags, 16);
                intermediateFlags = com.syratec.util.FlagsUtil.set(intermediateFlags, 17);
                intermediateFlags = FlagsUtil.unset(intermediateFlags, 37);
                intermediateFlags = FlagsUtil.unset(intermediateFlags, 48);
                // Flag 35 is cleared only when preview is chosen and limited preview mode is
                // enabled. Preview with the limit disabled, or any other mode, sets it.
                if (dialingMode == CampaignAttributes.DialingMode.PREVIEW && dialingModesConfig.isLimitedPreviewModeEnabled()) {
                    intermediateFlags = FlagsUtil.unset(intermediateFlags, 35);
                } else {
                    intermediateFlags = FlagsUtil.set(intermediateFlags, 35);
                }

                // The mode is encoded last, on top of all the flag changes above.
                return CampaignAttributes.DialingMode.setFlags(intermediateFlags, dialingMode);
            } else {
                // The exception carries the flags as they were passed in, before any of the
                // changes above.
                throw new CampaignTypeIsNotAllowed(flags);
            }
        } else {
            return flags;
        }
    }
}
