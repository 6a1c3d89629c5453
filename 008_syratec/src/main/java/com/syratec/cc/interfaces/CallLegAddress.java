/*
 * Represents a call leg destination as a type tag plus one nested holder object of the matching
 * kind. The constructor is private, so addresses are built only through the static factories.
 * Typed getters cast the holder after checking the tag. Equality, hashing and the text form all
 * reduce an address to its tag and a single key taken from that holder. A voicemail address wraps
 * another address, so these operations recurse into it.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Where a call leg goes: an agent, a skill, a campaign, a network number, or the voicemail of an
 * agent or skill. Only the address of the leg's own type is set; the others are null.
 */
public final class CallLegAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final class AgentAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Long agentID;

        /**
         * The holder constructors are package-private, so code outside this package gets holders
         * only from a CallLegAddress.
         */
        AgentAddress(Long agentID) {
            this.agentID = agentID;
        }

        /**
         * null for "any agent".
         */
        public Long getAgentID() {
            return agentID;
        }
    }

    public static final class SkillAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Long skillID;

        SkillAddress(Long skillID) {
            this.skillID = skillID;
        }

        public Long getSkillID() {
            return skillID;
        }
    }

    public static final class CampaignAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Long campaignID;

        CampaignAddress(Long campaignID) {
            this.campaignID = campaignID;
        }

        public Long getCampaignID() {
            return campaignID;
        }
    }

    public static final class NetworkAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String number;

        NetworkAddress(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static final class VoicemailAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private final CallLegAddress vmAddress;

        VoicemailAddress(CallLegAddress vmAddress) {
            this.vmAddress = vmAddress;
        }

        /**
         * The agent or skill whose voicemail it is.
         */
        public CallLegAddress getVMAddress() {
            return vmAddress;
        }
    }

    private final CallLegAddressType type;
    /**
     * One of the five nested holder types, the one matching type whenever the factories built the
     * address.
     */
    private final Serializable address;

    private CallLegAddress(CallLegAddressType type, Serializable address) {
        this.type = type;
        this.address = address;
    }

    /**
     * A null agentID gives the any-agent address; two such addresses are equal because their null
     * keys match.
     */
    public static CallLegAddress createAgentAddress(Long agentID) {
        return new CallLegAddress(CallLegAddressType.AGENT, new AgentAddress(agentID));
    }

    public static CallLegAddress createSkillAddress(Long skillID) {
        return new CallLegAddress(CallLegAddressType.SKILL, new SkillAddress(skillID));
    }

    public static CallLegAddress createCampaignAddress(Long campaignID) {
        return new CallLegAddress(CallLegAddressType.CAMPAIGN, new CampaignAddress(campaignID));
    }

    public static CallLegAddress createNetworkAddress(String number) {
        return new CallLegAddress(CallLegAddressType.NETWORK, new NetworkAddress(number));
    }

    public static CallLegAddress createVoicemailAddress(CallLegAddress vmAddress) {
        return new CallLegAddress(CallLegAddressType.VOICEMAIL, new VoicemailAddress(vmAddress));
    }

    public CallLegAddressType getType() {
        return type;
    }

    /**
     * Checks the tag first, so asking for the wrong kind yields null instead of a
     * ClassCastException; the other four getters work the same way.
     */
    public AgentAddress getAgentAddress() {
        return type == CallLegAddressType.AGENT ? (AgentAddress) address : null;
    }

    public SkillAddress getSkillAddress() {
        return type == CallLegAddressType.SKILL ? (SkillAddress) address : null;
    }

    public CampaignAddress getCampaignAddress() {
        return type == CallLegAddressType.CAMPAIGN ? (CampaignAddress) address : null;
    }

    public NetworkAddress getNetworkAddress() {
        return type == CallLegAddressType.NETWORK ? (NetworkAddress) address : null;
    }

    public VoicemailAddress getVoicemailAddress() {
        return type == CallLegAddressType.VOICEMAIL ? (VoicemailAddress) address : null;
    }

    /**
     * The single value that identifies the destination within its type. Any type other than the
     * first four falls to the voicemail branch, where the key is the wrapped address itself.
     */
    private Object key() {
        switch (type) {
            case AGENT:
                return getAgentAddress().getAgentID();
            case SKILL:
                return getSkillAddress().getSkillID();
            case CAMPAIGN:
                return getCampaignAddress().getCampaignID();
            case NETWORK:
                return getNetworkAddress().getNumber();
            default:
                return getVoicemailAddress().getVMAddress();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallLegAddress)) {
            return false;
        }
        CallLegAddress that = (CallLegAddress) o;
        // For example, two createAgentAddress(5L) results are equal, while createSkillAddress(5L)
        // differs by type. Voicemail addresses compare their wrapped addresses, so the comparison
        // recurses into the inner agent or skill.
        return type == that.type && Objects.equals(key(), that.key());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, key());
    }

    @Override
    public String toString() {
        // Prints the type's text, a colon and the key; for voicemail the key is the inner address,
        // printed the same way in turn.
        return type + ":" + key();
    }
}
