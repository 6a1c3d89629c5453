package com.syratec.cc.ui.agent.model;

/**
 * Turns the kind of a call leg's party into the kind of address the agent's permissions know:
 * a network party is an external number; a voicemail box has no such kind (null: not allowed).
 * It is the visitor CallLegAddressType's accept takes, a method per kind.
 */
public class AddressTypeConvertorVisitor {

    public AddressType visitAgent() {
        return AddressType.AGENT;
    }

    public AddressType visitSkill() {
        return AddressType.SKILL;
    }

    public AddressType visitCampaign() {
        return AddressType.CAMPAIGN;
    }

    public AddressType visitNetwork() {
        return AddressType.EXTERNAL;
    }

    public AddressType visitVoicemail() {
        return null;
    }
}
