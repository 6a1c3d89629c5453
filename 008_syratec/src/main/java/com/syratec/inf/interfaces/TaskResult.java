package com.syratec.inf.interfaces;

/**
 * How a background task ended.
 */
public enum TaskResult {
    /**
     * The order of the constants sets their ordinal and compareTo order.
     */
    COMPLETED,
    FAILED,
    CANCELED
}
