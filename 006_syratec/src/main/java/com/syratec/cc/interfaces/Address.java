/*
 * Models the target of a call operation as a tagged union: each Address carries a Type and one
 * payload, which is an External phone number with dialing options, an Agent, a Skills set, an
 * existing Call session or a Campaign. Each Address constructor sets the tag and fills only the
 * matching payload field, leaving the other four null. Address's equals, hashCode and toString
 * compare, combine or print the payload fields, so payload equality decides Address equality.
 * getSkillId is a helper that takes a Skills payload which must hold exactly one skill and returns
 * that skill.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

public final class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Tag that tells which payload field is filled; getData and equals rely on it matching the
     * field set by the constructor.
     */
    public enum Type {
        EXTERNAL,
        AGENT,
        SKILLS,
        CALL,
        CAMPAIGN
    }

    /**
     * Lombok builds equals and hashCode from all seven fields, including the ones with setters.
     * Changing one after an External, or an Address holding it, is stored in a hash-based
     * collection changes its hash code.
     */
    @EqualsAndHashCode
    @ToString
    public static final class External implements Serializable {
        private final String number;
        /**
         * Not final, so it can be set after construction through setCRMRecordId; null means no CRM
         * record.
         */
        private Long crmRecordId;
        @Getter
        @Setter
        private boolean checkDNC;
        @Getter
        @Setter
        private boolean checkMultipleCRM;
        private final String previewSessionId;
        @Getter
        @Setter
        private boolean autoResolveDialingRules;
        @Getter
        @Setter
        private String ucSipTrunk;

        /**
         * @param number phone number of other party
         * @param crmRecordId CRM record ID or null
         * @param checkDNC if to check against <code>Do not call</code> list
         */
        public External(String number, Long crmRecordId, boolean checkDNC) {
            // Defaults checkMultipleCRM to true.
            this(number, crmRecordId, checkDNC, true);
        }

        /**
         * @param number phone number of other party
         * @param crmRecordId CRM record ID or null
         */
        public External(String number, Long crmRecordId) {
            // Defaults checkDNC to true.
            this(number, crmRecordId, true);
        }

        /**
         * @param number phone number of other party
         */
        public External(String number) {
            // Starts a chain in which each shorter constructor supplies one default and calls the
            // next longer one.
            this(number, null);
        }

        public External(String number, Long crmRecordId, boolean checkDNC, boolean checkMultipleCRM) {
            this(number, crmRecordId, checkDNC, checkMultipleCRM, null);
        }

        public External(String number, Long crmRecordId, boolean checkDNC, boolean checkMultipleCRM, String previewSessionId) {
            this(number, crmRecordId, checkDNC, checkMultipleCRM, previewSessionId, false);
        }

        public External(String number, Long crmRecordId, boolean checkDNC, boolean checkMultipleCRM, String previewSessionId, boolean autoResolveDialingRules) {
            this(number, crmRecordId, checkDNC, checkMultipleCRM, previewSessionId, autoResolveDialingRules, null);
        }

        /**
         * All other constructors end here. The one-argument form ends with crmRecordId null,
         * checkDNC true, checkMultipleCRM true, previewSessionId null, autoResolveDialingRules
         * false and ucSipTrunk null.
         */
        public External(String number, Long crmRecordId, boolean checkDNC, boolean checkMultipleCRM, String previewSessionId, boolean autoResolveDialingRules, String ucSipTrunk) {
            this.number = number;
            this.crmRecordId = crmRecordId;
            this.checkDNC = checkDNC;
            this.previewSessionId = previewSessionId;
            this.checkMultipleCRM = checkMultipleCRM;
            this.autoResolveDialingRules = autoResolveDialingRules;
            this.ucSipTrunk = ucSipTrunk;
        }

        public String getNumber() {
            return number;
        }

        public Long getCRMRecordId() {
            return crmRecordId;
        }

        public void setCRMRecordId(Long crmRecordId) {
            this.crmRecordId = crmRecordId;
        }

        public String getPreviewSessionId() {
            return previewSessionId;
        }
    }

    /**
     * Targets either one agent by id or, through anyAgent, no specific agent; the flags are fixed
     * at construction.
     */
    public static final class Agent implements Serializable {
        private final long agentId;
        private final boolean isRecordVoicemail;
        private final boolean dontWaitIfBusy;
        private final boolean anyAgent;

        /**
         * Both dontWaitIfBusy and anyAgent are false in this form.
         */
        public Agent(long agentId, boolean isRecordVoicemail) {
            this.agentId = agentId;
            this.isRecordVoicemail = isRecordVoicemail;
            this.anyAgent = false;
            this.dontWaitIfBusy =  false;
        }

        //This constructor is private because its purpose it to distinct the anyAgent addresses
        private Agent(boolean isRecordVoicemail) {
            // The any-agent form stores id 0, so getAgentId returns 0 here and isAnyAgent is what
            // marks this form.
            this.agentId = 0;
            this.isRecordVoicemail = isRecordVoicemail;
            this.dontWaitIfBusy =  false;
            this.anyAgent = true;
        }

        public Agent(long agentId, boolean isRecordVoicemail, boolean dontWaitIfBusy) {
            this.agentId = agentId;
            this.isRecordVoicemail = isRecordVoicemail;
            this.anyAgent = false;
            this.dontWaitIfBusy =  dontWaitIfBusy;
        }

        /**
         * Only way to obtain an Agent with anyAgent true, since the matching constructor is
         * private.
         */
        public static Agent anyAgent(boolean isRecordVoicemail) {
            return new Agent(isRecordVoicemail);
        }

        public long getAgentId() {
            return agentId;
        }

        public boolean isRecordVoicemail() {
            return isRecordVoicemail;
        }

        public boolean dontWaitIfBusy() {
            return dontWaitIfBusy;
        }

        public boolean isAnyAgent() {
            return anyAgent;
        }

        @Override
        public String toString() {
            // Prints only the id and voicemail flag; dontWaitIfBusy and anyAgent do not appear.
            return "agentId: " + agentId + "; isRecordVoicemail: " + isRecordVoicemail;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Agent)) {
                return false;
            }
            Agent agent = (Agent) o;
            // Only agentId and isRecordVoicemail take part, so Agents that differ only in
            // dontWaitIfBusy or anyAgent compare equal.
            return agentId == agent.agentId && isRecordVoicemail == agent.isRecordVoicemail;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int, then mixes in the flag. For example, id 5 with
            // voicemail true gives 5, then 31*5+1 = 156.
            int result = (int) (agentId ^ agentId >>> 32);
            result = 31 * result + (isRecordVoicemail ? 1 : 0);
            return result;
        }
    }

    /**
     * Targets a group of skills by id. getSkillId needs the collection to hold exactly one id.
     */
    public static final class Skills implements Serializable {
        private final Collection<Long> skills;
        private final boolean recordVoicemail;
        private final boolean dontWaitIfBusy;

        public Skills(Collection<Long> skills, boolean isRecordVoicemail) {
            // Keeps the caller's collection reference, so later changes to that collection show
            // through getSkills and change equals and hashCode.
            this.skills = skills;
            this.recordVoicemail = isRecordVoicemail;
            this.dontWaitIfBusy = false;
        }

        public Skills(Collection<Long> skills, boolean isRecordVoicemail, boolean dontWaitIfBusy) {
            this.skills = skills;
            this.recordVoicemail = isRecordVoicemail;
            this.dontWaitIfBusy = dontWaitIfBusy;
        }

        public Collection<Long> getSkills() {
            // Returns a read-only view, so callers cannot change the stored collection through it.
            return Collections.unmodifiableCollection(skills);
        }

        public boolean isRecordVoicemail() {
            return recordVoicemail;
        }

        public boolean dontWaitIfBusy() {
            return dontWaitIfBusy;
        }

        @Override
        public String toString() {
            return "skills: " + skills + "; isRecordVoicemail: " + recordVoicemail;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Skills)) {
                return false;
            }
            Skills other = (Skills) o;
            // Skill equality is delegated to the collection's own equals, so the result depends on
            // its kind, such as a List against a Set. dontWaitIfBusy is ignored, the same as in
            // Agent.
            return recordVoicemail == other.recordVoicemail
                    && (skills != null ? skills.equals(other.skills) : other.skills == null);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal Skills give equal hash codes.
            int result = skills != null ? skills.hashCode() : 0;
            result = 31 * result + (recordVoicemail ? 1 : 0);
            return result;
        }
    }

    /**
     * Points at an existing call session by its id; a null id is allowed, and two Calls with null
     * ids are equal.
     */
    public static final class Call implements Serializable {
        private final String callSessionId;

        public Call(String callSessionId) {
            this.callSessionId = callSessionId;
        }

        public String getCallSessionId() {
            return callSessionId;
        }

        @Override
        public String toString() {
            return "callSessionId: " + callSessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Call)) {
                return false;
            }
            Call call = (Call) o;
            return callSessionId != null ? callSessionId.equals(call.callSessionId) : call.callSessionId == null;
        }

        @Override
        public int hashCode() {
            return callSessionId != null ? callSessionId.hashCode() : 0;
        }
    }

    /**
     * Identified only by campaignID; a null id is handled in equals and hashCode the same way as
     * in Call.
     */
    public static final class Campaign implements Serializable {
        private Long campaignID = null;

        public Campaign(Long id) {
            this.campaignID = id;
        }

        public Long getCampaignID() {
            return campaignID;
        }

        @Override
        public String toString() {
            return "CampaignID: " + campaignID;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Campaign)) {
                return false;
            }
            Campaign campaign = (Campaign) o;
            return campaignID != null ? campaignID.equals(campaign.campaignID) : campaign.campaignID == null;
        }

        @Override
        public int hashCode() {
            return campaignID != null ? campaignID.hashCode() : 0;
        }
    }

    /**
     * The five payload slots are final, and at most one of them is non-null, the one the
     * constructor matching type filled.
     */
    private final Type type;

    private final Agent agent;
    private final External external;
    private final Skills skills;
    private final Call call;
    private final Campaign campaign;

    /**
     * Each constructor stores the given payload as is, without a null check, so an AGENT-typed
     * Address can still have a null agent.
     */
    public Address(Agent agent) {
        this.type = Type.AGENT;
        this.agent = agent;
        this.external = null;
        this.skills = null;
        this.call = null;
        this.campaign = null;
    }

    public Address(External external) {
        this.type = Type.EXTERNAL;
        this.agent = null;
        this.external = external;
        this.skills = null;
        this.call = null;
        this.campaign = null;
    }

    public Address(Skills skills) {
        this.type = Type.SKILLS;
        this.agent = null;
        this.external = null;
        this.skills = skills;
        this.call = null;
        this.campaign = null;
    }

    public Address(Call call) {
        this.type = Type.CALL;
        this.agent = null;
        this.external = null;
        this.skills = null;
        this.call = call;
        this.campaign = null;
    }

    public Address(Campaign campaign) {
        this.type = Type.CAMPAIGN;
        this.agent = null;
        this.external = null;
        this.skills = null;
        this.call = null;
        this.campaign = campaign;
    }

    public Agent getAgent() {
        return agent;
    }

    public External getExternal() {
        return external;
    }

    public Skills getSkills() {
        return skills;
    }

    public Call getCall() {
        return call;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null payload into the text null instead of throwing.
        return "type: " + type + "; data: {" + String.valueOf(getData()) + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address address = (Address) o;
        // The type is checked first, so Addresses of different kinds are never equal even if both
        // payloads are null. Each payload is then compared null-safely.
        return type == address.type && (agent != null ? agent.equals(address.agent) : address.agent == null)
                && (call != null ? call.equals(address.call) : address.call == null)
                && (campaign != null ? campaign.equals(address.campaign) : address.campaign == null)
                && (external != null ? external.equals(address.external) : address.external == null)
                && (skills != null ? skills.equals(address.skills) : address.skills == null);
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, in a fixed order with multiplier 31,
        // so equal Addresses hash alike.
        int result = type.hashCode();
        result = 31 * result + (agent != null ? agent.hashCode() : 0);
        result = 31 * result + (external != null ? external.hashCode() : 0);
        result = 31 * result + (skills != null ? skills.hashCode() : 0);
        result = 31 * result + (call != null ? call.hashCode() : 0);
        result = 31 * result + (campaign != null ? campaign.hashCode() : 0);
        return result;
    }

    private Object getData() {
        // Picks the payload that matches the tag. The default branch cannot be reached with the
        // five current constants and would return null if a new constant were added without a
        // case.
        switch (type) {
            case AGENT: return agent;
            case CALL: return call;
            case EXTERNAL: return external;
            case SKILLS: return skills;
            case CAMPAIGN: return campaign;
            default: return null;
        }
    }

    /**
     * Returns the only skill id and throws IllegalArgumentException when the list is empty or
     * holds more than one id. A null skills argument fails on getSkills before any check.
     */
    public static Long getSkillId(Address.Skills skills) {
        Iterator<Long> skillIt = skills.getSkills().iterator();
        if (skillIt.hasNext()) {
            // The first element is read before checking for a second, so it appears as head in the
            // error message.
            Long skillId = skillIt.next();
            if (skillIt.hasNext()) {
                // For skills [7, 8, 9], head is 7 and the loop builds [8,9, before the trailing
                // comma is replaced, giving the message head=7, tail=[8,9].
                StringBuilder rest = new StringBuilder("[");
                do {
                    rest.append(skillIt.next()).append(",");
                } while (skillIt.hasNext());
                // replace the trailing comma with the closing bracket
                rest.setCharAt(rest.length() - 1, ']');
                throw new IllegalArgumentException("Expected single element list, but found more: head=" + skillId + ", tail=" + rest.toString());
            } else {
                // Single-element case, for example [7] returns 7.
                return skillId;
            }
        } else {
            // Reached when the iterator yields nothing.
            throw new IllegalArgumentException("Skill list is empty!");
        }
    }
}
