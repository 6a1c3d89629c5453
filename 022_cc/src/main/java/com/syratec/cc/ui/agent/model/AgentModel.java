package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.cc.ui.agent.AgentObjectsCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * How the agent's numbers are read and the campaigns of manual calls are chosen. A number of an
 * internal party is written with its kind: "agent:name", "skill:name", "campaign:name",
 * "voicemail:name"; any other text is a phone number.
 */
public final class AgentModel {

    /**
     * The prefixes are case-sensitive. Text that starts differently, for example "Agent:x", is
     * read as a phone number.
     */
    public static final String AGENT_PREFIX = "agent:";
    public static final String SKILL_PREFIX = "skill:";
    public static final String CAMPAIGN_PREFIX = "campaign:";
    public static final String VOICEMAIL_PREFIX = "voicemail:";

    /** What to do with each kind of number. */
    public interface ExtendedNumberVisitor<T> {

        T visitNumber(String number);

        T visitAgent(String agentName);

        T visitSkill(String skillName);

        T visitCampaign(String campaignName);

        T visitVoicemail(String voicemailName);
    }

    /** A visitor for the kinds of numbers of calls; a voicemail's number is taken as a number. */
    public abstract static class SimpleExtendedNumberVisitor<T> implements ExtendedNumberVisitor<T> {

        /**
         * Only the name after "voicemail:" is passed on. For example, "voicemail:box" is read as
         * the number "box".
         */
        public T visitVoicemail(String voicemailName) {
            return visitNumber(voicemailName);
        }
    }

    /** The campaigns a manual call may be made in, and the one chosen first. */
    public static class ManualCallCampaignConfig {

        private final Collection<Long> campaignIds;
        private final Long defaultCampaignId;

        public ManualCallCampaignConfig(Collection<Long> campaignIds, Long defaultCampaignId) {
            this.campaignIds = campaignIds;
            this.defaultCampaignId = defaultCampaignId;
        }

        public Collection<Long> getCampaignIds() {
            return campaignIds;
        }

        public Long getDefaultCampaignId() {
            return defaultCampaignId;
        }
    }

    private AgentModel() {
    }

    /**
     * The first matching prefix decides the kind, and only the text after it is passed on. For
     * example, "skill:Sales" calls visitSkill("Sales"). A null number, or one with no prefix, goes
     * to visitNumber unchanged. A bare prefix passes an empty name.
     */
    public static <T> T parseExtendedNumber(String number, ExtendedNumberVisitor<T> visitor) {
        if (number != null) {
            if (number.startsWith(AGENT_PREFIX)) {
                return visitor.visitAgent(number.substring(AGENT_PREFIX.length()));
            }
            if (number.startsWith(SKILL_PREFIX)) {
                return visitor.visitSkill(number.substring(SKILL_PREFIX.length()));
            }
            if (number.startsWith(CAMPAIGN_PREFIX)) {
                return visitor.visitCampaign(number.substring(CAMPAIGN_PREFIX.length()));
            }
            if (number.startsWith(VOICEMAIL_PREFIX)) {
                return visitor.visitVoicemail(number.substring(VOICEMAIL_PREFIX.length()));
            }
        }
        return visitor.visitNumber(number);
    }

    /**
     * Where to call back the number: the agent or the skill it names, or the phone number (with
     * the contact record); null for a party that cannot be called (a campaign, an unknown name).
     */
    public static Address extendedNumberToAddress(String number, final Long crmId, final AgentObjectsCache cache) {
        return parseExtendedNumber(number, new SimpleExtendedNumberVisitor<Address>() {
            public Address visitNumber(String value) {
                // An empty or null number gives no address.
                return value == null || value.isEmpty() ? null : new Address(new Address.External(value, crmId));
            }

            public Address visitAgent(String agentName) {
                // The name must match a user in the cache; an unknown name gives null.
                Long id = cache.getUsers().findIdByName(agentName);
                return id == null ? null : new Address(new Address.Agent(id, false));
            }

            public Address visitSkill(String skillName) {
                Long id = cache.getSkills().findIdByName(skillName);
                return id == null ? null : new Address(new Address.Skills(Collections.singleton(id), false));
            }

            public Address visitCampaign(String campaignName) {
                return null;
            }
        });
    }

    /**
     * The campaigns a manual call may be made in: none without external calls; all the available
     * ones when the agent may choose, else the domain's default one (and the given one). The one
     * chosen first is the given one, else the default one, else (when a campaign is a must) the
     * first one.
     */
    public static ManualCallCampaignConfig configureManualCallCampaigns(Collection<Long> available, Long campaignId,
                                                                       AgentManualCallsConfig config, boolean externalAllowed) {
        // The ids follow the iteration order of the available ones, and the default falls back to
        // the first of them.
        List<Long> ids = new ArrayList<Long>();
        // Without external calls, or with no available list, the list stays empty and no default
        // is chosen.
        if (externalAllowed && available != null) {
            if (config == null || config.maySelect) {
                ids.addAll(available);
            } else {
                // The defaults are offered only when they are available. Example: available
                // {1,2,3}, default 2, given 3 gives [2,3] with 3 chosen. Given 5 instead gives [2]
                // with 2 chosen.
                if (available.contains(config.defCampaign)) {
                    ids.add(config.defCampaign);
                }
                if (campaignId != null && available.contains(campaignId) && !ids.contains(campaignId)) {
                    ids.add(campaignId);
                }
            }
        }
        Long defaultId = null;
        if (campaignId != null && ids.contains(campaignId)) {
            defaultId = campaignId;
        } else if (config != null && ids.contains(config.defCampaign)) {
            defaultId = config.defCampaign;
        } else if ((config == null || !config.maySelectNone) && !ids.isEmpty()) {
            defaultId = ids.get(0);
        }
        return new ManualCallCampaignConfig(ids, defaultId);
    }
}
