package com.syratec.cc.ui.agent.model;

/** Does something for each kind of address. */
public interface AddressTypeVisitor<R> {

    /**
     * One method for each address kind. Adding a kind means adding a method here and in every
     * visitor.
     */
    R visitAgent();

    R visitSkill();

    R visitCampaign();

    R visitExternal();

    R visitSpeedDial();
}
