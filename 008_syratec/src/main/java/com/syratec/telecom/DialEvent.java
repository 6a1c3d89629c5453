package com.syratec.telecom;

/**
 * The dial event codes of a dial (CallData.iVal): 0 and up for an answered call with what call
 * analysis found, negative codes for a failed dial. The names are the ones the media control layer
 * reports a dial result with.
 */
public final class DialEvent {

    private static final String[] CONNECTED = {
        "CONNECT", "CONNECT_VOICE", "CONNECT_ANSWR_MACHN", "CONNECT_DIGITAL_PHONE", "CONNECT_FAX",
        "CONNECT_RINGBACK"
    };

    /**
     * Index 0 is null because code 0 is CONNECT; failures start at -1, UNKNOWN_ERROR.
     */
    private static final String[] FAILED = {
        null, "UNKNOWN_ERROR", "NO_DIALTONE", "NO_ANSWER", "BUSY", "DIAL_ERROR", "OPERATOR_INTERCEPT",
        "HARDWARE_TIMEOUT", "RESOURCE_UNAVAILABLE", "TEMPORARILY_UNAVAILABLE", "HANGUP"
    };

    private DialEvent() {
    }

    /**
     * The name of a dial event code; a code without a name gives "DIAL_EVENT_" and the code.
     */
    public static String eventToStr(int event) {
        // E.g. 2 gives CONNECT_ANSWR_MACHN, -4 gives BUSY, and 6 or -11 give DIAL_EVENT_6 and
        // DIAL_EVENT_-11.
        if (event >= 0 && event < CONNECTED.length) {
            return CONNECTED[event];
        }
        if (event < 0 && -event < FAILED.length) {
            return FAILED[-event];
        }
        return "DIAL_EVENT_" + event;
    }
}
