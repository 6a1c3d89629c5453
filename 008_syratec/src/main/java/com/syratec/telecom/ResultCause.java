/*
 * Wraps the integer code that an asynchronous media operation ended with. It offers factories for
 * the common codes, value equality and a readable name for logs, and subclasses such as
 * RecordResultCause add detail on top of the same code.
 */
package com.syratec.telecom;

import java.io.Serializable;

/**
 * The cause an asynchronous media operation ended with. Non-negative codes are normal ends: 0 done,
 * 1 termination digit, 2 maximum digits, 3 maximum silence, 4 maximum time. Negative codes are
 * failures: -1 intercepted (stopped), -2 hardware error, -5 channel not available, -7 out of
 * speech licences, -8 speech (TTS) error.
 */
public class ResultCause implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int OK = 0;
    private static final int MAX_SILENCE = 3;
    private static final int INTERCEPT = -1;
    private static final int HARDWARE_ERROR = -2;
    private static final int OUT_OF_LICENSE = -7;
    private static final int TTS_ERROR = -8;

    private final int cause;

    public ResultCause(int cause) {
        this.cause = cause;
    }

    public int getCause() {
        return cause;
    }

    /**
     * Each factory builds a new instance, so results must be compared with equals, not ==.
     */
    public static ResultCause OK() {
        return new ResultCause(OK);
    }

    public static ResultCause maxSilence() {
        return new ResultCause(MAX_SILENCE);
    }

    public static ResultCause intercept() {
        return new ResultCause(INTERCEPT);
    }

    public static ResultCause hardwareError() {
        return new ResultCause(HARDWARE_ERROR);
    }

    public static ResultCause outOfLicense() {
        return new ResultCause(OUT_OF_LICENSE);
    }

    public static ResultCause ttsError() {
        return new ResultCause(TTS_ERROR);
    }

    /**
     * Equality needs the exact same class and code, so a RecordResultCause never equals a plain
     * ResultCause with the same code, although both hash to that code.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ResultCause) o).cause == cause;
    }

    @Override
    public int hashCode() {
        return cause;
    }

    @Override
    public String toString() {
        // Codes with no named constant are matched by literal: 1, 2, 4 and -5. Any other code,
        // such as 9, prints as CAUSE(9).
        switch (cause) {
            case OK: return "OK";
            case 1: return "TERM_DIGIT";
            case 2: return "MAX_DIGITS";
            case MAX_SILENCE: return "MAX_SILENCE";
            case 4: return "MAX_TIME";
            case INTERCEPT: return "INTERCEPT";
            case HARDWARE_ERROR: return "HARDWARE_ERROR";
            case -5: return "CHANNEL_UNAVAILABLE";
            case OUT_OF_LICENSE: return "OUT_OF_LICENSE";
            case TTS_ERROR: return "TTS_ERROR";
            default: return "CAUSE(" + cause + ")";
        }
    }
}
