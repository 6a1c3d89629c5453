package com.syratec.telecom.jsip;

/**
 * The kind of a SIP entity of the platform: a SIP proxy or a session border controller.
 */
public enum SipEntityType {
    /**
     * Each SipEntityRole names one of these as its entity type.
     */
    PROXY,
    SBC
}
