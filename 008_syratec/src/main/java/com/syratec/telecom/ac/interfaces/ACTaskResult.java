package com.syratec.telecom.ac.interfaces;

/**
 * How a board maintenance task ended.
 */
public enum ACTaskResult {
    OK,
    FAILED,
    /**
     * Also returned when the thread waiting for the result is interrupted.
     */
    TIMEOUT
}
