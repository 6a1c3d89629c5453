/*
 * Works out the outbound caller ANI for a dialed number. init loads the domain settings and ANI
 * groups under the write lock, the on* handlers keep them current under the same lock, and
 * getAniForNumber reads them under the read lock. Each group is kept by id as its name plus a tree
 * that maps area codes to ANIs. getAniData picks a group id and an agent-DID fallback flag from
 * one of three places: the domain non-campaign defaults, the campaign's dial profile, or the
 * domain basic-profile defaults. init must run first, because every other method dereferences the
 * settings object it creates.
 */
package com.syratec.cc.cm;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.DomainAniGroupSettings;
import com.syratec.cc.interfaces.LocalANIValue;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.util.DiffCollection;
import com.syratec.util.Pair;
import com.syratec.util.RadixTreeMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AniGroupsMgr {
    private final Logger log;
    private final CallCenterService ccs;
    private AniGroupsSettings aniGroupsSettings;

    /**
     * Chooses which group getAniData returns: the campaign's outbound group, that group only when
     * it applies to manual calls, the transfer/conference group, or none.
     */
    enum AniByDnisRule {
        CAMPAIGN,
        MANUAL,
        TRANSFERS_OR_CONFERENCES,
        NONE;

        boolean isManual() {
            return this == MANUAL;
        }

        /**
         * NONE, CALLBACK, VM_RETURN and MISSED_CALL map to MANUAL, and PREVIEW maps to CAMPAIGN.
         * QUEUE_CALLBACK and every other reason map to NONE, so this mapping never yields
         * TRANSFERS_OR_CONFERENCES.
         */
        static AniByDnisRule getAniByDnisRuleByMakeCallReason(MakeCallReason.Type reasonType) {
            AniByDnisRule rule;
            switch (reasonType) {
                case NONE:
                    rule = MANUAL;
                    break;
                case PREVIEW:
                    rule = CAMPAIGN;
                    break;
                case CALLBACK:
                case VM_RETURN:
                case MISSED_CALL:
                    rule = MANUAL;
                    break;
                case QUEUE_CALLBACK:
                    rule = NONE;
                    break;
                default:
                    rule = NONE;
                    break;
            }
            return rule;
        }

        /**
         * getAniForNumber treats a null rule like NONE and returns null before it takes the lock.
         */
        static boolean isNotApplicable(AniByDnisRule rule) {
            return rule == null || rule == NONE;
        }
    }

    /**
     * Result of getAniData. grpId may be null, meaning no group, and useDID makes the agent DID
     * the fallback when no area code matches.
     */
    private static class AniGroupData {
        final Long grpId;
        final boolean useDID;

        public AniGroupData(Long grpId, boolean useDID) {
            this.grpId = grpId;
            this.useDID = useDID;
        }
    }

    /**
     * Mutable snapshot of the domain ANI settings. init and the on* handlers write it only while
     * holding the write lock.
     */
    private class AniGroupsSettings {
        /*
         * basicProfileSettings.first ==
         * groupForBasicCampaignCalls, basicProfileSettings.second ==
         * applyToManualCampaignCalls
         */
        private Pair<Long, Boolean> basicProfileSettings;
        private boolean useAgentDidforBasicProfile;
        private boolean useAgentDidForNonCampaign;
        private Long groupForNonCampaignCalls;
        /**
         * Group id mapped to the pair (group name, area code to ANI tree).
         */
        private Map<Long, Pair<String, RadixTreeMap<String>>> aniGroups = new HashMap<>();

        public AniGroupsSettings() {
        }

        public void setDomainSettings(final DomainAniGroupSettings settings) {
            groupForNonCampaignCalls = settings.groupForNonCampaignCalls() != null ? settings
                    .groupForNonCampaignCalls()
                    : null;
            useAgentDidForNonCampaign = settings.isAgentDIDForNotCampCalls();
            useAgentDidforBasicProfile = settings.isAgentDIDForBasicCampCalls();

            // The basic-profile pair is rebuilt from the same settings object, so one domain
            // update refreshes both the non-campaign and the basic-campaign defaults.
            makeBasicProfile(settings);
        }

        private void makeBasicProfile(final DomainAniGroupSettings settings) {
            Long groupForBasicCampaignCalls = settings.groupForBasicCampaignCalls() != null ? settings
                    .groupForBasicCampaignCalls() : null;
            Boolean applyToManualCampaignCalls = settings.applyToManualCampaignCalls();

            basicProfileSettings = Pair.make(groupForBasicCampaignCalls, applyToManualCampaignCalls);
        }

        /**
         * Builds a fresh tree from the group's local ANIs, so creating or updating a group
         * replaces its whole entry rather than merging into the old one.
         */
        private Pair<String, RadixTreeMap<String>> doCreateAniGroup(
                final ANIGroupValue aniGroupSettings) {
            RadixTreeMap<String> prefixToAni = new RadixTreeMap<>();
            for (LocalANIValue localANIValue : aniGroupSettings.getLocalAnis()) {
                prefixToAni.put(localANIValue.getAreaCode(), localANIValue.getANI());
            }
            return Pair.make(aniGroupSettings.getName(), prefixToAni);
        }

        public void setAniGroups(Collection<ANIGroupValue> aniGroupsSettings) {
            // Clearing first drops any group that is missing from the new collection.
            aniGroups.clear();
            for (ANIGroupValue aniGroupSettings : aniGroupsSettings) {
                aniGroups.put(aniGroupSettings.getId(),
                        doCreateAniGroup(aniGroupSettings));
            }
        }

        public void createAniGroup(final ANIGroupValue aniGroupSettings) {
            aniGroups.put(aniGroupSettings.getId(), doCreateAniGroup(aniGroupSettings));
        }

        public void updateAniGroup(final ANIGroupValue aniGroupSettings) {
            aniGroups.put(aniGroupSettings.getId(), doCreateAniGroup(aniGroupSettings));
        }

        public void removeAniGroup(final Long id) {
            aniGroups.remove(id);
        }
    }

    // synchronization
    private final ReadWriteLock aniGroupsSettingsLock = new ReentrantReadWriteLock();

    /**
     * AniGroupsMgr constructor.
     *
     * @param loggerName - parent logger name. Final logger will be combination of parent's name and this class name
     */
    public AniGroupsMgr(CallCenterService ccs, String loggerName) {
        // A parent name of "cc" gives the logger "cc.AniGroupsMgr".
        log = LoggerFactory.getLogger(loggerName + "." + getClass().getSimpleName());
        this.ccs = ccs;
    }

    public void init() {
        aniGroupsSettingsLock.writeLock().lock();
        try {
            // A new settings object replaces any previous one, so calling init again discards all
            // earlier updates.
            aniGroupsSettings = new AniGroupsSettings();
            // load ani group settings of the domain
            DomainAniGroupSettings domainSettings = ccs.getAniGroupConfManager().getDomainAniGroupSettings();

            aniGroupsSettings.setDomainSettings(domainSettings);

            // load ani groups
            Collection<ANIGroupValue> aniGroups = ccs.getAniGroupConfManager().getAniGroups();
            aniGroupsSettings.setAniGroups(aniGroups);
        } finally {
            aniGroupsSettingsLock.writeLock().unlock();
        }
    }

    public void onUpdateDomainSettings(DomainAniGroupSettings settings) {
        aniGroupsSettingsLock.writeLock().lock();
        try {
            aniGroupsSettings.setDomainSettings(settings);
        } finally {
            aniGroupsSettingsLock.writeLock().unlock();
        }
    }

    public void onCreateAniGroup(final ANIGroupValue aniGroupSettings) {
        aniGroupsSettingsLock.writeLock().lock();
        try {
            aniGroupsSettings.createAniGroup(aniGroupSettings);
        } finally {
            aniGroupsSettingsLock.writeLock().unlock();
        }
    }

    public void onUpdateAniGroup(final ANIGroupValue aniGroupSettings) {
        DiffCollection<LocalANIValue> anis = aniGroupSettings.getLocalAnis();

        // Do not recreate ani group if no ani's were added or removed
        if (anis.getAdded().isEmpty() && anis.getRemoved().isEmpty())
            return;

        aniGroupsSettingsLock.writeLock().lock();
        try {
            aniGroupsSettings.updateAniGroup(aniGroupSettings);
        } finally {
            aniGroupsSettingsLock.writeLock().unlock();
        }
    }

    public void onRemoveAniGroup(final Long id) {
        aniGroupsSettingsLock.writeLock().lock();
        try {
            aniGroupsSettings.removeAniGroup(id);
        } finally {
            aniGroupsSettingsLock.writeLock().unlock();
        }
    }

    /**
     * The caller must hold the read lock. Returns the group id and DID flag for the rule, using
     * the non-campaign defaults, the campaign's dial profile, or the basic-profile defaults.
     */
    private AniGroupData getAniData(final Long campaignId, final AniByDnisRule aniByDnisRule) {
        // For example, MANUAL with a null campaignId, or any rule with campaignId 0, takes the
        // domain non-campaign group and its DID flag without looking up a campaign.
        if ((aniByDnisRule.isManual() && campaignId == null) || campaignId <= 0L)
            return new AniGroupData(aniGroupsSettings.groupForNonCampaignCalls,
                    aniGroupsSettings.useAgentDidForNonCampaign);

        PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
        Long aniGroupId;
        Long aniGroupIdForTransfers;
        boolean applyToManualCall;
        boolean useDID;

        // For an unknown campaign the outbound group is treated as applying to manual calls, but
        // the group is null and DID is false, so the result carries no ANI source.
        if (campaign == null) {
            applyToManualCall = true;
            aniGroupId = null;
            aniGroupIdForTransfers = null;
            useDID = false;
        } else {
            // Advanced-mode campaigns take the outbound group, the manual flag and the DID flag
            // from the dial profile's outbound settings, and the transfer group from its
            // transfer/conference settings. Without a profile they fall back like an unknown
            // campaign.
            if (CampaignUtils.isAdvancedMode(campaign)) {
                // get ani group from associated dial profile
                DialProfileValue dialProfile = (DialProfileValue) ccs.getObjectsManager().getCache().getProfiles().findById(campaign.getProfileId());
                if (dialProfile != null) {
                    applyToManualCall = dialProfile.getAnisForOutbound().applyAniGroupToManual();
                    aniGroupId = dialProfile.getAnisForOutbound().getAniGroup();
                    aniGroupIdForTransfers = dialProfile.getAnisForTransConf().getAniGroup();
                    useDID = dialProfile.getAnisForOutbound().isUseAgentDIDNumberForOutbANI();
                } else {
                    applyToManualCall = true;
                    aniGroupId = null;
                    aniGroupIdForTransfers = null;
                    useDID = false;
                }
            } else {
                // get ani, as defined in domain settings:
                // basic profile defaults previously loaded from the domain
                applyToManualCall = aniGroupsSettings.basicProfileSettings.second;
                aniGroupId = aniGroupsSettings.basicProfileSettings.first;
                aniGroupIdForTransfers = null;
                useDID = aniGroupsSettings.useAgentDidforBasicProfile;
            }
        }

        // For example, MANUAL with applyToManualCall false yields (null, false), so no ANI is
        // returned even when an agent DID exists. TRANSFERS_OR_CONFERENCES never falls back to the
        // DID.
        switch (aniByDnisRule) {
            case MANUAL:
                return applyToManualCall ?
                        new AniGroupData(aniGroupId, useDID) :
                        new AniGroupData(null, false);
            case CAMPAIGN:
                return new AniGroupData(aniGroupId, useDID);
            case TRANSFERS_OR_CONFERENCES:
                return new AniGroupData(aniGroupIdForTransfers, false);
            default:
                return new AniGroupData(null, false);
        }
    }

    /**
     * Obtain ANI value for outbound number based on passed campaign (optional)
     * and selection rules.
     * <p>
     * Returns null if no number is given, the rule is not applicable or no ANI
     * was found.
     *
     * @param agentDID      - agent DID number
     */
    public String getAniForNumber(final String number,
                                  final Long campaignId,
                                  final AniByDnisRule aniByDnisRule,
                                  String agentDID) {
        // These checks run before the lock is taken, so a null number or an inapplicable rule
        // costs no locking.
        if (number == null || AniByDnisRule.isNotApplicable(aniByDnisRule))
            return null;

        aniGroupsSettingsLock.readLock().lock();
        try {
            AniGroupData aniData;
            try {
                aniData = getAniData(campaignId, aniByDnisRule);
                // A null grpId looks up the null key, which finds no group here. The method then
                // goes straight to the DID fallback.
                Pair<String, RadixTreeMap<String>> aniGroup = aniGroupsSettings.aniGroups.get(aniData.grpId);
                String ani = null;
                if (aniGroup != null) {
                    RadixTreeMap<String> grp = aniGroup.second;
                    // For example, a group with area codes "212" and "2125" given the number
                    // "2125550100" returns the ANI stored under "2125".
                    ani = grp == null ? null : grp.findLongestPrefixMatch(number);
                }
                // The agent DID is used only when no area code matched and the selected settings
                // allow it. A null agentDID still gives null.
                if (ani == null && aniData.useDID)
                    ani = agentDID;
                return ani;
            } catch (Exception e) {
                log.error("Unexpected error:", e);
                return null;
            }
        } finally {
            aniGroupsSettingsLock.readLock().unlock();
        }
    }

    /**
     * Each group is printed as its name and id followed by its tree in braces. With no groups
     * loaded the output is "NONE".
     */
    public String aniGroupsToString() {
        StringBuilder msg = new StringBuilder();
        msg
                .append("ANIGroups: \n");
        Map<Long, Pair<String, RadixTreeMap<String>>> aniGroups = aniGroupsSettings.aniGroups;
        if (aniGroups.size() > 0) {
            for (Map.Entry<Long, Pair<String, RadixTreeMap<String>>> aniGroup : aniGroups.entrySet()) {
                msg
                        .append("name=").append(aniGroup.getValue().first)
                        .append(", id=").append(aniGroup.getKey())
                        .append("\n{\n")
                        .append(aniGroup.getValue().second.toString())
                        .append("}\n");
            }
        } else {
            msg.append("NONE\n");
        }
        return msg.toString();
    }
}
