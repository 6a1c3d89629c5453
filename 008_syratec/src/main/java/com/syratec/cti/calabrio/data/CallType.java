/*
 * Call types used on events, with a mapping from the CDR call type enum.
 */
package com.syratec.cti.calabrio.data;

public enum CallType {
    QCALLBACK,
    MANUAL,
    INBOUND,
    OUTBOUND,
    PREVIEW,
    INTERNAL,
    UNKNOWN;

    /**
     * Several CDR kinds collapse into one value. The three internal variants become INTERNAL,
     * while autodial, station, forward and the third-party transfer, conference and consult kinds
     * count as OUTBOUND. Any other constant maps to UNKNOWN, and a null argument makes the switch
     * throw NullPointerException.
     */
    public static CallType from(com.syratec.inf.cdr.interfaces.CallType cdrCallType) {
            switch (cdrCallType) {
                case QUEUE_CALLBACK:
                    return QCALLBACK;
                case MANUAL:
                    return MANUAL;
                case INBOUND:
                    return INBOUND;
                case PREVIEW:
                    return PREVIEW;
                case INTERNAL:
                case INTERNAL_SKILL:
                case INTERNAL_CAMPAIGN:
                    return INTERNAL;
                case OUTBOUND:
                case AUTODIAL:
                case STATION:
                case FORWARD:
                case THIRDPARTY_TRANSFER:
                case THIRDPARTY_CONFERENCE:
                case THIRDPARTY_CONSULT:
                    return OUTBOUND;
                default:
                    return UNKNOWN;

            }
    }

}
