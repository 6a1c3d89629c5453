package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.objects.ObjectStorage;

import java.util.Collections;

/** Callbacks to an agent, to a skill or to a customer, their address and how it is named. */
public final class CallbackUtils {

    private CallbackUtils() {
    }

    /**
     * Only the agent is set, so getAddress treats this as an agent callback.
     */
    public static CallbackValue createAgentCallback(Long agentId) {
        CallbackValue value = new CallbackValue();
        value.setAgent(agentId);
        return value;
    }

    public static CallbackValue createSkillCallback(Long skillId) {
        CallbackValue value = new CallbackValue();
        value.setUserGroup(skillId);
        return value;
    }

    /** A callback to the customer's number (with the record, the campaign, the comments, the skill of the call). */
    public static CallbackValue createCustomerCallback(String number, Long crmId, Long campaignId, String comments, Long callSkillId) {
        CallbackValue value = new CallbackValue();
        value.setNumber(number);
        value.setCRMId(crmId);
        value.setCampaignId(campaignId);
        value.setComments(comments);
        value.setCallUserGroup(callSkillId);
        return value;
    }

    /** Where the callback goes (null when it has no address yet). */
    public static Address getAddress(CallbackValue value) {
        // The order is agent, skill, then number. A callback with more than one of them goes to
        // the first one set.
        if (value.getAgent() != null) {
            return new Address(new Address.Agent(value.getAgent(), false));
        }
        if (value.getUserGroup() != null) {
            // A skill callback goes to a set holding just that one skill.
            return new Address(new Address.Skills(Collections.singleton(value.getUserGroup()), false));
        }
        if (value.getNumber() != null) {
            // The record id goes with the number and may be null.
            return new Address(new Address.External(value.getNumber(), value.getCRMId()));
        }
        return null;
    }

    /** The name of where the callback goes: the agent, the skill, or the number. */
    public static String getAddressName(CallbackValue value, ObjectStorage<AgentUserValue> users,
                                        ObjectStorage<AgentUserGroupValue> skills, PhoneUtils.NumberFormat nf) {
        // Uses the same order as getAddress, so the name matches where the callback goes. With no
        // address, the name is empty.
        if (value.getAgent() != null) {
            return users.getName(value.getAgent());
        }
        if (value.getUserGroup() != null) {
            return skills.getName(value.getUserGroup());
        }
        return value.getNumber() == null ? "" : PhoneUtils.e164ToLocalizedTry(value.getNumber(), nf);
    }
}
