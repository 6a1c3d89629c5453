package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallLegAddressTypeVisitor;

/**
 * Turns the kind of a call leg's party into the kind of address the agent's permissions know:
 * a network party is an external number; a voicemail box has no such kind (null: not allowed).
 * It is the visitor CallLegAddressType's accept takes, a method per kind.
 */
public class AddressTypeConvertorVisitor implements CallLegAddressTypeVisitor<AddressType> {

    @Override
    public AddressType visitAgent() {
        return AddressType.AGENT;
    }

    @Override
    public AddressType visitSkill() {
        return AddressType.SKILL;
    }

    @Override
    public AddressType visitCampaign() {
        return AddressType.CAMPAIGN;
    }

    @Override
    public AddressType visitNetwork() {
        // Every network party maps to EXTERNAL, so the permissions for external numbers apply to
        // it.
        return AddressType.EXTERNAL;
    }

    @Override
    public AddressType visitVoicemail() {
        // Null is returned, not an exception, so callers must check for it. SPEED_DIAL is never
        // returned by this visitor.
        return null;
    }
}
