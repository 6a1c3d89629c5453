package com.syratec.cc.interfaces;

/**
 * Result of dialing a number or of analysing the answered call. Each result has the dial event
 * code the telephony layer reports for it: 0 and up for connects (with the analysis outcome),
 * negative codes for failures. The code is also the id stored with the result name.
 */
public enum DialResult {
    /**
     * The ids are both dial event codes and stored ids, so keep them unchanged.
     */
    CONNECT(0, "Connect"),
    CONNECT_VOICE(1, "Connect Voice"),
    CONNECT_ANSWR_MACHN(2, "Answering Machine"),
    CONNECT_DIGITAL_PHONE(3, "Digital Phone"),
    CONNECT_FAX(4, "Fax"),
    CONNECT_RINGBACK(5, "Ringback"),
    UNKNOWN_ERROR(-1, "Unknown Error"),
    NO_DIALTONE(-2, "No Dialtone"),
    NO_ANSWER(-3, "No Answer"),
    BUSY(-4, "Busy"),
    DIAL_ERROR(-5, "Dial Error"),
    OPERATOR_INTERCEPT(-6, "Operator Intercept"),
    HARDWARE_TIMEOUT(-7, "Hardware Timeout"),
    RESOURCE_UNAVAILABLE(-8, "Resource Unavailable"),
    /**
     * The codes are not contiguous: -9 and -11 to -13 have no result and map to UNKNOWN_ERROR.
     */
    HANGUP(-10, "Hangup"),
    DIAL_BLOCKED(-14, "Dial Blocked"),
    DO_NOT_CONTACT(-15, "Do Not Contact");

    private final int id;
    private final String name;

    DialResult(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * True for every kind of answered call.
     */
    public boolean isConnected() {
        // Connects have ids 0 to 5 and every failure is negative, so the sign alone decides.
        return id >= 0;
    }

    /**
     * The result of a dial event code; codes no result stands for are unknown errors.
     */
    public static DialResult getDialResultByDialEvent(int dialEvent) {
        for (DialResult result : values()) {
            if (result.id == dialEvent) {
                return result;
            }
        }
        // Never returns null.
        return UNKNOWN_ERROR;
    }
}
