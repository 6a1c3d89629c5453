/*
 * Static checks over a campaign's long flag bitmask, tested with FlagsUtil.isSet, and over its
 * mode and state integers. The type checks come in three overloads: the PDCampaignValue and
 * CampaignSettings forms read getFlags and delegate to the long form, so a type rule is changed in
 * one place. The class also names the UI states and builds the default dial profile.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.DialProfileAniSettingsForOutboundValue;
import com.syratec.cc.interfaces.DialProfileAniSettingsForTransfConfValue;
import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.util.FlagsUtil;

/**
 * Campaign type, mode and option checks over the campaign flags and settings.
 * <p>
 * Flag bits: 16 call analysis (answering machine / fax detection), 19 inbound, 27 outbound,
 * 28 autodial, 45 pass the contact's number as ANI on third party transfers, 48 preview dials
 * immediately, 52 training mode, 54 survey, 60 preview interruption uses the campaign's own
 * settings (61 by calls, 62 by voicemails) instead of the domain's. Mode 0 is basic, mode 1 is
 * advanced (dial profile).
 */
public final class CampaignUtils {

    /**
     * Values are bit numbers passed to FlagsUtil.isSet, not masks; several are above 31, so the
     * flags must stay a long.
     */
    public static final int CALL_ANALYSIS_FLAG = 16;
    public static final int INBOUND_FLAG = 19;
    public static final int OUTBOUND_FLAG = 27;
    public static final int AUTODIAL_FLAG = 28;
    public static final int PASS_CONTACTS_ANI_FOR_3RD_PARTY_TRANSFER_FLAG = 45;
    public static final int PREVIEW_DIAL_IMMEDIATELY_FLAG = 48;
    public static final int TRAINING_MODE_FLAG = 52;
    public static final int SURVEY_FLAG = 54;
    public static final int PREVIEW_INTERRUPT_USE_SPECIFIC_SETTINGS_FLAG = 60;
    public static final int PREVIEW_INTERRUPTABLE_BY_CALLS_FLAG = 61;
    public static final int PREVIEW_INTERRUPTABLE_BY_VMS_FLAG = 62;

    /**
     * Compared with getMode(); any other value is neither basic nor advanced, so isBasicMode and
     * isAdvancedMode can both be false.
     */
    public static final int BASIC_MODE = 0;
    public static final int ADVANCED_MODE = 1;

    /** Campaign states as the UI shows them. */
    public static final int STATE_NOT_RUNNING = 0;
    /**
     * These are the values translateStateString names and isCampaignActive compares getState()
     * against.
     */
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPING = 2;
    public static final int STATE_STARTING = 3;
    public static final int STATE_RESETTING = 4;

    /**
     * Used by createDefaultDialProfile(); the overload that takes a campaign replaces it with the
     * campaign's name.
     */
    public static final String DEFAULT_DIAL_PROFILE_NAME = "Default";

    private CampaignUtils() {
    }

    // type

    public static boolean isInbound(long flags) {
        return FlagsUtil.isSet(flags, INBOUND_FLAG);
    }

    public static boolean isInbound(PDCampaignValue campaign) {
        return isInbound(campaign.getFlags());
    }

    public static boolean isInbound(CampaignSettings campaign) {
        return isInbound(campaign.getFlags());
    }

    public static boolean isOutbound(long flags) {
        return FlagsUtil.isSet(flags, OUTBOUND_FLAG);
    }

    public static boolean isOutbound(PDCampaignValue campaign) {
        return isOutbound(campaign.getFlags());
    }

    public static boolean isOutbound(CampaignSettings campaign) {
        return isOutbound(campaign.getFlags());
    }

    public static boolean isAutodial(long flags) {
        return FlagsUtil.isSet(flags, AUTODIAL_FLAG);
    }

    public static boolean isAutodial(PDCampaignValue campaign) {
        return isAutodial(campaign.getFlags());
    }

    public static boolean isAutodial(CampaignSettings campaign) {
        return isAutodial(campaign.getFlags());
    }

    /**
     * Outgoing campaigns place calls: outbound and autodial ones.
     */
    public static boolean isOutgoing(long flags) {
        // Example: bit 27 alone or bit 28 alone gives true, and bit 19 alone gives false; flags
        // with both 27 and 28 set still give true.
        return isOutbound(flags) || isAutodial(flags);
    }

    public static boolean isOutgoing(PDCampaignValue campaign) {
        return isOutgoing(campaign.getFlags());
    }

    public static boolean isOutgoing(CampaignSettings campaign) {
        return isOutgoing(campaign.getFlags());
    }

    /**
     * @param typeFlag the bit of a campaign type
     */
    public static boolean isValidCampaignTypeFlag(int typeFlag) {
        // Only the three type bits pass; 16 (call analysis), for instance, is a flag but not a
        // type.
        return typeFlag == INBOUND_FLAG || typeFlag == OUTBOUND_FLAG || typeFlag == AUTODIAL_FLAG;
    }

    /**
     * @return true when the flags give exactly one campaign type
     */
    public static boolean isValidCampaignType(long flags) {
        // Counts the set type bits, so 0 or more than one is invalid: inbound plus outbound gives
        // 2 and fails, and inbound alone gives 1.
        int types = (isInbound(flags) ? 1 : 0) + (isOutbound(flags) ? 1 : 0) + (isAutodial(flags) ? 1 : 0);
        return types == 1;
    }

    // mode

    public static boolean isAdvancedMode(PDCampaignValue campaign) {
        return campaign.getMode() == ADVANCED_MODE;
    }

    public static boolean isAdvancedMode(CampaignSettings campaign) {
        return campaign.getMode() == ADVANCED_MODE;
    }

    public static boolean isBasicMode(CampaignSettings campaign) {
        return campaign.getMode() == BASIC_MODE;
    }

    public static boolean isTrainingMode(PDCampaignValue campaign) {
        return FlagsUtil.isSet(campaign.getFlags(), TRAINING_MODE_FLAG);
    }

    public static boolean isTrainingMode(CampaignSettings campaign) {
        return FlagsUtil.isSet(campaign.getFlags(), TRAINING_MODE_FLAG);
    }

    // options

    public static boolean isSurveyEnabled(PDCampaignValue campaign) {
        return FlagsUtil.isSet(campaign.getFlags(), SURVEY_FLAG);
    }

    public static boolean isVoiceDetection(CampaignSettings campaign) {
        // Voice detection is the call analysis bit, 16.
        return FlagsUtil.isSet(campaign.getFlags(), CALL_ANALYSIS_FLAG);
    }

    public static boolean isPassContactsAniFor3rdPartyTransfer(CampaignSettings campaign) {
        return FlagsUtil.isSet(campaign.getFlags(), PASS_CONTACTS_ANI_FOR_3RD_PARTY_TRANSFER_FLAG);
    }

    public static boolean isPreviewDialImmediately(long flags) {
        return FlagsUtil.isSet(flags, PREVIEW_DIAL_IMMEDIATELY_FLAG);
    }

    public static boolean isPreviewInterruptUseSpecificSettings(long flags) {
        // Tests bit 60 only; the by-calls and by-voicemails checks below read their own bits
        // independently of it.
        return FlagsUtil.isSet(flags, PREVIEW_INTERRUPT_USE_SPECIFIC_SETTINGS_FLAG);
    }

    public static boolean isPreviewTaskInterruptableByCalls(long flags) {
        // Tests bit 61 alone, whatever bit 60 holds.
        return FlagsUtil.isSet(flags, PREVIEW_INTERRUPTABLE_BY_CALLS_FLAG);
    }

    public static boolean isPreviewTaskInterruptableByVMs(long flags) {
        return FlagsUtil.isSet(flags, PREVIEW_INTERRUPTABLE_BY_VMS_FLAG);
    }

    // state

    /**
     * Active campaigns are running or starting (see {@link CampaignState#isActive()}).
     */
    public static boolean isCampaignActive(PDCampaignValue campaign) {
        // Unlike the other checks, this one accepts null: a null campaign counts as inactive, as
        // do not running (0), stopping (2) and resetting (4).
        return campaign != null
                && (campaign.getState() == STATE_RUNNING || campaign.getState() == STATE_STARTING);
    }

    public static boolean isCampaignActiveOrStopping(PDCampaignValue campaign) {
        // Adds stopping (2) to running and starting; null still gives false.
        return isCampaignActive(campaign) || (campaign != null && campaign.getState() == STATE_STOPPING);
    }

    public static String translateStateString(int state) {
        switch (state) {
            case STATE_NOT_RUNNING:
                return "Not Running";
            case STATE_RUNNING:
                return "Running";
            case STATE_STOPPING:
                return "Stopping";
            case STATE_STARTING:
                return "Starting";
            case STATE_RESETTING:
                return "Resetting";
            default:
                // An unknown state is shown with its number, e.g. 7 gives "Unknown (7)".
                return "Unknown (" + state + ")";
        }
    }

    // dial profile

    /**
     * The dial profile of a basic mode campaign: any time of day, priority 1, no redials or
     * requeues, 15 s to dial.
     */
    public static DialProfileFullValue createDefaultDialProfile() {
        // Each call builds a new profile object, so a caller may change it, as the campaign
        // overload does with setName.
        return new DialProfileFullValue(null, DEFAULT_DIAL_PROFILE_NAME, "Default dial profile", 0L, null,
                0, 1, 0, 0, 0,
                0, 0, 23, 59,
                0L, 0L, 0L, 0L, 0L, 0L,
                null, null, 15000, 0L, (byte) 0,
                new DialProfileAniSettingsForOutboundValue(), new DialProfileAniSettingsForTransfConfValue(),
                DialProfileFieldViewMode.AGENT_CONFIG, false, null, null);
    }

    /**
     * The default dial profile, named after the campaign.
     */
    public static DialProfileFullValue createDefaultDialProfile(CampaignSettings campaign) {
        DialProfileFullValue profile = createDefaultDialProfile();
        // Only the name changes; the description stays "Default dial profile".
        profile.setName(campaign.getName());
        return profile;
    }
}
