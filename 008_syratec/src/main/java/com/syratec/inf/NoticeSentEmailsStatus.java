/*
 * Maps numeric status codes of sent notice emails to constants, and codes back to constants.
 */
package com.syratec.inf;

public enum NoticeSentEmailsStatus {
    UNKNOWN(-1),
    SENT(0),
    FAILED(1),
    ACK(2);
    private final int code;

    NoticeSentEmailsStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over values(); a code with no match, such as 7, yields UNKNOWN.
     */
    public static NoticeSentEmailsStatus fromCode(int code) {
        for (NoticeSentEmailsStatus status : values()) {
            if (status.code == code) return status;
        }
        return UNKNOWN;
    }
}
