package com.syratec.cc.interfaces;

/**
 * A method per kind of call leg party; {@link CallLegAddressType#accept} calls the one of its kind.
 *
 * @param <R> what the visit gives
 */
public interface CallLegAddressTypeVisitor<R> {

    /**
     * Adding a kind means adding a method here, which every visitor then has to implement.
     */
    R visitAgent();

    R visitSkill();

    R visitCampaign();

    R visitNetwork();

    R visitVoicemail();
}
