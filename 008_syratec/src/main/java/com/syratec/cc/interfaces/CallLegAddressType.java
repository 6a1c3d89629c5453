package com.syratec.cc.interfaces;

/**
 * Kinds of party a call leg can be addressed to.
 */
public enum CallLegAddressType {
    AGENT,
    SKILL,
    CAMPAIGN,
    NETWORK,
    VOICEMAIL
}
